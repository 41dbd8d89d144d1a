package com.github.barteksc.pdfviewer.a;

/** Stand-in for AndroidPdfViewer's OnErrorListener under the shrunk name the code uses (not served). */
public interface b {

    /** onError: the document could not be opened. */
    void a(Throwable t);
}
