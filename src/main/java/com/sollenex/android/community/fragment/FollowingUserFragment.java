/*
 * Shows a paged, pull-to-refresh list of the users a given user follows, filtered by a group id,
 * and opens UserProfileActivity for a tapped row. newInstance stores both ids in the arguments,
 * onCreate reads them, and onViewCreated wires the ListController to the requester callback and
 * starts loading. Load-more raises `page` before the request and lowers it again if no data comes
 * back. updateGroupId switches the group after the view exists, clearing the list and reloading
 * from scratch.
 */
package com.sollenex.android.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.common.model.PagedGroup;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.adapter.UserGroupAdapter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;

import java.util.ArrayList;

public class FollowingUserFragment extends BaseFragment {

    /**
     * Created in onViewCreated; updateGroupId and getUserList both use it, so neither may run
     * before the view is built.
     */
    private ListController<User> snbListView;

    /**
     * Kept as a field so the request callback and updateGroupId can end the refresh indicator
     * directly.
     */
    private SNBPullToRefreshListView pullToRefreshListView;

    /**
     * Page last requested; raised before a load-more request and rolled back if that request
     * returns no data.
     */
    private int page;
    private long userId;
    /**
     * Group filter sent with every request; updateGroupId replaces it.
     */
    private long groupId;

    private UserGroupAdapter userListAdapter;

    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_GROUP_ID = "arg_group_id";

    private ListController.ListCallback<User> requester = new ListController.ListCallback<User>() {
        @Override
        public HttpRequest<ArrayList<User>> onPullToRefresh(HttpCallback<ArrayList<User>> callback) {
            // A refresh always restarts from page 1.
            page = 1;
            return getUserList(page, callback);
        }

        @Override
        public HttpRequest<ArrayList<User>> onLoadMore(HttpCallback<ArrayList<User>> callback) {
            // Raised before the request, so the request already carries the new number: with page
            // 2 shown, page 3 is requested.
            ++page;
            return getUserList(page, callback);
        }

        @Override
        public void onRequestDataComplete(ArrayList<User> data, Throwable throwable, boolean isLoadMore) {
            if(data != null) {
                PagedGroup result = (PagedGroup) data;
                // Only a successful response ends the refresh indicator here.
                pullToRefreshListView.onRefreshComplete();

                snbListView.setHasMore(result.hasMore());
            } else if (isLoadMore) {
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again (3 fails, page returns to 2).
                --page;
            }
        }
    };

    /**
     * Both ids travel in the arguments Bundle, so they survive the system recreating the fragment.
     */
    public static FollowingUserFragment newInstance(long userId, long groupId) {
        FollowingUserFragment fragment = new FollowingUserFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        args.putLong(ARG_GROUP_ID, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay 0, and those values are sent to the API.
        if (getArguments() != null) {
            userId = getArguments().getLong(ARG_USER_ID);
            groupId = getArguments().getLong(ARG_GROUP_ID);
        }
    }

    /**
     * Switches to another group and reloads. The view must already be created, because the
     * controller and adapter are used directly. The steps run in order: drop the old has-more flag
     * and rows so the previous group's users vanish at once, reset the controller, stop any
     * running refresh indicator, then start a new load.
     */
    public void updateGroupId(long groupId) {
        this.groupId = groupId;
        this.page = 0;

        snbListView.setHasMore(false);
        userListAdapter.setItems(new ArrayList<User>());
        snbListView.resetState();
        pullToRefreshListView.onRefreshComplete();
        snbListView.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_following, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pullToRefreshListView = (SNBPullToRefreshListView) findViewById(R.id.list);
        snbListView = new ListController<>(pullToRefreshListView, requester);

        // The host activity must be a BaseActivity, or this cast throws.
        userListAdapter = new UserGroupAdapter((BaseActivity) getActivity());
        snbListView.setAdapter(userListAdapter);
        snbListView.setAutoLoadEnabled(false);
        snbListView.setEmptyText("暂时没有关注的用户～");
        snbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // One leading row comes before the adapter's items, so row 1 maps to adapter item
                // 0.
                User user = (User) userListAdapter.getItem(i - 1);
                Intent profileIntent = new Intent(getActivity(), UserProfileActivity.class);
                profileIntent.putExtra("extra_user", user);
                startActivity(profileIntent);
            }
        });

        snbListView.refresh();
    }

    /**
     * Fetches one page of followed users for userId within groupId, using the controller's page
     * size.
     */
    private HttpRequest<ArrayList<User>> getUserList(int page, HttpCallback<ArrayList<User>> callback) {
        HttpRequest<ArrayList<User>> request = ApiSession.getHttpClient().getFollowingUsers(userId, groupId, page, snbListView.getPageSize(), callback);
        return request;
    }
}
