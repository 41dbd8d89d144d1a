/*
 * Helpers for a status's comments: starting a comment or a reply, splitting an offer among
 * commenters, and caching unsent drafts. Opening the editor goes openCommentForStatus or
 * openCommentReply, then checkAndPostComment, which builds the editor intent first, asks the
 * server for permission, and then either starts the editor or passes the response to
 * handleCommentGate. Splitting an offer goes showOfferDispense, which fetches the remaining
 * amount, then showDispenseInputDialog, then dispenseOffer, which broadcasts the result locally
 * and opens the result screen. Drafts live as one JSON list in preferences, capped at the ten
 * newest.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.InputSettingDialog;
import com.sollenex.android.community.PostCommentActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.CommonActionResultActivity;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CommentHelper {

    /**
     * Set to true when the user accepts the follow prompt in handleCommentGate; nothing in this
     * class resets it.
     */
    public static boolean followedFromDialog = false;

    /**
     * Fetches the remaining offer amount for the status, then opens the split dialog with it; on
     * failure only a toast is shown and no dialog appears.
     */
    public static void showOfferDispense(final long statudId, final Comment comment, final BaseActivity activity) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchOfferAmount(statudId, new HostBoundRequest<Long>(activity) {
            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show("未取到总金额,请稍后再试.");
            }

            @Override
            public void onSuccess(Long aLong) {
                showDispenseInputDialog(comment, aLong, statudId, activity);
            }
        });
    }

    private static void showDispenseInputDialog(final Comment comment, final long availableAmount, final long statudId, final BaseActivity activity) {

        // The fetched amount is divided by 100 for display and range checks, e.g. 12345 becomes
        // 123.45 in the two-decimal subtitle.
        final float availableAmountYuan = availableAmount / 100f;

        final InputSettingDialog dialog = new InputSettingDialog(activity);
        dialog.setDialogTitle("确定要分配的金额");
        dialog.setSubTitle(String.format(Locale.CHINA, "剩余悬赏金额%.2f元", availableAmountYuan));
        dialog.setInputText("");
        dialog.setLeftText("取消");
        dialog.setRightText("确认");

        dialog.setListener(new InputSettingDialog.InputListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(String amountYuan) {
                // Only the format is rechecked here. The range check of 0.01 up to the remaining
                // amount lives in isValid.
                if (amountYuan.matches("^[0-9]+(\\.[0-9]{0,2})?$")) {
                    // Converts back with rounding, so "1.5" gives 150, and "0.29" gives 29 even
                    // though 0.29 * 100 in double is just under 29.
                    long amount = Math.round(Double.parseDouble(amountYuan) * 100d);
                    // Remaining after this split, e.g. 12345 - 150 = 12195; it is only carried
                    // into the broadcast, not sent to the server.
                    long remainst = availableAmount - amount;

                    dispenseOffer(comment, amount, remainst, statudId, activity);
                    dialog.dismiss();
                }
            }

            @Override
            public boolean isValid(String amountYuan) {
                // Accepts digits with an optional dot and up to two decimals ("5", "5.", "5.25");
                // the value must then lie between 0.01 and the remaining amount, compared in
                // float.
                if (amountYuan.matches("^[0-9]+(\\.[0-9]{0,2})?$")) {
                    float value = Float.parseFloat(amountYuan);
                    if (value >= 0.01f && value <= availableAmountYuan) {
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }

            }

            /**
             * 最多分两位小数
             */
            @Override
            public boolean isAcceptable(String amount) {
                // Checks only the decimal part while typing: "1." splits into one piece and ".5"
                // into two, both accepted, while "1.234" or "1.2.3" is refused; text without a dot
                // always passes.
                boolean validDecimals = true;
                //存在小数点
                if (amount.contains(".")) {
                    String temp[] = amount.split("\\.");
                    if (temp.length == 1 || (temp.length == 2 && temp[1].length() <= 2)) {
                        validDecimals = true;
                    } else {
                        validDecimals = false;
                    }
                }
                return validDecimals;
            }
        });
        dialog.show();
    }


    /**
     * Sends the split to the server; a false result does nothing, and only a true one broadcasts
     * and opens the result screen.
     */
    private static void dispenseOffer(final Comment comment, final long dispenseAmount, final long remainAmount, final long statudId, final BaseActivity activity) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().dispenseOffer(statudId, comment.getId(), dispenseAmount, new HostBoundRequest<Boolean>(activity) {
            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show("分钱失败,请稍后再试.");
            }

            @Override
            public void onSuccess(Boolean aBoolean) {

                if (aBoolean.booleanValue()) {

                    // Local broadcast carrying the comment id, the split amount and the amount
                    // left, for any receiver registered for this action.
                    Intent offerDispenseIntent = new Intent("com.sollenex.android.action.statusOfferDispense");
                    offerDispenseIntent.putExtra("extra_comment_id", comment.getId());
                    offerDispenseIntent.putExtra("extra_offer_dispense_amount", dispenseAmount);
                    offerDispenseIntent.putExtra("extra_offer_remain_amount", remainAmount);
                    LocalBroadcastManager.getInstance(ThemeManager.getInstance().getAppContext()).sendBroadcast(offerDispenseIntent);

                    Intent intent = new Intent(activity, CommonActionResultActivity.class);
                    intent.putExtra("extra_amount", dispenseAmount);
                    intent.putExtra("extra_status_id", statudId);
                    intent.putExtra("extra_comment", comment);
                    intent.putExtra("extra_from", 2);
                    activity.startActivity(intent);

                }
            }
        });
    }

    /**
     * Comments on the status itself: the status author is the target, the first paid mention is
     * forwarded if any, and offer mode is used when the status has an offer.
     */
    public static void openCommentForStatus(Status status, Context mContext) {
        User toUser = status.getUser();
        PaidMention paidMention = null;
        if (status.getPaidMention() != null && status.getPaidMention().size() > 0) {
            paidMention = (PaidMention) status.getPaidMention().get(0);
        }
        checkAndPostComment(null, status, paidMention, toUser, mContext, status.getOffer() != null);
    }

    /**
     * Replies to a comment: the comment's author is the target and offer mode is never used; on
     * StatusDetailActivity, prepareForReply runs before the permission request is sent.
     */
    public static void openCommentReply(Comment replyToComment, Status status, Context mContext) {
        User toUser = replyToComment.getUser();
        PaidMention paidMention = null;
        if (replyToComment.getPaidMention() != null && replyToComment.getPaidMention().size() > 0) {
            paidMention = (PaidMention) replyToComment.getPaidMention().get(0);
        }
        if (mContext instanceof StatusDetailActivity) {
            StatusDetailActivity statusDetailActivity = (StatusDetailActivity) mContext;
            statusDetailActivity.prepareForReply();
        }
        checkAndPostComment(replyToComment, status, paidMention, toUser, mContext, false);
    }

    /**
     * A null status gives status id 0, not private and an empty from. toUser must not be null,
     * since its screen name is read. Write type 6 marks offer comments and 1 all others.
     */
    private static Intent buildPostCommentIntent(Comment replyToComment, Status status, PaidMention paidMention, User toUser,
                                                 boolean isOffer, Context mContext) {
        long statusId = 0L;
        boolean isPrivateStatus = false;
        String from = "";
        if (status != null) {
            from = status.getFrom();
            statusId = status.getStatusId();
            isPrivateStatus = status.isPrivate();
        }

        Intent intent = new Intent(mContext, PostCommentActivity.class);
        intent.putExtra("extra_comment", replyToComment); // 可能为null

        if (isOffer) {
            intent.putExtra("extra_write_type", 6);
        } else {
            intent.putExtra("extra_write_type", 1);
        }

        intent.putExtra("extra_status_id", statusId);
        intent.putExtra("extra_paid_mention", paidMention); // 可能为null
        intent.putExtra("extra_paid_to_user", toUser);
        intent.putExtra("extra_comment_somebody", toUser.getScreenName());
        intent.putExtra("extra_status_is_private", isPrivateStatus);
        intent.putExtra("extra_from", from);
        return intent;
    }

    /**
     * Handles a refused permission check by the server's value field: 1 shows one message, 3
     * offers to follow the user, and any other value, including a missing field read as 0, shows
     * the closed message.
     */
    private static void handleCommentGate(final JsonObject jo, final User user, final Context mContext) {
        int value = JsonParser2.getIntOrZero(jo, "value");
        String closedMsg = mContext.getString(R.string.comment_config_close_msg);
        if (value == 1) {
            ToastUtil.show(mContext.getString(R.string.comment_config_following_msg));
        } else if (value == 3) {
            new MaterialDialog.Builder(mContext).content(R.string.comment_config_fans_msg)
                    .positiveText(R.string.add_attention).negativeText(R.string.cancel)
                    .positiveColor(mContext.getResources().getColor(R.color.org))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                      @NonNull DialogAction which) {
                            followedFromDialog = true;
                            Intent intent = new Intent();
                            // The broadcast action is chosen by the host screen type; from any
                            // other context the intent is sent with no action set.
                            if (mContext instanceof StatusDetailActivity) {
                                intent = new Intent("com.sollenex.android.action.statusAddAttention");
                            } else if (mContext instanceof UserProfileActivity) {
                                intent = new Intent("com.sollenex.android.acition.userProfileAddAttention");
                            }
                            intent.putExtra("user_id", user.getUserId());
                            LocalBroadcastManager.getInstance(ThemeManager.getInstance().getAppContext()).sendBroadcast(intent);
                        }
                    }).show();
        } else {
            ToastUtil.show(closedMsg);
        }
    }

    /**
     * The editor intent is built before the request so the callback only has to start it; a null
     * status is checked with status id 0.
     */
    private static void checkAndPostComment(final Comment comment, final Status status, final PaidMention paidMention,
                                            final User toUser, final Context mContext,
                                            final boolean isOffer) {
        final Intent intent = buildPostCommentIntent(comment, status, paidMention, toUser,
                isOffer, mContext);
        long statusId = status == null ? 0L : status.getStatusId();
        ApiSession.getHttpClient().checkCommentPermission(statusId, new HttpCallback<JsonObject>() {
            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.showError(exception, true);
            }

            @Override
            public void onSuccess(JsonObject jo) {
                // A response with no success field counts as permitted.
                boolean success = JsonParser2.getBoolean(jo, "success", true);
                if (success) {
                    // StatusDetailActivity starts the editor for a result with request code 3 so
                    // it gets the editor's result back; other contexts start it plainly.
                    if (mContext instanceof StatusDetailActivity) {
                        ((Activity) mContext).startActivityForResult(intent, 3);
                    } else {
                        mContext.startActivity(intent);
                    }
                    // The slide-from-bottom transition is applied only for Activity contexts,
                    // because overridePendingTransition exists only on Activity.
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    }
                } else {
                    handleCommentGate(jo, toUser, mContext);
                }
            }
        });
    }

    /**
     * 将未发送的评论内容进行缓存
     *
     * @param comment 未发送的评论草稿
     * @param context 上下文
     */
    public static void saveCommentDraft(Comment comment, Context context) {
        // All drafts share this one preference entry as a JSON array; a missing entry reads as an
        // empty list.
        final String CACHE_KEY = "COMMENT_CACHE";
        final int REPLY_COMMENT_CACHE_MAX_COUNT = 10;
        //把缓存的未发送内容全部取出
        String json = PrivilegePreferences.getString(context, CACHE_KEY, "[]");
        List<Comment> commentList = GsonUtil.getGson().fromJson(json,
                new TypeToken<List<Comment>>() {
                }.getType());

        //如果有要回复的对象 && 之前草稿中已经存在，则删除草稿
        for (int i = 0; i < commentList.size(); i++) {
            Comment tempComment = commentList.get(i);
            if (comment.getReplyCommentId() > 0 && tempComment.getReplyCommentId() == comment.getReplyCommentId()) {
                commentList.remove(i);
                break;
            } else if (comment.getReplyCommentId() <= 0
                    && tempComment.getStatusId() > 0 && tempComment.getStatusId() == comment.getStatusId()) {
                commentList.remove(i);
                break;
            }
        }

        // 草稿有文字或者有图片才缓存
        if (!TextUtils.isEmpty(comment.getText()) || !TextUtils.isEmpty(comment.getCommentPicture())) {
            // A draft with neither text nor picture is not stored, so saving an empty draft only
            // clears the old one for that target.
            commentList.add(comment);
        }

        //时间升序排序
        Collections.sort(commentList, new Comparator<Comment>() {
            @Override
            public int compare(Comment oldComment, Comment newComment) {
                return Long.compare(oldComment.getTimestamp(), newComment.getTimestamp());
            }
        });

        // After the ascending sort the newest drafts are at the end, so with 11 drafts subList(1,
        // 11) keeps the ten newest and drops the oldest.
        List<Comment> resultComment = commentList;
        //只保留最新的10条
        if (commentList.size() > REPLY_COMMENT_CACHE_MAX_COUNT) {
            resultComment = commentList.subList(commentList.size() - REPLY_COMMENT_CACHE_MAX_COUNT, commentList.size());
        }

        //跟新缓存
        PrivilegePreferences.putString(context, CACHE_KEY, GsonUtil.getGson().toJson(resultComment));
    }

    /**
     * Picks the night or day author suffix string from the current theme mode.
     */
    public static String getAuthorPostfix() {
        if (ThemeManager.getInstance().isNightMode()) {
            return ResourceUtils.getString(R.string.author_postfix_night);
        } else {
            return ResourceUtils.getString(R.string.author_postfix_day);
        }
    }

}
