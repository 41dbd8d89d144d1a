package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.HomeTimelineStatusGroup;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.android.status.ui.view.StatusListController;

import java.util.ArrayList;

/**
 * Status timeline for one topic tag, with pull-to-refresh and paging driven by since/max id
 * cursors.
 */
public class TopicExcellentActivity extends BaseActivity implements ListController.ListCallback<Status> {
    private String tag;
    private StatusListController adapter;
    private long nextMaxId, nextSinceId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_excellent);
        setTitle("话题精选");

        ButterKnife.bind(this);

        tag = getIntent().getStringExtra("extra_tag");
        // Without a tag the screen stays empty: no list controller is created and no request is
        // sent.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.list_view);
        adapter = new StatusListController(listView, this);
        adapter.setPullRefreshEnabled(true);
        adapter.setLoadMoreEnabled(true);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list header
                Status status = (Status) adapter.getListAdapter().getItem(position - 1);
                Intent intent = new Intent(TopicExcellentActivity.this, StatusDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("extra_source", "httl_hot");
                intent.putExtra("extra_be_from_topic", tag);
                startActivity(intent);
            }
        });

        StatusListAdapter statusListAdapter = new StatusListAdapter(this);
        statusListAdapter.setHideFirstCard(true);
        statusListAdapter.setCompactHeader(true);
        statusListAdapter.applyFilter(tag);
        this.adapter.setListAdapter(statusListAdapter);
        this.adapter.refresh(false);
    }

    @Override
    public HttpRequest<ArrayList<Status>> onPullToRefresh(HttpCallback<ArrayList<Status>> callback) {
        return requestTimeline(false, callback);
    }

    @Override
    public HttpRequest<ArrayList<Status>> onLoadMore(HttpCallback<ArrayList<Status>> callback) {
        return requestTimeline(true, callback);
    }

    @Override
    public void onRequestDataComplete(ArrayList<Status> data, Throwable error, boolean isLoadMore) {
        // A null result leaves the cursors and the load-more state unchanged; error is not read.
        if (data == null) {
            return;
        }
        // The cast assumes the timeline request returns a HomeTimelineStatusGroup; any other list
        // type throws ClassCastException.
        HomeTimelineStatusGroup resultGroup = (HomeTimelineStatusGroup) data;
        // Cursors move only on positive values, so a response reporting 0 keeps the previous
        // cursor.
        if (resultGroup.getNextSinceId() > 0) {
            nextSinceId = resultGroup.getNextSinceId();
        }
        if (resultGroup.getNextMaxId() > 0) {
            nextMaxId = resultGroup.getNextMaxId();
        }
        adapter.setLoadMoreEnabled(resultGroup.hasMore());
    }

    /**
     * Load more sends maxId with sinceId 0, and refresh sends sinceId with maxId 0; 10 items per
     * page. Example: after nextMaxId = 500, load more asks for since 0, max 500.
     */
    private HttpRequest<ArrayList<Status>> requestTimeline(boolean loadNext, HttpCallback<ArrayList<Status>> callback) {
        long maxId = loadNext ? nextMaxId : 0;
        long sinceId = loadNext ? 0 : nextSinceId;
        return ApiSession.getHttpClient().getTopicTimeline(tag, sinceId, maxId, 10, callback);
    }

    @Override
    protected void applyTheme() {
        // Night mode applies the night style; otherwise BaseActivity chooses the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
