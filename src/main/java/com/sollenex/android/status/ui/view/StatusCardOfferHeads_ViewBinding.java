/*
 * Looks up the offer layout, the avatar row and the answer-count text of a StatusCardOfferHeads by
 * id in the source view, failing if any is missing or of the wrong type. unbind later nulls the
 * three fields.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardOfferHeads_ViewBinding implements Unbinder {
  private StatusCardOfferHeads target;

  @UiThread
  public StatusCardOfferHeads_ViewBinding(StatusCardOfferHeads target, View source) {
    this.target = target;

    // The offer layout is stored as a plain View, so only its presence is checked, not its class.
    target.offerLayout = Utils.findRequiredView(source, R.id.offer_layout, "field 'offerLayout'");
    target.offerHeadLayout = Utils.findRequiredViewAsType(source, R.id.offer_head_layout, "field 'offerHeadLayout'", RelativeLayout.class);
    target.tvAnswers = Utils.findRequiredViewAsType(source, R.id.tv_answers, "field 'tvAnswers'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardOfferHeads target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.offerLayout = null;
    target.offerHeadLayout = null;
    target.tvAnswers = null;
  }
}
