/*
 * Shows the user's reading history as a paged status list with pull-to-refresh and a "more"
 * button. Every load goes through loadStatuses, which asks getReadHistory for 10 items and stores
 * the nextId and nextMaxId cursors from the reply for the next "more" click. The loading flag
 * stops a second request while one is in flight, and each exit path clears it. A status is removed
 * from the list when a local delete broadcast arrives or when the detail screen, opened with
 * request code 1, returns result 2. Result 5 copies an updated view count onto the matching item.
 */
package com.sollenex.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.model.parser.PagedIdList;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 最近阅读
 */
public class RecentReadActivity extends BaseActivity {

    private StatusListAdapter adapter;
    private SNBPullToRefreshListView pullListView;

    /**
     * Guards against overlapping loads. loadStatuses sets it with getAndSet, and it is cleared in
     * the response and error finally blocks, in the no-more-pages early return, and by the
     * refresh-complete listener.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Paging cursors from the latest response, both 0 before the first load; a nextMaxId of -1
     * tells onResponse to hide the "more" button and makes a "more" click return at once.
     */
    private AtomicLong nextId = new AtomicLong(0L);
    private AtomicLong nextMaxId = new AtomicLong(0L);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.recent_read));
        setContentView(R.layout.simple_status_snowball_list);

        // This registration is paired with the unregister call in onDestroy, so deletions are only
        // received while this screen exists.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(deleteReceiver, new IntentFilter("com.sollenex.android.action.statusDelete"));
        initList();
    }

    private void initList() {
        pullListView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);
        pullListView.setPullToRefreshEnabled(true);
        pullListView.setEmptyViewDesc(getString(R.string.empty_desc_read_history));

        pullListView.setShowDividers(2);

        ListView lv = pullListView.getRefreshableView();
        lv.setDividerHeight(0);

        adapter = new StatusListAdapter(this);
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from cursors 0 and 0 with loadMore false, so the reply replaces
                // the list instead of appending to it.
                loadStatuses(0L, 0L, false);
            }
        });//end pullListView.setOnRefreshListener

        pullListView.setOnRefreshCompleteListener(new PullToRefreshBase.OnRefreshCompleteListener() {
            @Override
            public void onComplete() {
                // Clearing the flag here too means a refresh that ends by another route still
                // leaves later loads able to start.
                loading.set(false);
            }
        });//end pullListView.setOnRefreshCompleteListener

        pullListView.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStatuses(nextId.get(), nextMaxId.get(), true);
            }
        });//end pullListView.setOnMoreClickListener

        loadStatuses(0, 0, false);

        lv.setOnItemClickListener(itemClickListener);

    }

    private void loadStatuses(final long startId, final long startMaxId, final boolean loadMore) {
        // getAndSet checks and sets in one step. A second "more" tap while a page is loading
        // returns here and sends no request.
        if (loading.getAndSet(true)) {
            return;
        }

        // a max id of -1 means there is nothing more to load
        if (loadMore && startMaxId == -1) {
            // The flag was just set by getAndSet, so it must be cleared before returning, or every
            // later load would be dropped.
            loading.set(false);
            pullListView.onRefreshComplete();
            return;
        }

        getHttpService().getReadHistory(startId, startMaxId, 10, new HostBoundRequest<PagedIdList<Status>>(this) {
            @Override
            public void onResponse(PagedIdList<Status> result) {
                try {
                    ArrayList<Status> statuses = result.getList();
                    nextId.set(result.getNextId());
                    nextMaxId.set(result.getNextMaxId());

                    // A refresh replaces the items and a "more" load appends them.
                    if (!loadMore) {
                        adapter.setItems(statuses);
                    } else {
                        adapter.appendItems(statuses);
                    }

                    // The choice uses the adapter's whole list, not just this page. An empty
                    // "more" page after 20 loaded items still shows content, not the empty view.
                    if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                        pullListView.showContent();
                        pullListView.hideStatusView();
                    } else {
                        pullListView.showEmptyView();
                    }

                    if (nextMaxId.get() != -1) {
                        pullListView.showMoreButton();
                    } else {
                        if (pullListView.isMoreButtonShown()) {
                            pullListView.hideMoreButton();
                        }
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when the body throws, so a failure cannot leave the flag set or
                    // the refresh indicator spinning.
                    loading.set(false);
                    pullListView.onRefreshComplete();
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                try {
                    // A failed "more" load reports at the more button. A failed refresh shows a
                    // full error only when nothing is listed; otherwise the existing items stay
                    // and the status view is hidden.
                    if (loadMore) {
                        pullListView.showLoadMoreError(error);
                    } else {
                        if (adapter.getCount() == 0) {
                            pullListView.showError(error);
                        } else {
                            pullListView.hideStatusView();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loading.set(false);
                    pullListView.onRefreshComplete();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 matches the startActivityForResult call in itemClickListener. If the
        // extra is missing, the id defaults to 0. The break after remove matters because
        // continuing a for-each over a list just modified would throw
        // ConcurrentModificationException.
        if (requestCode == 1 && resultCode == 2) {
            long statusId = data.getLongExtra("delete_status_id", 0);
            ArrayList<Status> statuses = adapter.getItems();
            for (Status status : statuses) {
                if (status.getStatusId() == statusId) {
                    statuses.remove(status);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        // 增加查看数量
        if (requestCode == 1 && resultCode == 5) {
            // On result 5 the detail screen hands back its copy of the status, whose view count is
            // copied onto the listed one.
            Status backStatus = data.getParcelableExtra("back_status");
            updateStatusViewCount(backStatus);
        }
    }

    /**
     * Matches by status id, updates the item in place, refreshes the list and stops at the first
     * match; if nothing matches, nothing is refreshed.
     */
    private void updateStatusViewCount(Status backStatus) {
        for (Status status : adapter.getItems()) {
            if (status.getStatusId() == backStatus.getStatusId()) {
                status.setViewCount(backStatus.getViewCount());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            try {
                // The list position is reduced by one before indexing the adapter, so position 1
                // opens item 0. Any exception from the lookup or cast is caught and logged.
                Status status = (Status) adapter.getItem(pos - 1);
                Intent intent = new Intent(RecentReadActivity.this, StatusDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("extra_source", "rhtl");
                // Request code 1 routes the detail screen's delete and view-count results back to
                // onActivityResult.
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Uses the same first-match removal as onActivityResult; the break keeps the
                // for-each from continuing over the changed list.
                long statusId = intent.getLongExtra("delete_status_id", 0);
                ArrayList<Status> statuses = adapter.getItems();
                for (Status status : statuses) {
                    if (status.getStatusId() == statusId) {
                        statuses.remove(status);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
