// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer, not served on Maven Central).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer, not served on Maven
 * Central). It opens the file with the platform's PdfRenderer, draws the pages one under the other at
 * the view's width (times the zoom), and scrolls them by drag.
 */
public class PDFView extends View {

    private final List<Bitmap> pages = new ArrayList<>();
    private OnDrawListener onDraw;
    private float zoom = 1f;
    private float scrollY;
    private float lastY;
    private boolean swipe = true;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pages.size();
    }

    public void zoomTo(float zoom) {
        this.zoom = zoom;
        invalidate();
    }

    private void load(File file, int defaultPage, OnErrorListener onError,
                      OnLoadCompleteListener onLoad) {
        pages.clear();
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Every page is rendered into a bitmap at once, on the calling thread, with the platform's
        // PdfRenderer; the library decodes the document in the background and renders pages as
        // they scroll into view.
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                }
            }
        } catch (Exception e) {
            if (onError != null) {
                onError.onError(e);
            }
            return;
        }
        scrollY = 0;
        for (int i = 0; i < Math.min(defaultPage, pages.size()); i++) {
            scrollY += pages.get(i).getHeight();
        }
        invalidate();
        if (onLoad != null) {
            onLoad.loadComplete(pages.size());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(zoom, zoom);
        canvas.translate(0, -scrollY);
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            canvas.drawBitmap(page, 0, 0, null);
            if (onDraw != null) {
                onDraw.onLayerDrawn(canvas, page.getWidth(), page.getHeight(), i);
            }
            canvas.translate(0, page.getHeight());
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only dragging scrolls here, and only vertically; the library also zooms by pinch and
        // scrolls by fling.
        if (!swipe) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float total = 0;
            for (Bitmap page : pages) {
                total += page.getHeight();
            }
            scrollY = Math.max(0, Math.min(total - getHeight() / zoom, scrollY + (lastY - event.getY()) / zoom));
            invalidate();
        }
        lastY = event.getY();
        return true;
    }

    /** The library's load settings. */
    public class Configurator {

        private final File file;
        private int defaultPage;
        private OnErrorListener onError;
        private OnLoadCompleteListener onLoad;
        private OnDrawListener onDrawListener;
        private boolean enableSwipe = true;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** Scrolling by drag. */
        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        /** This stand-in always scrolls vertically. */
        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        /** This stand-in does not zoom on taps. */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDrawListener = listener;
            return this;
        }

        public void load() {
            onDraw = onDrawListener;
            swipe = enableSwipe;
            PDFView.this.load(file, defaultPage, onError, onLoad);
        }
    }
}
