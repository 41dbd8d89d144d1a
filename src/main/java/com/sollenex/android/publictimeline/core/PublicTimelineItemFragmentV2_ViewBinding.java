/*
 * Binds PublicTimelineItemFragmentV2's list, market live container, refresh icon and placeholder,
 * and sends refresh icon taps to onClickRefreshMarket; unbind clears the fields and that listener.
 */
package com.sollenex.android.publictimeline.core;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;

public class PublicTimelineItemFragmentV2_ViewBinding implements Unbinder {
  private PublicTimelineItemFragmentV2 target;

  private View refreshView;

  @UiThread
  public PublicTimelineItemFragmentV2_ViewBinding(final PublicTimelineItemFragmentV2 target,
      View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", SNBPullToRefreshListView.class);
    target.marketLiveContainer = Utils.findRequiredViewAsType(source, R.id.market_live_container, "field 'marketLiveContainer'", LinearLayout.class);
    // One lookup serves both the animateView field, cast to ImageView, and the click handler.
    view = Utils.findRequiredView(source, R.id.market_live_refresh, "field 'animateView' and method 'onClickRefreshMarket'");
    target.animateView = Utils.castView(view, R.id.market_live_refresh, "field 'animateView'", ImageView.class);
    refreshView = view;
    // Debounced, so a quick double tap on the refresh icon calls onClickRefreshMarket once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRefreshMarket();
      }
    });
    target.timelinePlaceHolder = Utils.findRequiredViewAsType(source, R.id.timeline_placeholder, "field 'timelinePlaceHolder'", FrameLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PublicTimelineItemFragmentV2 target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.marketLiveContainer = null;
    target.animateView = null;
    target.timelinePlaceHolder = null;

    refreshView.setOnClickListener(null);
    refreshView = null;
  }
}
