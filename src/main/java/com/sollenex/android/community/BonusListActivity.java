/*
 * Lists statuses that carry bonuses for the signed-in user, with pull-to-refresh and load-more.
 * StatusListHelper calls onPullToRefresh and onLoadMore, and both go through requestStatuses. That
 * method records the direction in loadingMore and derives paging ids from the items already in the
 * adapter. onRequestDataComplete then reads that flag to decide whether load-more stays on.
 * Tapping a row opens that status's detail screen.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.status.ui.view.StatusListHelper;

import java.util.ArrayList;

public class BonusListActivity extends BaseActivity implements ListController.ListCallback<Status> {

    private StatusListHelper listHelper;
    private com.sollenex.android.status.ui.adapter.StatusListAdapter statusAdapter;
    private int page = 1;
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmy_bonus_list_activity);

        setTitle("更多红包");

        final SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.bonus_list);
        listHelper = new StatusListHelper(listView, this);
        listHelper.setPullRefreshEnabled(true);
        listHelper.setLoadMoreEnabled(true);
        listHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The list's positions run one ahead of the adapter's indices, so row position 1
                // reads adapter item 0.
                Status status = (Status) listHelper.getAdapter().getItem(position - 1);

                Intent intent = new Intent(BonusListActivity.this, StatusDetailActivity.class);
                intent.putExtra("status", status);
                startActivity(intent);
            }
        });
        statusAdapter = new com.sollenex.android.status.ui.adapter.StatusListAdapter(this);
        // Bonus mode is switched on before the adapter is attached and the first refresh starts.
        statusAdapter.setBonusMode(true);
        listHelper.setAdapter(statusAdapter);
        listHelper.startRefresh(false);
    }

    @Override
    public HttpRequest<ArrayList<Status>> onPullToRefresh(HttpCallback<ArrayList<Status>> callback) {
        return requestStatuses(false, callback);
    }

    @Override
    public HttpRequest<ArrayList<Status>> onLoadMore(HttpCallback<ArrayList<Status>> callback) {
        return requestStatuses(true, callback);
    }

    @Override
    public void onRequestDataComplete(ArrayList<Status> data, Throwable error, boolean hasNextPage) {
        // A null or empty load-more page without error turns load-more off. hasNextPage is not consulted.
        if (error == null && loadingMore && (data == null || data.size() == 0)) {
            // has no more data
            listHelper.setLoadMoreEnabled(false);
        }
    }

    private HttpRequest<ArrayList<Status>> requestStatuses(boolean loadMore, HttpCallback<ArrayList<Status>> callback) {
        // Stored for onRequestDataComplete, which runs after this request finishes and needs to
        // know whether it was a load-more.
        loadingMore = loadMore;
        long sinceId = 0;
        long maxId = 0;

        // get since_id and max_id if exist.
        ArrayList<Status> statuses = statusAdapter.getItems();
        // With items whose ids are 905, 880 and 850, a refresh sends sinceId 905 and maxId 0,
        // while a load-more sends sinceId 0 and maxId 850; an empty adapter sends 0 for both.
        if (statuses != null && statuses.size() != 0) {
            if (!loadMore) {
                sinceId = statuses.get(0).getStatusId();
            } else {
                // get last element id
                maxId = statuses.get(statuses.size() - 1).getStatusId();
            }
        }

        ApiSession.getOrCreateInstance();
        return ApiSession.getHttpClient()
                .getBonusStatuses(UserSession.getInstance().getCurrentUserId(), sinceId, maxId, 20L, callback);
    }

    @Override
    protected void applyTheme() {
        // Night mode uses the night theme; otherwise the base class chooses the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
