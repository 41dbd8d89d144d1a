/*
 * Binds TopicWordActivity's layout: nine views are looked up by id and stored in the target's
 * fields, and five more are wired only as click sources. Those five route to three target methods:
 * post_topic_status to onPostTopicStatusClick, the back views of the transparent and the custom
 * action bar both to onBackClick, and their two more views both to onMoreClick. Each listener is a
 * DebouncingOnClickListener, which drops further clicks arriving while a click is still being
 * handled. unbind reverses all of this and may be called once; a second call throws
 * IllegalStateException.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;

public class TopicWordActivity_ViewBinding implements Unbinder {
  private TopicWordActivity target;

  /**
   * Click-only views are kept in fields so that unbind can remove their listeners.
   */
  private View postTopicStatusView;

  private View transparentActionBackView;

  private View actionBackView;

  private View transparentActionMoreView;

  private View actionMoreView;

  @UiThread
  public TopicWordActivity_ViewBinding(final TopicWordActivity target, View source) {
    this.target = target;

    // view is reused for each click-only lookup; the string argument names the bound method in the
    // failure message when the view is missing.
    View view;
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh_view, "field 'pullToRefreshListView'", SNBPullToRefreshListView.class);
    target.containerView = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerView'", FrameLayout.class);
    target.transparentActionBar = Utils.findRequiredViewAsType(source, R.id.transparent_action_bar, "field 'transparentActionBar'", RelativeLayout.class);
    target.customActionBar = Utils.findRequiredViewAsType(source, R.id.custom_action_bar, "field 'customActionBar'", RelativeLayout.class);
    target.actionTitleView = Utils.findRequiredViewAsType(source, R.id.action_title, "field 'actionTitleView'", TextView.class);
    target.actionFollowView = Utils.findRequiredViewAsType(source, R.id.action_follow_btn, "field 'actionFollowView'", TextView.class);
    target.actionFollowedView = Utils.findRequiredViewAsType(source, R.id.action_followed_btn, "field 'actionFollowedView'", TextView.class);
    target.stickyTabIndicator = Utils.findRequiredViewAsType(source, R.id.sticky_tab_indicator, "field 'stickyTabIndicator'", LinearLayout.class);
    target.postTopicBg = Utils.findRequiredViewAsType(source, R.id.post_topic_bg, "field 'postTopicBg'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.post_topic_status, "method 'onPostTopicStatusClick'");
    postTopicStatusView = view;
    // The listener captures the final target, so it holds a reference to the activity until unbind
    // removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostTopicStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.transparent_action_back, "method 'onBackClick'");
    transparentActionBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // Both back views share onBackClick, so either action bar goes back the same way.
    view = Utils.findRequiredView(source, R.id.action_back, "method 'onBackClick'");
    actionBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.transparent_action_more, "method 'onMoreClick'");
    transparentActionMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick();
      }
    });
    // Like the back views, both more views share one handler, onMoreClick.
    view = Utils.findRequiredView(source, R.id.action_more, "method 'onMoreClick'");
    actionMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicWordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshListView = null;
    target.containerView = null;
    target.transparentActionBar = null;
    target.customActionBar = null;
    target.actionTitleView = null;
    target.actionFollowView = null;
    target.actionFollowedView = null;
    target.stickyTabIndicator = null;
    target.postTopicBg = null;

    // Listeners are removed from the views, not just the fields nulled, because each listener
    // still holds the activity.
    postTopicStatusView.setOnClickListener(null);
    postTopicStatusView = null;
    transparentActionBackView.setOnClickListener(null);
    transparentActionBackView = null;
    actionBackView.setOnClickListener(null);
    actionBackView = null;
    transparentActionMoreView.setOnClickListener(null);
    transparentActionMoreView = null;
    actionMoreView.setOnClickListener(null);
    actionMoreView = null;
  }
}
