package com.github.barteksc.pdfviewer.a;

/** Stand-in for AndroidPdfViewer's OnLoadCompleteListener under the shrunk name the code uses (not served). */
public interface c {

    /** loadComplete: the document is open, with this many pages. */
    void a(int nbPages);
}
