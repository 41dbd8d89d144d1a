/*
 * Binds views of PublicTimelineFragmentV2 to its fields and routes four clicks to its handler
 * methods, and unbind undoes all of it. The constructor looks up each view under the given root
 * and throws if a required id is missing, with the quoted text naming the field or method in the
 * error. Clickable views are kept in private fields because unbind must detach their listeners
 * after the target's fields are cleared. A binding can be unbound once, and a second call throws.
 */
package com.sollenex.android.publictimeline.core;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;

public class PublicTimelineFragmentV2_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a repeat call is detected.
   */
  private PublicTimelineFragmentV2 target;

  /**
   * Held only so unbind can remove the listener; the target keeps its own reference as adIcon.
   */
  private View quickActionView;

  private View userProfileContainerView;

  private View homeSearchView;

  private View actionMessageView;

  @UiThread
  public PublicTimelineFragmentV2_ViewBinding(final PublicTimelineFragmentV2 target, View source) {
    this.target = target;

    View view;
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", CoordinatorLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.actionBar = Utils.findRequiredView(source, R.id.public_timeline_actionbar, "field 'actionBar'");
    target.userProfileIcon = Utils.findRequiredViewAsType(source, R.id.user_profile_icon, "field 'userProfileIcon'", ImageView.class);
    target.unReadCount = Utils.findRequiredViewAsType(source, R.id.unread_count, "field 'unReadCount'", ImageView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'searchText'", TextView.class);
    target.layoutQuickAdd = Utils.findRequiredViewAsType(source, R.id.layout_quick_add, "field 'layoutQuickAdd'", LinearLayout.class);
    target.ivAddStock = Utils.findRequiredViewAsType(source, R.id.iv_add_stock, "field 'ivAddStock'", ImageView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.headerContainer = Utils.findRequiredViewAsType(source, R.id.public_timeline_header_container, "field 'headerContainer'", LinearLayout.class);
    // The quick_action view is both stored as adIcon, cast to FrameLayout, and wired to
    // onQuickAction, so it is fetched once and reused.
    view = Utils.findRequiredView(source, R.id.quick_action, "field 'adIcon' and method 'onQuickAction'");
    target.adIcon = Utils.castView(view, R.id.quick_action, "field 'adIcon'", FrameLayout.class);
    quickActionView = view;
    // DebouncingOnClickListener ignores clicks that arrive in the same burst as one already
    // handled, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQuickAction();
      }
    });
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.quickActionSign = Utils.findRequiredViewAsType(source, R.id.quick_action_sign, "field 'quickActionSign'", ImageView.class);
    target.viewDivider = Utils.findRequiredView(source, R.id.divider, "field 'viewDivider'");
    // The target keeps no field for this view; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.user_profile_container, "method 'onUserProfileContainer'");
    userProfileContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUserProfileContainer();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_search, "method 'onHomeSearch'");
    homeSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_message, "method 'onActionMessage'");
    actionMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActionMessage();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    PublicTimelineFragmentV2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target first makes the guard above throw on any later unbind call.
    this.target = null;

    target.mainContent = null;
    target.appBarLayout = null;
    target.actionBar = null;
    target.userProfileIcon = null;
    target.unReadCount = null;
    target.searchText = null;
    target.layoutQuickAdd = null;
    target.ivAddStock = null;
    target.ivClose = null;
    target.headerContainer = null;
    target.adIcon = null;
    target.indicator = null;
    target.viewPager = null;
    target.quickActionSign = null;
    target.viewDivider = null;

    // Removing the listeners releases the anonymous classes, which capture target, from the views.
    quickActionView.setOnClickListener(null);
    quickActionView = null;
    userProfileContainerView.setOnClickListener(null);
    userProfileContainerView = null;
    homeSearchView.setOnClickListener(null);
    homeSearchView = null;
    actionMessageView.setOnClickListener(null);
    actionMessageView = null;
  }
}
