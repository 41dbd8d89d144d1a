// Stand-in for AndroidPdfViewer's OnDrawListener (not served).
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

/** Stand-in for AndroidPdfViewer's OnDrawListener (not served). */
public interface OnDrawListener {

    /** Called after each page is drawn, the canvas at that page's top-left. */
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
