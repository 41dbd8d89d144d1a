/*
 * Fills and clears the view fields of a StatusItemViewHolder. The constructor looks up each view
 * by id in the source view, checks its type and assigns it to the holder. unbind drops the holder
 * and sets every field to null so the views can be released. One instance serves exactly one
 * holder, and unbind may succeed only once.
 */
package com.sollenex.android.status.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.status.ui.view.StatusCardAd;
import com.sollenex.android.status.ui.view.StatusCardContent;
import com.sollenex.android.status.ui.view.StatusCardExcellentComment;
import com.sollenex.android.status.ui.view.StatusCardFoot;
import com.sollenex.android.status.ui.view.StatusCardGroupLayout;
import com.sollenex.android.status.ui.view.StatusCardHeader;
import com.sollenex.android.status.ui.view.StatusCardImages;
import com.sollenex.android.status.ui.view.StatusCardMore;
import com.sollenex.android.status.ui.view.StatusCardNews;
import com.sollenex.android.status.ui.view.StatusCardOfferHeads;
import com.sollenex.android.status.ui.view.StatusCardRelay;
import com.sollenex.android.status.ui.view.StatusCardTitle;

public class StatusItemViewHolder_ViewBinding implements Unbinder {
  /**
   * The constructor sets this and unbind clears it, so null marks an instance whose bindings are
   * gone.
   */
  private StatusItemViewHolder target;

  @UiThread
  public StatusItemViewHolder_ViewBinding(StatusItemViewHolder target, View source) {
    this.target = target;

    // A required lookup throws when the id is absent or the view has a different type. The quoted
    // field name is what the error message reports.
    target.statusCardTitle = Utils.findRequiredViewAsType(source, R.id.status_card_title_id, "field 'statusCardTitle'", StatusCardTitle.class);
    target.statusCardHeader = Utils.findRequiredViewAsType(source, R.id.status_card_header_id, "field 'statusCardHeader'", StatusCardHeader.class);
    target.statusCardContent = Utils.findRequiredViewAsType(source, R.id.status_container, "field 'statusCardContent'", StatusCardContent.class);
    target.statusCardNews = Utils.findRequiredViewAsType(source, R.id.status_news_layout, "field 'statusCardNews'", StatusCardNews.class);
    target.statusCardImages = Utils.findRequiredViewAsType(source, R.id.status_image_layout, "field 'statusCardImages'", StatusCardImages.class);
    target.statusCardAd = Utils.findRequiredViewAsType(source, R.id.ad_card_container, "field 'statusCardAd'", StatusCardAd.class);
    target.statusCardRelay = Utils.findRequiredViewAsType(source, R.id.reStatusView, "field 'statusCardRelay'", StatusCardRelay.class);
    target.statusCardGroupLayout = Utils.findRequiredViewAsType(source, R.id.trade_opportunity, "field 'statusCardGroupLayout'", StatusCardGroupLayout.class);
    // Plain View fields need no type check, so the untyped lookup is used for statusLine and the
    // two divider views.
    target.statusLine = Utils.findRequiredView(source, R.id.status_line, "field 'statusLine'");
    target.statusCardFoot = Utils.findRequiredViewAsType(source, R.id.status_card_foot_id, "field 'statusCardFoot'", StatusCardFoot.class);
    target.statusCardMore = Utils.findRequiredViewAsType(source, R.id.status_card_more_id, "field 'statusCardMore'", StatusCardMore.class);
    target.dividerView = Utils.findRequiredView(source, R.id.divider, "field 'dividerView'");
    target.footDividerView = Utils.findRequiredView(source, R.id.divider_foot, "field 'footDividerView'");
    target.offerHead = Utils.findRequiredViewAsType(source, R.id.offer_head, "field 'offerHead'", StatusCardOfferHeads.class);
    target.excellentComment = Utils.findRequiredViewAsType(source, R.id.excellent_comment, "field 'excellentComment'", StatusCardExcellentComment.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusItemViewHolder target = this.target;
    // A second call throws IllegalStateException rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This is cleared before the fields so the instance reads as unbound from this point on.
    this.target = null;

    // Setting each field to null lets the card views be collected even while the holder itself is
    // still referenced.
    target.statusCardTitle = null;
    target.statusCardHeader = null;
    target.statusCardContent = null;
    target.statusCardNews = null;
    target.statusCardImages = null;
    target.statusCardAd = null;
    target.statusCardRelay = null;
    target.statusCardGroupLayout = null;
    target.statusLine = null;
    target.statusCardFoot = null;
    target.statusCardMore = null;
    target.dividerView = null;
    target.footDividerView = null;
    target.offerHead = null;
    target.excellentComment = null;
  }
}
