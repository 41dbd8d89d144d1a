/*
 * Assigns each annotated field of TimeLineItemLayoutCase4 to the view found by its id under the
 * source view, and clears those fields again in unbind. ButterKnife.bind(this) in the layout's
 * constructor finds this class by name and calls the constructor with the layout as both target
 * and source. unbind can succeed only once per instance.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;

public class TimeLineItemLayoutCase4_ViewBinding implements Unbinder {
    private TimeLineItemLayoutCase4 target;

    @UiThread
    public TimeLineItemLayoutCase4_ViewBinding(TimeLineItemLayoutCase4 target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted field text is used in that error message.
        target.topicTagLayout = Utils.findRequiredViewAsType(source, R.id.topic_tag_layout, "field 'topicTagLayout'", LinearLayout.class);
        target.topicTagText = Utils.findRequiredViewAsType(source, R.id.topic_tag, "field 'topicTagText'", TextView.class);
        target.topicText = Utils.findRequiredViewAsType(source, R.id.topic_text, "field 'topicText'", SnowBallTextView.class);
        target.multipleImageLayout = Utils.findRequiredViewAsType(source, R.id.topic_multiple_image_container, "field 'multipleImageLayout'", LinearLayout.class);
        target.topicFooter = Utils.findRequiredViewAsType(source, R.id.time_line_topic_footer, "field 'topicFooter'", TimeLineItemFooter.class);
        target.cover = Utils.findRequiredView(source, R.id.cover, "field 'cover'");
        target.moreCount = Utils.findRequiredViewAsType(source, R.id.more_count, "field 'moreCount'", TextView.class);
        // The array order image1, image2, image3 fixes the mapping used by bindData, where picture
        // index 0 goes to image1 and index 2 to image3.
        target.imageViews = Utils.arrayOf(
                Utils.findRequiredViewAsType(source, R.id.image1, "field 'imageViews'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.image2, "field 'imageViews'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.image3, "field 'imageViews'", ImageView.class));
    }

    @Override 
    @CallSuper
    public void unbind() {
        TimeLineItemLayoutCase4 target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that any later unbind on this binding fails fast.
        this.target = null;

        // After this point every bound field is null, so bindData on the same layout would hit a
        // NullPointerException until it is bound again.
        target.topicTagLayout = null;
        target.topicTagText = null;
        target.topicText = null;
        target.multipleImageLayout = null;
        target.topicFooter = null;
        target.cover = null;
        target.moreCount = null;
        target.imageViews = null;
    }
}
