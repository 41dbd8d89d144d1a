/*
 * Lists the users related to the user passed in the intent: either those it follows or its
 * followers. A shared ListController drives pull-to-refresh and load-more. The controller calls
 * onPullToRefresh and onLoadMore to get requests, which loadUsers builds, and reports each result
 * to onRequestDataComplete. The following list is fetched page by page, while the followers list
 * comes from one unpaged request, so load-more is turned off once it arrives.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.adapter.UserGroupAdapter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;

import java.util.ArrayList;

/**
 * The users around "extra_user": with "extra_list_type" 2 its followers, with 1 the users it
 * follows.
 */
public class UserListActivity extends BaseActivity implements ListController.ListCallback<User> {

    public static final int TYPE_FOLLOWING = 1;
    public static final int TYPE_FOLLOWERS = 2;

    private ListController<User> listController;
    private User user;
    private int listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        user = getIntent().getParcelableExtra("extra_user");
        // A missing list type falls back to followers, and the title follows the same choice.
        listType = getIntent().getIntExtra("extra_list_type", TYPE_FOLLOWERS);
        setTitle(listType == TYPE_FOLLOWING ? R.string.user_list_following : R.string.user_list_followers);

        listController = new ListController<>((SNBPullToRefreshListView) findViewById(R.id.sw_list), this);
        final UserGroupAdapter adapter = new UserGroupAdapter(this);
        listController.setAdapter(adapter);
        listController.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is the list position minus one, so list row 1 maps to adapter
                // item 0; a null item opens nothing.
                User clicked = (User) adapter.getItem(position - 1);
                if (clicked != null) {
                    Intent intent = new Intent(UserListActivity.this, UserProfileActivity.class);
                    intent.putExtra("extra_user", clicked);
                    startActivity(intent);
                }
            }
        });
        listController.setEmptyDescription(getString(R.string.empty_desc_default));
        // Without a user there is no id to query, so no refresh is started.
        if (user != null) {
            listController.startRefresh();
        }
    }

    private HttpRequest<ArrayList<User>> loadUsers(HttpCallback<ArrayList<User>> callback, boolean loadMore) {
        // Makes sure the session instance exists before its HTTP client is used.
        ApiSession.getOrCreateInstance();
        if (listType == TYPE_FOLLOWING) {
            // The next page comes from the items already loaded, using integer division: with 45
            // items and a page size of 20, load more asks for page 3 (45 / 20 = 2, plus 1), while
            // a refresh always asks for page 1.
            return ApiSession.getHttpClient().getFollowingUsers(user.getUserId(), 0,
                    loadMore ? listController.getItemCount() / listController.getPageSize() + 1 : 1,
                    listController.getPageSize(), callback);
        }
        return ApiSession.getHttpClient().getFollowers(user.getUserId(), callback);
    }

    @Override
    public HttpRequest<ArrayList<User>> onPullToRefresh(HttpCallback<ArrayList<User>> callback) {
        return loadUsers(callback, false);
    }

    @Override
    public HttpRequest<ArrayList<User>> onLoadMore(HttpCallback<ArrayList<User>> callback) {
        return loadUsers(callback, true);
    }

    @Override
    public void onRequestDataComplete(ArrayList<User> data, Throwable error, boolean loadMore) {
        // A null result means the request failed, so the error is shown as a toast.
        if (data == null) {
            ToastUtil.showError(error);
        } else if (listType == TYPE_FOLLOWERS) {
            // Followers come in one page.
            listController.setLoadMoreEnabled(false);
        }
    }
}
