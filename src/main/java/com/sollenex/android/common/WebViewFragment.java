package com.sollenex.android.common;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.h5.WebErrorView;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ClipboardUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.StringEscaper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Talks to its host only through the optional WebViewEventListener, which gets PDF links, proxy
 * and hide-more signals and the second-view opening; each call is skipped when no listener is set.
 */
public class WebViewFragment extends BaseFragment {

	private static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_URL = "arg_url";
    private static final String ARG_FROM_AD = "arg_from_ad";
    private static final String ARG_STATUS_ID = "arg_status_id";
    private static final String ARG_SOURCE = "arg_source";

    /**
     * Set in onResume; every tracked "duration" is the current time minus this value.
     */
    private long startTimestamp;

    /**
     * URL passed in the arguments; getSourceUrl unwraps it for the second view, the browser action
     * and the copied link.
     */
    private String originalUrl;
    /**
     * Built around the first WebView only, but its show and hide calls come from the client that
     * both views share.
     */
    private WebErrorView webviewErrorHandler;

    @BindView(R.id.webview_container)
    FrameLayout webViewContainer;

    @BindView(R.id.first)
    RelativeLayout firstLayout;
    @BindView(R.id.first_webview)
    WebView firstWebView;
    @BindView(R.id.first_pb)
    ProgressBar firstProgressBar;

    @BindView(R.id.second)
    RelativeLayout secondLayout;
    @BindView(R.id.second_webview)
    WebView secondWebView;
    @BindView(R.id.second_pb)
    ProgressBar secondProgressBar;

    @BindView(R.id.loading_view)
    RelativeLayout loadingView;

    /**
     * Latest URL started in the first view; onReceivedTitle uses it to choose the title for either
     * view.
     */
    private String firstCurrentUrl;

    /**
     * Request code shared by startActivityForResult in onShowFileChooser and the check in
     * onActivityResult.
     */
    private static final int FCR = 1;

    /**
     * isFromAd comes from the arguments and adRedirected is set when UrlOpener takes a link;
     * onResume finishes the activity only when both are true.
     */
    private boolean isFromAd;
    private boolean adRedirected;
    /**
     * Key for the saved read position; 0 turns off both saving and restoring.
     */
    private long statusId;
    private String source;
    /**
     * "file:" path of the camera photo file, returned by onActivityResult when the camera app
     * sends back no data intent.
     */
    private String mCM;
    private ValueCallback<Uri> mUM;
    /**
     * Pending chooser callback from onShowFileChooser; it is answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri[]> mUMA;
    private boolean isProxy;

    private WebViewEventListener webViewEventListener;

    /**
     * View that canGoBack, goBack and getScrollX act on; expand switches it to the second view and
     * collapse switches it back.
     */
    private WebView currentWebView;

    public void setWebViewEventListener(WebViewEventListener webViewEventListener) {
        this.webViewEventListener = webViewEventListener;
    }

    /**
     * Arguments are stored in a Bundle rather than in fields, so onCreate can read them back after
     * the system recreates the fragment.
     */
    public static WebViewFragment newInstance(String url, boolean isFromAd, long statusId, String source) {

        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_FROM_AD, isFromAd);
        args.putLong(ARG_STATUS_ID, statusId);
        args.putString(ARG_SOURCE, source);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so statusId stays 0 and read-position
        // handling is off.
        if (getArguments() != null) {
            originalUrl = getArguments().getString(ARG_URL);
            isFromAd = getArguments().getBoolean(ARG_FROM_AD);
            statusId = getArguments().getLong(ARG_STATUS_ID);
            source = getArguments().getString(ARG_SOURCE);
            // Seeded here so onReceivedTitle has a value even before the first onPageStarted.
            firstCurrentUrl = originalUrl;
        }

        // 1701 is the same page id that the TrackEvent calls in this class use.
        setPageInfo(1701, String.valueOf(statusId), "新闻");
        PicUtil.disableFileUriExposure();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        // Fills the @BindView fields; everything in onViewCreated relies on them being set.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstWebView.loadUrl(originalUrl);
        // The first view starts as current, so back navigation targets it until the second view
        // opens.
        currentWebView = firstWebView;

        webviewErrorHandler = new WebErrorView(currentWebView,
                findViewById(R.id.webview_error_view));
        webviewErrorHandler.setLoadingView(loadingView);
        setWebView(firstWebView, firstProgressBar);
        setWebView(secondWebView, secondProgressBar);
    }

    @Override public void onPause() {
        super.onPause();
        // Event 8 reports the time since the last onResume; a resume at 1000 ms and a pause at
        // 6000 ms give "5000".
        TrackEvent te = new TrackEvent(1701, 8);
        te.addProperty("status_id", String.valueOf(statusId));
        te.addProperty("duration", String.valueOf(System.currentTimeMillis() - startTimestamp));
        te.addProperty("source", source);
        EventTracker.track(te);
    }

    /**
     * Applies the same settings to the given view and installs a download listener, a
     * WebViewClient and a WebChromeClient; the progress bar is captured by the chrome client, so
     * each view drives its own bar.
     */
    private void setWebView(final WebView webView, final ProgressBar progressBar) {
        String userAgentString = webView.getSettings().getUserAgentString();
        // Appends the app name and version 1.0.0 to the view's default user agent string.
        webView.getSettings().setUserAgentString(userAgentString + " " + String.format("Acmefin Android %s",
                "1.0.0"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The listener can fire after the fragment has been detached, when getContext and
                // getString are not usable.
                if (getContext() == null || !isAdded()) {
                    return;
                }
                // Matches only URLs that end in ".pdf" or ".PDF": "a.Pdf" and "a.pdf?x=1" do not
                // match and go to the download dialog, as do PDFs when no listener is set.
                if (url.matches("^.*?\\.(pdf|PDF)$") && webViewEventListener != null) {
                    webViewEventListener.openPdf(url);
                } else {
                    Uri downloadUri = Uri.parse(url);
                    List<String> pathSegments = downloadUri.getPathSegments();
                    // A URL with no path gives no file name, so the download is dropped silently.
                    if (pathSegments == null || pathSegments.isEmpty()) {
                        return;
                    }

                    // The last path segment gets a fixed prefix, so ".../files/report.zip" is
                    // saved under the prefix followed by "report.zip".
                    final String fileName = "acmefin-" + pathSegments.get(pathSegments.size() - 1);
                    new MaterialDialog.Builder(getContext())
                            .content(getString(R.string.download_message, fileName))
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                                    try {
                                        // When the system Downloads list activity resolves, the
                                        // file is queued with DownloadManager into the public
                                        // Downloads folder; otherwise the URL goes to any app that
                                        // can view it.
                                        if (isDownloadManagerAvailable(getContext())) {
                                            DownloadManager.Request request = new DownloadManager.Request(
                                                    Uri.parse(url));
                                            request.setDescription("www.acmefin.example");
                                            request.setDestinationInExternalPublicDir(
                                                    Environment.DIRECTORY_DOWNLOADS, fileName);

                                            DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                                            if (manager != null) {
                                                manager.enqueue(request);
                                            }
                                            // The toast shows the full target path, and it is
                                            // shown even if getSystemService returned null and
                                            // nothing was queued.
                                            ToastUtil.showLongToast("文件保存至" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
                                            dialog.cancel();
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            startActivity(intent);
                                            dialog.cancel();
                                        }
                                    } catch (Exception e) {
                                        // Any failure, such as no app able to view the URL, is
                                        // reported in a toast instead of crashing.
                                        ToastUtil.showError(e);
                                    }
                                }
                            }).show();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This fires for loads in either view; it shows the error view and sends event 7
                // with result "fail".
                webviewErrorHandler.showError();
                super.onReceivedError(view, errorCode, description, failingUrl);

                TrackEvent te = new TrackEvent(1701, 7);
                te.addProperty("status_id", String.valueOf(statusId));
                te.addProperty("duration", String.valueOf(System.currentTimeMillis() - startTimestamp));
                te.addProperty("result", "fail");
                EventTracker.track(te);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only the first view updates firstCurrentUrl, so second-view pages never change
                // how titles are chosen.
                if (view.getId() == R.id.first_webview) {
                    firstCurrentUrl = url;
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The error view is hidden only when its handler reports a successful load.
                if (webviewErrorHandler.isLoaded()) {
                    webviewErrorHandler.hideError();
                }

                insertCssStyleForSpecialUrl(view, url);
                dismissProgressDialog();
                // Restoring the read position applies only to the first view, since only its
                // scroll position is saved.
                if (view.getId() == R.id.first_webview) {
                    scrollToLastReadPosition();
                }

                // Sends event 7 with result "success" on every finished load in either view, each
                // time with the duration since the last resume.
                TrackEvent te = new TrackEvent(1701, 7);
                te.addProperty("status_id", String.valueOf(statusId));
                te.addProperty("duration", String.valueOf(System.currentTimeMillis() - startTimestamp));
                te.addProperty("result", "success");
                EventTracker.track(te);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The certificate error is always answered with cancel, so the load stops;
                // exceptions from the handler are only printed.
                if (handler != null) {
                    try {
                        handler.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // When detached, the view is left to load the URL itself.
                if (!isAdded() || getActivity() == null) {
                    return false;
                }
                if (view.getId() == R.id.first_webview && handleJsBridge(url)) {
                    return true;
                }
                // UrlOpener handles links that can open in the app; success sets adRedirected,
                // which onResume checks.
                if (UrlBuilder.isOpenable(url)) {
                    if (UrlOpener.open(url, getActivity())) {
                        adRedirected = true;
                        return true;
                    }
                }

                // Marks the page as a proxy page, so later ordinary links from the first view open
                // in the second view.
                if (url.startsWith("js://mproxy")) {
                    isProxy = true;

                    if (webViewEventListener != null) {
                        webViewEventListener.onProxyDetected();
                    }

                    return true;
                } else if (url.startsWith("js://hidemore")) {
                    if (webViewEventListener != null) {
                        webViewEventListener.hideMore();
                    }

                    return true;
                } else if (url.startsWith("js://")) {
                    return true;
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("intent:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                } else if (url.equals("close://")) {
                    getActivity().finish();
                    return true;
                } else if (!url.startsWith("http") && !url.startsWith("ftp")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // Web URLs are first offered to the payment SDK's interceptor; when it takes
                    // one, its callback later loads a result page in this same view.
                    final PayTask task = new PayTask(getActivity());

                    boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final com.alipay.sdk.util.H5PayResultModel result) {
                            // Fallback page carrying the original URL form-encoded, so a space
                            // becomes "+"; a non-empty result from the SDK replaces it.
                            String content = "https://acmefin.example/service/pay/fail?from=" +
                                    encodeContent(url);
                            if (!TextUtils.isEmpty(result.a())) {
                                content = result.a();
                            }
                            final Activity activity = getActivity();
                            if (!TextUtils.isEmpty(content) && activity != null) {
                                final String finalContent = content;
                                // WebView methods must run on the UI thread, so the load is posted
                                // through the activity.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl(finalContent);
                                    }
                                });
                            }
                        }
                    });

                    if (isIntercepted) {
                        return true;
                    }

                    // Web links the interceptor does not take may be diverted into the second
                    // view.
                    if (checkOpenUrlInSecondWebView(url, view)) {
                        return true;
                    }

                    return false;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (getActivity() == null) {
                    return;
                }
                // Proxy and wrapped pages show the host of the unwrapped URL instead of the page
                // title; a wrapped prefix followed by a URL with host H gives the title H.
                if (firstCurrentUrl.startsWith(UrlOpener.proxyPagePrefix)
                        || firstCurrentUrl.startsWith(UrlOpener.wrappedUrlPrefix)) {
                    getActivity().setTitle(getTitle(firstCurrentUrl));
                } else {
                    getActivity().setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and shows for every other value, so it reappears when a new
                // load starts.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
                    filePathCallback, FileChooserParams fileChooserParams) {
                if (getActivity() == null || !isAdded()) {
                    return false;
                }
                // A callback from an earlier chooser that never returned is answered with null
                // before the new one replaces it.
                if (mUMA != null) {
                    mUMA.onReceiveValue(null);
                }
                mUMA = filePathCallback;

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                // With camera permission the chooser also offers photo or video capture; without
                // it, the only option is a picker for any openable file.
                if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
                    putExtraForChooserIntent(chooserIntent, fileChooserParams);
                } else {
                    Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentIntent.setType("*/*");
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);
                }
                // The pick comes back to onActivityResult under FCR.
                startActivityForResult(chooserIntent, FCR);
                return true;
            }
        });
    }

    private void putExtraForChooserIntent(Intent chooserIntent, WebChromeClient.FileChooserParams fileChooserParams) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A photo file is created only when a camera app resolves; if the file cannot be created,
        // the photo intent becomes null.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("PhotoPath", mCM);
            } catch (IOException ex) {
                Log.e(TAG, "Image file creation failed", ex);
            }
            if (photoFile != null) {
                // Kept so onActivityResult can return the photo by path when the camera sends no
                // data intent.
                mCM = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                takePictureIntent = null;
            }
        }

        Intent captureVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        List<Intent> extraIntents = new ArrayList<>();
        if (acceptTypes == null || acceptTypes.length <= 0) {
            extraIntents.add(takePictureIntent);
            extraIntents.add(captureVideoIntent);
        } else {
            for (String acceptType : acceptTypes) {
                if (acceptType.startsWith("image/")) {
                    extraIntents.add(takePictureIntent);
                } else if (acceptType.startsWith("video/")) {
                    extraIntents.add(captureVideoIntent);
                }
            }
        }
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        // Extra choices are attached only when at least one was picked.
        if (extraIntents.size() > 0) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    extraIntents.toArray(new Intent[0]));
        }
    }

    private boolean handleJsBridge(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("js://")) {
            String query = url.substring(5);

            try {
                // If decoding fails, the raw text after the prefix is used.
                query = URLDecoder.decode(query, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (query.startsWith("{")) {
                Gson gson = GsonUtil.getGson();
                JsonObject object = gson.fromJson(query, JsonObject.class);
                if (object.has("name")) {
                    String name = object.get("name").getAsString();

                    if (name.equals("viewImage")) {
                        viewImage(JsonParser2.getStringOrNull(object, "urls"),
                                JsonParser2.getStringOrNull(object, "currentUrl"),
                                object.has("currentPosition") ? object.get("currentPosition").getAsJsonObject() : null);
                        return true;
                    } else if (name.equals("alert")) {
                        alert(JsonParser2.getStringOrNull(object, "title"),
                                JsonParser2.getStringOrNull(object, "message"),
                                JsonParser2.getStringOrNull(object, "success"),
                                JsonParser2.getStringOrNull(object, "button_title"));
                    }
                }
            }
        }

        return false;
    }

    /**
     * Opens ImageActivity with the urls string and the current URL as given by the page, and uses
     * a fade transition.
     */
    public void viewImage(String urls, String currentUrl, JsonObject currentPosition) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ImageActivity.class);
        intent.putExtra("extra_urls", urls);
        intent.putExtra("extra_current_url", currentUrl);
        JsonParser2.getIntOrZero(currentPosition, "left");
        JsonParser2.getIntOrZero(currentPosition, "top");
        JsonParser2.getIntOrZero(currentPosition, "width");
        JsonParser2.getIntOrZero(currentPosition, "height");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }

    /**
     * Shows a dialog whose confirm button calls back into the page; a button title that is null or
     * empty according to NumberFormatter.isNullOrEmpty falls back to the confirm string.
     */
    public void alert(String title, String message, final String success, String buttonTitle) {
        if (getActivity() == null) {
            return;
        }
        new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)
                .positiveText(NumberFormatter.isNullOrEmpty(buttonTitle) ? getString(R.string.confirm) : buttonTitle)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The callback always runs in the first view and gets no argument.
                        evaluateJS(firstWebView, success, null);
                    }
                })
                .show();
    }

    /**
     * Calls a page function by name inside setTimeout. Function "onDone" with result "ok" gives
     * javascript:setTimeout(function(){onDone("ok")}, 0), and a null result gives onDone(). A null
     * or empty name does nothing.
     */
    public void evaluateJS(WebView webView, String function, String result) {
        if (function == null || function.length() == 0) {
            return;
        }

        try {
            String script = String.format("javascript:setTimeout(function(){%s(%s)}, 0)", function,
                    result == null ? "" : String.format("\"%s\"", StringEscaper.escapeJs(result)));
            // evaluateJavascript exists from API 19; older versions run the same javascript: URL
            // through loadUrl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, null);
            } else {
                webView.loadUrl(script);
            }
        } catch (Throwable e) {
            // Any Throwable is only logged, so a failed call never reaches the caller.
            Logger2.debugWithThrowable(TAG, String.format("evaluate:%s(%s)", function, result), e);
        }
    }

    /**
     * Host of the unwrapped URL, or null when the URL has no host.
     */
    private String getTitle(String url) {
        String sourceUrl = getSourceUrl(url);
        return Uri.parse(sourceUrl).getHost();
    }

    /**
     * Returns true when the system Downloads list activity resolves; versions before API 9, which
     * lack DownloadManager, and any exception give false.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a unique part after the prefix, giving a name like
        // "img_<millis>_<digits>.jpg" in the public Pictures folder; it throws IOException when
        // the file cannot be created there.
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    /**
     * Runs two separate checks after each page load and injects style rules through javascript:
     * URLs.
     */
    private void insertCssStyleForSpecialUrl(WebView webView, String url) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // For one fixed partner page address, the elements with ids _share and _poster are hidden.
        if (url.contains("https://stock.broker.example/omm/phonex/index_partner_acmefin.html?p_channel=af&inner_media=acmefin")) {
            webView.loadUrl(
                    "javascript:(function () { var styleNode = document.createElement('style');" +
                            "styleNode.type = \"text/css\";" +
                            "var styleText = " +
                            "document.createTextNode('#_share ,#_poster{ display: none;}');" +
                            "styleNode.appendChild(styleText);\n" +
                            "document.getElementsByTagName('head')[0].appendChild(styleNode);\n" +
                            "})()");
        }
        //根据夜间模式 修改样式
        if (url.startsWith(UrlOpener.proxyPagePrefix)
                || isProxyMiddlePage(url)) {
            // Theme attributes for text, background and light text resolve to different colors in
            // day and night themes, so the page follows the app theme.
            int[] attrs = {
                    R.attr.attr_color_content,
                    R.attr.attr_color_bg,
                    R.attr.attr_blk_level4
            };
            TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
            int contentResId = typedArray.getResourceId(0, 0);
            int contentColor = getResources().getColor(contentResId);
            int bgResId = typedArray.getResourceId(1, 0);
            int bgColor = getResources().getColor(bgResId);
            int lightContentResId = typedArray.getResourceId(2, 0);
            typedArray.recycle();
            int lightContentColor = getResources().getColor(lightContentResId);
            // The first view's background is set too, which matters even when the styled page is
            // in the second view.
            firstWebView.setBackgroundColor(bgColor);
            // The mask drops the alpha channel, so 0xFF333333 becomes "#333333".
            String contentHexColor = String.format("#%06X", (0xFFFFFF & contentColor));
            String bgHexColor = String.format("#%06X", (0xFFFFFF & bgColor));
            String lightContentHexColor = String.format("#%06X", (0xFFFFFF & lightContentColor));

            // Adds a style tag to the page head that sets body and h1 colors, the .main font size
            // from FontHelper for the saved font level (default 1), and the .sub text colors.
            webView.loadUrl("javascript:(function () { "
                    + "var styleNode = document.createElement('style'); styleNode.type "
                    + "= 'text/css'; var styleText = "
                    + "document.createTextNode('"
                    + "body "
                    + "{color:"
                    + contentHexColor
                    + ";background: "
                    + bgHexColor
                    + ";} .content h1 "
                    + "{color:"
                    + contentHexColor
                    + ";} .main {font-size: "
                    + FontHelper.getTitleSize(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(getString(R.string.key_font_size_level), 1)) + "px;}"
                    + " .main .sub {color: "
                    + lightContentHexColor
                    + ";} .sub + p {color: "
                    + contentHexColor
                    + ";}');"
                    + " styleNode.appendChild(styleText); document.getElementsByTagName('head')"
                    + "[0].appendChild(styleNode);})()");
        }
    }

    /**
     * Matches by substring anywhere in the URL, not only in its path.
     */
    private boolean isProxyMiddlePage(String url) {
        return url.contains("/security/copylink")
                || url.contains("/security/continuepage");
    }

    /**
     * Wrapped URLs lose every occurrence of the prefix. Proxy URLs give their "url" query value:
     * getQueryParameter decodes it once and URLDecoder decodes it again. Any other URL is returned
     * unchanged.
     */
    private String getSourceUrl(String url) {
        if (url.startsWith(UrlOpener.wrappedUrlPrefix)) {
            return url.replace(UrlOpener.wrappedUrlPrefix, "");
        }

        if (url.startsWith(UrlOpener.proxyPagePrefix)) {
            return URLDecoder.decode(Uri.parse(url).getQueryParameter("url"));
        }

        return url;
    }

    /**
     * Loads the unwrapped original URL into the second view only the first time, then grows the
     * second layout over 200 ms to the first layout's measured height. With a height of 1200,
     * halfway gives 600, and the end sets MATCH_PARENT.
     */
    public void expandSecondLayout() {
        if (TextUtils.isEmpty(secondWebView.getUrl())) {
            secondWebView.loadUrl(getSourceUrl(originalUrl));
        }

        final int height = firstLayout.getMeasuredHeight();
        secondLayout.getLayoutParams().height = 1;
        secondLayout.setVisibility(View.VISIBLE);
        secondLayout.requestLayout();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                secondLayout.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.MATCH_PARENT
                        : (int)(height * interpolatedTime);

                secondLayout.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());
        secondLayout.startAnimation(animation);
    }

    /**
     * Acts only for the first view after a proxy marker: it loads the link in the second view,
     * makes that view current, tells the listener with false and expands. In every other case it
     * returns false and the caller lets the view load the link.
     */
    public boolean checkOpenUrlInSecondWebView(final String url, final WebView view) {
        if (view.getId() == R.id.first_webview
                && isProxy) {
            secondWebView.loadUrl(url);
            currentWebView = secondWebView;

            if (webViewEventListener != null) {
                webViewEventListener.onSecondWebViewOpened(false);
            }

            expandSecondLayout();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes the first view current again and shrinks the second layout linearly over 200 ms; with
     * a height of 1200, a quarter of the way gives 900, and at the end the layout is hidden.
     */
    public void collapseSecondLayout() {
        currentWebView = firstWebView;
        final int height = firstLayout.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    secondLayout.setVisibility(View.GONE);
                } else {
                    secondLayout.getLayoutParams().height = height - (int) (height * interpolatedTime);
                    secondLayout.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());
        secondLayout.startAnimation(animation);
    }

    /**
     * Form-encodes in UTF-8; if encoding fails, the text is returned unchanged.
     */
    private String encodeContent(String content) {
        try {
            return URLEncoder.encode(content, "UTF-8");
        } catch (Exception e) {
            return content;
        }
    }

    /**
     * canGoBack, goBack and getScrollX all act on currentWebView, so they follow the second view
     * while it is open.
     */
    public boolean canGoBack() {
        return currentWebView.canGoBack();
    }

    public void goBack() {
        currentWebView.goBack();
    }

    public int getScrollX() {
        return currentWebView.getScrollX();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a link from an ad has been handed to UrlOpener, coming back to this screen closes
        // the activity.
        if (isFromAd && adRedirected) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        startTimestamp = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        // Both views are detached and destroyed; then the first view's scroll position is saved.
        destroyWebView(firstWebView);
        destroyWebView(secondWebView);
        storeLastReadPosition();
        super.onDestroy();
    }

    /**
     * Keeps a JSON map from statusId to "scrollY-millis" in the preference "news_read_position",
     * so a scrollY of 840 is stored as a string like "840-123456". A scrollY of 0 removes an
     * existing entry and adds none.
     */
    private void storeLastReadPosition() {
        if (statusId == 0) {
            return;
        }

        String jsonString = PrivilegePreferences.getString(getContext(), "news_read_position", "{}");
        Type type = new TypeToken<Map<Long, String>>() {
        }.getType();
        // With this type token, Gson reads the JSON object keys back as Long values, matching
        // statusId.
        Map<Long, String> map = GsonUtil.getGson().fromJson(jsonString, type);
        int scrollY = firstWebView.getScrollY();
        String positionWithTime = String.format(Locale.CHINA, "%d-%d", firstWebView.getScrollY(),
                System.currentTimeMillis());
        if (map.containsKey(statusId)) {
            if (scrollY == 0) {
                map.remove(statusId);
            } else {
                map.put(statusId, positionWithTime);
            }
        } else {
            if (scrollY != 0) {
                // The map is capped at 50 entries: when a new id arrives at exactly 50, the first
                // key in the map's iteration order is removed first.
                if (map.keySet().size() == 50) {
                    map.remove(map.keySet().toArray()[0]);
                }

                map.put(statusId, positionWithTime);
            }
        }
        PrivilegePreferences.putString(getContext(), "news_read_position", GsonUtil.getGson().toJson
                (map));
    }

    /**
     * Runs after each finished load in the first view. It restores a saved position only if it was
     * saved less than 86400000 ms (24 hours) ago, and scrolls 500 ms later.
     */
    private void scrollToLastReadPosition() {
        if (statusId == 0) {
            return;
        }

        String jsonString = PrivilegePreferences.getString(getContext(), "news_read_position", "{}");
        Type type = new TypeToken<Map<Long, String>>() {
        }.getType();
        Map<Long, String> map = GsonUtil.getGson().fromJson(jsonString, type);

        if (map.containsKey(statusId)) {
            // A stored "840-123456" splits into scrollY 840 and save time 123456.
            String[] data = map.get(statusId).split("-");
            final int scrollY = Integer.parseInt(data[0]);
            long adeTime = Long.parseLong(data[1]);
            if (System.currentTimeMillis() - adeTime < 86400000) {
                firstWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstWebView.scrollTo(0, scrollY);
                    }
                }, 500);
            }
        }
    }

    /**
     * Views already detached are skipped, so calling this again does nothing; each view is removed
     * from its parent before destroy.
     */
    private void destroyWebView(WebView webView) {
        if (webView == null || webView.getParent() == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) webView.getParent();
        parent.removeView(webView);

        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * From API 21, a successful FCR result returns the camera path when there is no data intent,
     * or the data URI when there is one. A cancel or missing data gives null, which tells the page
     * nothing was chosen. The callback is cleared afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && requestCode == FCR) {
                if (mUMA == null) {
                    return;
                }

                if (intent == null) {
                    if (mCM != null) {
                        // For example, mCM "file:/x/img.jpg" gives the single result
                        // file:/x/img.jpg.
                        results = new Uri[]{Uri.parse(mCM)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            if (mUMA != null) {
                mUMA.onReceiveValue(results);
            }
            mUMA = null;
        } else {
            if (requestCode == FCR) {
                if (mUM == null) {
                    return;
                }

                Uri result =
                        intent == null || resultCode != 6 ? null : intent.getData();
                mUM.onReceiveValue(result);
                mUM = null;
            }
        }
    }

    /**
     * Opens the unwrapped original URL, not the page shown now, in an external app.
     */
    public void openByBrowser() {
        String sourceUrl = getSourceUrl(originalUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sourceUrl));
        startActivity(intent);
    }

    /**
     * Copies the unwrapped original URL after Html.fromHtml, so entities such as "&amp;" become
     * "&".
     */
    public void copyUrl() {
        String sourceUrl = getSourceUrl(originalUrl);
        ClipboardUtil.copyToClipboard(getContext(), Html.fromHtml(sourceUrl));
        ToastUtil.showToast("已复制到剪切板");
    }

    /**
     * Inflates the more menu into a bottom sheet styled for night or day mode; the copy and open
     * items call copyUrl and openByBrowser.
     */
    public void showMoreMenu() {
        if (getContext() == null) {
            return;
        }

        BottomSheetMenu menu = new BottomSheetMenu(getContext());
        MenuInflater inflater = new MenuInflater(getContext());
        inflater.inflate(R.menu.webview_more_menu, menu);

        BottomSheetListener listener = new BottomSheetListener() {
            @Override
            public void onSheetShown(@NonNull BottomSheet bottomSheet) {
            }

            @Override
            public void onSheetItemSelected(@NonNull BottomSheet sheet, MenuItem item) {
                int id = item.getItemId();
                // Any other menu id is ignored.
                switch (id) {
                    case R.id.menu_copy:
                        copyUrl();
                        break;
                    case R.id.menu_open:
                        openByBrowser();
                        break;
                }
            }

            @Override
            public void onSheetDismissed(@NonNull BottomSheet bottomSheet, int state) {
            }
        };
        new BottomSheet.Builder(getContext(),
                ThemeManager.getInstance().isNightMode() ? R.style.MyBottomSheetNightStyle : R.style.MyBottomSheetStyle)
                .setMenu(menu)
                .setListener(listener)
                .show();
    }
}
