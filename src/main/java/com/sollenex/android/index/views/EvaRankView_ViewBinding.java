/*
 * Connects EvaRankView's floating header bar fields to views found by id in a source view, and
 * clears them again. The constructor sets all nine fields, and unbind sets them back to null once.
 */
package com.sollenex.android.index.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;

public class EvaRankView_ViewBinding implements Unbinder {
  private EvaRankView target;

  @UiThread
  public EvaRankView_ViewBinding(EvaRankView target, View source) {
    this.target = target;

    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.rv_index_rank, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
    target.llHeaderBar = Utils.findRequiredViewAsType(source, R.id.ll_yield_header_bar, "field 'llHeaderBar'", LinearLayout.class);
    target.llHeaderBarSortPb = Utils.findRequiredViewAsType(source, R.id.ll_sort_pb, "field 'llHeaderBarSortPb'", LinearLayout.class);
    target.llHeaderBarSortPe = Utils.findRequiredViewAsType(source, R.id.ll_sort_pe, "field 'llHeaderBarSortPe'", LinearLayout.class);
    target.ivHeaderBarSortPb = Utils.findRequiredViewAsType(source, R.id.iv_sort_pb, "field 'ivHeaderBarSortPb'", ImageView.class);
    target.ivHeaderBarSortPe = Utils.findRequiredViewAsType(source, R.id.iv_sort_pe, "field 'ivHeaderBarSortPe'", ImageView.class);
    target.ivHeaderBarCancelSort = Utils.findRequiredViewAsType(source, R.id.iv_cancel_sort, "field 'ivHeaderBarCancelSort'", ImageView.class);
    target.tvHeaderBarYieldName = Utils.findRequiredViewAsType(source, R.id.tv_title_fd_name, "field 'tvHeaderBarYieldName'", TextView.class);
    target.ivHeaderFullScreen = Utils.findRequiredViewAsType(source, R.id.iv_full_screen, "field 'ivHeaderFullScreen'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvaRankView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshListView = null;
    target.llHeaderBar = null;
    target.llHeaderBarSortPb = null;
    target.llHeaderBarSortPe = null;
    target.ivHeaderBarSortPb = null;
    target.ivHeaderBarSortPe = null;
    target.ivHeaderBarCancelSort = null;
    target.tvHeaderBarYieldName = null;
    target.ivHeaderFullScreen = null;
  }
}
