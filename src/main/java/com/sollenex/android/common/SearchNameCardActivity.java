/*
 * Lets the user pick a user and returns the choice as extra_name_card with RESULT_OK. initViews
 * shows the locally stored followed users in an alphabetical sticky-header list, then fetchUsers
 * refreshes them from the server and saves them back to UserStore. Typing shows a second list and
 * runs searchUsers on each change, which cancels the previous search request. onSearchResult
 * refills the users field that backs that second list. Both lists end in returnResult.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.community.adapter.UserGroupAdapter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.adapter.UserAlphabetAdapter;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;
import java.util.List;

public class SearchNameCardActivity extends BaseActivity {

    private StickyListHeadersListView listView;
    private ListView nameCardListView;

    private UserAlphabetAdapter adapter;
    private EditText searchText;
    /**
     * Backs the search list. initViews hands it to the search adapter, and onSearchResult refills
     * it in place and then notifies that adapter.
     */
    private ArrayList<User> users = new ArrayList<User>();

    /**
     * The latest search request, kept so the next keystroke can cancel it.
     */
    private HttpRequest<ArrayList<User>> searchCall = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_search_name_card);
        setTitle("查找用户");
        initViews();

        // 输入框输入, 不输入的时候返回全部用户
        searchText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change that leaves text searches again. Clearing the field makes the search
                // list invisible, which exposes the followed-users list underneath.
                if (s.length() > 0) {
                    if (nameCardListView.getVisibility() != View.VISIBLE) {
                        nameCardListView.setVisibility(View.VISIBLE);
                    }
                    searchUsers(s.toString());
                } else if (s.length() == 0) {
                    nameCardListView.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });

    }


    protected void initViews() {
        // May be null; the adapter is built with it anyway, and fetchUsers skips the server
        // refresh in that case.
        List<User> userList = UserStore.getInstance().getFollowing();

        listView = (StickyListHeadersListView) findViewById(R.id.list_view);

        searchText = (EditText) findViewById(R.id.search_text);
        searchText.setHint("输入用户名");

        nameCardListView = (ListView) findViewById(R.id.search_name_card_list);

        ImageLoader imageLoader = ImageLoader.getInstance();

        this.adapter = new UserAlphabetAdapter(this, imageLoader, null, userList);

        adapter.setSelectable(false);

        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.setFastScrollEnabled(true);
        listView.setAdapter(adapter);
        // Image loading pauses while the list is flung, but not during a slow drag.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                User user = (User) adapter.getItem(index);
                returnResult(user);

            }
        });

        final UserGroupAdapter userGroupAdapter = new UserGroupAdapter(this);
        userGroupAdapter.setItems(users);
        nameCardListView.setAdapter(userGroupAdapter);

        nameCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Reads from the search adapter's own items, so the index matches the rows shown
                // in the search list.
                User user = userGroupAdapter.getItems().get(index);
                returnResult(user);

            }
        });

        fetchUsers(userList);
    }

    private void fetchUsers(List<User> userList) {


        if (userList != null) {
            // Collects the ids of the stored follows, for example 3 follows give an array of 3
            // ids, so current user data can be fetched in one request.
            Long ids[] = new Long[userList.size()];
            for (int i = 0; i < userList.size(); i++) {
                ids[i] = userList.get(i).getUserId();
            }

            getHttpService().getUsers(ids, new HostBoundRequest<ArrayList<User>>(this) {
                @Override
                public void onResponse(ArrayList<User> users) {
                    // An empty reply leaves both the store and the list unchanged, and errors are
                    // ignored, so the stored follows stay on screen.
                    if (users.size() > 0) {
                        UserStore.getInstance().saveUsers(users);
                        adapter.setUsers(users);
                    }
                }

                @Override
                public void onError(SNBFClientException error) {

                }
            });
        }
    }

    private void returnResult(User user) {
        Intent data = new Intent();
        data.putExtra("extra_name_card", user);
        setResult(RESULT_OK, data);
        finish();
    }


    private void searchUsers(String text) {
        // Abandons the previous search before sending the next one, so quick typing does not pile
        // up requests.
        if (searchCall != null) {
            if (!searchCall.isCanceled()) {
                searchCall.cancel();
            }
        }

        HostBoundRequest<ArrayList<User>> callback = new HostBoundRequest<ArrayList<User>>(this) {

            @Override
            public void onResponse(ArrayList<User> result) {
                onSearchResult(result, null);
            }

            @Override
            public void onError(SNBFClientException error) {
                onSearchResult(null, error);
            }
        };

        searchCall = ApiSession.getOrCreateInstance()
                .getHttpClient()
                .searchUsers(text, 1, 10, callback);
    }

    private void onSearchResult(ArrayList<User> result, Exception e) {

        // A null result marks the error path, so e carries the failure to show.
        if (result == null) {
            ToastUtil.showError(e);
            return;
        }

        // An empty result leaves the previous matches on screen. The cast holds because the list's
        // adapter is set once in initViews.
        if (result.size() > 0) {
            users.clear();
            users.addAll(result);
            ((UserGroupAdapter) nameCardListView.getAdapter()).notifyDataSetChanged();
        }

    }

    @Override
    protected void applyTheme() {
        // Night mode sets the night style here; otherwise the base class chooses the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

}
