/*
 * Connects the views of the search activity's layout to the fields of a USearchActivity, wires its
 * two click handlers, and undoes all of it on unbind. The constructor looks up each required view
 * by id, casts it to the field's type and stores it on the target. The search input and the
 * stock-search view also get debouncing click listeners that forward to inputClick and
 * clickSearchStock. Those two views are kept in fields here so unbind can detach their listeners
 * after the target's fields are nulled. The binding is built once for a target and can be unbound
 * only once.
 */
package com.sollenex.android.common.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.CommonFlowLayout;
import com.sollenex.android.common.widget.NoScrollGridView;
import com.sollenex.android.common.widget.SNBViewPager;

public class USearchActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings were already released.
   */
  private USearchActivity target;

  private View searchInputView;

  private View searchStockView;

  @UiThread
  public USearchActivity_ViewBinding(USearchActivity target, View source) {
    this.target = target;

    View view;
    // The description string goes into the exception Butter Knife throws when the id is absent
    // from the layout, so a layout missing this view fails here rather than later through a null
    // field.
    view = Utils.findRequiredView(source, R.id.search_input_text, "field 'mSearchInput' and method 'inputClick'");
    target.mSearchInput = Utils.castView(view, R.id.search_input_text, "field 'mSearchInput'", EditText.class);
    searchInputView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a quick
    // double tap runs inputClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inputClick(v);
      }
    });
    target.mSearchHotView = Utils.findRequiredViewAsType(source, R.id.gv_recommend, "field 'mSearchHotView'", NoScrollGridView.class);
    target.todayHotView = Utils.findRequiredViewAsType(source, R.id.gv_today_hot, "field 'todayHotView'", NoScrollGridView.class);
    target.retractHistoryView = Utils.findRequiredViewAsType(source, R.id.tv_retract_history, "field 'retractHistoryView'", TextView.class);
    target.mFlowLayout = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mFlowLayout'", CommonFlowLayout.class);
    target.mClearHistoryView = Utils.findRequiredViewAsType(source, R.id.tv_clear_history, "field 'mClearHistoryView'", TextView.class);
    // Looked up without a type cast, so the field receives the view as a plain View.
    target.clearHistoryLayout = Utils.findRequiredView(source, R.id.rl_clear_history, "field 'clearHistoryLayout'");
    target.mSearchHistoryLayout = Utils.findRequiredViewAsType(source, R.id.ll_history, "field 'mSearchHistoryLayout'", LinearLayout.class);
    target.mSearchHotLayout = Utils.findRequiredViewAsType(source, R.id.ll_search_hot, "field 'mSearchHotLayout'", LinearLayout.class);
    target.todayHotLayout = Utils.findRequiredViewAsType(source, R.id.ll_today_hot, "field 'todayHotLayout'", LinearLayout.class);
    target.mSearchBannerLayout = Utils.findRequiredViewAsType(source, R.id.rl_search_banner, "field 'mSearchBannerLayout'", RelativeLayout.class);
    target.mSearchBanner = Utils.findRequiredViewAsType(source, R.id.iv_search_banner, "field 'mSearchBanner'", ImageView.class);
    target.mCloseAd = Utils.findRequiredViewAsType(source, R.id.ib_close_ad, "field 'mCloseAd'", ImageButton.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.action_upload, "field 'mButton'", ImageView.class);
    target.mDeleteTxtButton = Utils.findRequiredViewAsType(source, R.id.action_delete_text, "field 'mDeleteTxtButton'", ImageView.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.ti_tab_indicator, "field 'mIndicator'", TabPageIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_view_pager, "field 'mViewPager'", SNBViewPager.class);
    target.mResultLayout = Utils.findRequiredViewAsType(source, R.id.ll_search_result, "field 'mResultLayout'", LinearLayout.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyLayout'", LinearLayout.class);
    target.mSearchBarLoading = Utils.findRequiredViewAsType(source, R.id.iv_search_bar_loading, "field 'mSearchBarLoading'", ImageView.class);
    target.actionCloseView = Utils.findRequiredViewAsType(source, R.id.action_close, "field 'actionCloseView'", TextView.class);
    target.tvHotTitle = Utils.findRequiredViewAsType(source, R.id.tv_hot_title, "field 'tvHotTitle'", TextView.class);
    // This view has no field on the target; only the local reference is kept, so unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.tv_search_stock, "method 'clickSearchStock'");
    searchStockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSearchStock(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading into a local and nulling the field first makes a second unbind throw instead of
    // touching released references.
    USearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the target's references to the views so they do not outlive the bound layout through
    // the activity.
    target.mSearchInput = null;
    target.mSearchHotView = null;
    target.todayHotView = null;
    target.retractHistoryView = null;
    target.mFlowLayout = null;
    target.mClearHistoryView = null;
    target.clearHistoryLayout = null;
    target.mSearchHistoryLayout = null;
    target.mSearchHotLayout = null;
    target.todayHotLayout = null;
    target.mSearchBannerLayout = null;
    target.mSearchBanner = null;
    target.mCloseAd = null;
    target.mButton = null;
    target.mDeleteTxtButton = null;
    target.mIndicator = null;
    target.mViewPager = null;
    target.mResultLayout = null;
    target.mEmptyLayout = null;
    target.mSearchBarLoading = null;
    target.actionCloseView = null;
    target.tvHotTitle = null;

    // Listeners are removed too, because each one holds the target and would keep the activity
    // reachable from the views.
    searchInputView.setOnClickListener(null);
    searchInputView = null;
    searchStockView.setOnClickListener(null);
    searchStockView = null;
  }
}
