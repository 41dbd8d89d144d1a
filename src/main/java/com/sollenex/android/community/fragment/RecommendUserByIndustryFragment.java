/*
 * Shows a pageable list of recommended users for one industry, whose id arrives in the fragment
 * arguments, and lets the user follow, unfollow or open a profile. The presenter is built with
 * that industry id and fetches each page on load-more. It hands each page back through
 * showRecommendUser, which appends it to the adapter and moves the page counter on only when a
 * full page arrived. Follow taps change the local User flag at once and ask the presenter to sync
 * it. A local broadcast receiver, registered in onCreate and removed in onDestroy, copies follow
 * changes made elsewhere into the matching listed user.
 */
package com.sollenex.android.community.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.adapter.DiscoverUserAdapter;
import com.sollenex.android.community.contract.UserRecommendContract;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.RecommendUserPresenter;
import com.sollenex.android.trade.view.LoadingMoreListView;

import java.util.List;

public class RecommendUserByIndustryFragment extends MVPBaseFragment<UserRecommendContract.Presenter> implements UserRecommendContract.View2 {
    public static final String TAG = "RecommendUserByIndustryFragment";

    /**
     * fragment 对应的行业 id
     */
    public static final String EXTRA_INDUSTRY_ID = "extra_industry_id";

    /**
     * 每一页的加载的个数
     */
    public static final int PER_REQUEST_COUNT = 15;

    /**
     * 加载的起始页
     */
    public static final int START_PAGE = 1;

    private int mIndustryId;

    private LoadingMoreListView mListView;
    private DiscoverUserAdapter mAdapter;

    /**
     * Page to request next; it starts at START_PAGE and is raised only after a full page comes
     * back, so the following page is asked on the next load-more.
     */
    private int mPage = START_PAGE;

    /**
     * Root view kept across onCreateView calls, so the list, adapter and listeners are built only
     * once per fragment instance.
     */
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists, the same view is handed back, so the loaded rows stay in
        // step with mPage instead of a fresh empty adapter.
        if (mView != null) {
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_recommend_user_by_industry, container, false);
        initView(mView);
        return mView;
    }

    private void initView(View view) {
        mListView = ((LoadingMoreListView) view.findViewById(R.id.lv_recommend_user));

        mAdapter = new DiscoverUserAdapter(getActivity());
        mAdapter.setSourceTag(TAG);
        mListView.setAdapter(mAdapter);

        mAdapter.setClickListener(new DiscoverUserAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(User user) {
                // The User's flag is flipped right after the presenter call, without waiting for
                // its result, so the row redraws at once; each branch also reports a tracking
                // event carrying the user id.
                if (user.isFollowing()) {
                    mPresenter.unfollowUser(user.getUserId());
                    user.setFollowing(false);
                    TrackEvent event = new TrackEvent(2703, 2);
                    event.addParam("id", String.valueOf(user.getUserId()));
                    EventTracker.track(event);

                } else {
                    mPresenter.followUser(user.getUserId());
                    user.setFollowing(true);
                    TrackEvent event = new TrackEvent(2703, 1);
                    event.addParam("id", String.valueOf(user.getUserId()));
                    EventTracker.track(event);
                }
                mAdapter.notifyDataSetChanged();
            }
        });


        mListView.setOnLoadMoreListener(new LoadingMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadingMoreListView view) {
                Logger2.debug(TAG, "onLoadMore mIndustryId = " + mIndustryId + " mPage = " + mPage);
                // Asks for page mPage with PER_REQUEST_COUNT users per page; the last argument is
                // passed as true for every load-more request.
                mPresenter.requestRecommend(mIndustryId, PER_REQUEST_COUNT, mPage, true);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), UserProfileActivity.class);
                // The click position is used directly as an index into the adapter's user list,
                // and that user goes to the profile screen as a Parcelable under "extra_user".
                intent.putExtra("extra_user", (Parcelable) mAdapter.getUsers().get(position));
                getContext().startActivity(intent);

                TrackEvent event = new TrackEvent(2703, 0);
                event.addParam("id", String.valueOf(mAdapter.getUsers().get(position).getUserId()));
                EventTracker.track(event);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate; if EXTRA_INDUSTRY_ID is absent, Bundle.getInt
        // yields 0.
        mIndustryId = getArguments().getInt(EXTRA_INDUSTRY_ID);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_follow_status_update");
        // Registered here rather than in onCreateView so it lives as long as the fragment itself;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mUserFocusStateChangeReceiver, intentFilter);

    }

    @Override
    public void onResume() {
        super.onResume();
        TrackEvent event = new TrackEvent(2703, 3);
        event.addParam("type", String.valueOf(mIndustryId));
        EventTracker.track(event);
    }

    private BroadcastReceiver mUserFocusStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug(TAG, "mFollowStatusUpdateReceiver onReceive intent = " + intent);
            User user = (User) intent.getParcelableExtra("extra_user");
            // Broadcasts with no User under "extra_user" are ignored.
            if (user == null) {
                return;
            }
            Logger2.debug(TAG, "user = " + user + " user.id = " + user.getUserId() + " following = " + user.isFollowing());
            // mAdapter is only created in initView, so a broadcast arriving before the view exists
            // is dropped.
            if (mAdapter == null) {
                return;
            }
            // Only the first listed user with the same id gets the new follow flag; the list is
            // redrawn even when no user matched.
            for (int i = 0; i < mAdapter.getUsers().size(); i++) {
                if (mAdapter.getUsers().get(i).getUserId() == user.getUserId()) {
                    mAdapter.getUsers().get(i).setFollowing(user.isFollowing());
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUserFocusStateChangeReceiver);
    }

    @Override
    public UserRecommendContract.Presenter createPresenter() {
        // The presenter receives mIndustryId as it stands at the moment of this call.
        return new RecommendUserPresenter(this, mIndustryId);
    }

    @Override
    public void showRecommendUser(List<User> users) {
        // A page shorter than PER_REQUEST_COUNT marks the end: with 15 per page, a reply of 7
        // users stops further loading, while 15 users raises mPage from 1 to 2 for the next
        // request.
        if (users == null || users.size() < PER_REQUEST_COUNT) {
            // 没有数据或者已经加载完毕
            mListView.finishLoading();
            mListView.setLoadMoreEnd("");
        } else {
            mPage++;
            mListView.finishLoading();
        }
        // Users are appended in both branches, so earlier pages stay in the list.
        mAdapter.appendUsers(users);
    }
}
