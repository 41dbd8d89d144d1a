/*
 * Looks up WebViewFragment's container, its two layouts (each holding a web view and a progress
 * bar) and its loading view by id, and assigns them to the fragment's fields. Every lookup is
 * required and fails with the field's name when the view is missing or has the wrong type, and
 * unbind sets all the fields back to null.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    target.webViewContainer = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'webViewContainer'", FrameLayout.class);
    target.firstLayout = Utils.findRequiredViewAsType(source, R.id.first, "field 'firstLayout'", RelativeLayout.class);
    target.firstWebView = Utils.findRequiredViewAsType(source, R.id.first_webview, "field 'firstWebView'", WebView.class);
    target.firstProgressBar = Utils.findRequiredViewAsType(source, R.id.first_pb, "field 'firstProgressBar'", ProgressBar.class);
    target.secondLayout = Utils.findRequiredViewAsType(source, R.id.second, "field 'secondLayout'", RelativeLayout.class);
    target.secondWebView = Utils.findRequiredViewAsType(source, R.id.second_webview, "field 'secondWebView'", WebView.class);
    target.secondProgressBar = Utils.findRequiredViewAsType(source, R.id.second_pb, "field 'secondProgressBar'", ProgressBar.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    // Target is nulled on the first unbind, so calling it twice throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewContainer = null;
    target.firstLayout = null;
    target.firstWebView = null;
    target.firstProgressBar = null;
    target.secondLayout = null;
    target.secondWebView = null;
    target.secondProgressBar = null;
    target.loadingView = null;
  }
}
