/*
 * Fills the bound fields of TimeLineItemLayoutCase5 by looking up ids under the source view, and
 * nulls them in unbind. ButterKnife.bind(this) in the layout's constructor reaches this
 * constructor, passing the layout as target and source.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;

public class TimeLineItemLayoutCase5_ViewBinding implements Unbinder {
    private TimeLineItemLayoutCase5 target;

    @UiThread
    public TimeLineItemLayoutCase5_ViewBinding(TimeLineItemLayoutCase5 target, View source) {
        this.target = target;

        target.topicTagLayout = Utils.findRequiredViewAsType(source, R.id.topic_tag_layout, "field 'topicTagLayout'", LinearLayout.class);
        target.topicTagText = Utils.findRequiredViewAsType(source, R.id.topic_tag, "field 'topicTagText'", TextView.class);
        target.topicText = Utils.findRequiredViewAsType(source, R.id.topic_text, "field 'topicText'", SnowBallTextView.class);
        // The cover must be a TimeLineItemLayout5ImageView, or the lookup throws naming field
        // 'coverPic'.
        target.coverPic = Utils.findRequiredViewAsType(source, R.id.iv_cover_pic, "field 'coverPic'", TimeLineItemLayout5ImageView.class);
        target.topicFooter = Utils.findRequiredViewAsType(source, R.id.time_line_topic_footer, "field 'topicFooter'", TimeLineItemFooter.class);
    }

    @Override 
    @CallSuper
    public void unbind() {
        TimeLineItemLayoutCase5 target = this.target;
        // Unbinding twice throws because target was cleared by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once these are null, bindData and any pending cover-load callback touching topicText or
        // coverPic would fail.
        target.topicTagLayout = null;
        target.topicTagText = null;
        target.topicText = null;
        target.coverPic = null;
        target.topicFooter = null;
    }
}
