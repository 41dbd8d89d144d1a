/*
 * Connects the views of a CommentDetailActivity layout to that activity's fields, and later
 * disconnects them, using the ButterKnife Unbinder approach. The constructor looks up each view
 * under the given root by resource id and assigns it straight to a field of the target, so those
 * fields must be visible to this class in the same package. unbind releases the references and
 * drops the stored target, and it can succeed only once per binding.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBTextViewWithExpand;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

public class CommentDetailActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled in. unbind sets this to null, and that null is how a second
     * unbind call is detected.
     */
    private CommentDetailActivity target;

    @UiThread
    public CommentDetailActivity_ViewBinding(CommentDetailActivity target, View source) {
        this.target = target;

        // findRequiredView throws an exception naming the quoted field if the id is missing under
        // source, so the layout must contain every id listed here. The AsType variants also check
        // that the found view has the given class.
        target.stickyHeader = Utils.findRequiredView(source, R.id.sticky_header, "field 'stickyHeader'");
        target.toolBar = Utils.findRequiredView(source, R.id.middle_tool_bar, "field 'toolBar'");
        target.userProfile = Utils.findRequiredViewAsType(source, R.id.user_profile, "field 'userProfile'", ImageView.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
        target.userRemark = Utils.findRequiredViewAsType(source, R.id.user_remark, "field 'userRemark'", TextView.class);
        target.userVerify = Utils.findRequiredViewAsType(source, R.id.user_verify, "field 'userVerify'", UserVerifiedIconsView.class);
        target.createAt = Utils.findRequiredViewAsType(source, R.id.create_at, "field 'createAt'", TextView.class);
        target.replyTextView = Utils.findRequiredViewAsType(source, R.id.comment_reply_text, "field 'replyTextView'", SNBTextViewWithExpand.class);
        target.commentTextView = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'commentTextView'", SnowBallTextView.class);
        target.commentImage = Utils.findRequiredViewAsType(source, R.id.comment_image, "field 'commentImage'", ImageView.class);
        target.commentImageGif = Utils.findRequiredViewAsType(source, R.id.comment_image_gif, "field 'commentImageGif'", ImageView.class);
        target.writeCommentView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_write_comment, "field 'writeCommentView'", RelativeLayout.class);
        target.commentHintView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_hint, "field 'commentHintView'", TextView.class);
        target.likeView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_status, "field 'likeView'", FrameLayout.class);
        target.likeCountView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_count, "field 'likeCountView'", TextView.class);
        target.likeIcon = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_icon, "field 'likeIcon'", ImageView.class);
        target.shareComment = Utils.findRequiredView(source, R.id.bottom_menu_share_comment, "field 'shareComment'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentDetailActivity target = this.target;
        // Reading the stored target and nulling it first makes a repeated call throw here, instead
        // of clearing an activity that was already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing each field lets the activity drop its references to these views. The list
        // mirrors the fields filled in the constructor.
        target.stickyHeader = null;
        target.toolBar = null;
        target.userProfile = null;
        target.userName = null;
        target.userRemark = null;
        target.userVerify = null;
        target.createAt = null;
        target.replyTextView = null;
        target.commentTextView = null;
        target.commentImage = null;
        target.commentImageGif = null;
        target.writeCommentView = null;
        target.commentHintView = null;
        target.likeView = null;
        target.likeCountView = null;
        target.likeIcon = null;
        target.shareComment = null;
    }
}
