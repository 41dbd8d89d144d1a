/*
 * Connects the next button and the subject grid of InterestedSubjectFragment to views found by id
 * in a given root, and clears them again on unbind.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class InterestedSubjectFragment_ViewBinding implements Unbinder {
  private InterestedSubjectFragment target;

  @UiThread
  public InterestedSubjectFragment_ViewBinding(InterestedSubjectFragment target, View source) {
    this.target = target;

    // A missing id throws at once, with the field name in the message.
    target.tvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tvNext'", TextView.class);
    target.subjectGridView = Utils.findRequiredViewAsType(source, R.id.gird_subject, "field 'subjectGridView'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InterestedSubjectFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNext = null;
    target.subjectGridView = null;
  }
}
