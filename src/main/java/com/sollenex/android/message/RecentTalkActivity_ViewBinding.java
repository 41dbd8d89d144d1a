/*
 * Binds a RecentTalkActivity to its layout. The constructor looks up required views under a source
 * view, stores five of them in the activity's fields, and gives four views click listeners that
 * call the activity's clearUnreadCount, back, search and more methods. Those four clickable views
 * are also kept here so that unbind can detach their listeners. Bind once in the constructor, then
 * call unbind at most once, which nulls the activity's fields.
 */
package com.sollenex.android.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class RecentTalkActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind, so a null value here marks bindings that are
   * already released.
   */
  private RecentTalkActivity target;

  private View titleActionView;

  private View backView;

  private View searchView;

  private View moreView;

  @UiThread
  public RecentTalkActivity_ViewBinding(RecentTalkActivity target, View source) {
    this.target = target;

    View view;
    // The same action_title view is both stored as titleView and made clickable, so a single
    // lookup serves both roles.
    view = Utils.findRequiredView(source, R.id.action_title, "field 'titleView' and method 'clearUnreadCount'");
    target.titleView = Utils.castView(view, R.id.action_title, "field 'titleView'", TextView.class);
    titleActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearUnreadCount();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
    target.tipView = Utils.findRequiredView(source, R.id.tips_wrapper, "field 'tipView'");
    view = Utils.findRequiredView(source, R.id.action_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_search, "method 'search'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.search();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_more, "method 'more'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.more();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentTalkActivity target = this.target;
    // A second unbind call fails here instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.listView = null;
    target.emptyView = null;
    target.rootView = null;
    target.tipView = null;

    // Removing each listener drops the anonymous class that holds the target, so these views no
    // longer keep the activity reachable.
    titleActionView.setOnClickListener(null);
    titleActionView = null;
    backView.setOnClickListener(null);
    backView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
