/*
 * Connects the five view fields of TimeLineItemLayoutCase1 to views found in a source view and
 * sets them back to null on unbind. Because subclasses share these fields, each layout they
 * inflate needs the same ids.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;

public class TimeLineItemLayoutCase1_ViewBinding implements Unbinder {
  private TimeLineItemLayoutCase1 target;

  @UiThread
  public TimeLineItemLayoutCase1_ViewBinding(TimeLineItemLayoutCase1 target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or its view is of another type.
    target.topicTagLayout = Utils.findRequiredViewAsType(source, R.id.topic_tag_layout, "field 'topicTagLayout'", LinearLayout.class);
    target.topicTagText = Utils.findRequiredViewAsType(source, R.id.topic_tag, "field 'topicTagText'", TextView.class);
    target.topicText = Utils.findRequiredViewAsType(source, R.id.topic_text, "field 'topicText'", SnowBallTextView.class);
    target.rightImage = Utils.findRequiredViewAsType(source, R.id.topic_right_image, "field 'rightImage'", ImageView.class);
    // The footer is looked up as a TimeLineItemFooter, so the layout must declare that class for
    // this id.
    target.topicFooter = Utils.findRequiredViewAsType(source, R.id.time_line_topic_footer, "field 'topicFooter'", TimeLineItemFooter.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineItemLayoutCase1 target = this.target;
    // A second unbind throws since the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicTagLayout = null;
    target.topicTagText = null;
    target.topicText = null;
    target.rightImage = null;
    target.topicFooter = null;
  }
}
