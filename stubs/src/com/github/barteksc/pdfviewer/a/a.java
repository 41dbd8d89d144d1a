// Stand-in for AndroidPdfViewer's OnDrawListener under the shrunk name the code uses (not served).
package com.github.barteksc.pdfviewer.a;

import android.graphics.Canvas;

/** Stand-in for AndroidPdfViewer's OnDrawListener under the shrunk name the code uses (not served). */
public interface a {

    /** onLayerDrawn: called after each page is drawn, the canvas at that page's top-left. */
    void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
