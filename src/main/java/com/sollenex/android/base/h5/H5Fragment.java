package com.sollenex.android.base.h5;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.BaseFragment;

/**
 * A web page of the app's host (or any link) in a WebView, with the retry view on errors and
 * the app's links handed to the JSBridge.
 */
public class H5Fragment extends BaseFragment {

    private static final String ARG_URL = "arg_url";
    private static final String ARG_TID = "arg_tid";

    private WebView webView;

    /**
     * @param url a full link, or a path on the app's host such as "broker/tradeHome"
     * @param tid the trade account the page is for, or null
     */
    public static H5Fragment newInstance(String url, String tid) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TID, tid);
        H5Fragment fragment = new H5Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h5_fragment, container, false);
        webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        WebErrorView errorView = new WebErrorView(webView, view.findViewById(R.id.error_view));
        errorView.setLoadingView(view.findViewById(R.id.loading_view));
        webView.setWebViewClient(new H5WebViewClient(new JSBridge(getActivity()), errorView, getActivity()));
        webView.loadUrl(buildUrl());
        return view;
    }

    private String buildUrl() {
        String url = getArguments().getString(ARG_URL);
        if (!url.contains("://")) {
            url = UrlBuilder.buildUrl(url);
        }
        String tid = getArguments().getString(ARG_TID);
        return TextUtils.isEmpty(tid) ? url : Uri.parse(url).buildUpon().appendQueryParameter("tid", tid).toString();
    }

    /**
     * @return true when the page went back a step
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
