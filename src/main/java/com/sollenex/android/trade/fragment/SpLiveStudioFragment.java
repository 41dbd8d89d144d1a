/*
 * Shows a live stream of statuses in a pull-to-refresh list: newest entries arrive one at a time
 * through showTheNewestOne and are appended at the bottom, while pulling down asks for entries
 * older than the first item's id and prepends them through showOlderStatues. The list starts from
 * up to 30 statuses that onDestroy cached in preferences, is trimmed once it exceeds 1500 entries,
 * and shows a new-message tip when an entry arrives while the user is not at the bottom. The
 * presenter's loading is started in onResume and when the fragment is shown, and its tickers are
 * cancelled in onPause and when it is hidden. Highlighted statuses appear in a separate banner
 * that slides in at once and slides out two seconds later.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.reflect.TypeToken;
import android.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.trade.adapter.SpLiveListAdapter;
import com.sollenex.android.trade.contract.SpLiveStatusContract;
import com.sollenex.android.trade.model.SpLiveStatus;
import com.sollenex.android.trade.presenter.SpLiveStatusPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class SpLiveStudioFragment extends MVPBaseFragment<SpLiveStatusContract.SpLiveStatusPresenter> implements
        SpLiveStatusContract.SpLiveStatusView {

    private PullToRefreshListView mPullToRefreshListView = null;
    private SpLiveListAdapter mAdapter;
    /**
     * True between a finger going down and up on the list; while true, a new status does not
     * auto-scroll the list.
     */
    private boolean isTouchingListView = false;

    /**
     * Tip shown when new statuses arrive off screen; tapping it jumps to the end.
     */
    private View mNewMessageTipView = null;

    private View mSpecialStatusView = null;

    /**
     * Built once in onCreate and reused for every banner avatar.
     */
    private DisplayImageOptions mProfileOptions = null;

    public static SpLiveStudioFragment newInstance() {
        return new SpLiveStudioFragment();
    }

    private PullToRefreshBase.OnRefreshListener mPullRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // An empty list has no id to page from, so the refresh indicator is closed right away
            // and nothing is requested.
            if (mAdapter.getCount() == 0) {
                mPullToRefreshListView.onRefreshComplete();
                return;
            }

            // Item 0 is the oldest status shown, since older pages are prepended; its id is the
            // cursor for the next older page.
            long oldId = ((SpLiveStatus) mAdapter.getItem(0)).getId();
            mPresenter.loadStatusesBefore(oldId);
        }
    };

    private View.OnClickListener mListItemProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag is read as a cube symbol and passed to CubeActivity under
            // extra_cube_symbol; views without a tag do nothing.
            if (v.getTag() == null) {
                return;
            }
            String symbol = (String) v.getTag();
            Intent intent = new Intent(getContext(), CubeActivity.class);
            intent.putExtra("extra_cube_symbol", symbol);
            startActivity(intent);
        }
    };

    private AbsListView.OnScrollListener mListOnScrollListener = new AbsListView.OnScrollListener() {
        @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

            // Scrolling only recomputes the bottom state; passing false means scrolling can hide
            // the tip but never shows it.
            boolean isBottom = (view.getLastVisiblePosition() == mAdapter.getCount());
            ensureNewMessageTipView(isBottom, false);
        }
    };

    private View.OnClickListener mNewMessageOnClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            ListView listView = mPullToRefreshListView.getRefreshableView();
            // Selecting position getCount() jumps to the end of the list; afterwards the tip and
            // scroll bar are hidden as at the bottom.
            listView.setSelection(mAdapter.getCount());
            ensureNewMessageTipView(true, false);
        }
    };

    private View.OnTouchListener mListOnTouchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isTouchingListView = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isTouchingListView = false;
            }
            // Returning false leaves the event to the list, so this listener only observes
            // touches.
            return false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Avatars use one placeholder for empty URIs, failures and loading, and are drawn with
        // corners rounded to a 24dp radius.
        mProfileOptions = ImageCacheUtil.optionsBuilder()
                .showImageForEmptyUri(R.drawable.profile_blue_30)
                .showImageOnFail(R.drawable.profile_blue_30)
                .showImageOnLoading(R.drawable.profile_blue_30)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(24.0F))).build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_sp_live_studio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_list);
        // 完全拉出时仍然锁定列表
        mPullToRefreshListView.setDisableScrollingWhileRefreshing(true);
        // Pull to refresh starts enabled; the presenter can turn it off through
        // setListViewLoadMore.
        mPullToRefreshListView.setPullToRefreshEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(mPullRefreshListener);
        mPullToRefreshListView.setOnScrollListener(mListOnScrollListener);

        // listview设置
        mAdapter = new SpLiveListAdapter(getContext());

        ListView contentListView = mPullToRefreshListView.getRefreshableView();
        contentListView.setAdapter(mAdapter);
        contentListView.setOnTouchListener(mListOnTouchListener);
        // disable vertical scroll bar when the scroll is at the bottom.
        contentListView.setVerticalScrollBarEnabled(false);

        // 初始化，并load缓存数据
        String cache = PrivilegePreferences.getString(getContext(), "sp_live_status_cache", "");
        // The empty-string default means nothing was cached; otherwise the JSON that onDestroy
        // wrote under the same key with the same list type is restored into the adapter.
        if(!TextUtils.isEmpty(cache)) {
            ArrayList<SpLiveStatus> cacheItems = GsonUtil.getGson().fromJson(cache, new TypeToken<ArrayList<SpLiveStatus>>() {}.getType());
            mAdapter.setItems(cacheItems);
        }
        mAdapter.setItemClickListener(mListItemProfileClickListener);
        mNewMessageTipView = findViewById(R.id.tip_new_message);
        mNewMessageTipView.setOnClickListener(mNewMessageOnClickListener);

        mSpecialStatusView = findViewById(R.id.special_status_view);
    }

    @Override
    public SpLiveStatusContract.SpLiveStatusPresenter createPresenter() {
        return new SpLiveStatusPresenter(this);
    }

    @Override
    public void showProgress() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgress() {
        // Returns early when the view no longer exists, since findViewById then has nothing to
        // search.
        if (getView() == null) {
            return;
        }

        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    @Override
    public void initListViewData(ArrayList<SpLiveStatus> data) {
        // Replaces all items; the empty view is attached only when the new data is empty.
        mAdapter.setItems(data);
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() == 0) {
            mPullToRefreshListView.setEmptyView(findViewById(R.id.empty_view));
        }
    }

    @Override
    public synchronized void showOlderStatues(ArrayList<SpLiveStatus> data) {

        // Older statuses go in front of the current ones, keeping the list ordered from oldest to
        // newest.
        mAdapter.getItems().addAll(0, data);
        // The selection is then set just past the inserted rows rather than at the top: with 20
        // loaded statuses it is position 21, 25dp below the top edge.
        mAdapter.notifyDataSetChanged();
        ((ListView) mPullToRefreshListView.getRefreshableView()).setSelectionFromTop(data.size() + 1, (int) DensityUtil.dpToPx(getContext(), 25.0F));
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void setListViewLoadMore(boolean enable) {
        // Turns the pull gesture on or off, which decides whether older pages can still be
        // requested.
        mPullToRefreshListView.setPullToRefreshEnabled(enable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing is written when the adapter or its list is missing or empty, so an earlier cache
        // stays as it was.
        if (mAdapter == null || mAdapter.getItems() == null || mAdapter.getItems().size() <= 0) {
            return;
        }

        List<SpLiveStatus> items = mAdapter.getItems();
        List<SpLiveStatus> cacheItems;
        // Stores at most the first 30 entries in list order; with 45 items, entries 0 to 29 are
        // kept.
        if (items.size() > 30) {
            cacheItems = items.subList(0, 30);
        } else {
            cacheItems = items;
        }
        String cache = GsonUtil.getGson().toJson(cacheItems, new TypeToken<ArrayList<SpLiveStatus>>(){}.getType());
        PrivilegePreferences.putString(getContext(), "sp_live_status_cache", cache);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.loadNewestStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and hide call cancelTickers; resume and show call loadNewestStatus. These
        // calls come in pairs.
        mPresenter.cancelTickers();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Paired with onResume and onPause: being hidden by the parent's tab switch cancels the
        // tickers, and being shown again restarts loading of the newest status.
        if (hidden) {
            mPresenter.cancelTickers();
        } else {
            mPresenter.loadNewestStatus();
        }
    }

    @Override
    public synchronized void showTheNewestOne(SpLiveStatus status) {

        ListView contentListView = mPullToRefreshListView.getRefreshableView();
        // Transcript mode is turned off so the list never jumps on its own; scrolling after an
        // insert is decided below.
        if (contentListView.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_DISABLED) {
            contentListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
        // 最后一个子项的底部是否与列表底部对齐
        boolean isBottomItemVisible = (contentListView.getChildAt(contentListView.getChildCount() - 1).getBottom()
                == contentListView.getBottom());
        // Both checks run before the new item is added: the last visible position must equal the
        // item count, and the last child's bottom must line up with the list's bottom.
        boolean isBottom =
                (contentListView.getLastVisiblePosition() == mAdapter.getCount())
                        && isBottomItemVisible;

        mAdapter.getItems().add(status);
        // The trim may replace the adapter's list, so it runs before notifyDataSetChanged.
        checkIsExceedMaxSize();

        mAdapter.notifyDataSetChanged();

        // Only when the user was at the bottom and not touching: a fresh view for the new last
        // item is measured without constraints, and the list scrolls by its height over 700 ms.
        if (isBottom && !isTouchingListView) {
            View lastChild = mAdapter.getView(mAdapter.getCount() - 1, null, null);
            lastChild.measure(0, 0);
            contentListView.smoothScrollBy(lastChild.getMeasuredHeight(), 700);
        }
        // Passing true lets the tip appear when the user was not at the bottom.
        ensureNewMessageTipView(isBottom, true);
    }

    private void checkIsExceedMaxSize() {
        // Once the list passes 1500 items, the first 750 are dropped: at 1501 items, entries 750
        // to 1500 remain, 751 in all. Copying into a new ArrayList detaches the result from the
        // old list.
        final int MAX_SIZE = 1500;
        ArrayList<SpLiveStatus> items = mAdapter.getItems();
        boolean isExceedMaxSize = items.size() > MAX_SIZE;

        if (isExceedMaxSize) {
            ArrayList<SpLiveStatus> leftItems = new ArrayList<>(items.subList(750, items.size()));
            mAdapter.setItems(leftItems);
        }
    }

    @Override
    public void showSpecialStatus(SpLiveStatus status) {

        renderSpecialStatusView(status);

        // The banner is filled first, then shown with a 600 ms slide-in with no delay, and a 200
        // ms slide-out is scheduled two seconds later, both on the main-thread worker.
        Subscription showSubscription = ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                mSpecialStatusView.setVisibility(View.VISIBLE);
                YoYo.with(new FadeInSlideAnimation())
                        .duration(600L)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .playOn(mSpecialStatusView);
            }
        }, 0L, TimeUnit.SECONDS);

        Subscription hideSubscription = ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {

                View specialStatusView = findViewById(R.id.special_status_view);
                YoYo.with(new FadeOutSlideAnimation())
                        .duration(200L)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .playOn(specialStatusView);
            }
        }, 2L, TimeUnit.SECONDS);

        // Both scheduled tasks are registered with the base fragment's addSubscription.
        addSubscription(showSubscription);
        addSubscription(hideSubscription);
    }

    /**
     * Slide-out: fades alpha from 1 to 0 while moving right by half the view's width; for a 400 px
     * view, translationX goes from 0 to 200.
     */
    public class FadeOutSlideAnimation extends BaseViewAnimator {

        @Override
        public void prepare(View view) {

            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(view, "translationX", 0, view.getWidth() / 2)
            );
        }
    }

    /**
     * Slide-in: starts one full width to the left, overshoots to 50, swings back to -20 and
     * settles at 0, while alpha reaches 1 within the first of the three intervals and stays there;
     * for a 400 px view the keyframes are -400, 50, -20, 0.
     */
    public class FadeInSlideAnimation extends BaseViewAnimator {

        @Override
        public void prepare(View view) {

            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(view, "translationX", -view.getWidth(), 50, -20, 0),
                    ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1)
            );
        }
    }

    /**
     * At the bottom, hides the tip and the scroll bar; elsewhere, shows the scroll bar and shows
     * the tip only when hasMoreThan2Lines is true, which only showTheNewestOne passes. Each setter
     * runs only when the state actually changes.
     */
    private void ensureNewMessageTipView(boolean isAtBottom, final boolean hasMoreThan2Lines) {
        ListView listView = mPullToRefreshListView.getRefreshableView();
        if (isAtBottom) {
            if (mNewMessageTipView.getVisibility() == View.VISIBLE) {
                mNewMessageTipView.setVisibility(View.INVISIBLE);
            }
            if (listView.isVerticalScrollBarEnabled()) {
                listView.setVerticalScrollBarEnabled(false);
            }
        } else {
            if (hasMoreThan2Lines && mNewMessageTipView.getVisibility() != View.VISIBLE) {
                mNewMessageTipView.setVisibility(View.VISIBLE);
            }
            if (!listView.isVerticalScrollBarEnabled()) {
                listView.setVerticalScrollBarEnabled(true);
            }
        }
    }

    private void renderSpecialStatusView(SpLiveStatus status) {
        ImageView avatar = (ImageView) mSpecialStatusView.findViewById(R.id.avatar);
        TextView userName = (TextView) mSpecialStatusView.findViewById(R.id.user_name);
        TextView occurTime = (TextView) mSpecialStatusView.findViewById(R.id.occur_time);
        SnowBallTextView content = (SnowBallTextView) mSpecialStatusView.findViewById(R.id.content);

        // A null user leaves the avatar and name from the previous banner in place, and a null
        // date does the same for the time.
        if (status.getUser() != null) {
            ImageLoader.getInstance().displayImage(status.getUser().getProfileDefaultImageUrl(),
                    avatar, mProfileOptions);
            userName.setText(status.getUser().getScreenName());
        }
        // The status content is parsed by SNBHtmlUtil into styled text before display.
        CharSequence htmlContent = SNBHtmlUtil.parseHtml(status.getContent(), getContext(), false);
        content.setText(htmlContent);
        if (status.getDate() != null) {
            occurTime.setText(DateUtil.formatDate(status.getDate(), "yyyy-MM-dd HH:mm:ss"));
        }
    }


}
