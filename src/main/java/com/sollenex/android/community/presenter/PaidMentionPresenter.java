/*
 * Loads and pages a list of paid statuses or paid comments and shows the paid cash balance, with a
 * donate action that updates it. The listType given at construction picks statuses when it is 0
 * and comments otherwise. setSortOrder picks the requestType sort and starts a fresh load.
 * loadList sends the request with the nextId cursor and uses the loading flag so only one request
 * runs at a time. The two handle methods update the view, the cursor and the no-more state.
 * refresh resets to descending order and reloads the balance.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.model.parser.PagedIdList;
import com.sollenex.android.community.contract.CommentListContract;
import com.sollenex.android.community.fragment.PaidMentionFragment;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.Locale;

public class PaidMentionPresenter implements CommentListContract.Presenter {
    private CommentListContract.View2 view;
    /**
     * 0 when setSortOrder gets true, 1 when it gets false; it is sent as the first argument of
     * both list requests.
     */
    private int requestType = 0;
    private long lastStatusId = 0;
    /**
     * Cursor for the next older page; 0 or less means no further page can be loaded.
     */
    private long nextId = 0;
    private int listType = 0;

    /**
     * Set once a request is dispatched and cleared by either handler or by a failure; while set,
     * loadList returns immediately.
     */
    boolean loading = false;

    public PaidMentionPresenter(CommentListContract.View2 view, int listType) {
        this.view = view;
        this.listType = listType;
    }

    @Override
    public void refresh() {
        // setSortOrder also calls loadList(false), so a refresh reloads the list from the top in
        // descending order before fetching the balance.
        setSortOrder(true);
        loadPaidCash();
    }

    public void loadPaidCash() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getPaidCash(new HostBoundRequest<Integer>((PaidMentionFragment) view) {
            @Override
            public void onSuccess(Integer result) {
                view.refreshPaidCash(result);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        });
    }

    public void donate(final double amount) {
        String keys[] = {ResourceUtils.getString(R.string.server_key_donate_amount)};
        // The amount is sent in hundredths with no decimals: 12.5 becomes 1250.0 and is formatted
        // as "1250".
        String values[] = {String.format(Locale.CHINA, "%.0f", amount * 100)};

        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().submitDonate(keys, values,
                new HostBoundRequest<RequestResult>((PaidMentionFragment) view) {
                    @Override
                    public void onSuccess(RequestResult result) {
                        if (result.isSuccess()) {
                            // The view gets the same amount in hundredths as a double, and only
                            // when the result reports success.
                            view.refreshPaidCash(amount * 100);
                        }
                    }

                    @Override
                    public void onFailure(SNBFClientException error) {
                        ToastUtil.showError(error);
                    }
                });
    }

    public void loadList(final boolean isLoadMore) {

        if (loading) {
            return;
        }

        // A refresh sends maxId 0; a load more uses nextId and stops when no cursor is left, for
        // example after an empty refresh set nextId to 0.
        long maxId = 0;
        if (isLoadMore) {
            maxId = nextId;
            if (maxId <= 0) {
                return;
            }
        }

        if (listType == 0) {
            ApiSession.getOrCreateInstance();
            // Paid statuses are requested 20 at a time with the current sort type.
            ApiSession.getHttpClient().getPaidStatuses(requestType, 0L, maxId, 20,
                    new HostBoundRequest<PagedIdList<Status>>((PaidMentionFragment) view) {
                        @Override
                        public void onSuccess(PagedIdList<Status> result) {
                            handleStatusList(result, isLoadMore);
                        }

                        @Override
                        public void onFailure(SNBFClientException error) {
                            ToastUtil.showError(error);
                            loading = false;
                        }
                    });
        } else {
            ApiSession.getOrCreateInstance();
            ApiSession.getHttpClient().getPaidComments(requestType, 0L, maxId, 20,
                    new HostBoundRequest<PagedIdList<Comment>>((PaidMentionFragment) view) {
                        @Override
                        public void onSuccess(PagedIdList<Comment> result) {
                            handleCommentList(result, isLoadMore);
                        }

                        @Override
                        public void onFailure(SNBFClientException error) {
                            ToastUtil.showError(error);
                            loading = false;
                        }
                    });
        }
        // Set after the request is issued; it stays set until the matching handler or failure
        // callback clears it.
        loading = true;
    }

    private void handleStatusList(PagedIdList<Status> result, boolean loadMore) {
        loading = false;
        // An empty page returns early, leaving lastStatusId as it was. An empty refresh also clears nextId.
        if (result.getList().size() == 0) {
            if (!loadMore) {
                nextId = 0;
            }
            view.notifyEmpty(true);
            return;
        } else {
            view.notifyEmpty(false);
        }

        // A load more appends and a refresh replaces; both store the server's next cursor.
        if (loadMore) {
            view.loadMoreQuestionList(result.getList());
            nextId = result.getNextId();
        } else {
            view.refreshQuestionList(result.getList());
            nextId = result.getNextId();
            // The newest status id of a refresh is kept from the first item of the list.
            lastStatusId = result.getList().get(0).getStatusId();
        }
        // notifyNoMore gets false when the server returns no further cursor (0 or less) and true
        // when another page exists.
        if (result.getNextId() <= 0) {
            view.notifyNoMore(false);
        } else {
            view.notifyNoMore(true);
        }

        // A tracking event is sent only for non-empty status pages.
        RxEvents.BonusEventTracker.track(0);

    }

    private void handleCommentList(PagedIdList<Comment> result, boolean loadMore) {
        loading = false;
        // The same empty-page rule applies as for statuses: lastStatusId is kept and a refresh
        // clears the cursor.
        if (result.getList().size() == 0) {
            if (!loadMore) {
                nextId = 0;
            }
            view.notifyEmpty(true);
            return;
        } else {
            view.notifyEmpty(false);
        }

        if (loadMore) {
            view.loadMoreCommentList(result.getList());
            nextId = result.getNextId();
        } else {
            view.refreshCommentList(result.getList());
            nextId = result.getNextId();
            // For comments, the stored id is the status id of the first comment in the refreshed
            // list.
            lastStatusId = result.getList().get(0).getStatusId();
        }
        if (result.getNextId() <= 0) {
            view.notifyNoMore(false);
        } else {
            view.notifyNoMore(true);
        }

        // Comment pages send a comment tracking event instead of the bonus one.
        RxEvents.CommentEventTracker.track(0);
    }

    public void setSortOrder(boolean isDesc) {
        if (isDesc) {
            requestType = 0;
        } else if (!isDesc) {
            requestType = 1;
        }
        // Every sort change reloads from the top; the loading guard drops it if a request is still
        // in flight.
        loadList(false);
    }

    @Override
    public void destroy() {

    }
}
