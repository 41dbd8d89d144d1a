/*
 * Handles taps and the more-actions menu for comments that a CommentAdapter shows under one
 * status. A row tap removes ListView header rows from the position, stores the comment in
 * selectedComment and opens a reply. showMoreActions also stores the comment and builds a fresh
 * ShareDialog, hiding menu items according to the current user and the comment. It routes every
 * item to menuClickListener, which acts on selectedComment, reports the chosen action to the
 * adapter's listener and dismisses the dialog. Menu clicks therefore rely on showMoreActions
 * having set mActionDialog first.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.ClipboardUtil;
import com.sollenex.android.base.util.CommentHelper;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.ReportSpamUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.ShareDialog;
import com.sollenex.android.community.adapter.CommentAdapter;
import com.sollenex.android.community.fragment.RewardListFragment;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

public class CommentActionController implements AdapterView.OnItemClickListener {

    private BaseActivity activity;
    private Status mStatus;
    private CommentAdapter mAdapter;
    /**
     * Created anew by each showMoreActions call and dismissed at the end of every menu click that
     * has a selection.
     */
    private ShareDialog mActionDialog;

    /**
     * While true, showMoreActions hides the view-talk item even for comments that are replies.
     */
    private boolean isInTalk = false;

    public CommentActionController(BaseActivity activity, Status status, CommentAdapter adapter) {
        this.activity = activity;
        this.mStatus = status;
        this.mAdapter = adapter;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {

        // An empty adapter ends here before any position math, so taps on header or footer rows of
        // an empty list do nothing.
        if (mAdapter.getCount() == 0) {
            return;
        }

        view.getContext();
        // ListView positions include header rows, so they are subtracted: with two headers, a tap
        // at position 2 becomes item 0. A null parent counts as having no headers, and a non-null
        // parent must be a ListView for the cast to work.
        int headerCount = parent != null ? ((ListView) parent).getHeaderViewsCount() : 0;
        position = position - headerCount;

        // 位置超出列表范围时直接返回
        if (position >= mAdapter.getCount() || position < 0) {
            return;
        }

        Comment comment = (Comment) mAdapter.getItem(position);
        // Stored before the null check, so a null item clears the selection and later menu clicks
        // return early.
        selectedComment = comment;
        if (comment == null) {
            return;
        }

        replyComment(comment);

    }

    /*
    * 评论：将 HTML 内容转换为纯文本
    * */
    private String getCommentText(Comment comment) {
        // Setting the prepared text on a throwaway TextView and reading it back as a String drops
        // any spans and leaves the plain characters. The comment must have a prepared show object.
        Comment.PreparedShowObj preparedShowObj = comment.getPreparedShowObj();
        TextView tx = new TextView(activity);
        tx.setText(preparedShowObj.textFromHtml);
        return tx.getText().toString();
    }

    /**
     * Shared by onItemClick, showMoreActions and menuClickListener; the menu always acts on the
     * last comment stored here.
     */
    private Comment selectedComment = null;

    /**
     * Each case runs one action and sets actionIdentifier to that action's localized label. An id
     * with no matching case still reports an empty label and dismisses the dialog.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With nothing selected, the click is ignored and the dialog stays open.
            if (selectedComment == null)
                return;
            String prefix = "";
            String actionIdentifier = "";
            switch (v.getId()) {
                case R.id.menu_reply_comment:
                    replyComment(selectedComment);
                    actionIdentifier = ResourceUtils.getString(R.string.reply_comment);
                    break;
                case R.id.menu_view_talk:
                    openCommentTalks(selectedComment);
                    actionIdentifier = ResourceUtils.getString(R.string.comment_talks);
                    break;
                case R.id.menu_delete_comment:
                    deleteComment(selectedComment);
                    actionIdentifier = ResourceUtils.getString(R.string.delete_comment);
                    break;
                case R.id.menu_copy_comment:
                    // Copied text starts with the author's handle: "@name:" for a comment that is
                    // not a reply and "@name " for a reply. A plain comment "hi" by name therefore
                    // copies as "@name:hi".
                    prefix = "@" + selectedComment.getUser().getScreenName();
                    if (TextUtils.isEmpty(selectedComment.getReplyScreenName())) {
                        prefix += ":";
                    } else {
                        prefix += " ";
                    }
                    String text = getCommentText(selectedComment);
                    String content = prefix + text;
                    ClipboardUtil.copyToClipboard(activity, content);
                    ToastUtil.show("复制成功");
                    actionIdentifier = ResourceUtils.getString(R.string.comment_copy);
                    break;
                case R.id.menu_report_comment:
                    ReportSpamUtils.showReportDialog(activity, selectedComment.getId(), 1);
                    actionIdentifier = ResourceUtils.getString(R.string.reportspam);
                    break;
                case R.id.menu_reward_comment:
                    rewardComment(selectedComment);
                    actionIdentifier = ResourceUtils.getString(R.string.reward_cash);
                    break;
                case R.id.menu_reward_list:
                    openRewardList(selectedComment);
                    actionIdentifier = ResourceUtils.getString(R.string.reward_list);
                    break;
            }
            // Runs after the action, with the comment id and the label chosen above.
            if (mAdapter.getListener() != null) {
                mAdapter.getListener().onActionSelected(selectedComment.getId(), actionIdentifier);
            }
            // Reached on every path past the null check; mActionDialog must already have been set
            // by showMoreActions.
            mActionDialog.dismiss();
        }
    };

    /**
     * A null comment leaves the current selection and dialog untouched.
     */
    public void showMoreActions(final Comment comment) {
        if (comment == null)
            return;
        selectedComment = comment;
        mActionDialog = new ShareDialog(activity);
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.comment_more_action, null, false);
        // The reply item is always hidden in this dialog; replies come from row taps.
        contentView.findViewById(R.id.menu_reply_comment).setVisibility(View.GONE);

        // The talk item shows only outside talk mode, and only for a comment that names a reply
        // target and carries the comment it replies to.
        boolean hasTalks = !isInTalk
                && !TextUtils.isEmpty(comment.getReplyScreenName())
                && comment.getReplyComment() != null;
        if (!hasTalks) {
            contentView.findViewById(R.id.menu_view_talk).setVisibility(View.GONE);
        }

        // With no rewarders, the reward-list item is hidden.
        if (comment.getRewardUserCount() == 0) {
            contentView.findViewById(R.id.menu_reward_list).setVisibility(View.GONE);
        }

        long userId = UserSession.getInstance().getUserId();
        // Deletion is offered to the comment's author and to the author of the status it belongs
        // to. mStatus must be non-null here.
        boolean isMine = userId == comment.getUser().getUserId()
                || userId == mStatus.getUser().getUserId();
        if (!isMine) {
            contentView.findViewById(R.id.menu_delete_comment).setVisibility(View.GONE);
        }

        // Users cannot report their own comments. When a status owner views someone else's
        // comment, both delete and report can show.
        boolean canReport = userId != comment.getUser().getUserId();
        if (!canReport) {
            contentView.findViewById(R.id.menu_report_comment).setVisibility(View.GONE);
        }

        // Every direct child of the inflated layout gets the shared listener, hidden or not. Menu
        // items must therefore sit directly under its root to respond.
        for (int i = 0; i < contentView.getChildCount(); i++) {
            contentView.getChildAt(i).setOnClickListener(menuClickListener);
        }
        mActionDialog.setCustomView(contentView);

        ShareMessage message = new ShareMessage();
        message.setComment(comment);
        // The share message carries this comment, so sharing from the dialog targets it.
        mActionDialog.setShareMessage(message);
        mActionDialog.setType(0);
        // ShareDialog calls this with an action type. The adapter's listener first learns the
        // comment id, then the HTTP call reports into an RxRefHostRequestListener built on the
        // activity, and that listener's observable is handed back to the dialog.
        mActionDialog.setRequest(new CommentActionRequest() {
            @Override
            public rx.Observable<JsonObject> request(int type) {
                if (mAdapter.getListener() != null) {
                    mAdapter.getListener().onRequestStart(comment.getId());
                }
                RxRefHostRequestListener<JsonObject> listener =
                        new RxRefHostRequestListener<>(activity);
                ApiSession.getHttpClient().requestCommentAction(comment.getId(), type, listener);
                rx.Observable<JsonObject> observable = listener.bindToActivity(activity);
                return observable;
            }
        });

        // A private status puts the dialog into private mode.
        if (mStatus != null && mStatus.isPrivate()) {
            mActionDialog.setPrivateMode();
        }

        mActionDialog.show();
    }

    /**
     * A logged-out user is sent to login and nothing else happens. Trying to reward your own
     * comment shows a toast instead. Otherwise the reward screen opens for a result with request
     * code 6 and a slide-up transition.
     */
    private void rewardComment(Comment comment) {
        if (UserSession.getInstance().isNotLoggedIn()) {
            UserSession.startLogin(activity);
            return;
        }
        if (comment.getUserId() == UserSession.getInstance().getUserId()) {
            Toast.makeText(activity, "不能给自己打赏", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = ImageUrlUtil.buildRewardIntent(activity, comment.getId());
        activity.startActivityForResult(intent, 6);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.default_fade_out);
    }

    private void openRewardList(Comment comment) {
        Bundle args = new Bundle();
        // The comment's id goes under the status-id key, with the status-reward flag set to false.
        args.putLong("extra_status_id", comment.getId());
        args.putBoolean("extra_is_status_reward", false);
        activity.startActivity(SingleFragmentActivity.createIntent(activity, RewardListFragment.class, args));
    }

    /**
     * Nothing is deleted until the user confirms in the dialog.
     */
    private void deleteComment(final Comment comment) {
        String confirmMsg = "确认删除吗？";
        // When the author of an unanswered question deletes it, the dialog warns that the fee is
        // not refunded and passes to the person asked, instead of the plain confirmation.
        if ("UNANSWERED".equals(ImageUrlUtil.getAnswerState(comment))
                && comment.getUserId() == UserSession.getInstance().getUserId()) {
            confirmMsg = "删除后费用不退还，将转给被提问者";
        }
        new MaterialDialog.Builder(activity).content(confirmMsg).positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Makes sure the session exists before its HTTP client is used.
                ApiSession.getOrCreateInstance();
                ApiSession.getHttpClient().deleteComment(comment.getId(), new HttpCallback<RequestResult>() {
                    @Override
                    public void onError(SNBFClientException exception) {
                        // Both callbacks close the loading dialog that opens after the request is
                        // sent.
                        activity.dismissLoadingDialog();
                        ToastUtil.show(exception);
                    }

                    @Override
                    public void onResponse(RequestResult result) {
                        activity.dismissLoadingDialog();
                        if (result.isSuccess()) {
                            // Only on success is the comment removed from the adapter's list and
                            // the list redrawn.
                            mAdapter.getItems().remove(comment);
                            mAdapter.notifyDataSetChanged();
                            ToastUtil.show(R.string.delete_sccuess);
                            // 广播通知该评论已被删除
                            Intent intent = new Intent("com.sollenex.android.action.deleteComment");
                            intent.putExtra("extra_comment", comment);
                            // A comment without a status id (0) takes the current status's id
                            // before the broadcast goes out, so receivers know which status it
                            // belonged to.
                            if (mStatus != null && comment.getStatusId() == 0) {
                                comment.setStatusId(mStatus.getStatusId());
                            }
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        } else {
                            ToastUtil.show(R.string.operation_failed);
                        }
                    }
                });
                // Shown after the request is issued; the callbacks above dismiss it.
                activity.showRequestingDialog();
            }
        }).show();
    }

    private void openCommentTalks(Comment comment) {
        // The talk screen receives the whole status plus the id of the comment to open.
        Intent intent = new Intent(activity, CommentTalksActivity.class);
        intent.putExtra("extra_status", mStatus);
        intent.putExtra("extra_comment_id", comment.getId());

        activity.startActivity(intent);
    }

    private void replyComment(Comment comment) {
        // When commenting requires login, the user is sent to login instead of the reply screen.
        if (UserSession.needsLoginForComment()) {
            UserSession.startLogin(activity);
            return;
        }
        CommentHelper.openCommentReply(comment, mStatus, activity);
    }
}
