/*
 * Sets the fields of TimeLineItemLayoutCase6 from views found by id under the source view, and
 * clears them in unbind. ButterKnife.bind(this) in the layout's constructor calls this constructor
 * with the layout as target and source.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.status.ui.view.StatusCardOfferHeads;

public class TimeLineItemLayoutCase6_ViewBinding implements Unbinder {
    private TimeLineItemLayoutCase6 target;

    @UiThread
    public TimeLineItemLayoutCase6_ViewBinding(TimeLineItemLayoutCase6 target, View source) {
        this.target = target;

        target.content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'content'", SnowBallTextView.class);
        target.offerHeads = Utils.findRequiredViewAsType(source, R.id.offer_head, "field 'offerHeads'", StatusCardOfferHeads.class);
        target.topicFooter = Utils.findRequiredViewAsType(source, R.id.time_line_topic_footer, "field 'topicFooter'", TimeLineItemFooter.class);
        // The feedback view must be a FrameLayout; the click listener in bindData is attached to
        // it.
        target.feedbackCloseButton = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'feedbackCloseButton'", FrameLayout.class);
    }

    @Override 
    @CallSuper
    public void unbind() {
        TimeLineItemLayoutCase6 target = this.target;
        // A repeated unbind throws because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, bindData or a feedback click would hit null fields.
        target.content = null;
        target.offerHeads = null;
        target.topicFooter = null;
        target.feedbackCloseButton = null;
    }
}
