/*
 * Assigns the fragment's three view fields from views found by id in the inflated layout, failing
 * if a required view is missing, and clears them again in unbind.
 */
package com.sollenex.android.common.pdf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.sollenex.android.R;

public class PDFViewerFragment_ViewBinding implements Unbinder {
  private PDFViewerFragment target;

  @UiThread
  public PDFViewerFragment_ViewBinding(PDFViewerFragment target, View source) {
    this.target = target;

    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdf_view, "field 'pdfView'", PDFView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.progressValue = Utils.findRequiredViewAsType(source, R.id.progress_value, "field 'progressValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PDFViewerFragment target = this.target;
    // unbind may run only once; the target is set to null first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pdfView = null;
    target.loadingView = null;
    target.progressValue = null;
  }
}
