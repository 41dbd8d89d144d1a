/*
 * Runs a compose screen for statuses, comments, reposts, paid questions, paid answers and reward
 * offers. It first loads setup from a saved draft or from the launching intent, sets a write type,
 * and pushes a title, hints and prefilled text into the activity through refreshHeader. On send it
 * checks for double clicks, a blocked app, empty content and an oversized attachment, asks the
 * server to validate the text, and then doSend routes by write type and paid data to one posting
 * method. Plain posts, comments and reposts report their results back to the activity. Paid flows
 * build an intent for the activity's payment screen. A failed status post is saved as a draft.
 */
package com.sollenex.android.community.presenter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.AppInfo;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.AssetUtil;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.SplashActivity;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.contract.FollowContract;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.CommonActionResultActivity;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Implements FollowContract, so the activity drives it through loadInitialState and onDestroy. It
 * keeps one activity reference for its whole life and reads intent extras from that activity on
 * demand.
 */
public class PostStatusPresenter implements FollowContract {

    /**
     * Write-type codes come from the "extra_write_type" int or from a restored draft's type. The
     * field below defaults to WRITE_TYPE_STATUS, and that type is forced when the activity was
     * opened with a share intent.
     */
    private static final int WRITE_TYPE_COMMENT = 1;
    private static final int WRITE_TYPE_SHARE = 2;
    private static final int WRITE_TYPE_STATUS = 3;
    private static final int WRITE_TYPE_ANSWER = 4;
    private static final int WRITE_TYPE_PAID_ASK = 5;
    private static final int WRITE_TYPE_PAID_OFFER_REPLY = 6;
    private static final int WRITE_TYPE_PAID_OFFER = 7;

    /**
     * Prefill text from the intent, from shared text or from a draft. refreshHeader writes it into
     * the editor and then clears it.
     */
    private CharSequence autoText;
    /**
     * Set by refreshHeader and restoreDraft, and stored with comment drafts by saveDraft.
     */
    private String title;
    private int writeType = WRITE_TYPE_STATUS;
    /**
     * Stays 0 when the intent has no "extra_status_id" or the draft JSON lacks "status_id".
     */
    private long statusId;
    private Comment comment;
    private PaidMention paidMention;
    private PaidAskData paidAskData;
    /**
     * A fresh id is taken on each doSend and handed to the activity, both when it finishes and in
     * onStatusPosted.
     */
    private int requestId = 0;
    private boolean isRepost = false;
    private User paidToUser;
    /**
     * Toggled by setRefusePaidAnswer. When true, doSend sends postPaidAnswer(true, false) and
     * isPaidAnswerable no longer reports true for a paid mention.
     */
    private boolean refusePaidAnswer = false; // to answer a paid mention, user may choose not to accept the paid mention & reward.
    /**
     * Time in milliseconds of the last send click that isFastDoubleClick accepted.
     */
    private long lastClickTime;
    /**
     * Passed to activity.onStatusPosted after a successful status post.
     */
    private boolean notifyOnSuccess = false;
    /**
     * True only when the intent carries "extra_is_from_draft"; refreshHeader uses it to choose a
     * generic comment title.
     */
    private boolean fromDraft = false;
    private String moduleId;
    private String cardType;
    private String cardParam;
    private String hintText;
    private String titleText;

    private PostStatusActivity activity;
    private String sourceTag;

    public PostStatusPresenter(PostStatusActivity activity) {
        this.activity = activity;
    }

    /**
     * Purpose of this method:
     * 1. 将activity的一些状态参数给retrieve出来
     * 2. 给activity中相关组件填充一些默认内容
     */
    @Override
    public void loadInitialState() {
        // A draft is restored only when the flag is set and a Draft parcel is present. Without
        // either, setup falls back to plain intent extras.
        this.fromDraft = activity.getIntent().getBooleanExtra("extra_is_from_draft", false);
        Draft draft = activity.getIntent().getParcelableExtra("extra_draft");
        if (fromDraft && draft != null) {
            restoreDraft(draft);
        } else {
            readIntentExtras();
        }
    }

    /**
     * Reads every setup value from the launching intent and then builds the header. refreshHeader
     * must come last because it reads writeType and the fields set here.
     */
    public void readIntentExtras() {
        this.autoText = activity.getIntent().getCharSequenceExtra("extra_auto_text");

        this.hintText = activity.getIntent().getStringExtra("extra_hint_text");
        this.titleText = activity.getIntent().getStringExtra("extra_title_text");
        this.cardParam = activity.getIntent().getStringExtra("extra_card_param");
        this.cardType = activity.getIntent().getStringExtra("extra_card_type");
        this.paidMention = (PaidMention) activity.getIntent().getSerializableExtra("extra_paid_mention");
        this.paidAskData = (PaidAskData) activity.getIntent().getSerializableExtra("extra_paid_ask_data");
        // A missing id reads as 0. Later code treats that as no target status.
        this.statusId = activity.getIntent().getLongExtra("extra_status_id", 0);
        this.comment = activity.getIntent().getParcelableExtra("extra_comment");
        this.moduleId = activity.getIntent().getStringExtra("extra_module_id");
        this.paidToUser = activity.getIntent().getParcelableExtra("extra_paid_to_user");
        this.isRepost = activity.getIntent().getBooleanExtra("extra_isretweet", false);
        this.notifyOnSuccess = activity.getIntent().getBooleanExtra("extra_notify_post_success", false);

        // readShareIntent reads "extra_module_id" again and may fill autoText from the shared
        // subject and text. For an ACTION_SEND intent the write type is always a plain status,
        // whatever "extra_write_type" says.
        if (readShareIntent(activity.getIntent())) {
            writeType = WRITE_TYPE_STATUS;
        } else {
            writeType = activity.getIntent().getIntExtra("extra_write_type", WRITE_TYPE_STATUS);
        }
        refreshHeader();
    }

    /**
     * The draft's text is a JSON object of saved parameters, not the message itself; the message
     * sits under "draft_text".
     */
    public void restoreDraft(Draft draft) {
        this.title = draft.getTitle();
        this.writeType = draft.getType();

        // Missing keys fall back through the JsonParser2 getters. For example, an absent
        // "status_id" gives 0.
        JsonObject params = GsonUtil.getGson().fromJson(draft.getText(), JsonObject.class);
        this.statusId = JsonParser2.getLongOrZero(params, "status_id");

        String paidMentionStr = JsonParser2.getStringOrNull(params, "paid_mention");
        if (!TextUtils.isEmpty(paidMentionStr)) {
            this.paidMention = GsonUtil.getGson().fromJson(paidMentionStr, PaidMention.class);
        }
        String paidAskStr = JsonParser2.getStringOrNull(params, "");
        if (!TextUtils.isEmpty(paidAskStr)) {
            this.paidAskData = GsonUtil.getGson().fromJson(paidAskStr, PaidAskData.class);
            // Paid-ask data whose user id is 0 has no named recipient. The draft is then treated
            // as an open reward offer, overriding the type stored in the draft.
            if (paidAskData.getUserId() == 0) {
                writeType = WRITE_TYPE_PAID_OFFER;
            }
        }

        // A private draft shows the privacy option and marks the post private before the header is
        // rebuilt.
        boolean isPrivate = JsonParser2.getBoolean(params, "status_is_private", false);
        if(isPrivate) {
            activity.showPrivacyOption();
            activity.setPrivate(true);
        }
        // Only the comment id is restored, not its user. refreshHeader therefore cannot use the
        // author's name and falls through to the other title branches.
        if (writeType == WRITE_TYPE_COMMENT || writeType == WRITE_TYPE_PAID_OFFER_REPLY) {
            this.comment = new Comment();
            comment.setId(JsonParser2.getLongOrZero(params, "comment_id"));
            isRepost = JsonParser2.getBoolean(params, "is_repost", false);
        }

        // Set before refreshHeader so the saved text is written into the editor there.
        this.autoText = JsonParser2.getStringOrNull(params, "draft_text");
        refreshHeader();
        // A single saved image name is handed back to the activity's image list.
        if (!TextUtils.isEmpty(draft.getImageName())) {
            activity.addImagePaths(draft.getImageName());
        }
    }

    /**
     * Builds the header for the current write type and stores the title for saveDraft. It also
     * pushes the paid data and the repost flag into the activity, writes the pending prefill, and
     * may show the pay-the-author tip. It runs again whenever the paid-ask data changes.
     */
    private void refreshHeader() {
        String title = null;
        String appendContent = null;
        // Comments and paid-offer replies share this title logic, and this branch is checked
        // before the other write types.
        if (writeType == WRITE_TYPE_COMMENT
                || writeType == WRITE_TYPE_PAID_OFFER_REPLY) {
            // Title priority runs from the comment author's screen name, to the paid-mention case,
            // to the "extra_comment_somebody" extra.
            if (comment != null && comment.getUser() != null) {
                title = String.format(ResourceUtils.getString(R.string.comment_add_prefix), comment
                        .getUser().getScreenName());
            } else if (paidMention != null) {
                title = fromDraft ? ResourceUtils.getString(R.string.comment) :
                        "" + activity.getIntent().getStringExtra("extra_comment_somebody");
            } else {
                String addCommentPrefix = ResourceUtils.getString(R.string.comment);
                String addCommentTo = activity.getIntent().getStringExtra("extra_comment_somebody");
                if (!TextUtils.isEmpty(addCommentTo)) {
                    // A target name containing "(" gets the generic publish-comment title instead
                    // of the prefix plus the name.
                    if (addCommentTo.contains("(")) {
                        title = ResourceUtils.getString(R.string.publish_comment);
                    } else {
                        title = addCommentPrefix + addCommentTo;
                    }
                } else {
                    title = addCommentPrefix;
                }
            }
            // Read from the intent even after a draft restore. A private status hides the
            // character count and disables the editor menu.
            boolean isPrivate = activity.getIntent().getBooleanExtra("extra_status_is_private", false);
            activity.setCharCountHidden(isPrivate);
            activity.setEditorMenuEnabled(!isPrivate);

        } else if (writeType == WRITE_TYPE_SHARE) {
            // Sharing also hides the character count. The 140-character limit for shares is
            // enforced later in canSendStatus.
            title = ResourceUtils.getString(R.string.share_to_snowball);
            activity.setCharCountHidden(true);
        } else if (writeType == WRITE_TYPE_ANSWER) {
            title = ResourceUtils.getString(R.string.answer_question);
        } else if (writeType == WRITE_TYPE_PAID_OFFER_REPLY) {
            title = ResourceUtils.getString(R.string.answer_offer_question);
        } else if (writeType == WRITE_TYPE_PAID_OFFER) {
            title = ResourceUtils.getString(R.string.offer_reward_question);
            if (paidAskData != null) {
                appendContent = String.format(Locale.CHINA, "", paidAskData.getAmount());
            }
        } else {
            title = ResourceUtils.getString(R.string.write_status);
        }
        this.title = title;
        // A paid-offer reply is always sent as a repost. The flag is set before applyPostMode so
        // the activity shows it.
        if (writeType == WRITE_TYPE_PAID_OFFER_REPLY) {
            isRepost = true;
        }
        activity.applyPostMode(title, appendContent, paidAskData, paidMention, isRepost);

        // For the paid-ask type, text built from the asked user's name and amount is appended
        // here. setPaidAskData appends it for the other types.
        if (writeType == WRITE_TYPE_PAID_ASK) {
            if (paidAskData != null && !TextUtils.isEmpty(paidAskData.getUserName())) {
                String askTxt = String.format(Locale.CHINA, "", paidAskData.getUserName(), paidAskData.getAmount());
                activity.appendContent(askTxt);
            }
        }
        // Writes the prefill; the second argument is false only for shares. Clearing autoText
        // afterwards keeps later header refreshes from writing it again.
        activity.setContent(autoText, writeType != WRITE_TYPE_SHARE);
        autoText = null;
        // The pay-the-author tip appears only for comment-type writes with no paid mention, while
        // the "first_pay_at_author" preference is still true (the default).
        if ((writeType == WRITE_TYPE_COMMENT
                || writeType == WRITE_TYPE_PAID_OFFER_REPLY)
                && PrivilegePreferences.getBoolean(activity, "first_pay_at_author", true) && paidMention == null) {
            // The recipient must have a screen name and a positive id, and must not be the
            // logged-in user.
            if (paidToUser != null && !TextUtils.isEmpty(paidToUser.getScreenName()) && paidToUser.getUserId() != UserSession.getInstance().getUserId() && paidToUser.getUserId() > 0) {
                activity.showPayAtTip(paidToUser.getScreenName());
            }
        }
    }

    /**
     * Switches between accepting and refusing a paid mention's reward. The mention amount is
     * divided by 100 for display; for example, 1250 gives 12.5F, which is then passed to
     * NumberFormatter.formatTwoDecimals.
     */
    public void setRefusePaidAnswer(boolean refusePaidAnswer) {
        this.refusePaidAnswer = refusePaidAnswer;
        float ownerGetAmount = paidMention != null ? (float) paidMention.getAmount() / 100.0F : 0;
        String remindTxt = String.format(Locale.CHINA, "回复成功后将得到对方的红包[¥%s]", NumberFormatter.formatTwoDecimals(ownerGetAmount));
        String hintTxt = ResourceUtils.getString(R.string.paid_answer_hint);
        // Refusing replaces both the reminder and the hint, and puts the activity back in normal
        // mode.
        if (refusePaidAnswer) {
            remindTxt = String.format(Locale.CHINA, "拒绝收取红包,并退还给对方");
            hintTxt = ResourceUtils.getString(R.string.refuse_paid_answer_hint);
        }
        activity.setHints(hintTxt, remindTxt);
        activity.setNormalMode(refusePaidAnswer);
    }

    /**
     * A non-null value switches the activity to paid mode and, except for the paid-ask type,
     * appends the ask text. Null returns it to normal mode. Either way the header is rebuilt so
     * the title and paid data match.
     */
    public void setPaidAskData(PaidAskData paidAskData) {
        this.paidAskData = paidAskData;
        if (this.paidAskData != null) {
            activity.setNormalMode(false);
            if (writeType != WRITE_TYPE_PAID_ASK) {
                String expertAID = String.format(Locale.CHINA, "", paidAskData.getUserName(), paidAskData.getAmount());
                activity.appendContent(expertAID);
            }
        } else {
            activity.setNormalMode(true);
        }
        refreshHeader();
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * With save=true, this does the full setPaidAskData update, including the mode switch and the
     * appended text. With save=false, only the data and header change.
     */
    public void updatePaidAskData(PaidAskData paidAskData, boolean save) {
        if (save) {
            setPaidAskData(paidAskData);
        } else {
            this.paidAskData = paidAskData;
            refreshHeader();
        }
    }

    /**
     * check whether the attachment image exists, if yes and it's too large, show hint.
     */
    private boolean isAttachmentTooLarge() {
        // Only the single local attachment from getImageName is checked, by reading the whole file
        // into memory. The limit is 10 * 1024 * 1024 = 10,485,760 bytes, and anything larger is
        // rejected with a toast.
        if (activity.getImageName() != null && ImageUrlUtil.isLocalFile(activity.getImageName())) {
            ByteArrayOutputStream bos = AssetUtil.readToStream(activity.getImageName());
            if (bos != null && bos.size() > 10 * 1024 * 1024) {
                activity.showToast("超过10M大小限制");
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the local checks before sending. The double-click check comes first so that a rejected
     * rapid click leaves no other side effect, such as a toast or tracking.
     */
    public boolean canSendStatus() {
        // check double-post
        if (isFastDoubleClick()) {
            Logger2.debug("PostStatusActivity", "send button onClick isFastDoubleClick");
            return false;
        }

        // check app state
        if (AppInfo.getInstance().isBlocked()) {
            return false;
        }

        // check content
        if ((!TextUtils.isEmpty(activity.getContent()) || !TextUtils.isEmpty(activity.getImageName()) || writeType == WRITE_TYPE_SHARE) || activity.getImageFilePaths().size() > 0) {
            if (writeType == WRITE_TYPE_SHARE && activity.getContentLength() > 140) {
                activity.showToast(ResourceUtils.getString(R.string.tip_retweet_too_long));
                return false;
            }
        } else {
            return false;
        }

        // Tracked only after every check has passed, and only for a paid ask.
        if(paidAskData != null){
            EventTracker.track(new TrackEvent(3100, 2));
        }
        return true;
    }

    // 防空按钮快速点击（防重复）-1
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Maps the write type to the publish type the validation call expects: comment is 3, share is
     * 2, and every other type is 0.
     */
    private int getPublishType() {
        int statusPublishType = 0;
        if (writeType == WRITE_TYPE_COMMENT) {
            statusPublishType = 3;
        } else if (writeType == WRITE_TYPE_SHARE) {
            statusPublishType = 2;
        }
        return statusPublishType;
    }

    /**
     * Local checks run first. The server validation call runs only when they pass, and doSend runs
     * only from its success callback. Validation errors are shown in a dialog and nothing is sent.
     */
    public void sendStatus() {
        if (!canSendStatus() || isAttachmentTooLarge()) {
            return;
        }
        ApiSession.getHttpClient().validateStatus(activity.getContent(), null, getPublishType(), 0, new HostBoundRequest<Boolean>(activity) {

            @Override
            public void onResponse(Boolean obj) {
                doSend();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                DialogUtils.showError(e, activity);
            }

        });
    }

    /**
     * Routes the send by write type. Within a type, the presence of paid-ask data or a paid
     * mention picks the paid variant.
     */
    private void doSend() {
        requestId = ImageUrlUtil.newRequestId();

        if (writeType == WRITE_TYPE_STATUS
                || writeType == WRITE_TYPE_PAID_ASK) {
            if (paidAskData == null) {
                postStatusAsync();
            } else {
                postPaidQuestion();
            }
        } else if (writeType == WRITE_TYPE_COMMENT
                || writeType == WRITE_TYPE_PAID_OFFER_REPLY) {
            // Paid-ask data takes priority and sends a paid answer through the payment screen.
            // Otherwise, a refused reward gives answer=true, cancel=false. An unanswered mention
            // whose user id is the current user gives answer=true, cancel=true. Any other mention
            // gives false, false.
            if (paidMention != null || paidAskData != null) {
                if (paidAskData != null) {
                    postAnswer();
                } else if (refusePaidAnswer) {
                    postPaidAnswer(true, false);
                } else if ("UNANSWERED".equals(paidMention.getState()) && UserSession.getInstance().getUserId() == paidMention.getUserId()) {
                    postPaidAnswer(true, true);
                } else {
                    postPaidAnswer(false, false);
                }
            } else {
                postComment();
            }
        } else if (writeType == WRITE_TYPE_PAID_OFFER) {
            postOfferReward();
        } else if (writeType == WRITE_TYPE_ANSWER) {
            // nothing is sent for this write type
        } else if (writeType == WRITE_TYPE_SHARE) {
            String content = activity.getContent();
            // The flag is 1 only when the user typed non-empty text that differs from the prefill.
            // Empty text becomes the default repost string.
            boolean changedAutoText = content.length() != 0 && (autoText == null || !autoText.equals(content));
            if (content.length() == 0) {
                content = ResourceUtils.getString(R.string.repost);
            }
            if (paidAskData != null) {
                postRepostWithImages(content, changedAutoText ? 1 : 0);
            } else {
                postRepost(content, changedAutoText ? 1 : 0);
            }
        }

        // Non-paid flows close the activity right away with the request id. Paid flows keep it
        // open for the loading dialog and the payment screen.
        if (paidAskData == null) {
            activity.finishWithTaskId(requestId);
        }
    }

    public void clearPaidAskData() {
        setPaidAskData(null);
    }

    public User getPaidToUser() {
        return paidToUser;
    }

    /**
     * Returns true only for ACTION_SEND. A logged-out user gets the activity finished and the
     * splash screen started in a new, cleared task, but the method still returns true.
     */
    private boolean readShareIntent(Intent intent) {
        String action = intent.getAction();
        moduleId = intent.getStringExtra("extra_module_id");

        boolean isShare = false;
        if (Intent.ACTION_SEND.equals(action)) {
            isShare = true;

            if (!UserSession.getInstance().isLoggedIn()) {
                activity.finish();
                Intent i = new Intent(activity, SplashActivity.class);
                i.setPackage(activity.getPackageName());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(i);
            }

            // Process text shared from other apps.
            CharSequence subject = intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT);
            // The subject and the text are joined with a newline; for example, subject "A" and
            // text "B" give "A\nB". If there is no subject, the text alone is used.
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(subject)) {
                autoText = subject + "\n";
            }
            if (!TextUtils.isEmpty(text)) {
                autoText = new StringBuilder().append(autoText == null ? "" : autoText.toString()).append(text).toString();
            }
        }
        return isShare;
    }

    /**
     * Emits one string of image HTML to append to the post body, or "" when there are no images.
     * Callers concatenate it to the editor content.
     */
    public Observable<String> uploadImagesObservable() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                if (activity.getImageFilePaths().size() == 0) {
                    subscriber.onNext("");
                } else {
                    ImageUrlUtil.uploadImages(activity, activity.getApiService(), activity.getImageFilePaths()).subscribe(new Action1<List<PhotoUploadResult>>() {
                        @Override
                        public void call(List<PhotoUploadResult> results) {
                            // Receiving fewer upload results than selected paths is treated as a
                            // failure of the whole batch.
                            if (results.size() < activity.getImageFilePaths().size()) {
                                subscriber.onError((Throwable) null);
                                return;
                            }
                            StringBuilder urlStringBuilder = new StringBuilder();

                            // Each result adds a "<br/><img ... />" fragment whose src is the
                            // result URL, a slash, the file name and "!custom.jpg", in the order
                            // of the results.
                            for (PhotoUploadResult result : results) {
                                urlStringBuilder
                                        .append(String.format(Locale.CHINA, "<br/><img class=\"ke_img\" src=\"%s/%s!custom.jpg\" />",
                                                result.getUrl(), result.getFilename()));
                            }
                            subscriber.onNext(urlStringBuilder.toString());
                            subscriber.onCompleted();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            subscriber.onError(e);
                            subscriber.onCompleted();
                        }
                    });
                }
            }
        });
    }

    /////// uploadImagesObservable end ///////

    /////// postStatus ///////
    private void postStatusAsync() {
        // A start broadcast is sent before uploading. Exactly one of the failed or success
        // broadcasts follows, depending on the outcome of the upload and the post.
        final Intent intent = new Intent("com.sollenex.android.intent.action.POST_STATUS_START");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        uploadImagesObservable().subscribe(new Subscriber<String>() {
            @Override
            public void onError(Throwable e) {
                // A failed image upload saves the draft as failed, which also sets the draft-box
                // tip flag.
                saveDraft(true);

                final Intent intent = new Intent("com.sollenex.android.intent.action.POST_STATUS_FAILED");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

            @Override
            public void onNext(String s) {

                // The body sent is the editor text followed by the uploaded image HTML, with the
                // module id, card type, card parameter and private flag taken from the presenter
                // and the activity.
                ImageUrlUtil.postStatus(activity, activity.getApiService(), moduleId, null, activity.getContent() + s, false,
                        cardType, cardParam, false, false, activity.isPrivate(), null)
                        .subscribe(new Subscriber<Status>() {
                            @Override
                            public void onError(Throwable e) {
                                saveDraft(true);

                                final Intent intent = new Intent("com.sollenex.android.intent.action.POST_STATUS_FAILED");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            }

                            @Override
                            public void onNext(final Status status) {
                                activity.onStatusPosted(status, requestId, notifyOnSuccess);

                                final Intent intent = new Intent("com.sollenex.android.intent.action.POST_STATUS_SUCCESS");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            }

                            @Override
                            public void onCompleted() {

                            }
                        });
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Sends a paid question through the payment screen after the images upload. The assignee is
     * the paid-ask user id, and the amount is the paid-ask amount multiplied by 100.
     */
    private void postPaidQuestion() {
        final String amount = String.format(Locale.CHINA, "", paidAskData.getAmount() * 100);
        final String assigneeId = String.valueOf(paidAskData.getUserId());

        // Questions longer than 500 characters are rejected with a toast before the loading dialog
        // appears.
        if (activity.getContent() != null && activity.getContentLength() > 500) {
            activity.showToast("提问不得超过500字，请修改后重新提交");
            return;
        }
        activity.showLoadingDialog("");

        uploadImagesObservable().subscribe(new Subscriber<String>() {
            @Override
            public void onError(Throwable e) {
                activity.dismissLoadingDialog();
                DialogUtils.showMessage(ResourceUtils.getString(R.string.image_upload_failed), activity);
            }

            @Override
            public void onNext(String s) {
                // The payment screen opens only if the loading dialog is still showing. If the
                // dialog was dismissed during the upload, the question is not sent.
                if (activity.isLoadingShowing()) {
                    activity.dismissLoadingDialog();
                    Intent intent = ImageUrlUtil.createPaidAskIntent(activity, activity.getContent() + s,
                            assigneeId,
                            amount);
                    activity.startPayActivity(intent);
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Uploads the single attached image, if any, and then opens the payment screen with a
     * paid-answer intent. The comment id is 0 when there is no comment.
     */
    private void postAnswer() {
        final String amount = String.format(Locale.CHINA, "", paidAskData.getAmount() * 100);
        if (!TextUtils.isEmpty(activity.getImageName())) {
            ImageUrlUtil.uploadImage(activity, activity.getApiService(), activity.getImageName()).subscribe(new Action1<PhotoUploadResult>() {
                @Override
                public void call(PhotoUploadResult photoUploadResult) {
                    // The editor text with the uploaded image's HTML added replaces the plain text
                    // in the intent.
                    String imgUrlsHtml = ImageUrlUtil.appendImageHtml(activity.getContent(),
                            photoUploadResult.getFilename(), photoUploadResult.getUrl());
                    Intent intent = ImageUrlUtil.createPaidAnswerIntent(activity, statusId,
                            comment != null ? comment.getId() : 0L, imgUrlsHtml,
                            String.valueOf(paidAskData.getUserId()), amount, isRepost ? 1 : 0);
                    activity.startPayActivity(intent);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    // upload failures are ignored
                }
            });
        } else {
            Intent intent = ImageUrlUtil.createPaidAnswerIntent(activity, statusId,
                    comment != null ? comment.getId() : 0L, activity.getContent(),
                    String.valueOf(paidAskData.getUserId()), amount, isRepost ? 1 : 0);
            activity.startPayActivity(intent);
        }
    }

    /**
     * A plain comment on the status or the given comment. The result goes to onAnswerSuccess with
     * no follow-up intent.
     */
    private void postComment() {
        ImageUrlUtil.postComment(activity, activity.getApiService(), statusId, comment, activity.getContent(), isRepost, activity.getImageName())
                .subscribe(new Subscriber<Comment>() {
                    @Override
                    public void onError(Throwable e) {
                        activity.onPostError(e);
                    }

                    @Override
                    public void onNext(Comment comment) {
                        activity.onAnswerSuccess(comment, null);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * The target kind is "COMMENT" when a comment with a non-zero id exists, and "STATUS"
     * otherwise. The answer and cancel flags come from the routing in doSend.
     */
    private void postPaidAnswer(boolean answer, boolean cancel) {
        ImageUrlUtil.postPaidComment(activity, activity.getApiService(), statusId,
                comment, activity.getContent(), isRepost, activity.getImageName(), true,
                answer,
                (comment != null && comment.getId() != 0) ? "COMMENT" : "STATUS",
                cancel)
                .subscribe(new Subscriber<Comment>() {
                    @Override
                    public void onError(Throwable e) {
                        activity.onPostError(e);
                    }

                    @Override
                    public void onNext(Comment comment) {
                        Intent intent = null;
                        // Only the cancel case adds a result screen, carrying the mention amount
                        // (0 if there is no mention) and a source marker of 1.
                        if (cancel) {
                            intent = new Intent(activity, CommonActionResultActivity.class);
                            intent.putExtra("extra_amount",
                                    paidMention != null ? (long) paidMention.getAmount() : 0);
                            intent.putExtra("extra_from", 1);
                        }
                        activity.onAnswerSuccess(comment, intent);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Offers a reward through the payment screen after the images upload, guarded by the same
     * loading-dialog check as postPaidQuestion but with no length limit or assignee.
     */
    private void postOfferReward() {
        final String amount = String.format(Locale.CHINA, "", paidAskData.getAmount() * 100);

        activity.showLoadingDialog("");
        uploadImagesObservable().subscribe(new Subscriber<String>() {
            @Override
            public void onError(Throwable e) {
                activity.dismissLoadingDialog();
                DialogUtils.showMessage(ResourceUtils.getString(R.string.image_upload_failed), activity);
            }

            @Override
            public void onNext(String s) {
                if (activity.isLoadingShowing()) {
                    activity.dismissLoadingDialog();
                    Intent intent = ImageUrlUtil.createOfferRewardIntent(activity, amount, activity.getContent() + s);
                    activity.startPayActivity(intent);
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * A plain repost. changedAutoText is 1 when the user edited the prefilled text.
     */
    private void postRepost(String content, int changedAutoText) {
        ImageUrlUtil.repostStatus(activity, activity.getApiService(), statusId, content, changedAutoText, activity.getImageName())
                .subscribe(new Subscriber<Status>() {
                    @Override
                    public void onError(Throwable e) {
                        activity.onPostError(e);
                    }

                    @Override
                    public void onNext(Status status) {
                        activity.onPostSuccess();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * A paid repost. With an attached image, the intent body is built from the editor content plus
     * the image HTML. Without one, the passed content is used, which may be the default repost
     * text.
     */
    private void postRepostWithImages(final String title, final int changedAutoText) {
        final String amount = String.format(Locale.CHINA, "", paidAskData.getAmount() * 100);

        if (!TextUtils.isEmpty(activity.getImageName())) {
            ImageUrlUtil.uploadImage(activity, activity.getApiService(), activity.getImageName()).subscribe(new Action1<PhotoUploadResult>() {
                @Override
                public void call(PhotoUploadResult photoUploadResult) {
                    String imgUrlsHtml = ImageUrlUtil.appendImageHtml(activity.getContent(),
                            photoUploadResult.getFilename(), photoUploadResult.getUrl());
                    Intent intent = ImageUrlUtil.createPaidRepostIntent(activity,statusId,
                            imgUrlsHtml, String.valueOf(paidAskData.getUserId()),
                            amount, changedAutoText);
                    activity.startPayActivity(intent);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    // upload failures are ignored
                }
            });

        } else {
            Intent intent = ImageUrlUtil.createPaidRepostIntent(activity, statusId,
                    title, String.valueOf(paidAskData.getUserId()),
                    amount, changedAutoText);
            activity.startPayActivity(intent);
        }
    }

    public void setRetweet(boolean isRetweet) {
        this.isRepost = isRetweet;
    }

    public boolean hasPaidAskData() {
        return this.paidAskData != null;
    }

    /**
     * Reports true whenever paid-ask data is present, regardless of write type.
     */
    public boolean isPaidAnswerable() {
        // true when asking with payment, or answering an unanswered paid mention addressed to the current user
        if (paidAskData != null || (paidMention != null &&
                !refusePaidAnswer && "UNANSWERED".equals(paidMention.getState()) && UserSession.getInstance().getUserId() == paidMention.getUserId())) {
            return true;
        }
        return false;
    }

    public PaidAskData getPaidAskData() {
        return paidAskData;
    }

    /**
     * Comment-type writes save a comment draft that includes the paid data and the header title.
     * Every other write type saves a status draft, with the image paths joined by commas and the
     * private flag.
     */
    public void saveDraft(boolean failed) {

        if (writeType == WRITE_TYPE_COMMENT) {
            ImageUrlUtil.saveCommentDraft(activity, statusId, comment, activity.getContent(),
                    isRepost, paidMention, paidAskData, title, activity.getImageName());
        } else {
            ImageUrlUtil.saveStatusDraft(activity, statusId, activity.getContent(),
                    paidAskData, NumberFormatter.join(activity.getImageFilePaths(), ","), activity.isPrivate());
        }

        // A failed save also sets the "show_draft_box_tip" preference, and each outcome shows its
        // own toast.
        if (failed) {
            PrivilegePreferences.putBoolean(activity, "show_draft_box_tip", true);
            ToastUtil.show(R.string.failed_save_to_draft);
        } else {
            ToastUtil.show(R.string.already_save_to_draft);
        }
    }

    public long getStatusId() {
        return statusId;
    }

    public Comment getComment() {
        return comment;
    }

    @Override
    public void onDestroy() {
    }
}
