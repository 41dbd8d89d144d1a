/*
 * Connects StatusDetailBottomMenu's @BindView fields to views in the inflated layout, and later
 * clears them. The constructor looks up each id under source and assigns the view, cast to the
 * field's type. findRequiredViewAsType throws when a view is missing or has another type, and it
 * uses the description string to name the field in that error. unbind nulls every field and may be
 * called only once.
 */
package com.sollenex.android.community.widget;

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

public class StatusDetailBottomMenu_ViewBinding implements Unbinder {
  /**
   * Held until unbind. Null marks the bindings as cleared.
   */
  private StatusDetailBottomMenu target;

  @UiThread
  public StatusDetailBottomMenu_ViewBinding(StatusDetailBottomMenu target, View source) {
    this.target = target;

    // Each id must exist in the layout the menu inflates, with the class given here. Changing a
    // view's type in the layout requires changing both the field and this cast.
    target.writeCommentView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_write_comment, "field 'writeCommentView'", RelativeLayout.class);
    target.commentHintView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_hint, "field 'commentHintView'", TextView.class);
    target.commentContainer = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_container, "field 'commentContainer'", FrameLayout.class);
    target.commentGroup = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_group, "field 'commentGroup'", FrameLayout.class);
    target.commentCountView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_comment_count, "field 'commentCountView'", TextView.class);
    target.contentGroup = Utils.findRequiredViewAsType(source, R.id.bottom_menu_content_group, "field 'contentGroup'", FrameLayout.class);
    target.reTweetView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_retweet_status, "field 'reTweetView'", FrameLayout.class);
    target.reTweetCountView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_retweet_count, "field 'reTweetCountView'", TextView.class);
    target.likeView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_status, "field 'likeView'", FrameLayout.class);
    target.likeCountView = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_count, "field 'likeCountView'", TextView.class);
    target.likeIcon = Utils.findRequiredViewAsType(source, R.id.bottom_menu_like_icon, "field 'likeIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusDetailBottomMenu target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the view references; any use of the menu's views after this point
    // meets null.
    target.writeCommentView = null;
    target.commentHintView = null;
    target.commentContainer = null;
    target.commentGroup = null;
    target.commentCountView = null;
    target.contentGroup = null;
    target.reTweetView = null;
    target.reTweetCountView = null;
    target.likeView = null;
    target.likeCountView = null;
    target.likeIcon = null;
  }
}
