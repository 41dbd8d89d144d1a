package com.github.barteksc.pdfviewer.listener;

/** Stand-in for AndroidPdfViewer's OnErrorListener (not served). */
public interface OnErrorListener {

    /** The document could not be opened. */
    void onError(Throwable t);
}
