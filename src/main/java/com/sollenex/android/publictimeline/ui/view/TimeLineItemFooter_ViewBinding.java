/*
 * Assigns the footer's four bound view fields from a source view by id and sets them back to null
 * on unbind. Each lookup must find a view of the stated type, and one instance can be unbound only
 * once.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TimeLineItemFooter_ViewBinding implements Unbinder {
  private TimeLineItemFooter target;

  @UiThread
  public TimeLineItemFooter_ViewBinding(TimeLineItemFooter target, View source) {
    this.target = target;

    // Each call throws if the id is absent from the source or the view has another type, so
    // construction stops at the first failed lookup.
    target.statusCardStockTag = Utils.findRequiredViewAsType(source, R.id.topic_short_stock_tag, "field 'statusCardStockTag'", TimeLineStockTag.class);
    target.statusCardHashTag = Utils.findRequiredViewAsType(source, R.id.topic_card_hash_id, "field 'statusCardHashTag'", TimeLineCardHashTag.class);
    target.topicAuthorInfoTextView = Utils.findRequiredViewAsType(source, R.id.topic_author, "field 'topicAuthorInfoTextView'", TextView.class);
    target.feedbackCloseButton = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'feedbackCloseButton'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeLineItemFooter target = this.target;
    // Throws on a second call because the target reference is cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the footer's references to its child views.
    target.statusCardStockTag = null;
    target.statusCardHashTag = null;
    target.topicAuthorInfoTextView = null;
    target.feedbackCloseButton = null;
  }
}
