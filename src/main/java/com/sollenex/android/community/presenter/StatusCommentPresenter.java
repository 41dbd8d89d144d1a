/*
 * Runs one status's detail screen. Each public method sends one or two requests through the
 * activity's API client, then passes the results to the view or shows errors as toasts or dialogs.
 * The presenter owns a single comment list, which each showComments call hands to the view by
 * reference. A fresh load replaces that list; cursor loads (loadCommentPage, loadNewerComments) or
 * page-number loads (loadPagedComments), chosen by sortType, add to it. loadNewerComments sets
 * loadMoreIndex and marks a comment, so that a later loadCommentPage with showLoadMore can splice
 * older comments into the gap it left. An ad comment may be fetched and inserted after a first
 * batch of more than five comments.
 */
package com.sollenex.android.community.presenter;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.model.PagedGroup;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.model.parser.PagedIdList;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.contract.StatusDetailContract;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.android.v2.base.api.StatusStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class StatusCommentPresenter implements StatusDetailContract.Presenter {

    private static final String TAG = "StatusCommentPresenter";
    /**
     * The same object as view, cast in the constructor; it supplies the API client, the
     * preferences, the dialogs and the activity result.
     */
    private StatusDetailActivity activity;
    private StatusDetailContract.View2 view;
    /**
     * The page counter for loadPagedComments, used only when sortType is 2; 1 means the first
     * page.
     */
    private int pageNumber = 1;
    private long statusId;

    /**
     * The cursor for the next older batch in cursor mode; 0 requests from the newest, and a fresh
     * load resets it to 0.
     */
    private long nextMaxId = 0;
    /**
     * The cursor for filling the gap below comments added by loadNewerComments; loadCommentPage
     * uses it instead of nextMaxId only when showLoadMore is set and this is positive.
     */
    private long loadMoreMaxId = 0;
    /**
     * The index in comments where gap-fill batches are inserted. It always points at the comment
     * that carries the showLoadMore marker: set to the start of the newer batch, then moved past
     * each inserted batch.
     */
    private int loadMoreIndex;
    /**
     * The last non-empty batch from loadNewerComments, after filtering.
     */
    private ArrayList<Comment> latestComments;
    /**
     * Counts retries of sendComment after non-API errors; shared by all calls and reset only when
     * the third retry has failed.
     */
    private int retryCount = 0;
    private ArrayList<Comment> comments;
    /**
     * Taken at construction, so the duration reported by trackCommentResult is the time since this
     * presenter was created.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Read from the "comment_sort" preference, default 0; the value 2 switches comment loading to
     * page numbers.
     */
    private int sortType = 0;

    public StatusCommentPresenter(@NonNull StatusDetailContract.View2 view, long statusId) {
        this.view = view;
        // The constructor requires the view to be a StatusDetailActivity; any other view throws
        // ClassCastException here.
        this.activity = (StatusDetailActivity) view;
        this.statusId = statusId;
        this.sortType = PreferenceManager.getDefaultSharedPreferences(activity).getInt("comment_sort", 0);
        // Starts empty so that the contains checks in the callbacks work before the first load.
        this.comments = new ArrayList<>();
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Only updates the field and the preference; it does not reload comments itself.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        // Sort 2 is kept only in memory, so a new presenter falls back to the last persisted sort.
        if (sortType != 2) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("comment_sort", sortType).apply();
        }
    }

    /**
     * Sends content and mentions through getStatusDetail; on success it shows the returned user
     * and state and tracks "success". API errors are not retried; other failures retry, see below.
     */
    public void sendComment(String content, String mentions) {
        activity.getApiClient().getStatusDetail(this.statusId, true, content, mentions, new HostBoundRequest<Status>(activity) {
            @Override
            public void onSuccess(Status status) {
                view.showUser(status.getUser());
                view.showStatusState(status, false);
                trackCommentResult("success");
            }

            @Override
            public void onError(SNBFClientException error) {
                // An SNBFApiError means the server answered with an error, so the request is not
                // repeated.
                if (error instanceof SNBFApiError) {
                    SNBFApiError e = (SNBFApiError) error;
                    // Error code 20210 only hides the loading state, with no toast and no "fail"
                    // tracking.
                    if ("20210".equals(e.getErrorCode())) {
                        view.hideLoading();
                    } else {
                        ToastUtil.show(e.getMessage());
                        trackCommentResult("fail");
                    }

                } else {
                    // Trace: attempts 1 to 3 fail and push the counter from 0 to 3, each
                    // resending. When the fourth attempt fails with the counter at 3, it is reset
                    // and the error is shown. That makes at most four attempts. Non-API failures
                    // are never tracked as "fail".
                    if (retryCount < 3) {
                        StatusCommentPresenter.this.retryCount ++;
                        sendComment(content, mentions);
                    } else if (retryCount == 3) {
                        retryCount = 0;
                        view.hideLoading();
                        ToastUtil.showError(error);
                    }
                }
            }
        });
    }

    /**
     * Track comment event.
     *  @param result Valid values are: {fail, success}, depends on the request response
     *
     */
    private void trackCommentResult(String result) {
        TrackEvent event = new TrackEvent(1700, 19);
        // Elapsed milliseconds since startTime, sent as a string like the other properties.
        event.addProperty("duration", String.valueOf((System.currentTimeMillis() - startTime)));
        event.addProperty("status_id", String.valueOf(statusId));
        event.addProperty("result", result);
        EventTracker.track(event);
    }

    /**
     * Requests the first page of reward entries with page size 21; a null page is ignored.
     */
    public void loadRewards() {
        activity.getApiClient().getRewardCashList(statusId, 21, 1, new HostBoundRequest<PagedList<RewardCash>>(activity) {
            @Override
            public void onSuccess(PagedList<RewardCash> page) {
                // The list is passed on without being merged into any presenter state.
                if (page != null) {
                    view.showRewardCashList(page.getList());
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        });
    }


    /**
     * Loads the entity for the given id, not for statusId, and passes it to the view unchanged.
     */
    public void loadOriginal(long id) {
        activity.getApiClient().getOriginal(id, new HostBoundRequest<Original>(activity) {
            @Override
            public void onSuccess(Original original) {
                view.showOriginal(original);
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        });
    }

    /**
     * A plain refresh (false) or an append of older comments; it never fills a gap.
     */
    public void loadComments(final boolean loadMore) {
        loadCommentPage(loadMore, false);
    }

    /**
     * Cursor-mode loader. With showLoadMore it inserts older comments at loadMoreIndex to fill the
     * gap left by loadNewerComments. Without it, it appends at the end, or replaces the list when
     * loadMore is false. Each batch holds at most 20 comments.
     */
    public void loadCommentPage(final boolean loadMore, final boolean showLoadMore) {
        // Page mode ignores showLoadMore and the cursors.
        if (sortType == 2) {
            loadPagedComments(loadMore);
            return;
        }

        // Replaces the list rather than clearing it, so an older list already held by the view is
        // not changed by later loads.
        if (!loadMore) {
            nextMaxId = 0;
            comments = new ArrayList<>();
        }

        HostBoundRequest callback = new HostBoundRequest<PagedIdList<Comment>>(activity) {
            @Override
            public void onSuccess(PagedIdList<Comment> pagedIdList) {
                if (pagedIdList != null && pagedIdList.getList() != null) {
                    final ArrayList<Comment> newComments = pagedIdList.getList();

                    // The overlap must be checked before filtering: removeBlockedComments would
                    // drop the duplicate last comment and hide that the batch reached comments
                    // already listed, which closes the gap.
                    boolean hasLoadMore = false;
                    if (newComments.size() > 0) {
                        Comment last = newComments.get(newComments.size() - 1);
                        hasLoadMore = comments.contains(last);
                    }

                    // Drops blocked comments and ones already in the list, using Comment.equals
                    // through contains.
                    removeBlockedComments(newComments);

                    // Trace: the list has 30 items and the marker is at index 30, so loadMoreIndex
                    // is 30. A batch of 8 is inserted at 30–37, the marked comment moves to 38,
                    // and loadMoreIndex becomes 38.
                    if (showLoadMore) {
                        if (hasLoadMore) {
                            // Runs before the insert, while loadMoreIndex still points at the
                            // marked comment, so the marker is removed once the gap is closed.
                            comments.get(loadMoreIndex).setShowLoadMore(false);
                        }
                        comments.addAll(loadMoreIndex, newComments);
                        loadMoreIndex += newComments.size();
                    } else {
                        comments.addAll(newComments);
                    }

                    // A positive next cursor means older comments remain; 0 ends paging.
                    final boolean hasMoreData = pagedIdList.getNextMaxId() > 0;
                    view.showComments(comments, hasMoreData);

                    // nextMaxId is updated only after this check, so it is still 0 for the first
                    // batch after a fresh load. The ad arrives asynchronously and triggers another
                    // showComments.
                    if (nextMaxId == 0 && comments.size() > 5) {
                        insertAdComment(hasMoreData);
                    }

                    // A gap fill advances only its own cursor, so the main "older" cursor at the
                    // bottom of the list stays put.
                    if (showLoadMore) {
                        loadMoreMaxId = pagedIdList.getNextMaxId();
                    } else {
                        // The main cursor follows each normal load; on the first of them it also
                        // seeds loadMoreMaxId, which a gap fill then starts from.
                        nextMaxId = pagedIdList.getNextMaxId();
                        if (loadMoreMaxId == 0) {
                            loadMoreMaxId = nextMaxId;
                        }
                    }

                    // The count is pushed only on a fresh load whose filtered list has fewer than
                    // 10 comments.
                    if (comments.size() < 10 && !loadMore) {
                        view.showCount(comments.size());
                    }
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        };

        // Uses the gap cursor only for gap fills that already have one; otherwise it uses the main
        // cursor, 0 meaning from the newest.
        long maxId = nextMaxId;
        if (showLoadMore && loadMoreMaxId > 0) {
            maxId = loadMoreMaxId;
        }
        // sinceId 0 with a maxId pages backwards, 20 per request, in the current sort order.
        activity.getApiClient().getCommentsById(statusId, 0, maxId, 20, sortType, callback);
    }

    /**
     * Page-number loader used when sortType is 2. Results are always appended, and a fresh load
     * starts over at page 1.
     */
    private void loadPagedComments(final boolean loadMore) {

        // The page number is advanced before the request and is not restored if the request fails.
        if (loadMore) {
            pageNumber ++;
        } else {
            pageNumber = 1;
            comments = new ArrayList<>();
        }

        HostBoundRequest callback = new HostBoundRequest<PagedList<Comment>>(activity) {
            @Override
            public void onSuccess(PagedList<Comment> page) {
                if (page != null) {
                    ArrayList<Comment> newComments = page.getList();
                    if (newComments == null) {
                        newComments = new ArrayList<>();
                    }
                    removeBlockedComments(newComments);
                    comments.addAll(newComments);
                    // For example, page 2 of maxPage 3 gives true, and page 3 of 3 gives false.
                    final boolean hasMoreData = page.getPage() < page.getMaxPage();
                    view.showComments(comments, hasMoreData);

                    // pageNumber 1 marks the first page of a fresh load, the same rule as
                    // nextMaxId == 0 in cursor mode.
                    if (pageNumber == 1 && comments.size() > 5) {
                        insertAdComment(hasMoreData);
                    }
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        };
        // Requests 20 comments per page; the value of the boolean flag is chosen by each caller.
        activity.getApiClient().getCommentsByPage(statusId, 20L, pageNumber, true, callback);

    }

    /**
     * Fetches up to 20 comments newer than sinceId and appends them. If they do not overlap the
     * known list, it marks the first one and records where the gap starts, for a later
     * loadCommentPage with showLoadMore.
     */
    public void loadNewerComments(long sinceId) {
        HostBoundRequest callback = new HostBoundRequest<PagedIdList<Comment>>(activity) {
            @Override
            public void onSuccess(PagedIdList<Comment> pagedIdList) {
                if (pagedIdList != null && pagedIdList.getList() != null) {
                    ArrayList<Comment> newComments = pagedIdList.getList();
                    // An empty batch changes nothing, not even the count.
                    if (newComments.size() == 0) {
                        return;
                    }

                    // Takes element 0 of the batch and checks it against the list before filtering
                    // removes it, for the same reason as in loadCommentPage.
                    Comment last = newComments.get(0);
                    boolean hasLoadMore = comments.contains(last);

                    removeBlockedComments(newComments);
                    view.addToCount(newComments.size());
                    // Filtering can empty the batch, so it is checked again before index 0 is
                    // used.
                    if (newComments.size() > 0) {
                        // A marker is set only when the batch did not overlap known comments,
                        // meaning older ones may be missing between them.
                        newComments.get(0).setShowLoadMore(!hasLoadMore);
                    }
                    // Recorded before the append, so it is the index of the first new comment,
                    // which carries the marker.
                    loadMoreIndex = comments.size();

                    // Set after filtering, so it holds exactly what is appended next.
                    latestComments = newComments;
                    comments.addAll(newComments);
                    // The main cursor is replaced by this response's cursor.
                    nextMaxId = pagedIdList.getNextMaxId();
                    final boolean hasMoreData = pagedIdList.getNextMaxId() > 0;
                    view.showComments(comments, hasMoreData);
                    view.setRewardLoading(false);
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        };
        activity.getApiClient().getCommentsById(statusId, sinceId, 0, 20, sortType, callback);
    }

    /**
     * Filters the given list in place; the parameter shadows the field, so this.comments below is
     * the presenter's list.
     */
    private void removeBlockedComments(ArrayList<Comment> comments) {
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the list inside a for-each loop would cause.
        Iterator<Comment> iterator = comments.iterator();
        while (iterator.hasNext()) {
            Comment c = iterator.next();
            if (c.isBlocked()|| this.comments.contains(c)) {
                iterator.remove();
            }
        }
    }

    /**
     * Fetches one ad and inserts it into whatever list comments refers to when the response
     * arrives. Errors are ignored and leave the list untouched.
     */
    private void insertAdComment(final boolean hasMoreData) {
        activity.getApiClient().getAds("0x04", "0x03", new HostBoundRequest<JsonObject>(activity) {
            @Override
            public void onSuccess(JsonObject response) {
                Comment adComment = parseAdComment(response);
                if (adComment != null) {
                    // The index comes from the ad's "position" and is capped at the list size; for
                    // example, position 8 with 6 comments inserts at index 6, the end.
                    comments.add(Math.min(adComment.getDonateCount(), comments.size()), parseAdComment(response));
                    view.showComments(comments, hasMoreData);
                }
            }

            @Override
            public void onError(SNBFClientException error) {

            }
        });
    }

    /**
     * Maps the first entry of the "ads" array onto a Comment, or returns null when the array is
     * empty.
     */
    private Comment parseAdComment(JsonObject response) {
        JsonArray items = response.getAsJsonArray("ads");
        if (items.size() > 0) {

            JsonObject json = items.get(0).getAsJsonObject();
            Comment comment = new Comment();
            comment.setCommentPicture(JsonParser2.getStringOrNull(json, "image"));
            // new Date(long) reads updated_at as epoch milliseconds; a missing value gives the
            // epoch itself.
            comment.setCreatedAt(new Date(JsonParser2.getLongOrZero(json, "updated_at")));
            comment.setSourceUrl(JsonParser2.getStringOrNull(json, "link"));
            comment.setSource(JsonParser2.getStringOrNull(json, "tag"));
            comment.setText(JsonParser2.getStringOrNull(json, "title"));
            // The statusId field carries promotion_id for ad comments.
            comment.setStatusId(JsonParser2.getLongOrZero(json, "promotion_id"));
            // donateCount carries the ad's list position, which insertAdComment reads back.
            comment.setDonateCount(JsonParser2.getIntOrZero(json, "position"));

            // The nested "user" object supplies only an image and a name for the ad's author.
            JsonObject userJson = json.getAsJsonObject("user");
            User user = new User();
            user.setProfileOriginImageUrl(JsonParser2.getStringOrNull(userJson, "image"));
            user.setScreenName(JsonParser2.getStringOrNull(userJson, "name"));

            comment.setUser(user);
            return comment;
        }

        return null;
    }

    /**
     * Hot comments, first page of 10, are passed to appendComments and are not added to comments,
     * so indexOfComment does not find them.
     */
    public void loadTopComments() {
        activity.getApiClient().getHotComments(statusId, 1, 10, new HostBoundRequest<PagedList<Comment>>(activity) {
            @Override
            public void onSuccess(PagedList<Comment> page) {
                view.appendComments(page.getList());
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        });
    }

    /**
     * Asks getFavoriteState and passes the answer to setLoadState, with true as the second
     * argument. toggleFavorite passes false there after a change.
     */
    public void loadBlockedState() {
        activity.getApiClient().getFavoriteState(this.statusId, new HostBoundRequest<Boolean>(activity) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // aBoolean is unboxed here, so a null result would throw.
                view.setLoadState(aBoolean, true);
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        });
    }

    /**
     * The first page of 20 comments is delivered through showTalks and kept separate from
     * comments.
     */
    public void loadLatestComments() {
        activity.getApiClient().getCommentsByPage(statusId, 20L, 1, false, new HostBoundRequest<PagedList<Comment>>(activity) {
            @Override
            public void onSuccess(PagedList<Comment> page) {
                view.showTalks(page.getList());
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        });
    }

    /**
     * favourate is the desired new state: true adds and false removes, and the same callback
     * handles both.
     */
    public void toggleFavorite(final boolean favourate) {
        HostBoundRequest<Status> callback =
                new HostBoundRequest<Status>(activity) {
                    @Override
                    public void onSuccess(Status status) {
                        view.setLoadState(favourate, false);
                        if (favourate) {
                            ToastUtil.show(R.string.aleady_favorited);
                        } else {
                            ToastUtil.show(R.string.aleady_canceled);
                            // Only a removal sets result code 4 with the status id for the calling
                            // screen.
                            Intent intent = new Intent();
                            intent.putExtra("delete_status_id", StatusCommentPresenter.this.statusId);
                            activity.setResult(4, intent);
                        }
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtil.showError(error);
                    }
                };

        if (favourate) {
            activity.getApiClient().addFavorite(this.statusId, callback);
        } else {
            activity.getApiClient().removeFavorite(this.statusId, callback);
        }
    }


    /**
     * liked is the current state, so true sends an unlike; on success the view gets the flipped
     * value.
     */
    public void toggleLike(final boolean liked) {
        HostBoundRequest callback = new HostBoundRequest<JsonObject>(activity) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                Logger2.debug(TAG, "updateStatusLikeState response = " + jsonObject);
                // The response body is only logged; success is assumed from the callback alone.
                view.setLoadingMore(!liked);
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        };
        // The same callback serves both directions.
        if (liked) {
            activity.getApiClient().unlikeStatus(statusId, callback);
        } else {
            activity.getApiClient().likeStatus(statusId, callback);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    public void loadOffer() {
        activity.getApiClient().getStatus(statusId, true, null, new HostBoundRequest<Status>(activity) {
            @Override
            public void onSuccess(Status status) {
                view.showOffer(status.getOffer());
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        });
    }

    /**
     * pinted is the desired state. The server can report failure inside a successful response;
     * that message is shown in a dialog, and transport errors are shown in a dialog too.
     */
    public void toggleCommentPin(final boolean pinted, long commentId) {
        HostBoundRequest callback = new HostBoundRequest<RequestResult>(activity) {
            @Override
            public void onSuccess(RequestResult data) {
                // The view is updated only when the body reports success.
                if (data.isSuccess()) {
                    view.setRefreshing(pinted);
                } else {
                    DialogUtils.showMessage(data.getMessage(), activity);
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                DialogUtils.showError(error, activity);
            }
        };
        if (pinted) {
            activity.getApiClient().pinComment(commentId, callback);
        } else {
            activity.getApiClient().unpinComment(commentId, callback);
        }
    }

    /**
     * Same pattern as toggleCommentPin, applied to following a user by id.
     */
    public void toggleUserFollow(final boolean follow, String userId) {
        HostBoundRequest callback = new HostBoundRequest<RequestResult>(activity) {
            @Override
            public void onSuccess(RequestResult data) {
                if (data.isSuccess()) {
                    view.setRefreshing(follow);
                } else {
                    DialogUtils.showMessage(data.getMessage(), activity);
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                DialogUtils.showError(error, activity);

            }
        };
        if (follow) {
            // followUser takes an extra argument 1 that unfollowUser does not.
            activity.getApiClient().followUser(userId, 1, callback);
        } else {
            activity.getApiClient().unfollowUser(userId, callback);
        }
    }

    /**
     * Loads the status and its reward list together and shows them once both have arrived.
     */
    public void loadStatusAndRewards() {
        // The status and the reward page are requested in parallel. zip calls showStatusAndRewards
        // once, after both have emitted, and an error from either goes to the toast handler
        // instead.
        RxRefHostRequestListener<Status> statusListener = new RxRefHostRequestListener<>(activity);
        RxRefHostRequestListener<PagedList<RewardCash>> rewardListener = new RxRefHostRequestListener<>(activity);
        // The combined value is never used; zip serves only to wait for both.
        Observable.zip(statusListener.asObservable(), rewardListener.asObservable(), new Func2<Status, PagedList<RewardCash>, Object>() {
            @Override
            public Object call(Status status, PagedList<RewardCash> page) {
                view.showStatusAndRewards(status, page.getList());
                return null;
            }
        }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtil.showError(throwable);
            }
        });
        // The requests are sent after the subscription is in place. This reward page uses size 20,
        // while loadRewards uses 21.
        activity.getApiClient().getStatus(statusId, true, null, statusListener);
        activity.getApiClient().getRewardCashList(statusId, 20, 1, rewardListener);
    }

    /**
     * Shows a blocking dialog that is dismissed on both the error and the success path.
     */
    public void deleteStatus() {
        activity.showLoadingDialog();
        activity.getApiClient().deleteStatus(statusId, new HostBoundRequest<RequestResult>(activity) {
            @Override
            public void onError(SNBFClientException error) {
                activity.dismissLoadingDialog();
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(RequestResult data) {
                // On success it broadcasts the deleted id locally, drops the status from
                // StatusStore, returns result code 2 with the id, and closes the screen.
                activity.dismissLoadingDialog();
                ToastUtil.show(R.string.delete_sccuess);
                // The broadcast is sent through the ThemeManager context rather than the activity.
                Intent intent = new Intent("com.sollenex.android.action.statusDelete");
                intent.putExtra("delete_status_id", statusId);
                LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext()).sendBroadcast(intent);
                StatusStore.getInstance().deleteStatus(statusId);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("delete_status_id", statusId);
                activity.setResult(2, resultIntent);
                activity.finish();
            }
        });
    }

    /**
     * Shows a toast only when the "success" field, read as a string, equals "true"; a null
     * response or any other value stays silent.
     */
    public void pushToFans() {
        activity.getApiClient().pushToFans(statusId, new HostBoundRequest<JsonObject>(activity) {
            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(JsonObject response) {
                if (response == null) {
                    return;
                }
                // The field is compared as a string, so only the exact text "true" passes.
                if ("true".equals(JsonParser2.getStringOrNull(response, "success"))) {
                    ToastUtil.show(ResourceUtils.getString(R.string.push_to_fans_success));
                }
            }
        });
    }

    /**
     * Passes 1 with the status id; success is not checked in the body, so the pinned state is set
     * on any successful response.
     */
    public void pinStatus() {
        activity.getApiClient().pinStatus(1, statusId, new HostBoundRequest<JsonObject>(activity) {
            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error, true);
            }

            @Override
            public void onSuccess(JsonObject response) {
                ToastUtil.show("\u7f6e\u9876\u6210\u529f");
                // The view shows the status as pinned right after the toast.
                view.setStatusPinned(true);
            }
        });
    }

    /**
     * Unlike pinStatus, it sends no status id and sets the unpinned state only when the body
     * confirms success.
     */
    public void unpinStatus() {
        activity.getApiClient().unpinStatus(1, new HostBoundRequest<JsonObject>(activity) {
            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error, true);
            }

            @Override
            public void onSuccess(JsonObject response) {
                // This requires a "success" member: isJsonNull covers a JSON null but not a
                // missing key.
                if (!response.get("success").isJsonNull() && response.get("success").getAsBoolean()) {
                    ToastUtil.show("\u53d6\u6d88\u7f6e\u9876\u6210\u529f");
                    view.setStatusPinned(false);
                }
            }
        });
    }

    /**
     * The symbol's following flag is passed to the view's setLikeLoading.
     */
    public void loadStockFollowState(String symbol) {
        activity.getApiClient().getStockFollowInfo(symbol, new HostBoundRequest<StockFollowInfo>(activity) {
            @Override
            public void onSuccess(StockFollowInfo followInfo) {
                view.setLikeLoading(followInfo.isFollowing);
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error, true);
            }
        });
    }

    /**
     * Requests the first page of up to 11 users. They are shown only when the list is a
     * PagedGroup, which supplies the total count; errors are ignored.
     */
    public void loadUserList() {
        activity.getApiClient().getStatusUsers(statusId, 1, 11, true, new HostBoundRequest<ArrayList<User>>(activity) {
            @Override
            public void onSuccess(ArrayList<User> userArrayList) {
                // A plain ArrayList without a total count is dropped without being shown.
                if (userArrayList instanceof PagedGroup) {
                    PagedGroup pagedGroup = (PagedGroup) userArrayList;
                    view.showUsers(userArrayList, pagedGroup.getTotalCount());
                }
            }

            @Override
            public void onError(SNBFClientException error) {

            }
        });
    }

    /**
     * Sends the same request as sendComment once: no retries, no tracking, and errors ignored; on
     * success only the user is shown.
     */
    public void sendCommentOnce(String comments, final String sourceUrl) {
        activity.getApiClient().getStatusDetail(statusId, true, comments, sourceUrl, new HostBoundRequest<Status>(activity) {
            @Override
            public void onSuccess(Status status) {
                view.showUser(status.getUser());
            }

            @Override
            public void onError(SNBFClientException error) {
            }
        });
    }

    /**
     * A linear search over the presenter's list, including an inserted ad comment; returns -1 when
     * the id is absent.
     */
    public int indexOfComment(long commentId) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getId() == commentId) {
                return i;
            }
        }
        return -1;
    }

}
