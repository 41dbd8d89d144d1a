/*
 * Shows users matching the search keyword in a paged list, lets the user follow or unfollow them
 * from the list, and keeps follow state in step with other screens through a local broadcast.
 * Keyword changes arrive through updateKeyword, which resets paging and asks the presenter for the
 * first page. The presenter answers through renderResult, which drops answers for an old keyword,
 * replaces or appends rows and advances the page. A follow click records the user in mUser and
 * calls the presenter. Its reply in followUser updates that user and broadcasts the change, which
 * the receiver applies to matching rows here and on other screens.
 */
package com.sollenex.android.common.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.RatingTipsUtils;
import com.sollenex.android.common.search.contract.UserSearchContract;
import com.sollenex.android.common.search.presenter.UserSearchPresenter;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.adapter.DiscoverUserAdapter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.trade.view.LoadingMoreListView;

import java.util.List;

public class UserSearchFragment extends SearchItemBaseFragment<UserSearchContract.UserSearchPresenter> implements UserSearchContract.UserSearchView {

    public static final String TAG = UserSearchFragment.class.getSimpleName();

    public static final int START_PAGE = 1;
    public static final int PER_REQUEST_COUNT = 15;


    private View mView;
    private LoadingMoreListView mListView;
    private DiscoverUserAdapter mAdapter;

    /**
     * Next page to request. Only a non-empty result advances it: after pages 1 and 2 return users
     * it is 3. updateKeyword resets it to 1.
     */
    private int mPage = START_PAGE;
    /**
     * User whose follow button was clicked last; followUser applies the presenter's reply to this
     * user.
     */
    private User mUser;

    /**
     * 用戶关注状态更新接收器
     */
    private BroadcastReceiver mUserFocusStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger2.debug(TAG, "mFollowStatusUpdateReceiver onReceive intent = " + intent);

            User addOrRemoveUser = intent.getParcelableExtra("extra_user");
            if (addOrRemoveUser == null) {
                return;
            }

            Logger2.debug(TAG, "user = " + addOrRemoveUser + " user.id = " + addOrRemoveUser.getUserId() + " following = " + addOrRemoveUser.isFollowing());

            if (mAdapter == null) {
                return;
            }

            // Only the first row with the same user id is updated; the loop stops there.
            for (int index = 0; index < mAdapter.getUsers().size(); index++) {
                if (mAdapter.getUsers().get(index).getUserId() == addOrRemoveUser.getUserId()) {
                    mAdapter.getUsers().get(index).setFollowing(addOrRemoveUser.isFollowing());
                    break;
                }
            }

            mAdapter.notifyDataSetChanged();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built earlier, so initViews, with its adapter and listeners, runs only
        // once per fragment instance.
        if (mView != null) {
            return mView;
        }

        mView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(mView);

        return mView;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        mListView = (LoadingMoreListView) contentView.findViewById(R.id.lv_list_view);
        mAdapter = new DiscoverUserAdapter(getActivity());
        mAdapter.setSourceTag(TAG);
        // mKeyword comes from the arguments read in onCreate, which runs before the view is
        // created.
        mAdapter.setHighlight(true, mKeyword);
        mAdapter.setShowFollowerCount(true);
        mListView.setAdapter(mAdapter);

        mAdapter.setClickListener(new DiscoverUserAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(User user) {
                mUser = user;
                if (user.isFollowing()) {
                    mPresenter.unfollowUser(user.getUserId());
                } else {
                    mPresenter.followUser(user.getUserId());
                }
            }
        });

        mListView.setOnLoadMoreListener(new LoadingMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadingMoreListView listView) {

                Logger2.debug(TAG, "onLoadMore mKeyword = " + mKeyword + " mPage = " + mPage);

                // Passing true makes renderResult append instead of clear; mPage was already
                // advanced by the previous non-empty result.
                mPresenter.search(mKeyword, mPage, PER_REQUEST_COUNT, true);
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mAdapter.getUsers().size() <= position) {
                    return;
                }

                User user = mAdapter.getUsers().get(position);

                Intent intent = new Intent(getContext(), UserProfileActivity.class);
                intent.putExtra("extra_user", user);
                getContext().startActivity(intent);

                if (mListener != null) {
                    mListener.onEventReceived(4, 4, String.valueOf(user.getUserId()));
                }
            }
        });

        hideImOnScroll(mListView);
    }

    @Override
    public void followUser(boolean follow) {

        if (follow) {
            mUser.setFollowing(true);
            RatingTipsUtils.shouldShowRatingTips(getActivity());
        } else {
            mUser.setFollowing(false);
        }
        mAdapter.notifyDataSetChanged();


        Intent intent = new Intent("intent_action_follow_status_update");
        intent.putExtra("extra_user", mUser);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle intent = getArguments();
        Logger2.debug(TAG, "onCreate bundle = " + intent);
        if (intent != null) {
            mKeyword = intent.getString("extra_keyword");
        }

        Logger2.debug(TAG, "onCreate mKeyword = " + mKeyword);

        IntentFilter filterStatusUpdate = new IntentFilter();
        filterStatusUpdate.addAction("intent_action_follow_status_update");
        // Registered here and unregistered in onDestroy, so follow updates reach the fragment for
        // its whole lifetime, even while its view is off screen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUserFocusStateChangeReceiver, filterStatusUpdate);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUserFocusStateChangeReceiver);
    }

    @Override
    public UserSearchContract.UserSearchPresenter createPresenter() {

        return new UserSearchPresenter(this, mKeyword);
    }

    @Override
    public void updateKeyword(String keyword) {

        // Scrolls to the top and re-enables load-more before the new search, since the old list
        // may already have reached its end.
        mListView.setSelection(0);
        this.mKeyword = keyword;

        mPage = START_PAGE;
        mAdapter.setHighlight(true, mKeyword);
        mListView.enableLoadMore();

        mPresenter.search(keyword, mPage, PER_REQUEST_COUNT, false);
    }

    @Override
    public void renderResult(String keyword, List<User> users, boolean loadMore) {

        String lastKeyword = mKeyword;
        // Results for a keyword other than the current one are late answers to an earlier search
        // and are dropped, for example results for "ab" arriving after the user has typed "abc".
        if (lastKeyword == null || !lastKeyword.equals(keyword)) {
            return;
        }

        // A first-page result replaces the list: rows are cleared, and auto load-more stays off
        // until this page proves non-empty.
        if (!loadMore) {
            mAdapter.getUsers().clear();
            mAdapter.notifyDataSetChanged();
            mListView.setAutoLoadMore(false);
            if (mListener != null) {
                mListener.onStateChanged(true);
            }
        }

        // An empty first page shows the empty layout and leaves paging off.
        if ((users == null || users.size() == 0) && !loadMore) {
            mListView.setEmptyView(mEmptyLayout);
            return;
        }

        // An empty later page marks the end of the list. A non-empty page advances mPage so the
        // next load-more asks for the following page.
        if (users == null || users.size() == 0) {
            mListView.finishLoading();// 加载完成恢复原有状态
            mListView.setLoadMoreEnd("");
            mListView.setAutoLoadMore(false);
        } else {
            mPage++;
            mListView.finishLoading();
            mListView.setAutoLoadMore(true);
        }

        if (users == null) {
            return;
        }
        mAdapter.appendUsers(users);
    }
}
