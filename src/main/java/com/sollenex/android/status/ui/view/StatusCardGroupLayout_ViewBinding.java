/*
 * Connects a StatusCardGroupLayout to its eight card views and releases them again. Each id is
 * looked up inside source and cast to the matching card class, so a missing id, or a view of
 * another class, throws while the group is being constructed. unbind nulls all eight fields and
 * throws IllegalStateException if it has already run.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardGroupLayout_ViewBinding implements Unbinder {
  private StatusCardGroupLayout target;

  @UiThread
  public StatusCardGroupLayout_ViewBinding(StatusCardGroupLayout target, View source) {
    this.target = target;

    target.statusCardCube = Utils.findRequiredViewAsType(source, R.id.status_card_cube_id, "field 'statusCardCube'", StatusCardCube.class);
    target.statusCardOriginalColumn = Utils.findRequiredViewAsType(source, R.id.status_card_column_id, "field 'statusCardOriginalColumn'", StatusCardOriginalColumn.class);
    target.statusCardRebalance = Utils.findRequiredViewAsType(source, R.id.status_card_rebalance_id, "field 'statusCardRebalance'", StatusCardRebalance.class);
    target.statusCardStock = Utils.findRequiredViewAsType(source, R.id.status_card_stock_id, "field 'statusCardStock'", StatusCardStock.class);
    // The hashtag field is filled with a StatusCardTopic view, the class that field is declared
    // as.
    target.statusCardHashTag = Utils.findRequiredViewAsType(source, R.id.status_card_hash_id, "field 'statusCardHashTag'", StatusCardTopic.class);
    target.statusBonus = Utils.findRequiredViewAsType(source, R.id.status_bonus, "field 'statusBonus'", StatusCardBonus.class);
    target.statusCardPrivateFund = Utils.findRequiredViewAsType(source, R.id.status_card_private_equity_id, "field 'statusCardPrivateFund'", StatusCardPrivateFund.class);
    target.statusCardStockTag = Utils.findRequiredViewAsType(source, R.id.status_card_short_stock_tag, "field 'statusCardStockTag'", StatusCardStockTag.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardGroupLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null before clearing the fields is what makes a repeated unbind hit the
    // check above.
    this.target = null;

    target.statusCardCube = null;
    target.statusCardOriginalColumn = null;
    target.statusCardRebalance = null;
    target.statusCardStock = null;
    target.statusCardHashTag = null;
    target.statusBonus = null;
    target.statusCardPrivateFund = null;
    target.statusCardStockTag = null;
  }
}
