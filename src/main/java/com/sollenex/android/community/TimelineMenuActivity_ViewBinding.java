package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * Binds the seven menu views plus the root and close button. Clicks on the root and close button
 * go to startOutAnimation through a debouncing listener, so a quick double tap starts the out
 * animation once.
 */
public class TimelineMenuActivity_ViewBinding implements Unbinder {
  private TimelineMenuActivity target;

  /**
   * Kept only so unbind can clear the click listeners.
   */
  private View rootClickView;

  private View closeClickView;

  @UiThread
  public TimelineMenuActivity_ViewBinding(final TimelineMenuActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the description string is used in that error.
    view = Utils.findRequiredView(source, R.id.rl_root, "field 'rootView' and method 'startOutAnimation'");
    target.rootView = Utils.castView(view, R.id.rl_root, "field 'rootView'", RelativeLayout.class);
    rootClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startOutAnimation();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_close, "field 'closeView' and method 'startOutAnimation'");
    target.closeView = Utils.castView(view, R.id.ib_close, "field 'closeView'", ImageButton.class);
    closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startOutAnimation();
      }
    });
    target.postImageView = Utils.findRequiredViewAsType(source, R.id.tv_image, "field 'postImageView'", TextView.class);
    target.postStatusView = Utils.findRequiredViewAsType(source, R.id.tv_post, "field 'postStatusView'", TextView.class);
    target.askView = Utils.findRequiredViewAsType(source, R.id.tv_ask, "field 'askView'", TextView.class);
    target.postArticleView = Utils.findRequiredViewAsType(source, R.id.tv_article, "field 'postArticleView'", TextView.class);
    target.offerRewardView = Utils.findRequiredViewAsType(source, R.id.tv_offer_reward, "field 'offerRewardView'", TextView.class);
    target.bonusView = Utils.findRequiredViewAsType(source, R.id.tv_bonus, "field 'bonusView'", TextView.class);
    target.topicView = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'topicView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineMenuActivity target = this.target;
    // Unbinding is allowed once; a second call throws instead of clearing null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.closeView = null;
    target.postImageView = null;
    target.postStatusView = null;
    target.askView = null;
    target.postArticleView = null;
    target.offerRewardView = null;
    target.bonusView = null;
    target.topicView = null;

    // Clearing the listeners stops the views from holding the activity through the click
    // callbacks.
    rootClickView.setOnClickListener(null);
    rootClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;
  }
}
