/*
 * Fills the fields of a CommentReplyListAdapter.ViewHolder from a row view, and clears them again
 * on unbind. The constructor runs when ButterKnife.bind is called on a holder. It looks up each
 * annotated id in the source view and assigns the result to the matching holder field. unbind
 * drops the target and sets each of those fields back to null.
 */
package com.sollenex.android.community.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

public class CommentReplyListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * This holds the holder being filled. It is set to null on unbind, which marks the binding as
   * already cleared.
   */
  private CommentReplyListAdapter.ViewHolder target;

  @UiThread
  public CommentReplyListAdapter$ViewHolder_ViewBinding(CommentReplyListAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The quoted field description is used in that error message.
    target.commentUserProfile = Utils.findRequiredViewAsType(source, R.id.comment_user_profile, "field 'commentUserProfile'", ImageView.class);
    target.commentUserName = Utils.findRequiredViewAsType(source, R.id.comment_user_name, "field 'commentUserName'", TextView.class);
    target.commentUserRemark = Utils.findRequiredViewAsType(source, R.id.comment_user_remark, "field 'commentUserRemark'", TextView.class);
    target.commentVerifiedIcons = Utils.findRequiredViewAsType(source, R.id.comment_verified_icons, "field 'commentVerifiedIcons'", UserVerifiedIconsView.class);
    target.commentCreatedAt = Utils.findRequiredViewAsType(source, R.id.comment_created_at, "field 'commentCreatedAt'", TextView.class);
    target.replyComment = Utils.findRequiredViewAsType(source, R.id.reply_comment, "field 'replyComment'", ImageView.class);
    target.commentText = Utils.findRequiredViewAsType(source, R.id.comment_text, "field 'commentText'", SnowBallTextView.class);
    target.commentImage = Utils.findRequiredViewAsType(source, R.id.comment_image, "field 'commentImage'", ImageView.class);
    target.commentImageGif = Utils.findRequiredViewAsType(source, R.id.comment_image_gif, "field 'commentImageGif'", ImageView.class);
    // replyContainer and likeView are typed as plain View, so they are looked up without a type
    // cast.
    target.replyContainer = Utils.findRequiredView(source, R.id.reply_container, "field 'replyContainer'");
    target.replyContent = Utils.findRequiredViewAsType(source, R.id.reply_content, "field 'replyContent'", SnowBallTextView.class);
    target.replyImage = Utils.findRequiredViewAsType(source, R.id.reply_image, "field 'replyImage'", ImageView.class);
    target.likeView = Utils.findRequiredView(source, R.id.like_view, "field 'likeView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentReplyListAdapter.ViewHolder target = this.target;
    // A second unbind call finds the target already null and throws, so the views are released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the holder from keeping the row's views alive after unbinding.
    target.commentUserProfile = null;
    target.commentUserName = null;
    target.commentUserRemark = null;
    target.commentVerifiedIcons = null;
    target.commentCreatedAt = null;
    target.replyComment = null;
    target.commentText = null;
    target.commentImage = null;
    target.commentImageGif = null;
    target.replyContainer = null;
    target.replyContent = null;
    target.replyImage = null;
    target.likeView = null;
  }
}
