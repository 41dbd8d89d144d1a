/*
 * Shows a paged list of the signed-in user's favorited statuses when source is 1, and otherwise
 * only switches to the own-statuses title and empty text. onCreate reads source, builds a
 * StatusListAdapter with this activity as its ListCallback and starts a refresh. The controller
 * then calls onPullToRefresh or onLoadMore, which set page and call loadStatuses, and the results
 * come back through onRequestDataComplete. The loaded items are edited in place by results from
 * StatusDetailActivity and by a local favorite-cancel broadcast. That receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.sollenex.android.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.model.PagedGroup;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.status.ui.adapter.StatusAdapter;
import com.sollenex.android.status.ui.view.StatusListAdapter;

import java.util.ArrayList;

public class MyFavoriteActivity extends BaseActivity implements ListController.ListCallback<Status> {
    /**
     * 1 means favorites. Any other value skips the empty footer, makes loadStatuses return null
     * and shows the own-statuses texts; 2 also makes the cancel receiver ignore broadcasts.
     */
    private int source = 1;
    private StatusListAdapter listController = null;
    /**
     * One-based page number sent with each request: set to 1 by onPullToRefresh, advanced by
     * onLoadMore, and stepped back when a stale request fails.
     */
    private int page = 1;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_status_snowball_list);
        // A link to the favorites (the Me tab's menu) carries no extras: source stays 1.
        source = getIntent().getIntExtra("extra_status_source", source);
        initListView();
        // Paging is off before the first page has arrived; later responses pass their hasMore flag
        // to setHasMore.
        listController.setLoadMoreEnabled(false);
        // Nothing else loads the first page.
        listController.startRefresh();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sollenex.android.action_STATUS_FAVORITE_CANCEL");
        // LocalBroadcastManager.getInstance resolves to the application context, so onDestroy's
        // call with getApplicationContext() reaches this same manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(favoriteCancelReceiver, filter);
    }

    private void initListView() {
        StatusAdapter adapter = new StatusAdapter(this);
        SNBPullToRefreshListView swipeRefreshListView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);
        // The empty view becomes a list footer, so it is inflated on its own rather than found in
        // the content view.
        emptyLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.empty_view_fav, null);
        initEmptyView();
        // Only the favorites list gets the inflated empty view; other sources pass null.
        listController = new StatusListAdapter(swipeRefreshListView, this, source == 1 ? emptyLayout :null);
        listController.setAdapter(adapter);
        listController.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one because the clicked position counts one row before the adapter's
                // first item, so position 1 reads item 0.
                Status status = (Status)listController.getAdapter().getItem(position - 1);
                Intent intent = new Intent(MyFavoriteActivity.this, StatusDetailActivity.class);
                intent.putExtra("status", status);
                if (source == 1) {
                    intent.putExtra("extra_source", "fvtl");
                }
                // Request code 1 is matched in onActivityResult, where result 2 means the status
                // was deleted and result 5 returns an updated status.
                startActivityForResult(intent, 1);
            }
        });
        if (source == 1) {
            setTitle(getResources().getString(R.string.my_favorites));
            listController.setEmptyDesc(getString(R.string.empty_desc_favorites));
        } else {
            setTitle(getResources().getString(R.string.my_statuses));
            listController.setEmptyDesc(getString(R.string.empty_desc_my_post));
        }
    }

    //配置空页面
    private void initEmptyView() {
        // For other sources the empty layout is left unconfigured, matching the null passed to the
        // controller.
        if (source == 1) {
            TextView tvMainText = (TextView) emptyLayout.findViewById(R.id.tv_main_text);
            TextView tvDescText = (TextView) emptyLayout.findViewById(R.id.tv_desc_text);
            TextView tvOperation = (TextView) emptyLayout.findViewById(R.id.tv_main_operation);
            tvMainText.setVisibility(View.VISIBLE);
            tvDescText.setVisibility(View.VISIBLE);
            tvOperation.setVisibility(View.VISIBLE);
            tvMainText.setText(getResources().getString(R.string.empty_fav));
            tvDescText.setText(getResources().getString(R.string.empty_fav_description));
            tvOperation.setText(getResources().getString(R.string.empty_fav_operation));
            tvOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //跳转至榜单列表
                    Intent intent = new Intent(MyFavoriteActivity.this, TopicFeaturedListActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Fetches 20 statuses of the given page for the current user id; getOrCreateInstance runs
     * first so getHttpClient has a session to read from.
     */
    private HttpRequest<ArrayList<Status>> loadStatuses(HttpCallback<ArrayList<Status>> cb) {
        ApiSession.getOrCreateInstance();
        ApiService api = ApiSession.getHttpClient();
        if (source == 1) {
            return api.getFavoriteStatuses(UserSession.getInstance().getUserId(), page, 20, cb);
        }
        return null;
    }

    @Override
    public void onRequestDataComplete(ArrayList<Status> data, Throwable e, boolean stale) {
        // The returned list must be a PagedGroup for the hasMore cast. Only the first page calls
        // finishLoading.
        if (data != null) {
            if (page == 1) {
                listController.finishLoading();
            }
            listController.setHasMore(((PagedGroup) data).hasMore());
        } else {
            // A failed stale request undoes onLoadMore's increment, so the next load asks for the
            // same page again: page 3 fails, page drops to 2, and the next onLoadMore requests 3.
            if (stale) {
                page -= 1;
            }
            ToastUtil.show(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //删除
        if (requestCode == 1 && resultCode == 2) {
            // Defaults to 0 when the extra is missing, which matches only a status whose id is 0.
            long deleteId = data.getLongExtra("delete_status_id", 0);
            ArrayList<Status> statuses = listController.getAdapter().getItems();
            for (Status status : statuses) {
                if (status.getStatusId() == deleteId) {
                    statuses.remove((status));
                    // Stopping right after the removal keeps the for-each from advancing over a
                    // modified list, which would throw ConcurrentModificationException.
                    break;
                }
            }
            listController.getAdapter().notifyDataSetChanged();
        }
        if (requestCode == 1 && resultCode == 5) {
            Status backStatus = data.getParcelableExtra("back_status");
            updateFavorite(backStatus);
        }
    }

    /**
     * A status that is still favorited gets its counters and like state copied onto the list's own
     * object, so the row keeps its position; an unfavorited one is removed instead.
     */
    private void updateFavorite(Status backStatus) {
        for (Status status : listController.getAdapter().getItems()) {
            if (status.getStatusId() == backStatus.getStatusId()) {
                if (backStatus.isFavorited()) {
                    status.setRetweetsCount(backStatus.getRetweetsCount());
                    status.setCommentsCount(backStatus.getCommentsCount());
                    status.setRewardUserCount(backStatus.getRewardUserCount());
                    status.setOffer(backStatus.getOffer());
                    status.setLikeCount(backStatus.getLikeCount());
                    status.setLiked(backStatus.isLiked());
                    status.setViewCount(backStatus.getViewCount());
                } else {
                    listController.getAdapter().getItems().remove(backStatus);
                }
                listController.getAdapter().notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public HttpRequest<ArrayList<Status>> onPullToRefresh(HttpCallback<ArrayList<Status>> cb) {
        // Resetting to 1 before the request is what lets onRequestDataComplete recognise the first
        // page.
        page = 1;
        return loadStatuses(cb);
    }

    @Override
    public HttpRequest<ArrayList<Status>> onLoadMore(HttpCallback<ArrayList<Status>> cb) {
        // Advanced before the request is made, so a stale failure in onRequestDataComplete can
        // roll it back by one.
        page += 1;
        return loadStatuses(cb);
    }

    @Override
    protected void applyTheme() {
        // Picks the night or day style from ThemeManager's mode flag.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    private BroadcastReceiver favoriteCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0L when the broadcast carries no id.
            long statusId = intent.getLongExtra("extra_status_id", 0L);
            if (listController != null && listController.getAdapter() != null) {
                if (source == 2) {
                    return;
                }
                // An index loop removes the first item with that id and stops, so any later
                // duplicates stay in the list.
                for (int i = 0; i < listController.getAdapter().getItems().size(); i++) {
                    if (listController.getAdapter().getItems().get(i).getStatusId() == statusId) {
                        listController.getAdapter().getItems().remove(i);
                        break;
                    }
                }
                listController.getAdapter().notifyDataSetChanged();
                // Once the last item is removed, paging is turned off so an empty list does not
                // ask for more pages.
                if (listController.getAdapter().getItems().size() == 0) {
                    listController.setLoadMoreEnabled(false);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (favoriteCancelReceiver != null) {
            // Pairs with the registration in onCreate; without it the manager would keep a
            // reference to this activity after it is destroyed.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(favoriteCancelReceiver);
        }
    }
}
