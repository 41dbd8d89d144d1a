/*
 * Lists the comments the user has posted, with pull-to-refresh and load-more paging; tapping a row
 * opens its status, and a long press followed by confirmation deletes the comment. The activity is
 * its own ListController callback. The controller calls onPullToRefresh and onLoadMore, both route
 * to loadComments with the matching flag, and results come back through onRequestDataComplete. The
 * controller field is assigned in initListView, and both the request builder and the delete flow
 * reach the adapter through it.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.adapter.CommentAdapter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

public class CommentsPostedByMeActivity extends BaseActivity implements
        ListController.ListCallback<Comment> {
    /**
     * Set by initListView during onCreate; every later callback depends on it being non-null.
     */
    private ListController<Comment> listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_snowball_list);

        setTitle(R.string.comment_posted_by_me);
        // initListView creates listView, so it must run before startRefresh. Swapping the
        // two calls would dereference a null field.
        initListView();
        listView.startRefresh();
    }

    private void initListView() {
        final CommentAdapter adapter = new CommentAdapter(this,
                CommentAdapter.TYPE_POSTED_BY_ME);

        SNBPullToRefreshListView lv = (SNBPullToRefreshListView) findViewById(R.id.sw_list);

        // Passing this registers the activity's own ListCallback methods for refresh, load-more
        // and completion.
        listView = new ListController<>(lv, this);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 1 maps to adapter item 0, so list positions are offset by one from the
                // adapter. Comments lacking a status are skipped.
                Comment comment = (Comment) adapter.getItem(position - 1);
                if (comment == null || comment.getStatus() == null) {
                    return;
                }
                Intent intent = new Intent(CommentsPostedByMeActivity.this,
                        StatusDetailActivity.class);
                // Only the status id is passed, with no comment id, unlike the received-comments
                // list.
                intent.putExtra("status_id", comment.getStatus().getStatusId());
                startActivity(intent);

            }
        });
        listView.setEmptyDescription(getString(R.string.empty_desc_default));
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Comment comment = (Comment) adapter.getItem(position - 1);
                new MaterialDialog.Builder(CommentsPostedByMeActivity.this)
                        .items(new String[]{getString(R.string.delete_comment)})
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The menu holds only the delete entry, so any selection calls
                                // deleteComment, which returns early for a null comment.
                                deleteComment(comment);
                            }
                        }).show();
                return true;
            }
        });
    }

    /**
     * Uses the same id paging as the received list, 20 per page. A refresh bounds by the newest
     * shown id as maxId, and a load-more bounds by the oldest as minId. With ids 740 and 611
     * shown, a refresh sends maxId 740 and a load-more sends minId 611; an empty list sends 0 for
     * both.
     */
    private HttpRequest<ArrayList<Comment>> loadComments(HttpCallback<ArrayList<Comment>> callback, boolean loadMore) {

        List<Comment> items = listView.getAdapter().getItems();
        long minId = 0;
        long maxId = 0;
        if (items == null || items.size() == 0) {
        } else {
            if (!loadMore) {
                maxId = items.get(0).getId();
            } else {
                minId = items.get(items.size() - 1).getId();
            }
        }

        ApiSession.getOrCreateInstance();
        return ApiSession.getHttpClient().fetchPostedComments(maxId, minId,
                20, callback);

    }


    @Override
    public HttpRequest<ArrayList<Comment>> onPullToRefresh(HttpCallback<ArrayList<Comment>> callback) {
        return loadComments(callback, false);
    }

    @Override
    public HttpRequest<ArrayList<Comment>> onLoadMore(HttpCallback<ArrayList<Comment>> callback) {
        return loadComments(callback, true);
    }

    @Override
    public void onRequestDataComplete(ArrayList<Comment> data, Throwable exception, boolean loadMore) {
        // Only failure is handled: a null list means the request failed, and its exception is
        // shown. Successful data gets no further handling here.
        if (data == null) {
            ToastUtil.showError(exception);
        }
    }

    private void deleteComment(final Comment comment) {
        if (comment == null) {
            return;
        }
        // The request is sent only from the dialog's positive button; cancelling leaves the list
        // unchanged.
        new MaterialDialog.Builder(this)
                .content(R.string.confirm_delete)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getHttpService().deleteComment(comment.getId(), new HostBoundRequest<RequestResult>(CommentsPostedByMeActivity.this) {

                            @Override
                            public void onError(SNBFClientException e) {
                                dismissLoadingDialog();
                                ToastUtil.showError(e);
                            }

                            @Override
                            public void onResponse(RequestResult result) {
                                dismissLoadingDialog();
                                // Uses List.remove to take out the same Comment read from the
                                // adapter at long-press time, then notifies the adapter so the row
                                // disappears.
                                if (result.isSuccess()) {
                                    listView.getAdapter().getItems().remove(comment);
                                    listView.getAdapter().notifyDataSetChanged();
                                    ToastUtil.showToast(R.string.delete_sccuess);
                                } else {
                                    ToastUtil.showToast(R.string.operation_failed);
                                }
                            }
                        });
                        // The dialog is shown after the request is issued; onError and onResponse
                        // each dismiss a dialog before reporting.
                        showRequestingDialog();
                    }
                })
                .show();
    }
}
