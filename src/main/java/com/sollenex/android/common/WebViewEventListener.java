package com.sollenex.android.common;

/**
 * Events that WebViewFragment reports to its host screen. The host implements the events under
 * their first names; the fragment reports them under the second ones, which hand them on.
 */
public interface WebViewEventListener {
    /**
     * A link to a PDF file was tapped.
     */
    void onUrlOpened(String url);

    /**
     * The page asked for the reading mode through "js://mproxy".
     */
    void onPageReady();

    /**
     * The page asked through "js://hidemore" to hide the more button.
     */
    void onPageLoading();

    /**
     * A link of a reading-mode page was opened in the second web view.
     */
    void onExpandedChanged(boolean isExpanded);

    default void openPdf(String url) {
        onUrlOpened(url);
    }

    default void onProxyDetected() {
        onPageReady();
    }

    default void hideMore() {
        onPageLoading();
    }

    default void onSecondWebViewOpened(boolean isExpanded) {
        onExpandedChanged(isExpanded);
    }
}
