/*
 * Turns user actions on a status feed into navigation, server requests and adapter updates. Feed
 * views post Messages whose what code picks a branch in handleMsg, which either starts a screen
 * (composer, detail, image viewer), fires a request through ApiSession's client or the activity's
 * HTTP service, or only records a TrackEvent. Request callbacks change the shared Status or User
 * objects held by the StatusListAdapter and then refresh it, or post a follow-up message back
 * through handler. Deletions and favorite removals are also sent as local broadcasts so that other
 * screens can drop the status.
 */
package com.sollenex.android.status.cache;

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
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.util.MessageReceiver;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.RatingTipsUtils;
import com.sollenex.android.base.util.ReportSpamUtils;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.UserActionUtil;
import com.sollenex.android.base.util.CubeUtil;
import com.sollenex.android.base.util.ClipboardUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ImageActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.ShareDialog;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.PromotionActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.CommentActionRequest;
import com.sollenex.android.community.RepostListener;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.CommentConfigDialog;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.v2.base.api.StatusStore;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;

import rx.Subscriber;

/**
 * Serves as the MessageReceiver for its own WeakMessageHandler and, through the
 * CommentActionRequest interface, as an action source. It holds the host activity and the list
 * adapter for its whole life, so any callback that runs after the screen closes still reaches
 * both.
 */
public class StatusBizManager implements MessageReceiver, CommentActionRequest {

    /**
     * Kept as a weak reference so that registering a listener does not keep it alive; case 106
     * checks both the reference and its target before calling it.
     */
    public WeakReference<RepostListener> repostListener;

    private BaseActivity activity;
    private boolean enabled = true;
    private StatusListAdapter adapter;
    private String source;
    private String sourceTag;

    /**
     * Created in the constructor around this instance; stock follow callbacks post their result
     * through it, and case 112 of handleMsg handles that result.
     */
    public WeakMessageHandler<StatusBizManager> handler;

    public StatusBizManager(BaseActivity activity, StatusListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        this.handler = new WeakMessageHandler<>(this);
    }

    /**
     * Read only by shareStatus, where a non-empty tag selects the topic report dialog unless
     * source is also set.
     */
    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setRepostListener(RepostListener repostListener) {
        this.repostListener = new WeakReference<>(repostListener);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Removes the row from the adapter before the close request is sent, so the ad is gone at once
     * whatever the server answers; an error only shows a toast and the row is not put back.
     */
    private void closeAd(final int position, Status status) {
        adapter.deleteStatus(position);
        // The adapter's home track code serves as the page id for both the tracking event and the
        // close request, so both record the same page.
        String pageId = adapter.getHomeTrackCode();
        Logger2.debug("StatusBizManager", "closeAd pageId = " + pageId + " this = " + this);
        TrackEvent trackEvent = new TrackEvent(1000, 19);
        trackEvent.addProperty("ad_id", String.valueOf(status.getPromotionId()));
        trackEvent.addProperty("pos_name", pageId);
        EventTracker.track(trackEvent);
        ApiSession.getHttpClient().closeBannerAd(UserSession.getInstance().getUserId(), "0x04", pageId, status.getPromotionId(), new HttpCallback<JsonObject>() {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                Logger2.debug("StatusBizManager", "closeBannerAd response = " + jsonObject);

            }
        });
    }

    /**
     * Anonymous users get the login screen and nothing else; otherwise opens the composer in write
     * type 2 with the status id and its author.
     */
    public void repost(final Status status) {

        if (UserSession.isAnonymous()) {
            UserSession.showLogin(activity);
            return;
        }
        Intent intent = new Intent(activity, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 2);
        intent.putExtra("extra_status_id", status.getStatusId());
        intent.putExtra("extra_paid_to_user", status.getUser());
        // Only the first paid mention is passed on, and only when the list is non-empty.
        if (status.getPaidMention() != null && status.getPaidMention().size() > 0) {
            intent.putExtra("extra_paid_mention", (Serializable) status.getPaidMention().get(0));
        }
        // When the status is itself a repost, the composer is prefilled with a link to the current
        // author followed by that author's text. For screen name "Ann" the prefix becomes //<a
        // href="/n/Ann" target="_blank">@Ann</a>: and then the description.
        if (status.getRetweetedStatus() != null) {
            String userScreenName = status.getUser().getScreenName();
            String insertContent = "//<a href=\"/n/" + userScreenName + "\" target=\"_blank\">@" + userScreenName + "</a>:";
            intent.putExtra("extra_auto_text", insertContent + status.getDescription());
        }

        activity.startActivity(intent);
    }

    /**
     * Requires a signed-in user like repost. Opens the detail screen straight into comment
     * writing, and request code 1 lets the activity pick up the result.
     */
    public void writeComment(Status status) {
        if (UserSession.isAnonymous()) {
            UserSession.showLogin(activity);
            return;
        }
        Intent intent = new Intent(activity, StatusDetailActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("extra_write_comment", true);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Needs no login, because it only scrolls the detail screen to its comment list; it sends no
     * request and writes nothing.
     */
    public void openComments(Status status) {
        Intent intent = new Intent(activity, StatusDetailActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("extra_source", "rptl");
        intent.putExtra("extra_position_to_comment", true);
        activity.startActivity(intent);

    }

    /**
     * Copies the current URL, URL list, image positions and from-status flag out of the message
     * bundle. It also asks the viewer to animate back to the thumbnail's origin, then swaps in a
     * fade-in enter transition.
     */
    private void openImage(Bundle data) {
        Intent intent = new Intent(activity, ImageActivity.class);
        intent.putExtra("extra_current_url", data.getString("extra_current_url"));
        intent.putExtra("extra_urls", data.getString("extra_urls"));
        intent.putExtra("extra_should_move_to_origin", true);
        intent.putExtra("extra_image_position", data.getParcelableArrayList("extra_image_position"));
        intent.putExtra("extra_is_from_status", data.getBoolean("extra_is_from_status", false));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.default_fade_in, 0);
    }

    /**
     * Picks the follow flag from the symbol: one that starts with "ZH" or that CubeUtil marks as
     * special gets 3, any other gets 1. For example "ZH100" gives 3 and "ABC" gives 1 unless it is
     * special.
     */
    private void followStock(final String symbol) {
        int flag = 0;
        if (!symbol.startsWith("ZH") && !CubeUtil.isSpecialSymbol(symbol)) {
            flag = 1;
        } else {
            flag = 3;
        }
        ApiSession.getHttpClient().followStock(symbol, flag, new HttpCallback<RequestResult>() {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                DialogUtils.showError(exception, activity);
            }

            @Override
            public void onResponse(RequestResult o) {
                // On success the adapter is not touched here; a message with arg1 = 1 and the
                // symbol goes through handler, and case 112 passes both to
                // adapter.updateClientFollow.
                if (o.isSuccess()) {
                    Message message = new Message();
                    message.what = 112;
                    message.arg1 = 1;
                    message.obj = symbol;
                    handler.sendMessage(message);
                } else {
                   DialogUtils.showMessage(o.getMessage(), activity);
                }

            }
        });
    }

    /**
     * Mirror of followStock with no flag; success posts the same message code with arg1 = -1, so
     * updateClientFollow can tell an unfollow from a follow.
     */
    private void unfollowStock(final String symbol) {
        ApiSession.getHttpClient().unfollowStock(symbol, new HttpCallback<RequestResult>() {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                DialogUtils.showError(exception, activity);
            }

            @Override
            public void onResponse(RequestResult o) {
                if (o.isSuccess()) {
                    Message message = new Message();
                    message.what = 112;
                    message.arg1 = -1;
                    message.obj = symbol;
                    handler.sendMessage(message);
                } else {
                    DialogUtils.showMessage(o.getMessage(), activity);
                }
            }
        });
    }

    /**
     * Opens the promotion screen for this status with top type 2; the request is made there, not
     * here.
     */
    private void openPromotion(Status status) {
        Intent intent = new Intent(activity, PromotionActivity.class);
        intent.putExtra("extra_status_id", status.getStatusId());
        intent.putExtra("extra_top_type", 2);
        activity.startActivity(intent);
    }

    /**
     * The status mark drives the choice: mark 1 sends a cancel request and, on success, sets it to
     * 0; any other mark sends a promote request and sets it to 1. Either way the adapter is
     * refreshed so that the change shows.
     */
    private void togglePromotion(final Status status) {
        if (status.getMark() == 1) {
            ApiSession.getHttpClient().cancelPromotion(1, new HostBoundRequest<JsonObject>(activity) {
                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    ToastUtil.showError(exception, true);
                }

                @Override
                public void onResponse(JsonObject jsonObject) {
                    // A JSON null in the success field ends the callback with no toast and the
                    // mark unchanged; only an explicit true clears the mark.
                    if (jsonObject.get("success").isJsonNull()) {
                        return;
                    }
                    if (jsonObject.get("success").getAsBoolean()) {
                        ToastUtil.show(ResourceUtils.getString(R.string.status_promotion_cancel_success));
                        status.setMark(0);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            ApiSession.getHttpClient().promoteStatus(1, status.getStatusId(), new HostBoundRequest<JsonObject>(activity) {
                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    ToastUtil.showError(exception, true);
                }

                @Override
                public void onResponse(JsonObject jsonObject) {
                    // The promote branch does not inspect the body: any response that reaches
                    // onResponse counts as success.
                    status.setMark(1);
                    ToastUtil.show(ResourceUtils.getString(R.string.status_promotion_success));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Goes through the activity's own HTTP service rather than ApiSession. A null body is ignored,
     * and the success toast appears only when the success field reads as the string "true".
     */
    private void pushToFans(final Status status) {
        activity.getHttpService().pushToFans(status.getStatusId(), new HttpCallback<JsonObject>() {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                if ("true".equals(JsonParser2.getStringOrNull(jsonObject, "success"))) {
                    ToastUtil.show(ResourceUtils.getString(R.string.push_to_fans_success));
                }
            }
        });
    }

    /**
     * The wanted state is the opposite of the current flag, computed once before the request so
     * the callback can use it. It chooses between add and remove, and which toast to show.
     */
    private void toggleFavorite(final Status target) {
        final boolean favorite = !target.isFavorited();
        HttpCallback<Status> callback = new HttpCallback<Status>() {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }

            @Override
            public void onResponse(Status status) {
                if (favorite) {
                    ToastUtil.show(R.string.aleady_favorited);
                } else {
                    ToastUtil.show(R.string.aleady_canceled);
                    // Removal is broadcast locally with the status id so that other open screens,
                    // such as a favorites list, can react.
                    Intent intent = new Intent("com.sollenex.android.action_STATUS_FAVORITE_CANCEL");
                    intent.putExtra("extra_status_id", target.getStatusId());
                    LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext()).sendBroadcast(intent);
                }
                // Both the returned status and the one in the feed get the new flag, so the feed
                // row matches the server without a reload.
                status.setFavorited(favorite);
                target.setFavorited(favorite);
            }
        };
        if (favorite){
            ApiSession.getHttpClient().addFavorite(target.getStatusId(), callback);
        } else {
            ApiSession.getHttpClient().removeFavorite(target.getStatusId(), callback);
        }
    }

    /**
     * Opens a report dialog, not a share sheet. A non-empty source wins over a non-empty
     * sourceTag, and with neither set the plain report dialog is shown.
     */
    private void shareStatus(Status status) {
        if (!TextUtils.isEmpty(source)) {
            ReportSpamUtils.showReportDialogWithContent(activity, status.getStatusId(), 0, source);
        } else if (!TextUtils.isEmpty(sourceTag)) {
            ReportSpamUtils.showTopicReportDialog(activity, status.getStatusId(),0, sourceTag);
        } else {
            ReportSpamUtils.showReportDialog(activity, status.getStatusId(), 0);
        }
    }

    /**
     * Hands the status id to CommentConfigDialog, which fetches the comment settings itself.
     */
    private void showWidget(long statusId) {
        new CommentConfigDialog(activity, statusId).fetchCommentConfig();
    }

    /**
     * An unanswered question gets different warning text from any other status; both texts lead to
     * the same DeleteCallback.
     */
    private void confirmDelete(Status status) {
        int deleteText = "UNANSWERED".equals(ImageUrlUtil.getQuestionState(status)) ? R.string.delete_without_drawback : R.string.confirm_to_delete;
        new MaterialDialog.Builder(activity)
                .title(R.string.tip)
                .content(deleteText)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new DeleteCallback(status))
                .show();
    }

    /**
     * Shows the requesting dialog before the request is sent. Both callbacks return early once the
     * activity is finishing, so no dialog or toast is touched on a closing screen.
     */
    private void deleteStatus(final Status status) {
        activity.showRequestingDialog();
        ApiSession.getHttpClient().deleteStatus(status.getStatusId(), new HttpCallback<RequestResult>() {
            @Override
            public void onErrorResponse(SNBFClientException exception) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.dismissLoadingDialog();
                ToastUtil.showError(exception);
            }

            @Override
            public void onResponse(RequestResult result) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.dismissLoadingDialog();
                ToastUtil.show(R.string.delete_sccuess);
                activity.dismissLoadingDialog();
                // On success the id is broadcast locally and removed from StatusStore; the adapter
                // row itself is not removed here, so removal relies on whoever listens for that
                // broadcast or store change.
                Intent intent = new Intent("com.sollenex.android.action.statusDelete");
                intent.putExtra("delete_status_id", status.getStatusId());
                LocalBroadcastManager.getInstance(ThemeManager.getInstance().getApplicationContext()).sendBroadcast(intent);
                StatusStore.getInstance().deleteStatus(status.getStatusId());
            }
        });

    }

    /**
     * Binds the status to the positive button of the delete confirmation, so deletion starts only
     * after the user confirms.
     */
    class DeleteCallback implements MaterialDialog.SingleButtonCallback {

        private Status status;

        public DeleteCallback(Status status) {
            this.status = status;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            deleteStatus(status);
        }
    }

    /**
     * A single listener is created first and subscribed at the end in both branches, so it also
     * receives the unfollow request made later by UnfollowCallback. Following users skip the
     * dialog and send the request at once; unfollowing needs confirmation first.
     */
    public void toggleFollow(final User targetUser) {
        final RxRefHostRequestListener<RequestResult> requestCallback = new RxRefHostRequestListener<>(activity);
        if (targetUser.isFollowing()) {
            new MaterialDialog.Builder(activity)
                    .content(targetUser.getUserId() > 0 ? R.string.confirm_cancel_attention_people : R.string.confirm_cancel_attention_stock)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new UnfollowCallback(targetUser, requestCallback))
                    .show();
        } else {
            activity.showRequestingDialog();
            if (targetUser.getUserId() > 0) {
                activity.getHttpService().followUser(targetUser.getUserId(), requestCallback);
            } else {
                String screenName = targetUser.getScreenName();
                // A stock's screen name has to end with its symbol in parentheses; the text
                // between the last "(" and the last ")" is the symbol, so "Name(ABC)" gives "ABC".
                String symbol = screenName.substring(screenName.lastIndexOf("(") + 1, screenName.lastIndexOf(")"));
                activity.getHttpService().followStock(symbol, 1, requestCallback);
            }
        }
        // Bound to the activity so that results arrive only while the activity exists. Completion
        // and errors both close the loading dialog opened by either branch.
        requestCallback
                .bindToActivity(activity)
                .subscribe(new Subscriber<RequestResult>() {
                    @Override
                    public void onCompleted() {
                        activity.dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.dismissLoadingDialog();
                        DialogUtils.showError(e, activity);
                    }

                    @Override
                    public void onNext(RequestResult o) {
                        if (o.isSuccess()) {
                            // The flag is flipped only after the server reports success, and then
                            // copied to every matching row in the feed.
                            targetUser.setFollowing(!targetUser.isFollowing());
                            updateFollowState(targetUser);
                        } else {
                            DialogUtils.showMessage(o.getMessage(), activity);
                        }
                    }
                });

    }

    /**
     * Rows whose author is null are skipped. A positive target id matches on user id, while an id
     * of exactly 0 matches on screen name; a negative id matches no row. Every matched author also
     * gets its follow button shown.
     */
    private void updateFollowState(User targetUser) {
        for (Status temp : adapter.getItems()) {
            if (temp.getUser() == null || targetUser == null) {
                continue;
            }
            boolean sameUserId = targetUser.getUserId() > 0 && temp.getUser().getUserId() == targetUser.getUserId();
            boolean sameName = targetUser.getUserId() == 0 && temp.getUser().getScreenName().equals(targetUser.getScreenName());
            if (sameUserId || sameName) {
                temp.getUser().setShowFollowedButton(true);
                temp.getUser().setFollowing(targetUser.isFollowing());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs only when the user confirms an unfollow; it reuses the listener that toggleFollow has
     * already subscribed, so success, errors and dialog dismissal are handled there.
     */
    class UnfollowCallback implements MaterialDialog.SingleButtonCallback {
        private User user;
        private RxRefHostRequestListener<RequestResult> requestCallback;

        public UnfollowCallback(User user, RxRefHostRequestListener<RequestResult> requestCallback) {
            this.user = user;
            this.requestCallback = requestCallback;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            activity.showRequestingDialog();
            if (user.getUserId() > 0) {
                activity.getHttpService().unfollowUser(user.getUserId(), requestCallback);
            } else {
                String screenName = user.getScreenName();
                // Same parenthesized-symbol rule as the follow branch in toggleFollow.
                String symbol = screenName.substring(screenName.lastIndexOf("(") + 1, screenName.lastIndexOf(")"));
                activity.getHttpService().unfollowStock(symbol, requestCallback);
            }
        }
    }

    /**
     * Builds the action sheet for one status. The author's own statuses use a separate layout, and
     * options are hidden so that only the relevant toggle of each pair stays visible.
     */
    private void showMoreActions(final Status status) {
        if (status == null) {
            return;
        }
        final ShareDialog shareDialog = new ShareDialog(activity);
        // Compares the author's id with the signed-in user's id; a match enables the promotion and
        // push options below.
        boolean isSelfStatus = status.getUser().getUserId() == UserSession.getInstance().getUserId();
        int layout = isSelfStatus ? R.layout.status_more_action_self : R.layout.status_more_action;
        ViewGroup bottomSheet = (ViewGroup) LayoutInflater.from(activity).inflate(layout, null, false);
        bottomSheet.findViewById(R.id.font_size).setVisibility(View.GONE);
        if (status.isFavorited()) {
            bottomSheet.findViewById(R.id.favorite).setVisibility(View.GONE);
        } else {
            bottomSheet.findViewById(R.id.cancel_favorite).setVisibility(View.GONE);
        }
        if (isSelfStatus) {
            if (status.getMark() == 1) {
                bottomSheet.findViewById(R.id.promotion_profile).setVisibility(View.GONE);
            } else {
                bottomSheet.findViewById(R.id.cancel_promotion_profile).setVisibility(View.GONE);
            }
            // A private own status hides sharing platforms, copy link, comment settings and both
            // follower promotion options.
            if (status.isPrivate()) {
                shareDialog.hideSharePlatforms();
                bottomSheet.findViewById(R.id.copy_link).setVisibility(View.GONE);
                bottomSheet.findViewById(R.id.comment_config).setVisibility(View.GONE);
                bottomSheet.findViewById(R.id.promotion_follower).setVisibility(View.GONE);
                bottomSheet.findViewById(R.id.push_to_follower).setVisibility(View.GONE);
            }
        }
        // Every direct child of the inflated sheet gets the same listener, and the view id picks
        // the action. A child with an id not in the switch still logs a tracking event with an
        // empty option name and closes the dialog.
        for (int index = 0; index < bottomSheet.getChildCount(); index++) {
            View view = bottomSheet.getChildAt(index);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String optionName = "";
                    switch (v.getId()) {
                        case R.id.comment_config:
                            showWidget(status.getStatusId());
                            optionName = ResourceUtils.getString(R.string.comment_config);
                            break;
                        case R.id.delete:
                            confirmDelete(status);
                            optionName = ResourceUtils.getString(R.string.del_cal);
                            break;
                        case R.id.copy_link:
                            copyLink(status);
                            optionName = ResourceUtils.getString(R.string.copy_link_url);
                            break;
                        case R.id.report_spam:
                            // The report entry is tracked with a literal option name rather than a
                            // string resource.
                            shareStatus(status);
                            optionName = "举报";
                            break;
                        case R.id.favorite:
                            toggleFavorite(status);
                            optionName = ResourceUtils.getString(R.string.add_favorite);
                            break;
                        case R.id.cancel_favorite:
                            toggleFavorite(status);
                            optionName = ResourceUtils.getString(R.string.aleady_favorited);
                            break;
                        case R.id.promotion_follower:
                            openPromotion(status);
                            optionName = ResourceUtils.getString(R.string.status_promotion_fans_top);
                            break;
                        case R.id.promotion_profile:
                            togglePromotion(status);
                            optionName = ResourceUtils.getString(R.string.status_promotion_user_profile);
                            break;
                        case R.id.cancel_promotion_profile:
                            togglePromotion(status);
                            optionName = ResourceUtils.getString(R.string.cancel_status_promotion_user_profile);
                            break;
                        case R.id.push_to_follower:
                            pushToFans(status);
                            optionName = ResourceUtils.getString(R.string.push_to_fans);
                            break;
                        default:
                            break;
                    }
                    // Tracking and dismissal follow the switch, so they happen for every option,
                    // whether or not the action it started succeeds.
                    TrackEvent trackEvent = new TrackEvent(1700, 2);
                    trackEvent.addProperty("option_name", optionName);
                    trackEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
                    EventTracker.track(trackEvent);
                    shareDialog.dismissDialog();
                }
            });
        }
        shareDialog.setStyle(1);
        shareDialog.setContentLayout(bottomSheet);
        shareDialog.setShareContent(ImageUrlUtil.getShareContent(status));
        // The dialog's own actions are delegated to ImageUrlUtil.requestAction for this status,
        // not to this manager's request method.
        shareDialog.setActionRequest(new CommentActionRequest() {
            @Override
            public rx.Observable<JsonObject> request(int type) {
                return ImageUrlUtil.requestAction(status, type, activity);
            }
        });
        shareDialog.showDialog();
    }

    @Override
    public rx.Observable<JsonObject> request(final int type) {
        return null;
    }

    /**
     * Builds an absolute URL from the status target, then copies it and confirms with a toast.
     */
    private void copyLink(Status status) {
        String url = UrlBuilder.toFullUrl(status.getTarget());
        ClipboardUtil.copyToClipboard(activity, url);
        ToastUtil.show(ResourceUtils.getString(R.string.copy_successful));
    }

    /**
     * Two-button sheet: the reduce option sends the request and closes the sheet, while cancel
     * only closes it.
     */
    private void showRecommendCloseSheet() {
        View bottomSheet = LayoutInflater.from(activity).inflate(R.layout.widget_recommend_close_action_sheet, null, false);
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(bottomSheet);
        bottomSheet.findViewById(R.id.reduce_recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduceRecommend();
                dialog.dismiss();
            }
        });
        bottomSheet.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void reduceRecommend() {
        ApiSession.getHttpClient().reduceRecommend(new HostBoundRequest<JsonObject>(activity) {
            @Override
            public void onResponse(JsonObject response) {
                // Removes through the iterator so that items can be dropped while walking the
                // adapter's list; every status of type "RECOMMEND_STOCK_HOT_STATUS" is removed,
                // then the list is redrawn once.
                Iterator<Status> iterator = adapter.getItems().iterator();
                while (iterator.hasNext()) {
                    Status status = iterator.next();
                    if ("RECOMMEND_STOCK_HOT_STATUS".equals(status.getType())) {
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }
        });
    }

    /**
     * Dispatches on msg.what; msg.obj carries a Status for most codes, a String symbol for 110 to
     * 112, and the bundle carries the data for 108, 113, 118 and 122. Unknown codes are ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 100: {
                Status status = (Status) msg.obj;
                closeAd(msg.arg1, status);
                break;
            }
            case 101:
                showMoreActions((Status) msg.obj);
                break;
            case 102:
                ImageUrlUtil.handleStatusClick((Status) msg.obj, activity);
                break;
            // The repost itself may stop at the login screen, but the tracking event is still sent
            // with the status id, a literal tab name and the adapter's channel.
            case 103: {
                Status repostStatus = (Status) msg.obj;
                repost(repostStatus);
                TrackEvent trackEvent = new TrackEvent(1002, 3);
                trackEvent.addProperty("status_id", String.valueOf(repostStatus.getStatusId()));
                trackEvent.addProperty("tab_name", "转发");
                trackEvent.addProperty("source", adapter.getChannel());
                EventTracker.track(trackEvent);
                break;
            }
            case 104: {
                Status status = (Status) msg.obj;
                // A status with no comments goes straight to writing one, which needs login;
                // otherwise the existing comments are shown.
                if (status.getCommentsCount() == 0) {
                    writeComment(status);
                } else {
                    openComments(status);
                }
                TrackEvent trackEvent = new TrackEvent(1002, 3);
                trackEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
                trackEvent.addProperty("tab_name", "评论");
                trackEvent.addProperty("source", adapter.getChannel());
                EventTracker.track(trackEvent);
                break;
            }
            case 105: {
                Status status = (Status) msg.obj;
                // Nothing is sent from here for a like: the message only triggers the rating tip
                // check when the status is liked, plus tracking in every case.
                if (status.isLiked()) {
                    RatingTipsUtils.shouldShowRatingTips(activity);
                }
                TrackEvent trackEvent = new TrackEvent(1002, 3);
                trackEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
                trackEvent.addProperty("tab_name", "点赞");
                trackEvent.addProperty("source", adapter.getChannel());
                EventTracker.track(trackEvent);
                break;
            }
            case 106:
                Status target = (Status) msg.obj;
                int repostsCount = msg.arg1;
                // The repost listener is told the status id and the count from arg1 before the
                // click is handled. If interceptStatusClick consumes the click, the method returns
                // without opening the detail screen.
                if (repostListener != null && repostListener.get() != null) {
                   repostListener.get().clickRepost( target.getStatusId(), repostsCount);
                }
                if (ImageUrlUtil.interceptStatusClick(target, activity, adapter.getChannel())) {
                    return;
                }
                Intent intent = new Intent(activity, StatusDetailActivity.class);
                intent.putExtra("status", target);
                intent.putExtra("extra_source", adapter.getChannel());
                activity.startActivity(intent);
                break;
            case 108:
                openImage(msg.getData());
                break;
            case 109: {
                Status statusForComment = (Status) msg.obj;
                writeComment(statusForComment);
                break;
            }
            case 110:
                final String symbol = (String) msg.obj;
                followStock(symbol);
                break;
            case 111:
                unfollowStock((String) msg.obj);
                break;
            // Receives the results posted by followStock and unfollowStock; arg1 is +1 or -1.
            case 112:
                String stockSymbol = (String) msg.obj;
                int pos = msg.arg1;
                adapter.updateClientFollow(stockSymbol, pos);
                break;
            case 113: {
                Bundle data = msg.getData();
                Stock stock = data.getParcelable("stock");
                long statusId = data.getLong("status_id");
                // Tracking needs the parceled stock; without it the message does nothing.
                if (stock != null) {
                    TrackEvent trackEvent = new TrackEvent(1000, 34);
                    trackEvent.addProperty("symbol", stock.getSymbol());
                    trackEvent.addProperty("status_id", String.valueOf(statusId));
                    trackEvent.addProperty("source", adapter.getChannel());
                    EventTracker.track(trackEvent);
                }
                break;
            }
            // Messages without a status or an author are ignored. The event code depends on
            // isFollowing read right after toggleFollow returns. toggleFollow flips the flag only
            // in its onNext, and an unfollow waits for a dialog first, so for unfollows this is
            // the state before the toggle.
            case 117: {
                Status s = (Status) msg.obj;
                if (s == null || s.getUser() == null) {
                    break;
                }
                User user = s.getUser();
                toggleFollow(user);
                TrackEvent trackEvent = new TrackEvent(1002, 1);
                if (user.isFollowing()) {
                    trackEvent = new TrackEvent(1002, 2);
                }
                trackEvent.addProperty("status_id", String.valueOf(s.getStatusId()));
                // An id of 0 marks a stock author, which is tracked by its parenthesized name; any
                // other id is tracked as a user id.
                if (user.getUserId() == 0) {
                    trackEvent.addProperty("symbol", UserActionUtil.getParenthesizedName(user));
                } else {
                    trackEvent.addProperty("user_id", String.valueOf(user.getUserId()));
                }
                trackEvent.addProperty("source", adapter.getChannel());
                EventTracker.track(trackEvent);
                break;
            }
            case 118: {
                Bundle data = msg.getData();
                Topic topic = data.getParcelable("topic");
                long statusId = data.getLong("status_id");
                if (topic != null) {
                    TrackEvent trackEvent = new TrackEvent(1000, 40);
                    trackEvent.addProperty("topic_name", topic.getTag());
                    trackEvent.addProperty("status_id", String.valueOf(statusId));
                    trackEvent.addProperty("source", adapter.getChannel());
                    EventTracker.track(trackEvent);
                }
                break;
            }
            case 119:
                showRecommendCloseSheet();
                break;
            // Tracking only, using the same stock or user split as case 117 but a fixed event
            // code.
            case 121: {
                TrackEvent trackEvent;
                Status s = (Status) msg.obj;
                if (s == null || s.getUser() == null) {
                    break;
                }
                User user = s.getUser();
                trackEvent = new TrackEvent(1002, 0);
                trackEvent.addProperty("status_id", String.valueOf(s.getStatusId()));
                if (user.getUserId() == 0) {
                    trackEvent.addProperty("symbol", UserActionUtil.getParenthesizedName(user));
                } else {
                    trackEvent.addProperty("user_id", String.valueOf(user.getUserId()));
                }
                trackEvent.addProperty("source", adapter.getChannel());
                EventTracker.track(trackEvent);
                break;
            }
            // Tracking only; the status id comes from the bundle, not from msg.obj.
            case 122: {
                Bundle data = msg.getData();
                TrackEvent trackEvent = new TrackEvent(1002, 4);
                trackEvent.addProperty("source", adapter.getChannel());
                trackEvent.addProperty("status_id", String.valueOf(data.getLong("status_id")));
                EventTracker.track(trackEvent);
                break;
            }
            default:
                break;
        }
    }
}
