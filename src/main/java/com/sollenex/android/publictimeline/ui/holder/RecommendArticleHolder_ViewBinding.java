/*
 * Fills RecommendArticleHolder's three @BindView fields from the inflated row when
 * ButterKnife.bind runs in the holder's constructor, and clears them again on unbind. Each lookup
 * is required: a missing id or a view of another type makes findRequiredViewAsType throw, naming
 * the field in its message.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class RecommendArticleHolder_ViewBinding implements Unbinder {
  private RecommendArticleHolder target;

  @UiThread
  public RecommendArticleHolder_ViewBinding(RecommendArticleHolder target, View source) {
    this.target = target;

    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.recommend_title, "field 'headerTitle'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.recommend_container, "field 'list'", RecyclerView.class);
    target.recommendClose = Utils.findRequiredViewAsType(source, R.id.recommend_close, "field 'recommendClose'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendArticleHolder target = this.target;
    // target is nulled after the first unbind, so a second call throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTitle = null;
    target.list = null;
    target.recommendClose = null;
  }
}
