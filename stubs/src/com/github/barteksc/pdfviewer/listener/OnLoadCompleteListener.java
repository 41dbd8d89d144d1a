package com.github.barteksc.pdfviewer.listener;

/** Stand-in for AndroidPdfViewer's OnLoadCompleteListener (not served). */
public interface OnLoadCompleteListener {

    /** The document is open, with this many pages. */
    void loadComplete(int nbPages);
}
