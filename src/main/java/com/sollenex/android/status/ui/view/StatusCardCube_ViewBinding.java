/*
 * Connects a StatusCardCube to the views of its inflated layout and later detaches them. The
 * constructor looks up each id inside source and writes the result straight into the card's
 * package-visible fields, so the card can use them only after this runs. unbind clears the same
 * fields and forgets the card, so it can run only once per binding.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardCube_ViewBinding implements Unbinder {
  private StatusCardCube target;

  @UiThread
  public StatusCardCube_ViewBinding(StatusCardCube target, View source) {
    this.target = target;

    // header is kept as a plain View, so only its presence is checked. The lookups below also
    // cast, so a missing id or a wrong view type throws while binding rather than later when the
    // field is used.
    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.valueTv = Utils.findRequiredViewAsType(source, R.id.row_value, "field 'valueTv'", TextView.class);
    target.labelTv = Utils.findRequiredViewAsType(source, R.id.row_value_label, "field 'labelTv'", TextView.class);
    target.ownerName = Utils.findRequiredViewAsType(source, R.id.owner_name, "field 'ownerName'", TextView.class);
    target.followedText = Utils.findRequiredViewAsType(source, R.id.text_followed, "field 'followedText'", TextView.class);
    target.tagsView = Utils.findRequiredViewAsType(source, R.id.tags, "field 'tagsView'", LinearLayout.class);
    target.marketTv = Utils.findRequiredViewAsType(source, R.id.text_market, "field 'marketTv'", TextView.class);
    target.spCubeFlag = Utils.findRequiredViewAsType(source, R.id.sp_tag, "field 'spCubeFlag'", TextView.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", TextView.class);
    target.followedBtn = Utils.findRequiredViewAsType(source, R.id.followed_btn, "field 'followedBtn'", TextView.class);
    target.buyCube = Utils.findRequiredViewAsType(source, R.id.btn_buy_cube, "field 'buyCube'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardCube target = this.target;
    // A second unbind fails here instead of silently clearing a card that is already detached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.title = null;
    target.valueTv = null;
    target.labelTv = null;
    target.ownerName = null;
    target.followedText = null;
    target.tagsView = null;
    target.marketTv = null;
    target.spCubeFlag = null;
    target.followBtn = null;
    target.followedBtn = null;
    target.buyCube = null;
  }
}
