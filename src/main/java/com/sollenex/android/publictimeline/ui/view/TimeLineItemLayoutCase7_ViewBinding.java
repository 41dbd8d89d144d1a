/*
 * Wires a TimeLineItemLayoutCase7 to its views. The constructor looks up each required id in
 * source and stores it in the matching target field, failing with the quoted field name if a view
 * is missing or of the wrong type, and hooks the feedback view to clickFeedback. unbind reverses
 * all of this and may run only once.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TimeLineItemLayoutCase7_ViewBinding implements Unbinder {
  private TimeLineItemLayoutCase7 target;

  /**
   * Kept so that unbind can detach the listener from the same view it was set on.
   */
  private View feedbackView;

  @UiThread
  public TimeLineItemLayoutCase7_ViewBinding(final TimeLineItemLayoutCase7 target, View source) {
    this.target = target;

    View view;
    target.topicText = Utils.findRequiredViewAsType(source, R.id.topic_text, "field 'topicText'", TextView.class);
    target.repastedText = Utils.findRequiredViewAsType(source, R.id.repasted_text, "field 'repastedText'", TextView.class);
    target.tvTagTopic = Utils.findRequiredViewAsType(source, R.id.tv_tag_topic, "field 'tvTagTopic'", TextView.class);
    target.tvTagName = Utils.findRequiredViewAsType(source, R.id.tv_tag_name, "field 'tvTagName'", TextView.class);
    target.tvTagStock = Utils.findRequiredViewAsType(source, R.id.tv_tag_stock, "field 'tvTagStock'", TextView.class);
    target.tvNiceComment = Utils.findRequiredViewAsType(source, R.id.tv_tag_nice_comment, "field 'tvNiceComment'", TextView.class);
    target.tvLike = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'tvLike'", TextView.class);
    target.tvCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tvCommentCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.feedback, "method 'clickFeedback'");
    feedbackView = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap leads to one clickFeedback
    // call and one feedback message.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickFeedback(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineItemLayoutCase7 target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicText = null;
    target.repastedText = null;
    target.tvTagTopic = null;
    target.tvTagName = null;
    target.tvTagStock = null;
    target.tvNiceComment = null;
    target.tvLike = null;
    target.tvCommentCount = null;

    // Removing the listener drops its reference to the target, so the card is no longer reachable
    // through the feedback view.
    feedbackView.setOnClickListener(null);
    feedbackView = null;
  }
}
