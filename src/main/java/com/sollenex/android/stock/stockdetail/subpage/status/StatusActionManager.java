/*
 * Routes actions from the stock-detail status list to screens, dialogs and HTTP calls, then
 * updates the shared adapter and records analytics events. List actions arrive as Messages on the
 * weakly bound handler and are dispatched by handleMsg according to their what code. Success
 * callbacks change Status or User objects held in the adapter's data and then call refreshList, so
 * the adapter is both the source of rows and the place results land. Stock follow and unfollow
 * results return to the same handler as message 112, so the adapter update also runs through
 * handleMsg. Deleting a status and unfollowing first show a confirmation dialog, whose inner
 * callback classes send the request.
 */
package com.sollenex.android.stock.stockdetail.subpage.status;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.ClipboardUtil;
import com.sollenex.android.base.util.CommentHelper;
import com.sollenex.android.base.util.CubeUtil;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.MessageReceiver;
import com.sollenex.android.base.util.RatingTipsUtils;
import com.sollenex.android.base.util.ReportSpamUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.UserActionUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ImageActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.ShareDialog;
import com.sollenex.android.community.CommentActionRequest;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.PromotionActivity;
import com.sollenex.android.community.RepostListener;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.CommentConfigDialog;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.v2.base.api.StatusStore;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;

import rx.Observable;
import rx.Subscriber;

/**
 * Implements MessageReceiver so the WeakMessageHandler created in the constructor can deliver
 * messages to handleMsg.
 */
public class StatusActionManager implements MessageReceiver, CommentActionRequest {
    /**
     * Built in the constructor with this manager as its receiver; followStock and unfollowStock
     * post message 112 back through it.
     */
    public WeakMessageHandler<StatusActionManager> handler;

    /**
     * Held weakly, so get() may return null; case 106 of handleMsg checks for that before calling
     * clickRepost.
     */
    public WeakReference<RepostListener> repostListener;
    private BaseActivity activity;
    private StockDetailStatusAdapter adapter;
    /**
     * When non-empty, reportStatus uses the content report dialog and passes this value; it takes
     * precedence over referrer.
     */
    private String source;
    /**
     * Checked in reportStatus only when source is empty, and then selects the topic report dialog.
     */
    private String referrer;
    private boolean enabled = true;

    public StatusActionManager(BaseActivity activity, StockDetailStatusAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        handler = new WeakMessageHandler<>(this);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setRepostListener(RepostListener repostListener) {
        // Each call replaces the previous reference with a new WeakReference.
        this.repostListener = new WeakReference<>(repostListener);
    }

    /**
     * Removes the row from the adapter before the server call, so the ad disappears at once; a
     * failed request only shows a toast and does not put the row back.
     */
    private void closeAd(int position, final Status status) {
        adapter.deleteStatus(position);
        String posName = adapter.getPageCode();
        Logger2.debug("StatusBizManager", "closeAd pageId = " + posName + " this = " + this);

        // Records the promotion id and the adapter's page code; the page code is also sent in the
        // close request below.
        TrackEvent event = new TrackEvent(1000, 19);
        event.addProperty("ad_id", String.valueOf(status.getPromotionId()));
        event.addProperty("pos_name", posName);
        EventTracker.track(event);
        // Sends the current user id, the page code and the promotion id; on success the response
        // is only logged.
        ApiSession.getHttpClient().closeAdPromotion(
                UserSession.getInstance().getUserId(),
                "0x04",
                posName,
                status.getPromotionId(),
                new HttpCallback<JsonObject>() {

                    @Override
                    public void onFailure(SNBFClientException exception) {
                        ToastUtil.showError(exception);
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        Logger2.debug("StatusBizManager", "closeBannerAd response = " + response);
                    }
                });
    }


    /**
     * Anonymous users get the login screen and nothing else happens; otherwise the post screen
     * opens with the status id and the author passed as extras.
     */
    public void repostStatus(Status status) {
        if (UserSession.getInstance().isAnonymous()) {
            UserSession.showLogin(activity);
            return;
        }
        Intent intent = new Intent(activity, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 2);
        intent.putExtra("extra_status_id", status.getStatusId());
        intent.putExtra("extra_paid_to_user", status.getUser());
        // Passes only the first paid mention, and only when the list is non-null and non-empty;
        // the cast is needed to select the Serializable putExtra overload.
        if (null != status.getPaidMention() && status.getPaidMention().size() > 0) {
            intent.putExtra("extra_paid_mention", (Serializable) status.getPaidMention().get(0));
        }
        // When the status is itself a repost, its author and text are prefilled so the chain is
        // kept. For example, author "abc" gives the prefix //<a href="/n/abc"
        // target="_blank">@abc</a>: followed by the status description.
        if (null != status.getRetweetedStatus()) {
            String originalScreenName = status.getUser().getScreenName();
            String headerText = "//<a href=\"/n/" + originalScreenName + "\" target=\"_blank\">@" + originalScreenName + "</a>:";
            headerText += status.getDescription();
            intent.putExtra("extra_auto_text", headerText);
        }
        activity.startActivity(intent);
    }

    /**
     * Requires login. A status with at least one quote card opens the detail screen in
     * comment-writing mode, with request code 1, so the result returns to the activity's
     * onActivityResult. Any other status uses CommentHelper's comment flow.
     */
    public void openStatusForComment(final Status status) {
        if (UserSession.getInstance().isAnonymous()) {
            UserSession.showLogin(activity);
            return;
        }
        if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
            Intent intent = new Intent(activity, StatusDetailActivity.class);
            intent.putExtra("status", status);
            intent.putExtra("extra_write_comment", true);
            activity.startActivityForResult(intent, 1);
            return;
        }
        CommentHelper.openCommentForStatus(status, activity);
    }

    /**
     * Unlike openStatusForComment, this path has no login check; it opens the detail screen
     * positioned at the comments, with source "rptl".
     */
    public void openStatusAtComment(Status status) {
        Intent intent = new Intent(activity, StatusDetailActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("extra_source", "rptl");
        intent.putExtra("extra_position_to_comment", true);
        activity.startActivity(intent);
    }

    /**
     * Copies the current URL, the URL list, the image positions and the from-status flag out of
     * the message bundle; the from-status flag defaults to false when missing. The viewer opens
     * with a fade-in and no exit animation.
     */
    private void openImageViewer(Bundle bundle) {
        Intent i = new Intent(activity, ImageActivity.class);
        i.putExtra("extra_current_url", bundle.getString("extra_current_url"));
        i.putExtra("extra_urls", bundle.getString("extra_urls"));
        i.putExtra("extra_should_move_to_origin", true);
        i.putExtra("extra_image_position", bundle.getParcelableArrayList("extra_image_position"));
        i.putExtra("extra_is_from_status", bundle.getBoolean("extra_is_from_status", false));
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.default_fade_in, 0);
    }

    private void followStock(final String symbol) {
        // cube ("ZH") and special symbols are followed with type 3
        int type = 1;
        // For example, a symbol starting with "ZH" gives type 3, and any other symbol that
        // CubeUtil does not mark as special keeps type 1.
        if (symbol.startsWith("ZH") || CubeUtil.isSpecialSymbol(symbol)) {
            type = 3;
        }
        // A successful result posts message 112 with arg1 = 1 and the symbol, and handleMsg passes
        // both to adapter.updateClientFollow. A failure or an unsuccessful result shows a dialog
        // and leaves the adapter unchanged.
        ApiSession.getHttpClient().followStock(symbol, type, new HttpCallback<RequestResult>() {
            @Override
            public void onFailure(SNBFClientException exception) {
                DialogUtils.showError(exception, activity);
            }

            @Override
            public void onSuccess(RequestResult result) {
                if (result.isSuccess()) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.arg1 = 1;
                    msg.obj = symbol;
                    handler.sendMessage(msg);
                } else {
                    DialogUtils.showMessage(result.getMessage(), activity);
                }
            }
        });
    }

    /**
     * Mirrors followStock, but sends no type and posts message 112 with arg1 = -1, so the adapter
     * treats the result as an unfollow.
     */
    private void unfollowStock(final String symbol) {
        ApiSession.getHttpClient().unfollowStock(symbol, new HttpCallback<RequestResult>() {

            @Override
            public void onFailure(SNBFClientException exception) {
                DialogUtils.showError(exception, activity);
            }

            @Override
            public void onSuccess(RequestResult result) {
                if (result.isSuccess()) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.arg1 = -1;
                    msg.obj = symbol;
                    handler.sendMessage(msg);
                } else {
                    DialogUtils.showMessage(result.getMessage(), activity);
                }
            }
        });
    }

    /**
     * Opens the promotion screen for this status with top type 2.
     */
    private void openPromotion(Status status) {
        Intent intent = new Intent(activity, PromotionActivity.class);
        intent.putExtra("extra_status_id", status.getStatusId());
        intent.putExtra("extra_top_type", 2);
        activity.startActivity(intent);
    }

    /**
     * A mark of 1 selects the cancel request and any other mark selects the promote request;
     * showMoreActions uses the same test to decide which of the two options to show.
     */
    private void togglePromotion(final Status status) {
        if (status.getMark() == 1) {
            ApiSession.getHttpClient().cancelPromotion(1, new HostBoundRequest<JsonObject>(activity) {

                @Override
                public void onFailure(SNBFClientException exception) {
                    ToastUtil.showError(exception, true);
                }

                @Override
                public void onSuccess(JsonObject response) {
                    // Clears the mark and refreshes only when the response carries a true success
                    // flag; a JSON null or false value leaves the status and the list unchanged.
                    if (response.get("success").isJsonNull() || !response.get("success").getAsBoolean()) {
                        return;
                    }
                    ToastUtil.show(ResourceUtils.getString(R.string.status_promotion_cancel_success));
                    status.setMark(0);
                    adapter.refreshList();
                }
            });
        } else {
            ApiSession.getHttpClient().promoteStatus(1, status.getStatusId(), new HostBoundRequest<JsonObject>(activity) {
                @Override
                public void onFailure(SNBFClientException exception) {
                    ToastUtil.showError(exception, true);
                }

                @Override
                public void onSuccess(JsonObject response) {
                    // The promote path sets the mark to 1 on any successful HTTP response, without
                    // reading the body.
                    status.setMark(1);
                    ToastUtil.show(ResourceUtils.getString(R.string.status_promotion_success));
                    adapter.refreshList();
                }
            });
        }

    }

    /**
     * Goes through the activity's HTTP service rather than ApiSession. The success toast appears
     * only when the success field reads as the string "true"; a null response or any other value
     * does nothing.
     */
    private void pushToFans(Status status) {
        activity.getHttpService().pushStatusToFans(status.getStatusId(), new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                if (response == null) {
                    return;
                }
                if ("true".equals(JsonParser2.getStringOrNull(response, "success"))) {
                    ToastUtil.show(ResourceUtils.getString(R.string.push_to_fans_success));
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }
        });
    }

    /**
     * The target state is computed once from the current flag. The list item changes only in
     * onSuccess, so a failed request leaves the favorite state as it was.
     */
    private void toggleFavorite(final Status status) {
        final boolean favorited = !status.isFavorited();
        HttpCallback<Status> callback = new HttpCallback<Status>() {

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }

            @Override
            public void onSuccess(Status response) {
                if (favorited) {
                    ToastUtil.show(R.string.aleady_favorited);
                } else {
                    ToastUtil.show(R.string.aleady_canceled);
                    // Only cancelling sends the local broadcast with the status id; adding a
                    // favorite only shows a toast.
                    Intent intent = new Intent("com.sollenex.android.action_STATUS_FAVORITE_CANCEL");
                    intent.putExtra("extra_status_id", status.getStatusId());
                    LocalBroadcastManager.getInstance(ThemeManager.getInstance().getCurrentContext()).sendBroadcast(intent);
                }
                // Sets both the returned Status and the list's Status to the target state, because
                // the callback does not replace the list item with the response.
                response.setFavorited(favorited);
                status.setFavorited(favorited);
            }
        };

        if (favorited) {
            ApiSession.getHttpClient().favoriteStatus(status.getStatusId(), callback);
        } else {
            ApiSession.getHttpClient().unfavoriteStatus(status.getStatusId(), callback);
        }
    }

    /**
     * Chooses the report dialog by precedence: a non-empty source first, then a non-empty
     * referrer, otherwise the plain dialog; each receives the status id and 0.
     */
    private void reportStatus(final Status status) {
        if (!TextUtils.isEmpty(source)) {
            ReportSpamUtils.showReportDialogWithContent(activity, status.getStatusId(), 0, source);
        } else if (!TextUtils.isEmpty(referrer)) {
            ReportSpamUtils.showTopicReportDialog(activity, status.getStatusId(), 0, referrer);
        } else {
            ReportSpamUtils.showReportDialog(activity, status.getStatusId(), 0);
        }
    }

    /**
     * Builds a CommentConfigDialog for the status id and starts fetching its configuration;
     * showing any UI is left to that dialog.
     */
    private void showShareDialog(long statusId) {
        CommentConfigDialog commentConfigDialog = new CommentConfigDialog(activity, statusId);
        commentConfigDialog.fetchCommentConfig();
    }

    /**
     * A status whose answer state is "UNANSWERED" gets the delete_without_drawback message; any
     * other state, including null, gets confirm_to_delete, because equals is called on the
     * literal.
     */
    private void confirmDeleteStatus(final Status status) {
        int content = "UNANSWERED".equals(ImageUrlUtil.getAnswerState(status))
                ? R.string.delete_without_drawback : R.string.confirm_to_delete;
        // Only the positive button runs DeleteStatusCallback, which calls deleteStatus; the
        // negative button only closes the dialog.
        new MaterialDialog.Builder(activity).title(R.string.tip).content(content).positiveText(R.string.confirm)
                .negativeText(R.string.cancel).onPositive(new DeleteStatusCallback(status)).show();
    }

    /**
     * Shows the requesting dialog before the call. Both callbacks check that the activity still
     * exists and is not finishing before touching the UI.
     */
    private void deleteStatus(final Status status) {
        activity.showRequestingDialog();
        ApiSession.getHttpClient().deleteStatus(status.getStatusId(), new HttpCallback<RequestResult>() {

            @Override
            public void onFailure(SNBFClientException exception) {
                if (activity != null && !activity.isFinishing()) {
                    activity.dismissLoadingDialog();
                    ToastUtil.showError(exception);
                }
            }

            @Override
            public void onSuccess(RequestResult response) {
                if (activity != null && !activity.isFinishing()) {
                    activity.dismissLoadingDialog();
                    ToastUtil.show(R.string.delete_sccuess);
                    activity.dismissLoadingDialog();
                    // On success, the deleted id is broadcast through the application context and
                    // removed from StatusStore. The adapter is not changed directly here.
                    Intent intent = new Intent("com.sollenex.android.action.statusDelete");
                    intent.putExtra("delete_status_id", status.getStatusId());
                    LocalBroadcastManager.getInstance(ThemeManager.getInstance().getAppContext()).sendBroadcast(intent);
                    StatusStore.getInstance().deleteStatus(status.getStatusId());
                }
            }
        });
    }

    /**
     * One listener is created before the branch, and both the direct follow requests and the
     * unfollow confirmation write into it. The subscription at the end is attached in both cases.
     * A positive user id means a person; any other id is treated as a stock account identified by
     * its screen name.
     */
    public void toggleFollow(final User user) {
        RxRefHostRequestListener<RequestResult> requestListener = new RxRefHostRequestListener<>(activity);
        if (user.isFollowing()) {
            // The confirmation text depends on the same id test: a person gets
            // confirm_cancel_attention_people, and anything else gets
            // confirm_cancel_attention_stock.
            new MaterialDialog.Builder(activity)
                    .content(user.getUserId() > 0 ? R.string.confirm_cancel_attention_people : R.string.confirm_cancel_attention_stock)
                    .positiveText(R.string.confirm).negativeText(R.string.cancel)
                    .onPositive(new UnfollowUserCallback(user, requestListener)).show();
        } else {
            activity.showRequestingDialog();
            if (user.getUserId() > 0) {
                activity.getHttpService().followUser(user.getUserId(), requestListener);
            } else {
                // stock users carry their symbol in parentheses at the end of the screen name
                String symbol = user.getScreenName();
                // Takes the text between the last "(" and the last ")", so a screen name such as
                // "Name(ABC)" yields "ABC".
                symbol = symbol.substring(symbol.lastIndexOf("(") + 1, symbol.lastIndexOf(")"));
                activity.getHttpService().followStock(symbol, 1, requestListener);
            }
        }
        // bindToActivity ties the subscription to the activity. onError and onCompleted both
        // dismiss the loading dialog that was shown before the request.
        requestListener.bindToActivity(activity).subscribe(new Subscriber<RequestResult>() {

            @Override
            public void onError(Throwable e) {
                activity.dismissLoadingDialog();
                DialogUtils.showError(e, activity);
            }

            @Override
            public void onCompleted() {
                activity.dismissLoadingDialog();
            }

            @Override
            public void onNext(RequestResult result) {
                if (result.isSuccess()) {
                    // Flips the current flag instead of setting a fixed value, so the same
                    // subscriber handles both follow and unfollow, then copies the new state to
                    // every matching row.
                    user.setFollowing(!user.isFollowing());
                    syncFollowState(user);
                } else {
                    DialogUtils.showMessage(result.getMessage(), activity);
                }
            }
        });
    }

    /**
     * Matches rows by user id when the id is positive, and by exact screen name when the id is 0;
     * a negative id matches nothing. Rows without a user are skipped. The list refreshes once
     * after the loop, even when no row matched.
     */
    private void syncFollowState(User user) {
        for (Status status : adapter.getData()) {
            if (null != status.getUser() && user != null) {
                boolean isByUserId = false;
                boolean isBySymbol = false;
                if (user.getUserId() > 0 && status.getUser().getUserId() == user.getUserId()) {
                    isByUserId = true;
                }
                if (user.getUserId() == 0 && status.getUser().getScreenName().equals(user.getScreenName())) {
                    isBySymbol = true;
                }
                if (isByUserId || isBySymbol) {
                    status.getUser().setShowFollowedButton(true);
                    status.getUser().setFollowing(user.isFollowing());
                }
            }
        }
        adapter.refreshList();
    }

    /**
     * The menu layout depends on whether the status author's id equals the current user's id;
     * options that do not apply are hidden rather than removed.
     */
    private void showMoreActions(final Status status) {
        if (status == null) {
            return;
        }
        final ShareDialog dialog = new ShareDialog(activity);

        boolean isSelf = status.getUser().getUserId() == UserSession.getInstance().getUserId();
        ViewGroup container = (ViewGroup) LayoutInflater.from(activity).inflate(isSelf ? R.layout.status_more_action_self
                : R.layout.status_more_action, null, false);

        // The font-size option is hidden in every case.
        container.findViewById(R.id.font_size).setVisibility(View.GONE);
        // Exactly one of add-favorite and cancel-favorite stays visible, chosen by the status's
        // current favorite flag.
        if (status.isFavorited()) {
            container.findViewById(R.id.favorite).setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.cancel_favorite).setVisibility(View.GONE);
        }
        if (isSelf) {
            if (status.getMark() == 1) {
                container.findViewById(R.id.promotion_profile).setVisibility(View.GONE);
            } else {
                container.findViewById(R.id.cancel_promotion_profile).setVisibility(View.GONE);
            }
            // For the author's own private status, share channels, copy link, comment config,
            // promotion to followers and push to followers are all hidden.
            if (status.isPrivate()) {
                dialog.hideShareChannels();
                container.findViewById(R.id.copy_link).setVisibility(View.GONE);
                container.findViewById(R.id.comment_config).setVisibility(View.GONE);
                container.findViewById(R.id.promotion_follower).setVisibility(View.GONE);
                container.findViewById(R.id.push_to_follower).setVisibility(View.GONE);
            }
        }

        // Listeners are set only on direct children of the inflated container. Every click,
        // including an id with no case, records an event with the option label (empty for
        // unmatched ids) and the status id, then dismisses the sheet.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String option = "";
                    switch (v.getId()) {
                        case R.id.favorite:
                            StatusActionManager.this.toggleFavorite(status);
                            option = ResourceUtils.getString(R.string.add_favorite);
                            break;
                        case R.id.cancel_favorite:
                            StatusActionManager.this.toggleFavorite(status);
                            option = ResourceUtils.getString(R.string.aleady_favorited);
                            break;
                        case R.id.comment_config:
                            StatusActionManager.this.showShareDialog(status.getStatusId());
                            option = ResourceUtils.getString(R.string.comment_config);
                            break;
                        case R.id.promotion_follower:
                            StatusActionManager.this.openPromotion(status);
                            option = ResourceUtils.getString(R.string.status_promotion_fans_top);
                            break;
                        case R.id.push_to_follower:
                            StatusActionManager.this.pushToFans(status);
                            option = ResourceUtils.getString(R.string.push_to_fans);
                            break;
                        case R.id.promotion_profile:
                            StatusActionManager.this.togglePromotion(status);
                            option = ResourceUtils.getString(R.string.status_promotion_user_profile);
                            break;
                        case R.id.cancel_promotion_profile:
                            StatusActionManager.this.togglePromotion(status);
                            option = ResourceUtils.getString(R.string.cancel_status_promotion_user_profile);
                            break;
                        case R.id.copy_link:
                            StatusActionManager.this.copyLink(status);
                            option = ResourceUtils.getString(R.string.copy_link_url);
                            break;
                        case R.id.report_spam:
                            StatusActionManager.this.reportStatus(status);
                            option = ResourceUtils.getString(R.string.reportspam);
                            break;
                        case R.id.delete:
                            StatusActionManager.this.confirmDeleteStatus(status);
                            option = ResourceUtils.getString(R.string.del_cal);
                            break;
                        default:
                            break;
                    }
                    TrackEvent event = new TrackEvent(1700, 2);
                    event.addProperty("option_name", option);
                    event.addProperty("status_id", String.valueOf(status.getStatusId()));
                    EventTracker.track(event);
                    dialog.dismiss();
                }
            });
        }
        // The share data and the per-type share request both come from ImageUrlUtil for this
        // status; the anonymous request object forwards the share type to
        // ImageUrlUtil.requestShare.
        dialog.setType(1);
        dialog.setActionView(container);
        dialog.setShareData(ImageUrlUtil.getShareData(status));
        dialog.setShareRequest(new CommentActionRequest() {
            @Override
            public Observable<JsonObject> request(int type) {
                return ImageUrlUtil.requestShare(status, type, activity);
            }
        });
        dialog.show();
    }

    @Override
    public Observable<JsonObject> request(int bizType) {
        return null;
    }

    /**
     * Converts the status target to a full URL through UrlBuilder before copying it, then confirms
     * with a toast.
     */
    private void copyLink(Status status) {
        String url = UrlBuilder.toFullUrl(status.getTarget());
        ClipboardUtil.copyToClipboard(activity, url);
        ToastUtil.show(ResourceUtils.getString(R.string.copy_successful));
    }

    /**
     * Shows a bottom sheet with two buttons: "reduce recommendations" starts the server call and
     * closes the sheet, and cancel only closes it.
     */
    private void showRecommendCloseSheet() {
        View container = LayoutInflater.from(activity).inflate(R.layout.widget_recommend_close_action_sheet, null, false);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(container);
        container.findViewById(R.id.reduce_recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeRecommendStatuses();
                bottomSheetDialog.dismiss();
            }
        });
        container.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Removes rows only after the server reports success. The explicit Iterator allows removal
     * during the pass, which a for-each loop over the same list would reject with
     * ConcurrentModificationException. Every row typed RECOMMEND_STOCK_HOT_STATUS is dropped, then
     * the list refreshes once.
     */
    private void removeRecommendStatuses() {
        ApiSession.getHttpClient().reduceRecommendStatus(new HostBoundRequest<JsonObject>(activity) {
            @Override
            public void onSuccess(JsonObject response) {
                Iterator itr = adapter.getData().iterator();
                while (itr.hasNext()) {
                    Status status = (Status) itr.next();
                    if ("RECOMMEND_STOCK_HOT_STATUS".equals(status.getType())) {
                        itr.remove();
                    }
                }
                adapter.refreshList();
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }
        });
    }

    /**
     * Dispatches on msg.what. Most codes carry a Status in obj; codes 110 to 112 carry a stock
     * symbol String; codes 108, 113 and 118 read from the message's Bundle.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 102:
                ImageUrlUtil.handleStatusClick((Status) msg.obj, activity);
                break;
            case 104: {
                Status status = (Status) msg.obj;
                // A status with no comments opens the comment composer; one that already has
                // comments opens its detail screen at the comments. The same tracking event
                // follows either way.
                if (status.getCommentsCount() == 0) {
                    openStatusForComment(status);
                } else {
                    openStatusAtComment(status);
                }
                TrackEvent event = new TrackEvent(1002, 3);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                event.addProperty("tab_name", "\u8bc4\u8bba");
                event.addProperty("source", adapter.getSource());
                EventTracker.track(event);
            }
            break;
            case 106: {
                Status status = (Status) msg.obj;
                int clickPos = msg.arg1;
                // Notifies the repost listener first, then lets ImageUrlUtil handle the click.
                // When that returns true, the method returns and the detail screen is not opened.
                if (repostListener != null && repostListener.get() != null) {
                    repostListener.get().clickRepost(status.getStatusId(), clickPos);
                }
                if (ImageUrlUtil.handleRepostClick(status, activity, adapter.getSource())) {
                    return;
                }
                Intent intent = new Intent(activity, StatusDetailActivity.class);
                intent.putExtra("status", status);
                activity.startActivity(intent);
                break;
            }
            case 109:
                openStatusForComment((Status) msg.obj);
                break;
            case 105: {
                Status status = (Status) msg.obj;
                // This message does not send a like. It only checks the rating tips while the
                // status is liked and records the event.
                if (status.isLiked()) {
                    RatingTipsUtils.shouldShowRatingTips(activity);
                }
                TrackEvent event = new TrackEvent(1002, 3);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                event.addProperty("tab_name", "\u70b9\u8d5e");
                event.addProperty("source", adapter.getSource());
                EventTracker.track(event);
            }
            break;
            case 103: {
                Status status = (Status) msg.obj;
                repostStatus(status);
                TrackEvent event = new TrackEvent(1002, 3);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                event.addProperty("tab_name", "\u8f6c\u53d1");
                event.addProperty("source", adapter.getSource());
                EventTracker.track(event);
                break;
            }
            case 101:
                // The status variable declared here is in scope for the rest of the switch block,
                // which is why case 100 assigns it without a declaration.
                Status status = (Status) msg.obj;
                showMoreActions(status);
                break;
            case 108:
                openImageViewer(msg.getData());
                break;
            case 100:
                status = (Status) msg.obj;
                // arg1 is the adapter position of the row that closeAd removes.
                closeAd(msg.arg1, status);
                break;
            case 110:
                followStock((String) msg.obj);
                break;
            case 111:
                unfollowStock((String) msg.obj);
                break;
            case 112: {
                String symbol = (String) msg.obj;
                // 1 comes from followStock and -1 from unfollowStock.
                int operate = msg.arg1;
                adapter.updateClientFollow(symbol, operate);
            }
            break;
            case 113: {
                Bundle bundle = msg.getData();
                // The event is recorded only when the bundle holds a stock; a missing status_id
                // reads as 0.
                Stock stock = bundle.getParcelable("stock");
                long statusId = bundle.getLong("status_id");
                if (stock != null) {
                    TrackEvent event = new TrackEvent(1000, 34);
                    event.addProperty("symbol", stock.getSymbol());
                    event.addProperty("status_id", String.valueOf(statusId));
                    event.addProperty("source", adapter.getSource());
                    EventTracker.track(event);
                }
                break;
            }
            case 118: {
                Bundle bundle = msg.getData();
                Topic topic = bundle.getParcelable("topic");
                long statusId = bundle.getLong("status_id");
                // As in case 113, the event is recorded only when the bundle holds a topic.
                if (topic != null) {
                    TrackEvent event = new TrackEvent(1000, 40);
                    event.addProperty("topic_name", topic.getTag());
                    event.addProperty("status_id", String.valueOf(statusId));
                    event.addProperty("source", adapter.getSource());
                    EventTracker.track(event);
                }
                break;
            }
            case 117: {
                Status avatarStatus = (Status) msg.obj;
                if (avatarStatus != null && avatarStatus.getUser() != null) {
                    User avatarUser = avatarStatus.getUser();
                    toggleFollow(avatarUser);
                    TrackEvent event = new TrackEvent(1002, 1);
                    // isFollowing is read right after toggleFollow returns, and toggleFollow
                    // changes the flag only inside its subscriber's onNext. An already-followed
                    // user gets event (1002, 2); otherwise the event is (1002, 1).
                    if (avatarUser.isFollowing()) {
                        event = new TrackEvent(1002, 2);
                    }
                    event.addProperty("status_id", String.valueOf(avatarStatus.getStatusId()));
                    // An id of 0 marks a stock account, so the parenthesized name is recorded as
                    // the symbol instead of a user id.
                    if (avatarUser.getUserId() == 0) {
                        event.addProperty("symbol", UserActionUtil.getParenthesizedName(avatarUser));
                    } else {
                        event.addProperty("user_id", String.valueOf(avatarUser.getUserId()));
                    }
                    event.addProperty("source", adapter.getSource());
                    EventTracker.track(event);
                }
                break;
            }
            case 119:
                showRecommendCloseSheet();
                break;
            // Only records the event (1002, 0) with the status id and either the symbol or the
            // user id; it does not change any follow state.
            case 121: {
                Status avatarStatus = (Status) msg.obj;
                if (avatarStatus != null && avatarStatus.getUser() != null) {
                    User avatarUser = avatarStatus.getUser();
                    TrackEvent event = new TrackEvent(1002, 0);
                    event.addProperty("status_id", String.valueOf(avatarStatus.getStatusId()));
                    if (avatarUser.getUserId() == 0) {
                        event.addProperty("symbol", UserActionUtil.getParenthesizedName(avatarUser));
                    } else {
                        event.addProperty("user_id", String.valueOf(avatarUser.getUserId()));
                    }
                    event.addProperty("source", adapter.getSource());
                    EventTracker.track(event);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Keeps the Status chosen when the confirmation opened, so the positive button deletes that
     * status.
     */
    class DeleteStatusCallback implements MaterialDialog.SingleButtonCallback {
        private Status status;

        public DeleteStatusCallback(Status status) {
            this.status = status;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog,
                      @NonNull DialogAction which) {
            deleteStatus(status);
        }
    }

    /**
     * Shares its request listener with the subscriber set up in toggleFollow, so the unfollow
     * result reaches the same onNext that flips the flag and syncs the rows.
     */
    class UnfollowUserCallback implements MaterialDialog.SingleButtonCallback {
        private User user;
        private RxRefHostRequestListener<RequestResult> request;

        public UnfollowUserCallback(User user, RxRefHostRequestListener<RequestResult> request) {
            this.user = user;
            this.request = request;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog,
                      @NonNull DialogAction which) {
            activity.showRequestingDialog();
            // Uses the same id test and parenthesis parsing as the follow path in toggleFollow to
            // choose between unfollowing a user and unfollowing a stock.
            if (user.getUserId() > 0) {
                activity.getHttpService().unfollowUser(user.getUserId(), request);
            } else {
                String symbol = user.getScreenName();
                symbol = symbol.substring(symbol.lastIndexOf("(") + 1, symbol.lastIndexOf(")"));
                activity.getHttpService().unfollowStock(symbol, request);
            }
        }
    }
}
