/*
 * Assigns RecommendHolder's title and list fields from the inflated row when ButterKnife.bind runs
 * in the holder's constructor, and nulls them on unbind. The list must be an SNBRecyclerView; a
 * missing view or one of another type makes the lookup throw.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBRecyclerView;

public class RecommendHolder_ViewBinding implements Unbinder {
  private RecommendHolder target;

  @UiThread
  public RecommendHolder_ViewBinding(RecommendHolder target, View source) {
    this.target = target;

    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.recommend_title, "field 'headerTitle'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.recommend_container, "field 'list'", SNBRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendHolder target = this.target;
    // target is nulled after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTitle = null;
    target.list = null;
  }
}
