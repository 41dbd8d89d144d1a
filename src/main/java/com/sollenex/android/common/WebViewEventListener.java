package com.sollenex.android.common;

/**
 * Events that WebViewFragment reports to its host screen.
 */
public interface WebViewEventListener {
    /**
     * A link to a PDF file was tapped.
     */
    void openPdf(String url);

    /**
     * The page asked for the reading mode through "js://mproxy".
     */
    void onProxyDetected();

    /**
     * The page asked through "js://hidemore" to hide the more button.
     */
    void hideMore();

    /**
     * A link of a reading-mode page was opened in the second web view.
     */
    void onSecondWebViewOpened(boolean isExpanded);
}
