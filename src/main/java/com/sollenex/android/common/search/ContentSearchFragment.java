/*
 * Shows a combined search result page: a header with sections for users, stocks, one topic and one
 * tactic product sits above a paged list of statuses that match the keyword. The public render
 * methods each fill one section from a list, showing it or hiding it with GONE. A sort popup in
 * the header stores the chosen order in PrivilegePreferences, passes it to the presenter and
 * starts a new search, saving the scroll position for renderStatusListView to restore. Local
 * follow broadcasts, registered in onCreate and unregistered in onDestroy, patch the user and
 * stock adapter items and redraw those sections.
 */
package com.sollenex.android.common.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.StatusHelper;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.search.presenter.ContentSearchPresenterImpl;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.SpecialDetailActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.adapter.DiscoverUserAdapter;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.android.status.ui.view.StatusListView;
import com.sollenex.android.stock.adapter.StockSearchAdapter;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.tactic.TacticDetailActivity;
import com.sollenex.android.tactic.model.TacticProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fields used here but not declared here, such as mKeyword, mPresenter, mEmptyLayout and
 * mListener, are inherited from SearchItemBaseFragment.
 */
public class ContentSearchFragment extends SearchItemBaseFragment<ContentSearchPresenterImpl> {

    /**
     * Passed to StatusHelper.trackListScroll on every scroll callback, so its entries persist
     * across scrolls for as long as the fragment lives.
     */
    private LongSparseArray<Long> statusTime = new LongSparseArray<Long>();
    private View mHeaderView;
    private View mUserView;
    private View mStockView;
    private View mSpecialView;
    private View mTacticView;
    /**
     * Header label showing the current sort name; tapping it opens the sort popup.
     */
    private TextView mOrderView;
    private StockSearchAdapter mStockListAdapter;
    private DiscoverUserAdapter mUserListAdapter;
    private StatusListAdapter mStatusListAdapter;
    private ListView mActualListView;
    /**
     * The sort type and its display label are loaded in onCreate and written back together when an
     * option is picked. The type must equal the tag of one popup child for that child to show as
     * selected.
     */
    private String mOrderType;
    private String mOrderName;
    private StatusListView mListView;
    /**
     * Built on the first showOrderPopupWindow call and then reused; updateKeyword sets it to null
     * so the next call builds it again.
     */
    private PopupWindow mOrderPopupWindow;
    public static final String TAG = "ContentSearchFragment";
    /**
     * Cached so that a second onCreateView returns the same view tree with its state rather than
     * inflating a new one.
     */
    private View mView;
    /**
     * Saved scroll position. On Lollipop and later, mIndex is the first visible position and mTop
     * is its pixel offset; on older versions only mTop is used, and it holds the first visible
     * position.
     */
    private int mIndex;
    private int mTop;
    public static final String EXTRA_SHOW_CONTENT = "extra_show_content";
    /**
     * Read from the arguments; when true, the user and stock sections stay hidden whatever data
     * arrives.
     */
    private boolean mOnlyShowContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the header sections and list as they were instead of
        // losing them to a fresh inflate.
        if (mView != null) {
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_composite_search, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.debug(TAG, "onViewCreated this = " + this + " mPresenter = " + mPresenter);
        // mView is the same view that onCreateView returned, so this equals using the view
        // parameter. A reused view was already set up, so it is set up only once.
        if (mListView == null) {
            this.initViews(mView);
        }
    }

    @Override
    protected void initViews(View view) {
        // Must run first: mEmptyLayout is used just below and is not assigned in this class.
        super.initViews(view);
        // The empty layout moves from the page into the list, as its footer below the header.
        ((ViewGroup) mEmptyLayout.getParent()).removeView(mEmptyLayout);
        // A child of a ListView needs AbsListView.LayoutParams, and the params it had in its old
        // parent are of a different type.
        mEmptyLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) view.findViewById(R.id.status_list);
        // The wrapper joins the pull-to-refresh view, the presenter and the empty layout. Only
        // load-more paging is turned on.
        mListView = new StatusListView(listView, this.mPresenter, mEmptyLayout);
        mListView.setPullToRefreshEnabled(false);
        mListView.setLoadMoreEnabled(true);
        mActualListView = mListView.getActualListView();
        // The host activity must be a BaseActivity, or this cast throws.
        mStatusListAdapter = new StatusListAdapter((BaseActivity) getActivity());
        mStatusListAdapter.setHighlight(true);
        // Status text highlights the keyword known at setup; updateKeyword replaces it later.
        mStatusListAdapter.setHighlightKeyword(mKeyword);
        mStatusListAdapter.setHideFirstCard(true);
        mStatusListAdapter.setFromContextTag(TAG);
        mStatusListAdapter.setPaused(false);
        mListView.setAdapter(mStatusListAdapter);

        // Passing the list as parent with attachToRoot false gives the header list layout params,
        // and addHeaderView then does the actual attaching.
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.header_composite_search, mActualListView, false);
        mListView.addHeaderView(mHeaderView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted down by 2 before lookup, so position 2 reads
                // item 0. Rows above that are not statuses, and a null item ends the click.
                Status status = (Status) mListView.getAdapter().getItem(position - 2);
                if (status == null) {
                    return;
                }
                // The click is reported with the status id before any navigation happens.
                if (mListener != null && status != null) {
                    mListener.onEventReceived(5, 5, String.valueOf(status.getStatusId()));
                }
                // When the helper handles the status itself it returns true, and no detail page
                // opens.
                if (StatusHelper.handleStatusClick(status, getActivity(), "sstl")) {
                    return;
                }

                Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("extra_source", "sstl");
                // Request code 100 is the one onActivityResult checks, so the detail page can send
                // back an updated copy of this status.
                startActivityForResult(intent, 100);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The inner list is fetched again on each callback, and tracking is skipped while
                // it is null.
                ListView actualListView = mListView.getActualListView();

                if (actualListView != null) {
                    // A new event object is built on every scroll callback; the visible range and
                    // the header count are passed along with the shared statusTime map and the
                    // adapter.
                    TrackEvent te = new TrackEvent(2200, 14);
                    StatusHelper.trackListScroll(firstVisibleItem, visibleItemCount, actualListView.getHeaderViewsCount(), statusTime, mStatusListAdapter, te);
                }

            }
        });

        // Each section starts with its layout visibility until the matching render method sets it
        // to VISIBLE or GONE.
        mUserView = mHeaderView.findViewById(R.id.ll_user_result_view);
        mStockView = mHeaderView.findViewById(R.id.ll_stock_result_view);
        mSpecialView = mHeaderView.findViewById(R.id.ll_special);
        mTacticView = mHeaderView.findViewById(R.id.ll_tactic);
        mOrderView = (TextView) mHeaderView.findViewById(R.id.tv_order);
        // mOrderName was already loaded in onCreate, which runs before the view is built.
        mOrderView.setText(mOrderName);
        mOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be a USearchActivity for this keyboard call, or the cast throws.
                showOrderPopupWindow();
                ((USearchActivity) getActivity()).hideKeyboard();
            }
        });
        // The adapters are created only here, so every render method depends on initViews having
        // run. The broadcast receivers check for null because a broadcast can arrive before this
        // point.
        mUserListAdapter = new DiscoverUserAdapter(getActivity());
        mStockListAdapter = new StockSearchAdapter(getActivity());
        hideImOnScroll(mActualListView);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Logger2.debug(TAG, "onCreate bundle = " + bundle);
        if (bundle != null) {
            // With no arguments, mKeyword keeps its inherited value and mOnlyShowContent stays
            // false.
            mKeyword = bundle.getString("extra_keyword");
            mOnlyShowContent = bundle.getBoolean(EXTRA_SHOW_CONTENT);
        }
        Logger2.debug(TAG, "onCreate mKeyword = " + mKeyword);
        // Defaults are the "relevance" type and its matching label, used until the user picks an
        // option in the popup.
        mOrderType = PrivilegePreferences.getString(getContext(), "content_search_status_order_type", "relevance");
        mOrderName = PrivilegePreferences.getString(getContext(), "content_search_status_order_name", "默认排序");
        IntentFilter userFollowFilter = new IntentFilter();
        userFollowFilter.addAction("intent_action_follow_status_update");
        // Registered in onCreate rather than with the view, so a recreated view does not register
        // the receivers twice; onDestroy removes both.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUserFocusStateChangeReceiver, userFollowFilter);

        IntentFilter stockFollowFilter = new IntentFilter();
        stockFollowFilter.addAction("com.sollenex.android.action.followStock");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mStockFocusStateChangeReceiver, stockFollowFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before onDetach, so getContext still returns the host here.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUserFocusStateChangeReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mStockFocusStateChangeReceiver);
    }

    private void showOrderPopupWindow() {
        if (mOrderPopupWindow == null) {
            // Inflated with no parent because the popup owns its content; the window wraps the
            // content's size and is created focusable.
            final ViewGroup submenu = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.search_order_menu, null);
            mOrderPopupWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A non-null, transparent background lets outside touches and the back key dismiss the
            // popup on older platform versions.
            this.mOrderPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            this.mOrderPopupWindow.setFocusable(true);
            mOrderPopupWindow.setOutsideTouchable(true);
            // Returning false passes every touch on to normal handling.
            mOrderPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // Initial selection is set only while the popup is built: the child whose tag equals
            // mOrderType is selected. After that, the click handler keeps the selection in step.
            for (int i = 0; i < submenu.getChildCount(); i++) {
                View child = submenu.getChildAt(i);
                if (child.getTag() != null) {
                    child.setSelected(child.getTag().toString().equals(mOrderType));
                }
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the option that is already selected does nothing: no search runs
                        // and the popup stays open.
                        if (v.isSelected()) {
                            return;
                        }
                        for (int i = 0; i < submenu.getChildCount(); i++) {
                            View child = submenu.getChildAt(i);

                            child.setSelected(false);
                        }

                        // Each clickable child is treated as a TextView whose tag is the order
                        // type and whose text is the label.
                        TextView textView = (TextView) v;
                        textView.setSelected(true);
                        mOrderType = textView.getTag().toString();
                        mOrderName = textView.getText().toString();
                        // Persisted so that the next fragment instance starts with this choice.
                        PrivilegePreferences.putString(getContext(), "content_search_status_order_type", mOrderType);
                        PrivilegePreferences.putString(getContext(), "content_search_status_order_name", mOrderName);
                        mOrderView.setText(mOrderName);
                        mPresenter.setOrderType(mOrderType);
                        // The search reuses the current keyword with true as its second argument,
                        // while updateKeyword passes false.
                        mPresenter.search(mKeyword, true);
                        mOrderPopupWindow.dismiss();
                        // The position is saved here so that restorePosition can return to it when
                        // renderStatusListView is called with restore set.
                        saveCurrentPosition();
                    }
                });
            }
        }
        // Each call anchors the popup just below the sort label.
        mOrderPopupWindow.showAsDropDown(mOrderView);
    }

    private void saveCurrentPosition() {
        // Example: first visible position 4 whose top sits 30 px above the list top, with 0
        // padding, gives mIndex 4 and mTop -30; setSelectionFromTop(4, -30) later puts that row
        // back at the same spot.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 得到第一个可见item的位置
            mIndex = mListView.getActualListView().getFirstVisiblePosition();
            // 第一个item的顶部和ListView顶部位置的差值
            View topView = mListView.getActualListView().getChildAt(0);
            // With no visible children, the offset falls back to 0. Subtracting the padding
            // measures the offset from the top of the content.
            mTop = (topView == null ? 0 : topView.getTop() - mListView.getActualListView().getPaddingTop());
        } else {
            // On older versions only the position is kept, in mTop, and the offset within the row
            // is lost.
            mTop = mListView.getActualListView().getFirstVisiblePosition();
        }

    }

    private void restorePosition() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Each branch reads the fields in the same way saveCurrentPosition wrote them.
            mListView.getActualListView().setSelectionFromTop(mIndex, mTop);
        } else {
            mListView.scrollToPosition(mTop);
        }
    }

    @Override
    public void updateKeyword(String keyword) {
        // Expects initViews to have run, because mListView and the adapter are used without a
        // check. Dropping the popup makes the next open rebuild its selection from mOrderType.
        mKeyword = keyword;
        mOrderPopupWindow = null;
        mListView.reset();
        mStatusListAdapter.setHighlightKeyword(mKeyword);
        mPresenter.search(keyword, false);
    }

    @Override
    public ContentSearchPresenterImpl createPresenter() {
        // The presenter gets mKeyword as it stands at the time this is called.
        return new ContentSearchPresenterImpl(this, mKeyword);
    }

    public void renderStatusListView(ArrayList<Status> statusList, boolean restore) {
        Logger2.debug(TAG, "renderStatusListView statusList = " + statusList);
        // With a null or empty list, the inner list shows mEmptyLayout as its empty view.
        if (statusList == null || statusList.size() == 0) {
            mActualListView.setEmptyView(mEmptyLayout);
        }
        mStatusListAdapter.setItems(statusList);
        mStatusListAdapter.notifyDataSetChanged();
        // The list switches to its content state, and the listener is told the state changed once
        // the rows are set.
        mListView.showContent(true);
        if (restore) {
            restorePosition();
        }
        if (mListener != null) {
            mListener.onStateChanged(true);
        }
    }

    public void renderSpecialView(final List<TopicInfo> topicList) {
        // Only the first topic is shown. The "more" link appears only when there are at least two,
        // so three topics show topic 0 plus the link.
        if (topicList != null && topicList.size() > 0) {
            mSpecialView.setVisibility(View.VISIBLE);
            final TopicInfo topic = topicList.get(0);
            TextView textView = (TextView) mSpecialView.findViewById(R.id.tv_item_name);
            // The keyword is highlighted in both the title and the description.
            textView.setText(DensityUtil.highlightText(topic.getTopicTitle(), mKeyword));
            textView = (TextView) mSpecialView.findViewById(R.id.tv_item_description);
            textView.setText(DensityUtil.highlightText(topic.getTopicDescription(), mKeyword));

            mSpecialView.findViewById(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SpecialDetailActivity.class);
                    intent.putExtra("topic_id", topic.getTopicId());
                    startActivity(intent);
                    if (mListener != null) {
                        // The click is reported with the topic id after the detail page starts.
                        mListener.onEventReceived(0, 6, String.valueOf(topic.getTopicId()));
                    }
                }
            });
            TextView moreView = (TextView) mSpecialView.findViewById(R.id.tv_more);
            if (topicList.size() > 1) {
                moreView.setText(getResources().getString(R.string.tip_search_more_special));
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), SearchActivity.class);
                        intent.putExtra("search_word", mKeyword);
                        // Search type 7 opens a separate search page for the same keyword.
                        intent.putExtra("search_type", 7);
                        startActivity(intent);
                    }
                });
            } else {
                moreView.setVisibility(View.GONE);
            }
            // The icon comes from a theme attribute so that it follows the active theme; the
            // TypedArray is recycled once it has been read.
            TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_special_tag});
            ImageView imageView = (ImageView) mSpecialView.findViewById(R.id.iv_icon);
            imageView.setImageDrawable(getResources().getDrawable(ta.getResourceId(0, 0)));
            ta.recycle();
        } else {
            mSpecialView.setVisibility(View.GONE);
        }
    }

    public void renderStockView(ArrayList<Stock> stockList) {
        // Example: 5 stocks build rows 0 to 2, hide the divider of row 2 and show "more"; 2 stocks
        // build 2 rows and hide "more".
        if (stockList != null && stockList.size() > 0 && !mOnlyShowContent) {
            mStockView.setVisibility(View.VISIBLE);
            mStockListAdapter.setItems(stockList);
            mStockListAdapter.setHighlight(true, mKeyword);
            ViewGroup viewGroup = (ViewGroup) mStockView.findViewById(R.id.ll_stock_item_container);
            // Clearing the container first keeps rows from piling up when the section is drawn
            // again, for example from the follow receiver.
            viewGroup.removeAllViews();
            int i = 0;
            int count = Math.min(stockList.size(), 3);
            for (i = 0; i < count; i++) {
                // Rows come from the adapter with no convertView and go straight into a plain
                // container, not into a list view.
                View v = mStockListAdapter.getView(i, null, viewGroup);
                final Stock stock = stockList.get(i);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = StockIntents.createStockIntent(getActivity(), stock);
                        intent.putExtra("extra_come_from_type", TrackingCodes.getFallbackPageCode());
                        // Result code 2 is not handled by this class's onActivityResult, so that
                        // result only reaches super.
                        startActivityForResult(intent, 2);
                    }
                });
                viewGroup.addView(v);
                if (i == count - 1) {
                    v.findViewById(R.id.divider).setVisibility(View.GONE);
                }
            }

            TextView moreView = (TextView) mStockView.findViewById(R.id.tv_search_stock_item);
            // The test is count >= 3 and count is capped at 3, so "more" shows whenever there are
            // three or more stocks, including exactly three. The listener is asked for index 1.
            if (count >= 3) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onIndexChanged(1);
                        }
                    }
                });
            } else {
                moreView.setVisibility(View.GONE);
            }

        } else {
            mStockView.setVisibility(View.GONE);
        }
    }

    public void renderUserView(final ArrayList<User> userList) {
        Logger2.debug(TAG, "renderUserView users = " + userList);

        // Same rules as the stock section, except that dividers are inflated between rows: 3 users
        // give user, divider, user, divider, user, which is 5 children.
        if (userList != null && userList.size() > 0 && !mOnlyShowContent) {
            mUserView.setVisibility(View.VISIBLE);
            mUserListAdapter.setHighlight(true, mKeyword);
            // The adapter keeps this list, and the user receiver reads it back through getUsers to
            // redraw.
            mUserListAdapter.setUsers(userList);
            mUserListAdapter.setShowRecommendTag(true);

            LinearLayout layout = (LinearLayout) mUserView.findViewById(R.id.ll_user_item_container);
            layout.removeAllViews();
            int i = 0;
            View v;
            int count = Math.min(userList.size(), 3);
            for (i = 0; i < count; i++) {
                final User user = userList.get(i);
                v = mUserListAdapter.getView(i, null, layout);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), UserProfileActivity.class);
                        intent.putExtra("extra_user", user);
                        startActivity(intent);
                    }
                });
                layout.addView(v);
                if (i < count - 1) {
                    layout.addView(LayoutInflater.from(getContext()).inflate(R.layout.divider, layout, false));
                }
            }

            TextView moreView = (TextView) mUserView.findViewById(R.id.tv_search_user_item);
            // "More" again shows at exactly three or more users, and asks the listener for index
            // 4.
            if (count >= 3) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onIndexChanged(4);
                        }
                    }
                });
            } else {
                moreView.setVisibility(View.GONE);
            }
        } else {
            mUserView.setVisibility(View.GONE);
        }
    }

    public void renderTacticView(final ArrayList<TacticProduct> tacticList) {
        if (tacticList != null && tacticList.size() != 0) {
            mTacticView.setVisibility(View.VISIBLE);
            final TacticProduct product = tacticList.get(0);
            TextView tv = (TextView) mTacticView.findViewById(R.id.tv_item_name);
            tv.setText(DensityUtil.highlightText(product.getName(), mKeyword));
            double percent = product.getTotalGain();
            // The gain is formatted as a fraction times 100: 0.1234 becomes "12.34%" and then
            // "+12.34%"; -0.05 becomes "-5.00%" with the sign from the format; 0 stays "0.00%".
            // Locale.CHINA fixes the decimal point to '.'.
            String text = String.format(Locale.CHINA, "%.2f%%", percent * 100);
            if (percent > 0) {
                text = "+" + text;
            }

            tv = (TextView) mTacticView.findViewById(R.id.tv_item_percent);
            // The text color depends on the sign of the gain, through the shared color scheme.
            int color = StockColorScheme.getInstance().getChangeColor(percent);
            tv.setTextColor(color);
            tv.setText(text);

            tv = (TextView) mTacticView.findViewById(R.id.tv_item_description);
            tv.setText(getString(R.string.accumulative_total));

            mTacticView.findViewById(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), TacticDetailActivity.class);
                    intent.putExtra("tactic_id", product.getId());
                    startActivity(intent);
                    if (mListener != null) {
                        // The click is reported with the product id after the detail page starts.
                        mListener.onEventReceived(0, 7, String.valueOf(product.getId()));
                    }
                }
            });
            TextView moreView = (TextView) mTacticView.findViewById(R.id.tv_more);
            if (tacticList.size() > 1) {
                moreView.setText(getResources().getString(R.string.tip_search_more_tactic));
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), SearchActivity.class);
                        intent.putExtra("search_word", mKeyword);
                        intent.putExtra("search_type", 6);
                        // Search type 6 opens the tactic search with request code 1, which this
                        // class does not handle itself.
                        startActivityForResult(intent, 1);
                    }
                });
            } else {
                moreView.setVisibility(View.GONE);
            }

            TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_tactic_tag});
            ImageView imageView = (ImageView) mTacticView.findViewById(R.id.iv_icon);
            imageView.setImageDrawable(getResources().getDrawable(ta.getResourceId(0, 0)));
            ta.recycle();
        } else {
            mTacticView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100, answered with result code 5 from the status detail page, is merged
        // back; every result still reaches super afterwards.
        if (requestCode == 100 && resultCode == 5) {
            Status status = data.getParcelableExtra("back_status");
            updateStatus(status);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateStatus(Status status) {
        // The adapter is null until initViews runs.
        if (mStatusListAdapter == null) return;
        List<Status> items = mStatusListAdapter.getItems();
        for (Status status1 : items) {//修改原来数据记录
            // Matching is by status id. Counters, the offer, and the liked flag are copied into
            // the item already in the list, then the list refreshes once. If no id matches,
            // nothing changes.
            if (status1.getStatusId() == status.getStatusId()) {
                status1.setRetweetsCount(status.getRetweetsCount());
                status1.setCommentsCount(status.getCommentsCount());
                status1.setRewardUserCount(status.getRewardUserCount());
                status1.setOffer(status.getOffer());
                status1.setLikeCount(status.getLikeCount());
                status1.setLiked(status.isLiked());
                status1.setViewCount(status.getViewCount());
                mStatusListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private BroadcastReceiver mUserFocusStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug(TAG, "mUserFocusStateChangeReceiver onReceive intent = " + intent);
            // Intents without a user are ignored.
            User user = intent.getParcelableExtra("extra_user");
            if (user == null) {
                return;
            }
            Logger2.debug(TAG, "user = " + user + " user.id = " + user.getUserId() + " following = " + user.isFollowing());
            if (mUserListAdapter == null) return;
            // Only the first user with a matching id has its following flag updated. The whole
            // section is redrawn afterwards, even when no id matched.
            for (int i = 0; i < mUserListAdapter.getUsers().size(); i++) {
                if (mUserListAdapter.getUsers().get(i).getUserId() == user.getUserId()) {
                    mUserListAdapter.getUsers().get(i).setFollowing(user.isFollowing());
                    break;
                }
            }
            // Redrawing runs the same checks again, so the section stays hidden when
            // mOnlyShowContent is set or the list is empty.
            renderUserView((ArrayList<User>) mUserListAdapter.getUsers());
        }
    };

    private BroadcastReceiver mStockFocusStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug(TAG, "mStockFocusStateChangeReceiver onReceive intent = " + intent);
            String code = intent.getStringExtra("extra_symbol");
            // A missing followed flag counts as false, and intents without a symbol are ignored.
            boolean focus = intent.getBooleanExtra("extra_followed", false);
            if (code == null) {
                return;
            }
            Logger2.debug(TAG, "code = " + code + " focus = " + focus);
            if (mStockListAdapter == null) return;
            for (int i = 0; i < mStockListAdapter.getItems().size(); i++) {
                // Stocks are matched by symbol string; the first match gets the new followed
                // state, and the section is then redrawn from the adapter's items.
                if (code.equals(mStockListAdapter.getItems().get(i).getSymbol())) {
                    mStockListAdapter.getItems().get(i).setHasExist(focus);
                    break;
                }
            }
            renderStockView(mStockListAdapter.getItems());

        }
    };
}
