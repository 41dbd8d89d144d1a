/*
 * Shows a screen for finding users to follow: a list of industry categories beside a
 * pull-to-refresh user list, with a search box that switches the list to keyword results. Every
 * load goes through setActionBarBackground, which picks the request from keyword and industryId
 * and hands the answer to a UserListCallback, or a SearchResultCallback for searches. The callback
 * caches users per industry in usersByIndustry and calls showUsers only while the industry it was
 * made for is still selected. Follow buttons in the adapter reach messageReceiver through
 * messageHandler, which calls toggleFollow to change the follow state on the server and then in
 * the adapter.
 */
package com.sollenex.android.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.base.util.MessageReceiver;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.common.widget.SmartEmptyView;
import com.sollenex.android.community.adapter.FindPeopleAdapter;
import com.sollenex.android.community.adapter.FindPeopleCategoryAdapter;
import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FindPeopleActivity extends BaseActivity {
    /**
     * Built in initViews rather than bound by id; it shares one container with emptyView, and
     * showUsers shows exactly one of the two.
     */
    private ListView userListView;
    private FindPeopleAdapter userAdapter;
    private FindPeopleCategoryAdapter industryAdapter;
    private WeakMessageHandler messageHandler;
    private SmartEmptyView emptyView;
    /**
     * Page of the current list, starting at 1; it is raised before each load-more request and
     * lowered again if that request fails while the same industry is still selected.
     */
    private int page = 1;
    /**
     * Last users fetched per industry id, special ids -1, -2 and -3 included; a missing key means
     * nothing has loaded yet, which showUsers turns into the empty view.
     */
    private Map<Integer, List<User>> usersByIndustry = new HashMap<>();
    /**
     * Page reached per industry id, written when the user switches away from that industry.
     */
    private SparseArray<Integer> pageByIndustry = new SparseArray<>();
    /**
     * Starts at -1, the id of the entry that initViews puts first in industries.
     */
    private int industryId = -1;
    /**
     * Trimmed search text; null or empty means the screen browses industries instead of searching.
     */
    private String keyword;
    @BindView(R.id.search_view)
    SNBSearchView searchView;
    @BindView(R.id.smart_refresh_layout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.industry_list)
    ListView industryListView;
    /**
     * Position in this list matches position in industryListView, which the industry click
     * listener relies on.
     */
    private List<IndustryOfUser> industries = new ArrayList<>();
    private TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trimming makes input of only spaces count as an empty search.
            FindPeopleActivity.this.keyword = editable.toString().trim();
            if (FindPeopleActivity.this.userAdapter != null) {
                FindPeopleActivity.this.userAdapter.setHighlightKeyword(FindPeopleActivity.this.keyword);
            }
            // A non-empty keyword hides the industry list and starts a fresh search; the return
            // skips the browsing branch below.
            if (!TextUtils.isEmpty(FindPeopleActivity.this.keyword)) {
                FindPeopleActivity.this.industryListView.setVisibility(View.GONE);
                FindPeopleActivity.this.page = 0;
                FindPeopleActivity.this.searchView.showLoading();
                FindPeopleActivity.this.setActionBarBackground(false);
                return;
            }
            // With the keyword cleared, the cached list for the selected industry is shown at once
            // so the screen isn't blank while the reload runs.
            FindPeopleActivity.this.industryListView.setVisibility(View.VISIBLE);
            FindPeopleActivity.this.searchView.hideLoading();
            FindPeopleActivity.this.showUsers((List) FindPeopleActivity.this.usersByIndustry.get(Integer.valueOf(FindPeopleActivity.this.industryId)));
            FindPeopleActivity.this.setActionBarBackground(false);
            FindPeopleActivity.this.userListView.setSelection(0);
        }
    };
    private AdapterView.OnItemClickListener userClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            User user = (User) FindPeopleActivity.this.userListView.getAdapter().getItem(position);
            Intent intent = new Intent(FindPeopleActivity.this, UserProfileActivity.class);
            intent.putExtra("extra_user", user);
            FindPeopleActivity.this.startActivity(intent);
            TrackEvent trackEvent = new TrackEvent(1102, 2);
            trackEvent.addProperty("uid", String.valueOf(user.getUserId()));
            EventTracker.track(trackEvent);
        }
    };
    private AdapterView.OnItemClickListener industryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Tapping the entry that is already selected does nothing, so it triggers no reload.
            if (FindPeopleActivity.this.industryAdapter.selectedPosition != position) {
                FindPeopleActivity.this.industryAdapter.selectedPosition = position;
                FindPeopleActivity.this.industryAdapter.notifyDataSetChanged();
                IndustryOfUser industryOfUser = FindPeopleActivity.this.industries.get(position);
                // The page of the industry being left is saved under its id before industryId is
                // replaced.
                FindPeopleActivity.this.pageByIndustry.put(FindPeopleActivity.this.industryId, Integer.valueOf(FindPeopleActivity.this.page));
                FindPeopleActivity.this.industryId = industryOfUser.getId();
                // Restore the page this industry had reached before
                if (FindPeopleActivity.this.pageByIndustry.indexOfKey(FindPeopleActivity.this.industryId) >= 0) {
                    FindPeopleActivity.this.page = FindPeopleActivity.this.pageByIndustry.get(FindPeopleActivity.this.industryId);
                }
                // A new adapter keeps rows of the previous industry from showing under the new
                // one.
                FindPeopleActivity.this.userAdapter = new FindPeopleAdapter(FindPeopleActivity.this, FindPeopleActivity.this.messageHandler);
                FindPeopleActivity.this.userListView.setAdapter(FindPeopleActivity.this.userAdapter);
                // Cached users of the new industry, or the empty view if none, appear before the
                // fresh load answers.
                FindPeopleActivity.this.showUsers((List) FindPeopleActivity.this.usersByIndustry.get(Integer.valueOf(FindPeopleActivity.this.industryId)));
                FindPeopleActivity.this.setActionBarBackground(false);
                FindPeopleActivity.this.userListView.setSelection(0);
                TrackEvent trackEvent = new TrackEvent(1102, 3);
                trackEvent.addProperty("name", industryOfUser.getName());
                EventTracker.track(trackEvent);
            }
        }
    };
    private MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void handleMsg(Message message) {
            // Only message 2001, whose obj is the tapped User, is handled; other codes are
            // ignored.
            if (message.what == 2001) {
                final User user = (User) message.obj;
                // Unfollowing needs confirmation in a dialog; following starts at once.
                if (user.isFollowing()) {
                    new MaterialDialog.Builder(FindPeopleActivity.this).content(R.string.confirm_cancel_attention_people).positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            FindPeopleActivity.this.toggleFollow(user);
                        }
                    }).show();
                    return;
                }
                FindPeopleActivity.this.toggleFollow(user);
                // The event is tracked only on the direct follow path, not after a confirmed
                // unfollow.
                TrackEvent trackEvent = new TrackEvent(1102, 1);
                trackEvent.addProperty("uid", String.valueOf(user.getUserId()));
                EventTracker.track(trackEvent);
            }
        }
    };

    /**
     * Delivers search results only while the keyword they were requested for is still current.
     */
    class SearchResultCallback extends UserListCallback {
        /**
         * Keyword at the time of the request, compared with the current one when results arrive.
         */
        String searchKeyword;

        public SearchResultCallback(boolean loadMore, String searchKeyword) {
            super(loadMore);
            this.searchKeyword = searchKeyword;
        }

        @Override
        public void onSuccess(ArrayList<User> users) {
            // Example: the user types "ab", then "abc"; results for "ab" arrive while keyword is
            // "abc" and are dropped, as are any results that arrive after the box was cleared.
            if (!TextUtils.isEmpty(FindPeopleActivity.this.keyword) && this.searchKeyword.equals(FindPeopleActivity.this.keyword)) {
                super.onSuccess(users);
            }
        }
    }

    class UserListCallback implements HttpCallback<ArrayList<User>> {
        private boolean loadMore;
        /**
         * Set when the callback is built, which setActionBarBackground does right before the
         * request, so later industry switches don't change it.
         */
        private int requestIndustryId = FindPeopleActivity.this.industryId;

        public UserListCallback(boolean loadMore) {
            this.loadMore = loadMore;
        }

        @Override
        public void onError(SNBFClientException e) {
            ToastUtil.showError(e);
            if (this.loadMore) {
                // Example: load-more raises page from 2 to 3 and fails; page goes back to 2, so
                // the next load-more asks for 3 again. After a switch, page belongs to another
                // industry and is left alone.
                if (this.requestIndustryId == FindPeopleActivity.this.industryId) {
                    FindPeopleActivity.this.page--;
                }
                FindPeopleActivity.this.smartRefreshLayout.finishLoadMore();
            } else {
                FindPeopleActivity.this.smartRefreshLayout.finishRefresh();
            }
        }

        @Override
        public void onSuccess(ArrayList<User> users) {
            if (this.loadMore) {
                FindPeopleActivity.this.smartRefreshLayout.finishLoadMore();
            } else {
                FindPeopleActivity.this.smartRefreshLayout.finishRefresh();
            }
            // Requests ask for 20 users; load-more stays on only when more than 10 came back,
            // counted before followed users are removed.
            FindPeopleActivity.this.smartRefreshLayout.setEnableLoadMore(users.size() > 10);
            // Users already followed are not suggested again
            try {
                Iterator<User> iterator = users.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().isFollowing()) {
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A load-more appends to the list cached for the industry the request was made for; a
            // fresh load replaces it.
            if (this.loadMore || users == null) {
                if (users != null) {
                    List cached = (List) FindPeopleActivity.this.usersByIndustry.get(Integer.valueOf(this.requestIndustryId));
                    if (cached == null) {
                        FindPeopleActivity.this.usersByIndustry.put(Integer.valueOf(this.requestIndustryId), users);
                    } else {
                        cached.addAll(users);
                    }
                }
            } else {
                FindPeopleActivity.this.usersByIndustry.put(Integer.valueOf(this.requestIndustryId), users);
            }
            // A late result for an industry no longer selected stays cached for later but is not
            // shown.
            if (this.requestIndustryId != FindPeopleActivity.this.industryId) {
                return;
            }
            FindPeopleActivity.this.showUsers((List) FindPeopleActivity.this.usersByIndustry.get(Integer.valueOf(FindPeopleActivity.this.industryId)));
            // A fresh load scrolls to the top; a load-more keeps the reading position.
            if (!this.loadMore) {
                FindPeopleActivity.this.userListView.setSelection(0);
            }
        }
    }

    private void loadIndustries() {
        // The server list is appended after the entry added in initViews, so position 0 stays the
        // id -1 entry.
        getHttpService().getUserIndustries(new HostBoundRequest<ArrayList<IndustryOfUser>>(this) {
            @Override
            public void onSuccess(ArrayList<IndustryOfUser> list) {
                // Both branches dismiss the loading dialog that initViews shows before calling
                // this.
                FindPeopleActivity.this.dismissLoadingDialog();
                if (list != null) {
                    FindPeopleActivity.this.industries.addAll(list);
                    FindPeopleActivity.this.industryAdapter.setData(FindPeopleActivity.this.industries);
                }
            }

            @Override
            public void onError(SNBFClientException e) {
                FindPeopleActivity.this.dismissLoadingDialog();
                ToastUtil.showError(e);
            }
        });
    }

    @Override
    protected void applyTheme() {
        // Night mode uses its own style, and the return skips the base theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
            return;
        }
        super.applyTheme();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cmy_find_people_v2);
        // Binding must come before initViews, which uses the bound searchView and
        // smartRefreshLayout.
        ButterKnife.bind(this);
        // Created before initViews because the first FindPeopleAdapter receives it.
        this.messageHandler = new WeakMessageHandler<>(this.messageReceiver);
        setTitle(R.string.find_friend);
        initViews();
        // Starting a refresh runs the refresh listener set in initViews, which makes the first
        // load.
        this.smartRefreshLayout.autoRefresh();
        EventTracker.track(new TrackEvent(1102, 0));
    }

    /**
     * The search view stands in the action bar's place.
     */
    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    private void initViews() {
        initActionBar();
        this.smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads from page 1.
                FindPeopleActivity.this.setActionBarBackground(false);
            }
        });
        this.smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more asks for the next page, or the next offset for industry -2.
                FindPeopleActivity.this.setActionBarBackground(true);
            }
        });
        this.smartRefreshLayout.setEnableLoadMore(true);
        FrameLayout frameLayout = (FrameLayout) this.smartRefreshLayout.findViewById(R.id.smart_refresh_container);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The empty view is added first and the list over it; showUsers hides whichever doesn't
        // apply.
        this.emptyView = new SmartEmptyView(this);
        this.emptyView.setEmptyViewDesc(getString(R.string.empty_desc_find_friends));
        frameLayout.addView(this.emptyView, layoutParams);
        this.userListView = new ListView(this);
        this.userListView.setDivider(null);
        frameLayout.addView(this.userListView, layoutParams);
        this.userAdapter = new FindPeopleAdapter(this, this.messageHandler);
        // At this point keyword is still null, so nothing is highlighted until the watcher sets
        // one.
        this.userAdapter.setHighlight(true, this.keyword);
        this.userListView.setAdapter(this.userAdapter);
        this.userListView.setOnItemClickListener(this.userClickListener);
        this.userListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                EditText inputView = FindPeopleActivity.this.searchView.getInputView();
                // Touching the list while the search box has focus hides the keyboard and drops
                // focus.
                if (inputView.isFocused()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) FindPeopleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    inputView.clearFocus();
                }
                // Returning false lets the list still scroll and handle item clicks.
                return false;
            }
        });
        // Same view that ButterKnife bound to this field in onCreate.
        this.industryListView = (ListView) findViewById(R.id.industry_list);
        this.industryAdapter = new FindPeopleCategoryAdapter(this);
        this.industryListView.setAdapter(this.industryAdapter);
        // Built-in first category with id -1, the value industryId starts with.
        IndustryOfUser industryOfUser = new IndustryOfUser();
        industryOfUser.setId(-1);
        industryOfUser.setName(getString(R.string.xueqiu_recommend));
        this.industries.add(industryOfUser);
        this.industryAdapter.setData(this.industries);
        this.industryListView.setOnItemClickListener(this.industryClickListener);
        // Dismissed by either callback in loadIndustries.
        showLoadingDialog();
        loadIndustries();
        this.searchView.setHintText(getString(R.string.search_friends));
        this.searchView.setWatcher(this.keywordWatcher);
        this.searchView.init();
        this.searchView.setActivity(this);
    }

    /**
     * Loads users for the current keyword or industry; -1, -2 and -3 are special categories.
     */
    private synchronized void setActionBarBackground(boolean loadMore) {
        // Example: page 2 becomes 3 on load-more; any fresh load sets it to 1.
        if (loadMore) {
            this.page++;
        } else {
            this.page = 1;
        }
        UserListCallback userListCallback = new UserListCallback(loadMore);
        if (!TextUtils.isEmpty(this.keyword)) {
            // Search ignores industryId and uses page with 20 results per page; its result goes
            // through SearchResultCallback, not userListCallback.
            ApiSession.getHttpClient().searchUsers(this.keyword, this.page, 20, 0, 0, 1, 0, new SearchResultCallback(loadMore, this.keyword));
        } else if (this.industryId == -1) {
            ApiSession.getHttpClient().getRecommendedUsers(20, this.page, userListCallback);
        } else if (this.industryId == -2) {
            // Category -2 pages by offset instead of page number: the rows already in the adapter
            // on load-more, 0 on a fresh load.
            ApiSession.getHttpClient().getSuggestedUsers(loadMore ? this.userListView.getAdapter().getCount() : 0, 20, userListCallback);
        } else if (this.industryId == -3) {
            ApiSession.getHttpClient().getUsersByType(20, this.page, "unfollowing", userListCallback);
        } else {
            ApiSession.getHttpClient().getIndustryUsers(this.industryId, 20, this.page, userListCallback);
        }
    }

    private void showUsers(List<User> list) {
        // Null covers an industry with no cached list yet; an empty list covers a load that
        // returned nothing or only followed users.
        if (list == null || list.size() <= 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.userListView.setVisibility(View.GONE);
            // The empty text depends on whether a search is active.
            if (TextUtils.isEmpty(this.keyword)) {
                this.emptyView.setEmptyViewDesc(getString(R.string.empty_desc_find_friends));
            } else {
                this.emptyView.setEmptyViewDesc(getString(R.string.empty_search_content));
            }
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.userListView.setVisibility(View.VISIBLE);
            FindPeopleAdapter findPeopleAdapter = this.userAdapter;
            boolean showReason = false;
            // Recommendation reasons are shown only for category -2.
            if (this.industryId == -2) {
                showReason = true;
            }
            findPeopleAdapter.setShowRecommendReason(showReason);
            this.userAdapter.setUsers(list);
        }
        // The search spinner is hidden once results are shown, whether or not any came back.
        if (!TextUtils.isEmpty(this.keyword)) {
            this.searchView.hideLoading();
        }
    }

    private void toggleFollow(final User user) {
        HttpCallback<RequestResult> callback = new HttpCallback<RequestResult>() {
            @Override
            public void onSuccess(RequestResult requestResult) {
                // The flag is flipped only after the server accepts; on error the user keeps the
                // old state.
                user.setFollowing(!user.isFollowing());
                if (user.isFollowing()) {
                    // The group dialog follows a new follow only, not an unfollow.
                    GroupDialogHelper.showFriendshipGroups(FindPeopleActivity.this, user.getUserId());
                }
                // The changed user is saved to UserStore before the row is redrawn.
                UserStore.getInstance().saveUser(user);
                FindPeopleActivity.this.userAdapter.updateFollowState(user);
            }

            @Override
            public void onError(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        };
        ApiSession.getOrCreateInstance();
        ApiService httpClient = ApiSession.getHttpClient();
        if (user.isFollowing()) {
            httpClient.unfollowUser(user.getUserId(), callback);
        } else if ("8".equals(user.getRecommend())) {
            httpClient.followRecommendedUser(user.getUserId(), user.getRecExtraMsg(), callback);
        } else {
            httpClient.followUser(user.getUserId(), callback);
        }
    }
}
