/*
 * Shows a paged, pull-to-refresh list of comments the user has received; tapping a row opens its
 * status, and a long press offers deletion. A ListController drives loading through
 * commentReceiveRequestListener, which pages by comment id against the current adapter contents
 * and fetches 20 at a time. The controller, the broadcast subscription and the delete flow all
 * share one adapter, and the last two edit its items in place before notifying it. onCreateView
 * must run before the listener or onResume touch the controller, because that is where the
 * controller is created.
 */
package com.sollenex.android.community;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.adapter.CommentReplyListAdapter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

public class CommentReceiveFragment extends BaseFragment {
    /**
     * Created in onCreateView and null until then, which is why onResume checks it.
     */
    private ListController<Comment> mCommentReceiveListView = null;
    private CommentReplyListAdapter mCommentReceiveAdapter = null;
    /**
     * Obtained in onCreate. A pull-to-refresh uses it to cancel notification 1, the same id the
     * hosting activity cancels on resume.
     */
    private NotificationManager mNM = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNM = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

    }

    private ListController.ListCallback<Comment> commentReceiveRequestListener = new ListController.ListCallback<Comment>() {

        @Override
        public HttpRequest<ArrayList<Comment>> onPullToRefresh(HttpCallback<ArrayList<Comment>> callback) {
            // A manual refresh clears notification 1, matching what the activity does on resume.
            mNM.cancel(1);
            return loadComments(false, callback);
        }

        @Override
        public HttpRequest<ArrayList<Comment>> onLoadMore(HttpCallback<ArrayList<Comment>> callback) {
            return loadComments(true, callback);
        }

        @Override
        public void onRequestDataComplete(ArrayList<Comment> data, Throwable exception, boolean loadMore) {
            // A null list marks a failed request. The exception is shown as an error toast, and
            // the unread count is left as it is.
            if (data == null) {
                ToastUtil.showError(exception);
            } else {
                // Any successful load, even an empty one, publishes 0 on
                // receivedCommentCountSubject for other subscribers.
                RxEvents.receivedCommentCountSubject.onNext(0);

                // Only an empty load-more page ends paging; an empty refresh leaves hasMore
                // untouched.
                if (loadMore && data.size() == 0) {
                    mCommentReceiveListView.setHasMore(false);
                }
            }
        }

        // Sends ids that bound what the list already holds. A refresh passes the first item's id
        // as maxId, a load-more passes the last item's id as minId, and the unused bound stays 0.
        // For items with ids 905, 870 and 812, a refresh sends maxId 905 and minId 0, while a
        // load-more sends maxId 0 and minId 812. A null or empty list sends 0 for both.
        private HttpRequest<ArrayList<Comment>> loadComments(boolean loadMore,
                                                             HttpCallback<ArrayList<Comment>> callback) {
            List<Comment> items = mCommentReceiveListView.getAdapter().getItems();
            long minId = 0;
            long maxId = 0;
            if (items != null && items.size() != 0) {
                if (!loadMore) {
                    maxId = items.get(0).getId();
                } else {
                    minId = items.get(items.size() - 1).getId();
                }
            }

            return ApiSession.getHttpClient().fetchReceivedComments(maxId, minId,
                    20, callback);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        setTitle(R.string.comment_receive);
        view = inflater.inflate(R.layout.fragment_cmy_comment_recieve, container,
                false);

        // A single adapter instance is kept in a field, so the click handlers, the broadcast
        // subscriber and deleteComment all work on the list the controller shows.
        mCommentReceiveAdapter = new CommentReplyListAdapter((BaseActivity) getActivity());

        SNBPullToRefreshListView lv = (SNBPullToRefreshListView) view.findViewById(R.id.comment_receive_list);
        mCommentReceiveListView = new ListController<>(lv,
                commentReceiveRequestListener);
        mCommentReceiveListView.setAdapter(mCommentReceiveAdapter);
        mCommentReceiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions run one ahead of adapter indices, so position 1 reads item 0.
                // Comments without a status are ignored.
                Comment comment = (Comment) mCommentReceiveAdapter
                        .getItem(position - 1);

                if (comment == null || comment.getStatus() == null) {
                    return;
                }

                // Opens the status and also passes this comment's id and the source tag "cmtl", so
                // the detail screen knows which comment was tapped.
                Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
                intent.putExtra("status_id", comment.getStatus().getStatusId());
                intent.putExtra("extra_comment_id", comment.getId());
                intent.putExtra("extra_source", "cmtl");
                startActivity(intent);
            }
        });
        mCommentReceiveListView.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false when the fragment has no context leaves the long press
                // unhandled, instead of building a dialog with no context.
                if (getContext() == null) {
                    return false;
                }

                final Comment comment = (Comment) mCommentReceiveAdapter.getItem(position - 1);

                // The menu has one entry, so index 0 is the only choice, and it leads to
                // deleteComment, which itself ignores a null comment.
                new MaterialDialog.Builder(getContext())
                        .items(new String[]{getString(R.string.delete_comment)})
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                switch (which) {
                                    case 0:
                                        deleteComment(comment);
                                        break;
                                }
                            }
                        }).show();
                return true;
            }
        });
        mCommentReceiveListView.setEmptyDescription(getString(R.string.empty_desc_comment_recieve));
        mCommentReceiveListView.setEmptyImage(ThemeManager.getInstance().isNightMode() ? R.drawable.empty_default_night : R.drawable.empty_default);

        Intent i = getActivity().getIntent();
        boolean isFromNotification = false;
        if (i != null) {
            // The extra defaults to -1 when absent; only the value 1 counts as arriving from a
            // notification.
            int fromNotification = i.getIntExtra("extra_notification", -1);
            if (fromNotification == 1) {
                isFromNotification = true;
            }
        }

        // A notification launch forces a reload even when items are present; otherwise loading
        // starts only when the list is empty.
        if (isFromNotification || mCommentReceiveListView.getItemCount() == 0) {
            mCommentReceiveListView.startRefresh();
        }

        // Keep like state in sync with likes made on other screens
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getActivity(), new IntentFilter("com.sollenex.android.action.likeComment"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        // Updates the first item whose id matches the broadcast comment, copying
                        // its like flag and count, then redraws. A broadcast without a comment, or
                        // with no matching id, changes nothing.
                        Comment comment = intent.getParcelableExtra("extra_comment");

                        if (comment == null) {
                            return;
                        }
                        List<Comment> commentList = mCommentReceiveAdapter.getItems();
                        for (Comment c : commentList) {
                            if (c.getId() == comment.getId()) {
                                c.setLiked(comment.isLiked());
                                c.setLikeCount(comment.getLikeCount());
                                mCommentReceiveAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The controller exists only after onCreateView. When it does, the empty view is refreshed
        // from the adapter's current count, which deletions may have brought down to 0.
        if (mCommentReceiveListView != null) {
            boolean isEmpty = mCommentReceiveListView.getAdapter().getCount() == 0;
            mCommentReceiveListView.updateEmptyState(isEmpty);
        }
    }

    /**
     * Asks for confirmation, then sends the delete request and shows a progress dialog, which both
     * callbacks dismiss. Only a successful result removes the comment from the adapter's list, so
     * a failed or rejected delete leaves the row in place.
     */
    private void deleteComment(final Comment comment) {
        if (null == comment) {
            return;
        }
        new MaterialDialog.Builder(getActivity())
                .content(R.string.confirm_delete)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getSnowBallClient().deleteComment(comment.getId(), new HostBoundRequest<RequestResult>(CommentReceiveFragment.this) {

                            @Override
                            public void onError(SNBFClientException e) {
                                dismissProgressDialog();
                                ToastUtil.showError(e);
                            }

                            @Override
                            public void onResponse(RequestResult result) {
                                dismissProgressDialog();
                                if (result.isSuccess()) {
                                    mCommentReceiveAdapter.getItems().remove(comment);
                                    mCommentReceiveAdapter.notifyDataSetChanged();
                                    ToastUtil.showToast(R.string.delete_sccuess);
                                } else {
                                    ToastUtil.showToast(R.string.operation_failed);
                                }
                            }
                        });
                        showProgressDialog();
                    }
                })
                .show();
    }
}
