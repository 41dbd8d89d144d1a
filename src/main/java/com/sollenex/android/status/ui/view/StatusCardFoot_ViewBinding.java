/*
 * Connects a StatusCardFoot to the views of its footer layout and clears them again. The three
 * click areas are taken as plain views and the rest are cast to their field types, so a missing id
 * or a mismatched type throws when the footer is built. unbind nulls every field and throws if the
 * binding was already cleared.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardFoot_ViewBinding implements Unbinder {
  private StatusCardFoot target;

  @UiThread
  public StatusCardFoot_ViewBinding(StatusCardFoot target, View source) {
    this.target = target;

    target.retweetCountView = Utils.findRequiredView(source, R.id.retweet_count_view, "field 'retweetCountView'");
    target.commentCountView = Utils.findRequiredView(source, R.id.comment_count_view, "field 'commentCountView'");
    // The id named for a reward count is stored as statusLikeView, which the footer uses as the
    // like tap area.
    target.statusLikeView = Utils.findRequiredView(source, R.id.reward_count_view, "field 'statusLikeView'");
    target.retweetCountTv = Utils.findRequiredViewAsType(source, R.id.retweet_count, "field 'retweetCountTv'", TextView.class);
    target.commentCountTv = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'commentCountTv'", TextView.class);
    target.likeCountTv = Utils.findRequiredViewAsType(source, R.id.reward_snowcoin, "field 'likeCountTv'", TextView.class);
    target.likeStatus = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'likeStatus'", ImageView.class);
    target.normalAnswerLayout = Utils.findRequiredViewAsType(source, R.id.normal_answer_layout, "field 'normalAnswerLayout'", LinearLayout.class);
    target.payAnswerLayout = Utils.findRequiredViewAsType(source, R.id.pay_answer_layout, "field 'payAnswerLayout'", LinearLayout.class);
    // statusBottom is the bar that StatusCardFoot.setPublicTimeline hides.
    target.statusBottom = Utils.findRequiredViewAsType(source, R.id.status_bottom, "field 'statusBottom'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardFoot target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the check above.
    this.target = null;

    target.retweetCountView = null;
    target.commentCountView = null;
    target.statusLikeView = null;
    target.retweetCountTv = null;
    target.commentCountTv = null;
    target.likeCountTv = null;
    target.likeStatus = null;
    target.normalAnswerLayout = null;
    target.payAnswerLayout = null;
    target.statusBottom = null;
  }
}
