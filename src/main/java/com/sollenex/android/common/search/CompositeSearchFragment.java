/*
 * Shows a mixed search result screen: a list header with up to three matching users and stocks and
 * the first special topic and tactic, followed by a paged, keyword-highlighted list of statuses.
 * The presenter built in createPresenter runs searches, and the public render and show methods
 * fill or hide each header section and replace or append status rows. Paging lives in mPage: the
 * first request asks for a short page, each non-empty result advances the page, and load-more is
 * ignored until a first page has arrived. Changing the keyword or the saved sort order restarts
 * from the first page. Local broadcasts and detail-screen results patch the shown users, stocks
 * and statuses in place.
 */
package com.sollenex.android.common.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.search.presenter.CompositeSearchPresenterImpl;
import com.sollenex.android.community.SpecialDetailActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.adapter.DiscoverUserAdapter;
import com.sollenex.android.community.model.HomeTimelineStatusGroup;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.android.stock.adapter.StockSearchAdapter;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.tactic.TacticDetailActivity;
import com.sollenex.android.tactic.model.TacticProduct;
import com.sollenex.android.trade.view.LoadingMoreListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompositeSearchFragment extends
        SearchItemBaseFragment<CompositeSearchPresenterImpl> {

    /**
     * Used both as the log tag and as the context tag handed to the status adapter.
     */
    public final static String TAG = "CompositeSearchFragment";

    /**
     * Argument key for a flag that hides the user and stock header sections; the special topic and
     * tactic sections ignore it.
     */
    public final static String EXTRA_SHOW_CONTENT = "extra_show_content";

    /**
     * Page size for load-more requests (page 2 onward); the first page uses FIRST_REQUEST_COUNT
     * instead.
     */
    public static final int PER_REQUEST_COUNT = 10;
    public static final int FIRST_REQUEST_COUNT = 5;

    /**
     * Starting value of mPage and the page sent on every fresh search; after a non-empty result
     * mPage becomes 2, which is what unlocks load-more.
     */
    public static final int START_PAGE = 1;

    /**
     * Marks the status detail launch so onActivityResult only merges results that came back from
     * that screen.
     */
    public static final int STATUS_DETAIL_REQUEST_CODE = 100;

    private LoadingMoreListView mListView;
    private View mHeaderView;
    private View mLoadingView;
    private View mUserView;
    private View mStockView;
    private View mTacticView;
    private View mSpecialView;
    private View mContentTitleView;
    private TextView mOrderView;
    private View mContentTitleDivider;

    /**
     * Read once from the fragment arguments in onCreate; when true, renderStockView and
     * renderUserView always hide their sections.
     */
    private boolean mOnlyShowContent;

    private StatusListAdapter mStatusListAdapter;
    private StockSearchAdapter mStockListAdapter;
    private DiscoverUserAdapter mUserListAdapter;

    /**
     * Next page to request. Reset to START_PAGE on a new keyword or sort order and incremented in
     * renderStatusListView only when a non-empty list arrives.
     */
    private int mPage = START_PAGE;
    /**
     * Sort key sent to the presenter and matched against the popup items' tags; persisted in
     * preferences together with mOrderName.
     */
    private String mOrderType;
    private String mOrderName;
    /**
     * Passed unchanged to the exposure tracker on every scroll, so whatever the tracker records in
     * it lasts for the life of the fragment.
     */
    private LongSparseArray<Long> statusTime = new LongSparseArray<>();

    /**
     * Cached root view; onCreateView hands back this same view instead of inflating again, so
     * initViews runs once per fragment instance.
     */
    private View mView;

    /**
     * Built lazily on the first tap of the order label and reused afterwards; updateKeyword drops
     * it so the next tap rebuilds it and recomputes which item is selected.
     */
    private PopupWindow mOrderPopupWindow;

    /**
     * mIndex and mTop hold the scroll position captured by saveCurrentPosition; on Lollipop and
     * later mTop is a pixel offset, on older versions it holds the first visible position itself.
     */
    private int mIndex;
    private int mTop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reusing the cached view keeps the list, header and adapters intact when the view is
        // requested again, for example after returning from the back stack.
        if (mView != null) {
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(mView);
        return mView;
    }

    @Override
    protected void initViews(View view) {
        // Every lookup below goes through mView, so onCreateView must have assigned it before this
        // runs.
        super.initViews(view);
        mListView = (LoadingMoreListView) mView.findViewById(R.id.lv_list_view);
        mListView.setDividerHeight(0);
        // The status adapter needs a BaseActivity, so the host activity must be one; the keyword
        // set here is refreshed again in updateKeyword.
        mStatusListAdapter = new StatusListAdapter((BaseActivity) getActivity());
        mStatusListAdapter.setCompactHeader(true);
        mStatusListAdapter.setHighlight(true);
        mStatusListAdapter.setHighlightKeyword(mKeyword);
        mStatusListAdapter.setHideFirstCard(true);
        mStatusListAdapter.setFromContextTag(TAG);
        mStatusListAdapter.setPaused(false);
        mListView.setAdapter(mStatusListAdapter);
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.header_composite_search, mListView, false);
        // The header holds all non-status sections (users, stocks, special topic, tactic, sort
        // title), so it occupies list position 0 and every status row is shifted by one.
        mListView.addHeaderView(mHeaderView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger2.debug(TAG, "onItemClick position = " + position + " id = " + id);
                // Position 0 is the header view, so clicks on it are ignored.
                if (position <= 0) {
                    return;
                }
                // The list's own adapter is used rather than mStatusListAdapter because it
                // accounts for the header: position 1 maps to the first status.
                Status status = (Status) mListView.getAdapter().getItem(position);
                if (mListener != null && status != null) {
                    mListener.onEventReceived(0, 5, String.valueOf(status.getStatusId()));
                }

                // Only when the helper does not handle the click itself does the detail screen
                // open, with a request code so edits made there come back through
                // onActivityResult.
                if (!ImageUrlUtil.handleStatusClick(status, getActivity(), "sstl")) {
                    Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("extra_source", "sstl");
                    startActivityForResult(intent, STATUS_DETAIL_REQUEST_CODE);
                }
            }
        });
        mListView.setOnLoadMoreListener(new LoadingMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadingMoreListView listView) {
                Logger2.debug(TAG, "onLoadMore mKeyword = " + mKeyword + " mPage = " + mPage);
                // mPage is still 1 until the first non-empty page has been rendered, so scrolling
                // to the end before that point sends no request.
                if (mPage > 1) {
                    mPresenter.search(mKeyword, mPage, PER_REQUEST_COUNT, mOrderType, true, false);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Exposure tracking receives the header count so it can map visible list positions
                // onto adapter items.
                if (mListView != null) {
                    TrackEvent trackEvent = new TrackEvent(2200, 14);
                    ImageUrlUtil.trackStatusExposure(firstVisibleItem, visibleItemCount, mListView.getHeaderViewsCount(),
                            statusTime, mStatusListAdapter, trackEvent);
                }
            }
        });
        mLoadingView = mView.findViewById(R.id.rl_loading);
        mUserView = mHeaderView.findViewById(R.id.ll_user_result_view);
        mStockView = mHeaderView.findViewById(R.id.ll_stock_result_view);
        mSpecialView = mHeaderView.findViewById(R.id.ll_special);
        mTacticView = mHeaderView.findViewById(R.id.ll_tactic);
        mContentTitleView = mHeaderView.findViewById(R.id.ll_content_title);
        mOrderView = (TextView) mHeaderView.findViewById(R.id.tv_order);
        mOrderView.setText(mOrderName);
        mOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderPopupWindow();
                ((USearchActivity) getActivity()).hideKeyboard();
            }
        });
        mContentTitleDivider = mHeaderView.findViewById(R.id.v_content_title_divider);
        // The sort title row stays hidden until renderStatusListView finds statuses or is asked to
        // show the title.
        mContentTitleView.setVisibility(View.GONE);
        mContentTitleDivider.setVisibility(View.GONE);

        // These two adapters are never attached to a list; renderUserView and renderStockView only
        // use them to build row views for the header.
        mUserListAdapter = new DiscoverUserAdapter(getActivity());
        mStockListAdapter = new StockSearchAdapter(getActivity());

        hideImOnScroll(mListView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.debug(TAG, "onViewCreated this = " + this + " mPresenter = " + mPresenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sort order is read before the views exist so initViews can show mOrderName on the
        // order label.
        mOrderType = PrivilegePreferences.getString(getContext(), "composite_search_status_order_type", "relevance");
        mOrderName = PrivilegePreferences.getString(getContext(), "composite_search_status_order_name", "默认排序");
        Bundle bundle = getArguments();
        Logger2.debug(TAG, "onCreate bundle = " + bundle);
        if (bundle != null) {
            // mKeyword is the inherited search term; it is set here before createPresenter runs,
            // which passes it on to the presenter.
            mKeyword = bundle.getString("extra_keyword");
            mOnlyShowContent = bundle.getBoolean(EXTRA_SHOW_CONTENT);
        }
        Logger2.debug(TAG, "onCreate mKeyword = " + mKeyword);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_follow_status_update");
        // Both receivers are registered here and unregistered in onDestroy, so they stay active
        // while the fragment's view is destroyed and recreated.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUserFocusStateChangeReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.sollenex.android.action.followStock");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mStockFocusStateChangeReceiver, intentFilter2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUserFocusStateChangeReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mStockFocusStateChangeReceiver);
    }

    private void showOrderPopupWindow() {
        // The popup is only built when missing; on later taps the existing window and its
        // selection state are shown again.
        if (mOrderPopupWindow == null) {
            final ViewGroup popupView = (ViewGroup) LayoutInflater.from(getActivity())
                    .inflate(R.layout.search_order_menu, null);
            mOrderPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable together with outside-touchable lets a tap outside the popup
            // dismiss it.
            mOrderPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            mOrderPopupWindow.setFocusable(true);
            mOrderPopupWindow.setOutsideTouchable(true);
            // Returning false leaves every touch to the popup's normal handling.
            mOrderPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            for (int i = 0; i < popupView.getChildCount(); i++) {
                View item = popupView.getChildAt(i);
                // Each menu item's tag holds its sort key; the item whose tag equals mOrderType
                // starts out selected.
                if (item.getTag() != null) {
                    item.setSelected(item.getTag().toString().equals(mOrderType));
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the already selected order does nothing; any other tap first
                        // clears the selection on every item.
                        if (!v.isSelected()) {
                            for (int j = 0; j < popupView.getChildCount(); j++) {
                                View item = popupView.getChildAt(j);
                                item.setSelected(false);
                            }
                        } else {
                            return;
                        }
                        if (!(v instanceof TextView)) {
                            return;
                        }
                        TextView itemView = (TextView) v;
                        itemView.setSelected(true);
                        mOrderType = itemView.getTag().toString();
                        mOrderName = itemView.getText().toString();
                        // Both the key and the label are persisted so onCreate restores the same
                        // order next time the fragment is created.
                        PrivilegePreferences.putString(getContext(), "composite_search_status_order_type", mOrderType);
                        PrivilegePreferences.putString(getContext(), "composite_search_status_order_name", mOrderName);
                        mOrderView.setText(mOrderName);
                        // A new order restarts paging: page 1 is requested with the short
                        // first-page count, exactly like a new keyword.
                        mPage = START_PAGE;
                        mPresenter.search(mKeyword, START_PAGE, FIRST_REQUEST_COUNT, mOrderType, false, true);
                        mOrderPopupWindow.dismiss();
                        saveCurrentPosition();
                    }
                });
            }
        }
        mOrderPopupWindow.showAsDropDown(mOrderView);
    }

    private void saveCurrentPosition() {
        // From Lollipop on, the first visible position and its child's pixel offset are saved. For
        // example, first visible row 4 whose top is 30px above the padding gives mIndex 4 and mTop
        // -30, which restorePosition feeds to setSelectionFromTop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mIndex = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            mTop = (v == null) ? 0 : (v.getTop() - mListView.getPaddingTop());
        } else {
            // On older versions only the first visible position is kept, stored in mTop, and
            // restored with setSelection.
            mTop = mListView.getFirstVisiblePosition();
        }
    }

    private void restorePosition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mListView.setSelectionFromTop(mIndex, mTop);
        } else {
            mListView.setSelection(mTop);
        }
    }

    @Override
    public void updateKeyword(String text) {
        // Without this guard the call could reach views and a presenter that are not set up while
        // the fragment is detached.
        if (!isAdded()) {
            return;
        }
        // A fresh keyword resets scroll, paging, highlight and the load-more state before the
        // first page is requested.
        mListView.setSelection(0);
        // Dropping the popup makes the next tap rebuild it, so its selected item matches the
        // current mOrderType.
        mOrderPopupWindow = null;
        mKeyword = text;
        mPage = START_PAGE;
        mStatusListAdapter.setHighlightKeyword(mKeyword);
        mListView.enableLoadMore();
        mPresenter.search(mKeyword, START_PAGE, FIRST_REQUEST_COUNT, mOrderType, false, false);
    }

    @Override
    public CompositeSearchPresenterImpl createPresenter() {
        // The presenter receives whatever mKeyword holds when this is called.
        return new CompositeSearchPresenterImpl(this, mKeyword);
    }

    public void renderStatusListView(ArrayList<Status> statusList, boolean isLoadMore,
                                     boolean showEmptyView, boolean showTitle, boolean shouldRestorePosition) {
        Logger2.debug(TAG, "renderStatusListView statusList = " + statusList);
        // Only a HomeTimelineStatusGroup carries paging data; a negative next max id ends
        // load-more, any other value re-enables it.
        if (statusList instanceof HomeTimelineStatusGroup) {
            HomeTimelineStatusGroup group = (HomeTimelineStatusGroup) statusList;
            if (group.getNextMaxId() < 0) {
                mListView.setLoadMoreEnd(null);
            } else {
                mListView.enableLoadMore();
            }
        }
        // A fresh result replaces everything, so old rows are cleared and the listener is told the
        // state changed even before the new list is examined.
        if (!isLoadMore) {
            mStatusListAdapter.getItems().clear();
            mStatusListAdapter.notifyDataSetChanged();
            if (mListener != null) {
                mListener.onStateChanged(true);
            }
        }

        // An empty first page returns early: the title follows showTitle and the empty footer is
        // removed when either flag is set, otherwise the empty footer is shown. mPage is not
        // advanced, so load-more stays blocked.
        if ((statusList == null || statusList.size() == 0) && !isLoadMore) {
            if (showEmptyView || showTitle) {
                if (!showTitle) {
                    mContentTitleView.setVisibility(View.GONE);
                    mContentTitleDivider.setVisibility(View.GONE);
                } else {
                    mContentTitleView.setVisibility(View.VISIBLE);
                    mContentTitleDivider.setVisibility(View.VISIBLE);
                }
                removeEmptyView();
            } else {
                addEmptyView();
            }
            return;
        }

        // A non-empty first page removes any empty footer left from a previous search and shows
        // the sort title.
        if (statusList != null && statusList.size() > 0 && !isLoadMore) {
            removeEmptyView();
            mContentTitleView.setVisibility(View.VISIBLE);
            mContentTitleDivider.setVisibility(View.VISIBLE);
        }

        if (shouldRestorePosition) {
            restorePosition();
        }
        // An empty load-more page stops further loading; a non-empty page advances mPage. For
        // example, after the first 5 results mPage goes from 1 to 2, and the next load-more asks
        // for page 2 with 10 items.
        if (statusList == null || statusList.size() == 0) {
            mListView.finishLoading();
            mListView.setLoadMoreEnd("");
        } else {
            mPage = mPage + 1;
            mListView.finishLoading();
        }

        if (statusList != null) {
            // Load-more pages go through addUniqueItems while a fresh result replaces the items.
            if (isLoadMore) {
                mStatusListAdapter.addUniqueItems(statusList);
            } else {
                mStatusListAdapter.setItems(statusList);
            }
            mStatusListAdapter.notifyDataSetChanged();
        }
    }

    private void removeEmptyView() {
        // The empty footer is found by its id inside the list rather than kept in a field.
        View emptyView = mListView.findViewById(R.id.ll_empty_layout);
        if (emptyView != null) {
            mListView.removeFooterView(emptyView);
        }
    }

    private void addEmptyView() {
        View emptyView = mListView.findViewById(R.id.ll_empty_layout);
        // The footer is only inflated and added when not already present, so repeated empty
        // results never stack two footers.
        if (emptyView == null) {
            emptyView = View.inflate(getContext(), R.layout.layout_empty_content, null);
            emptyView.setPadding(0, 0, 0, (int) DensityUtil.dip2px(100.0F));
            // Sizing the footer to the list's current height makes the empty message fill the
            // visible area; the bottom padding is 100dp converted to pixels.
            emptyView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mListView.getHeight()));
            TextView mainText = (TextView) emptyView.findViewById(R.id.tv_main_text);
            mainText.setText(getResources().getString(R.string.empty_search_content));
            mainText.setVisibility(View.VISIBLE);
            // The null data and false flag make the footer not selectable.
            mListView.addFooterView(emptyView, null, false);
        }
    }

    public void renderSpecialView(List<TopicInfo> list) {
        // Only the first topic is shown; the section hides on a null or empty list.
        if (list == null || list.size() <= 0) {
            mSpecialView.setVisibility(View.GONE);
            return;
        }

        mSpecialView.setVisibility(View.VISIBLE);
        final TopicInfo topic = list.get(0);
        TextView tvItemName = (TextView) mSpecialView.findViewById(R.id.tv_item_name);
        tvItemName.setText(DensityUtil.highlightKeyword(topic.getTopicTitle(), mKeyword));

        TextView tvItemDescription = (TextView) mSpecialView.findViewById(R.id.tv_item_description);
        tvItemDescription.setText(DensityUtil.highlightKeyword(topic.getTopicDescription(), mKeyword));

        View itemView = mSpecialView.findViewById(R.id.ll_item);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SpecialDetailActivity.class);
                intent.putExtra("topic_id", topic.getTopicId());
                startActivity(intent);
                if (mListener != null) {
                    mListener.onEventReceived(0, 6, String.valueOf(topic.getTopicId()));
                }
            }
        });

        TextView tvMore = (TextView) mSpecialView.findViewById(R.id.tv_more);
        // The "more" link appears only when more than one topic matched and opens a separate
        // search for the same keyword.
        if (list.size() > 1) {
            tvMore.setText(getResources().getString(R.string.tip_search_more_special));
            tvMore.setVisibility(View.VISIBLE);
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    intent.putExtra("search_word", mKeyword);
                    intent.putExtra("search_type", 7);
                    startActivity(intent);
                }
            });
        } else {
            tvMore.setVisibility(View.GONE);
        }

        // The icon comes from a theme attribute, so it follows the current theme; the TypedArray
        // must be recycled after its resource id is read.
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_special_tag});
        ImageView imageView = (ImageView) mSpecialView.findViewById(R.id.iv_icon);
        imageView.setImageDrawable(getResources().getDrawable(a.getResourceId(0, 0)));
        a.recycle();
    }

    public void renderStockView(ArrayList<Stock> stockList) {
        // The section is hidden for a null or empty list or when only content should be shown.
        if (stockList == null || stockList.size() <= 0 || mOnlyShowContent) {
            mStockView.setVisibility(View.GONE);
        } else {
            mStockView.setVisibility(View.VISIBLE);
            mStockListAdapter.setItems(stockList);
            mStockListAdapter.setHighlight(true, mKeyword);

            ViewGroup stockItemContainer = (ViewGroup) mStockView.findViewById(R.id.ll_stock_item_container);
            // Rows are rebuilt from scratch on every call, so re-rendering after a follow change
            // never duplicates them.
            stockItemContainer.removeAllViews();
            // At most three stocks are shown; each row is created fresh by the adapter with no
            // recycled view.
            int itemCount = Math.min(stockList.size(), 3);
            for (int i = 0; i < itemCount; i++) {
                View itemView = mStockListAdapter.getView(i, null, stockItemContainer);
                final Stock stock = stockList.get(i);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = StockIntents.createStockIntent(getActivity(), stock);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("extra_trace_source", stock.getTraceSource());
                        intent.putExtra("extra_come_from_type", TrackingCodes.getFallbackPageCode());
                        startActivityForResult(intent, 2);
                        if (mListener != null) {
                            mListener.onEventReceived(0, 1, stock.getSymbol());
                        }
                    }
                });
                stockItemContainer.addView(itemView);

                // Only the last shown row has its own divider hidden, so no line appears under the
                // final stock.
                if (i == itemCount - 1) {
                    View divider = itemView.findViewById(R.id.divider);
                    divider.setVisibility(View.GONE);
                }
            }

            TextView mSearchMoreStockTextView = (TextView) mStockView.findViewById(R.id.tv_search_stock_item);
            // The "more" link is shown when three rows were drawn, which includes a result of
            // exactly three stocks; it asks the listener to switch to another index instead of
            // starting an activity.
            if (itemCount >= 3) {
                mSearchMoreStockTextView.setVisibility(View.VISIBLE);
                mSearchMoreStockTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onIndexChanged(1);
                        }
                    }
                });
            } else {
                mSearchMoreStockTextView.setVisibility(View.GONE);
            }
        }
    }

    public void renderUserView(final ArrayList<User> users) {
        Logger2.debug(TAG, "renderUserView users = " + users);
        // Same visibility rule as the stock section: null or empty input, or content-only mode,
        // hides it.
        if (users == null || users.size() <= 0 || mOnlyShowContent) {
            mUserView.setVisibility(View.GONE);
        } else {
            mUserView.setVisibility(View.VISIBLE);
            mUserListAdapter.setHighlight(true, mKeyword);
            mUserListAdapter.setShowFollowerCount(true);
            mUserListAdapter.setUsers(users);
            mUserListAdapter.setShowRecommendTag(true);

            LinearLayout itemContainer = (LinearLayout) mUserView.findViewById(R.id.ll_user_item_container);
            itemContainer.removeAllViews();
            // Up to three users are drawn. Unlike the stock rows, dividers are added between rows,
            // so three users produce five children: row, divider, row, divider, row.
            int itemCount = Math.min(users.size(), 3);
            for (int i = 0; i < itemCount; i++) {
                final User user = users.get(i);
                View itemView = mUserListAdapter.getView(i, null, itemContainer);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), UserProfileActivity.class);
                        intent.putExtra("extra_user", user);
                        startActivity(intent);
                        if (mListener != null) {
                            mListener.onEventReceived(0, 4, String.valueOf(user.getUserId()));
                        }
                    }
                });
                itemContainer.addView(itemView);

                if (i < itemCount - 1) {
                    //添加分割线
                    View divider = LayoutInflater.from(getContext()).inflate(R.layout.divider, itemContainer, false);
                    itemContainer.addView(divider);
                }
            }

            TextView mSearchMoreUserTextView = (TextView) mUserView.findViewById(R.id.tv_search_user_item);
            // Like the stock section, the "more" link appears when three rows were drawn and
            // switches the listener to another index.
            if (itemCount >= 3) {
                mSearchMoreUserTextView.setVisibility(View.VISIBLE);
                mSearchMoreUserTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onIndexChanged(4);
                        }
                    }
                });
            } else {
                mSearchMoreUserTextView.setVisibility(View.GONE);
            }
        }
    }

    public void renderTacticView(ArrayList<TacticProduct> groups) {
        // Only the first tactic is shown; the section hides on a null or empty list.
        if (groups == null || groups.size() == 0) {
            mTacticView.setVisibility(View.GONE);
            return;
        }

        mTacticView.setVisibility(View.VISIBLE);
        final TacticProduct g = groups.get(0);
        TextView tvItemName = (TextView) mTacticView.findViewById(R.id.tv_item_name);
        tvItemName.setText(DensityUtil.highlightKeyword(g.getName(), mKeyword));

        // The gain is a fraction turned into a signed percentage: 0.1234 becomes "+12.34%", -0.05
        // becomes "-5.00%", and 0 stays "0.00%" with no sign. The fixed locale keeps a dot as
        // decimal separator regardless of device settings.
        double percent = g.getTotalGain();
        String percentStr = String.format(Locale.CHINA, "%.2f%%",
                (percent * 100));
        if (percent > 0) {
            percentStr = "+" + percentStr;
        }

        TextView tvItemPercent = (TextView) mTacticView.findViewById(R.id.tv_item_percent);
        // The text colour is chosen from the sign of the gain by the shared stock colour scheme.
        tvItemPercent.setTextColor(StockColorScheme.getInstance().getChangeColor(percent));
        tvItemPercent.setText(percentStr);

        TextView tvItemDescription = (TextView) mTacticView.findViewById(R.id.tv_item_description);
        tvItemDescription.setText(getString(R.string.accumulative_total));
        View itemView = mTacticView.findViewById(R.id.ll_item);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TacticDetailActivity.class);
                intent.putExtra("tactic_id", g.getId());
                startActivity(intent);
                if (mListener != null) {
                    mListener.onEventReceived(0, 7, String.valueOf(g.getId()));
                }
            }
        });

        TextView tvMore = (TextView) mTacticView.findViewById(R.id.tv_more);

        // As with topics, the "more" link appears only when more than one tactic matched.
        if (groups.size() > 1) {
            tvMore.setText(getResources().getString(R.string.tip_search_more_tactic));
            tvMore.setVisibility(View.VISIBLE);
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    intent.putExtra("search_word", mKeyword);
                    intent.putExtra("search_type", 6);
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            tvMore.setVisibility(View.GONE);
        }

        // Same theme-driven icon lookup as the special topic section, with the TypedArray recycled
        // afterwards.
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_tactic_tag});
        ImageView imageView = (ImageView) mTacticView.findViewById(R.id.iv_icon);
        imageView.setImageDrawable(getResources().getDrawable(a.getResourceId(0, 0)));
        a.recycle();
    }

    public void showLoadingView() {
        Logger2.debug(TAG, "showLoadingView mLoadingView = " + mLoadingView);
        // The loading view and the list are toggled together, so only one of them is visible at a
        // time.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mListView.setVisibility(View.GONE);
    }

    public void showContentView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the status detail screen with result code 5 are merged; the returned
        // status updates the matching row's counters.
        if (requestCode == STATUS_DETAIL_REQUEST_CODE && resultCode == 5) {
            Status status = data.getParcelableExtra("back_status");
            updateStatus(status);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private BroadcastReceiver mUserFocusStateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug(TAG, "mUserFocusStateChangeReceiver onReceive intent = " + intent);
            // A broadcast without a user is ignored.
            User user = intent.getParcelableExtra("extra_user");
            if (user == null) {
                return;
            }
            Logger2.debug(TAG, "user = " + user + " user.id = " + user.getUserId() + " following = " + user.isFollowing());
            // The adapter is created in initViews, so broadcasts arriving before the views exist
            // are dropped.
            if (mUserListAdapter == null) {
                return;
            }
            // Only the first user with a matching id has its follow flag updated; the whole user
            // section is then rebuilt so the rows reflect it.
            for (int i = 0; i < mUserListAdapter.getUsers().size(); i++) {
                if (mUserListAdapter.getUsers().get(i).getUserId() == user.getUserId()) {
                    mUserListAdapter.getUsers().get(i).setFollowing(user.isFollowing());
                    break;
                }
            }
            renderUserView((ArrayList<User>) mUserListAdapter.getUsers());
        }
    };

    private BroadcastReceiver mStockFocusStateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug(TAG, "mStockFocusStateChangeReceiver onReceive intent = " + intent);
            String code = intent.getStringExtra("extra_symbol");
            boolean focus = intent.getBooleanExtra("extra_followed", false);
            // A broadcast without a symbol is ignored; a missing followed flag counts as false.
            if (code == null) {
                return;
            }
            Logger2.debug(TAG, "code = " + code + " focus = " + focus);
            if (mStockListAdapter == null) {
                return;
            }
            // Only the first stock with a matching symbol is updated, then the stock section is
            // rebuilt from the adapter's items.
            for (int i = 0; i < mStockListAdapter.getItems().size(); i++) {
                if (code.equals(mStockListAdapter.getItems().get(i).getSymbol())) {
                    mStockListAdapter.getItems().get(i).setHasExist(focus);
                    break;
                }
            }
            renderStockView(mStockListAdapter.getItems());
        }
    };

    private void updateStatus(Status status) {
        if (mStatusListAdapter == null) {
            return;
        }
        // Matching is by status id; the first match has its counters and like state copied from
        // the returned status, the list is refreshed once, and the loop stops.
        for (Status s : mStatusListAdapter.getItems()) {
            if (s.getStatusId() == status.getStatusId()) {
                s.setRetweetsCount(status.getRetweetsCount());
                s.setCommentsCount(status.getCommentsCount());
                s.setRewardUserCount(status.getRewardUserCount());
                s.setOffer(status.getOffer());
                s.setLikeCount(status.getLikeCount());
                s.setLiked(status.isLiked());
                s.setViewCount(status.getViewCount());
                mStatusListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
