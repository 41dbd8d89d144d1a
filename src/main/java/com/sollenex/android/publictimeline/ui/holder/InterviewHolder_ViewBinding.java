/*
 * Connects InterviewHolder's four view fields to views in the inflated layout and releases them
 * again. The constructor looks each field up by id and casts it, and the lookup fails when a view
 * is missing or is of another type. unbind nulls the fields and may run only once.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class InterviewHolder_ViewBinding implements Unbinder {
    private InterviewHolder target;

    @UiThread
    public InterviewHolder_ViewBinding(InterviewHolder target, View view) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(view, R.id.interview_container, "field 'container'", LinearLayout.class);
        target.topicTitle = Utils.findRequiredViewAsType(view, R.id.interview_topic_title, "field 'topicTitle'", TextView.class);
        target.description = Utils.findRequiredViewAsType(view, R.id.interview_description, "field 'description'", TextView.class);
        target.authorContainer = Utils.findRequiredViewAsType(view, R.id.interviewer_list, "field 'authorContainer'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        InterviewHolder target = this.target;
        // Because target is nulled before the fields are cleared, a second call finds it null and
        // throws here instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.topicTitle = null;
        target.description = null;
        target.authorContainer = null;

    }
}
