/*
 * Connects RePasteCommentHolder's ten view fields to views in the inflated layout and releases
 * them again. The constructor looks each field up by id and casts it, and the lookup fails when a
 * view is missing or is of another type. unbind nulls every field and may run only once.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class RePasteCommentHolder_ViewBinding implements Unbinder {
    private RePasteCommentHolder target;

    /**
     * Runs on the UI thread; each description string, such as "field 'feedback'", names the holder
     * field in the failure message.
     */
    @UiThread
    public RePasteCommentHolder_ViewBinding(RePasteCommentHolder target, View view) {
        this.target = target;

        target.llContainer = Utils.findRequiredViewAsType(view, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
        target.topicText = Utils.findRequiredViewAsType(view, R.id.topic_text, "field 'topicText'", TextView.class);
        // bind gives repasteText and topicText click listeners and colors, so both have to exist
        // in the layout.
        target.repasteText = Utils.findRequiredViewAsType(view, R.id.repaste_text, "field 'repasteText'", TextView.class);
        target.tvTagTopic = Utils.findRequiredViewAsType(view, R.id.tv_tag_topic, "field 'tvTagTopic'", TextView.class);
        target.tvTagName = Utils.findRequiredViewAsType(view, R.id.tv_tag_name, "field 'tvTagName'", TextView.class);
        target.tvTagStock = Utils.findRequiredViewAsType(view, R.id.tv_tag_stock, "field 'tvTagStock'", TextView.class);
        target.tvNiceComment = Utils.findRequiredViewAsType(view, R.id.tv_tag_nice_comment, "field 'tvNiceComment'", TextView.class);
        target.tvCommentCount = Utils.findRequiredViewAsType(view, R.id.tv_comment_count, "field 'tvCommentCount'", TextView.class);
        target.tvLike = Utils.findRequiredViewAsType(view, R.id.tv_like, "field 'tvLike'", TextView.class);
        target.feedback = Utils.findRequiredViewAsType(view, R.id.feedback, "field 'feedback'", FrameLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        RePasteCommentHolder target = this.target;
        // A second unbind finds target already null and throws IllegalStateException; nulling
        // target before the fields is what enforces the once-only rule.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the holder's references to the released views even while the
        // holder itself is still referenced.
        target.llContainer = null;
        target.topicText = null;
        target.repasteText = null;
        target.tvTagTopic = null;
        target.tvTagName = null;
        target.tvTagStock = null;
        target.tvNiceComment = null;
        target.tvCommentCount = null;
        target.tvLike = null;
        target.feedback = null;


    }
}
