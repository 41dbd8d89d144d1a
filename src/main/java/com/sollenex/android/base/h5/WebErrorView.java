/*
 * Controls an error overlay placed over a WebView. showError makes the overlay visible. Tapping it
 * clears the error flag, shows a loading indicator and reloads the page, and hideError then
 * removes the overlay once that reload finishes. The showingError flag ties these steps together:
 * hideError does nothing while the flag is set, so the overlay stays up until the user taps it.
 */
package com.sollenex.android.base.h5;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollenex.android.R;

public class WebErrorView {
    private static int DEFAULT_STATE = 1;

    private boolean showingError = false;
    private boolean retryPending = false;
    private View errorView = null;
    private WebView webView = null;
    private TextView errorText;
    private View loadingView;

    public WebErrorView(WebView webView, View errorView) {
        this.webView = webView;

        this.errorView = errorView;
        this.errorText = (TextView) errorView.findViewById(R.id.error_text);
        // 错误界面点击后重新加载.
        this.errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cleared before reloading so that the next onPageFinished sees isLoaded true and
                // hides the overlay.
                showingError = false;

                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    // With no separate loading view, the error text itself shows the loading
                    // message.
                    errorText.setText(R.string.hard_loading);
                }

                WebErrorView.this.webView.reload();
            }
        });
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public boolean isLoaded() {
        return !showingError;
    }

    public void hideError() {
        if (showingError)
            return;
        errorText.setText(R.string.network_error_retry);
        errorView.setVisibility(View.GONE);
        hideLoadingDelayed();
        showingError = false;
    }

    public void showError() {
        showingError = true;
        errorView.setVisibility(View.VISIBLE);
        errorText.setText(R.string.network_error_retry);
        hideLoadingDelayed();
    }

    private void hideLoadingDelayed() {
        // Only a visible loading view is hidden, and only 500 ms later rather than at once.
        if (loadingView == null || (loadingView.getVisibility() != View.VISIBLE))
            return;
        loadingView.postDelayed(new Runnable() {
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        }, 500);
    }
}
