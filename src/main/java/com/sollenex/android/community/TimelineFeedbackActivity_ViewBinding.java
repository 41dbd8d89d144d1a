/*
 * Attaches a TimelineFeedbackActivity to the views under a source view. The recycler, title layout
 * and dialog container are looked up and type-checked into the activity's fields. The feedback
 * image is stored as a field and given a debouncing click listener that calls clickBackView.
 * unbind clears those fields and the listener; it may run once, since a second call finds no
 * target and throws.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TimelineFeedbackActivity_ViewBinding implements Unbinder {
  private TimelineFeedbackActivity target;

  /**
   * Held only so unbind can remove the click listener.
   */
  private View viewFeedback;

  @UiThread
  public TimelineFeedbackActivity_ViewBinding(final TimelineFeedbackActivity target, View source) {
    this.target = target;

    View view;
    target.mFeedbackRecycleView = Utils.findRequiredViewAsType(source, R.id.feedback_container, "field 'mFeedbackRecycleView'", RecyclerView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.feed_title, "field 'titleLayout'", RelativeLayout.class);
    // The view is looked up once and used both for the field, through a checked cast that throws
    // if it is not an ImageView, and for the click listener.
    view = Utils.findRequiredView(source, R.id.feedback, "field 'feedback' and method 'clickBackView'");
    target.feedback = Utils.castView(view, R.id.feedback, "field 'feedback'", ImageView.class);
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBackView(v);
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.feedback_dialog, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineFeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeedbackRecycleView = null;
    target.titleLayout = null;
    target.feedback = null;
    target.container = null;

    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
  }
}
