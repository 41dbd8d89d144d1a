/*
 * Shows a broker web page in a WebView inside a fragment and links it to the native app. onCreate
 * reads the start URL and tid from the arguments and loads an encrypted patch manifest.
 * onCreateView builds the view once, sets up the settings and both clients, may rewrite
 * originalUrl through handleForDongCaiBroker, and then loads that URL. After each page finishes,
 * the WebViewClient injects any matching decrypted script patch, schedules a login check one
 * second later, reports back-navigation state and persists cookies. File picking, native
 * navigation through redirect and geolocation prompts use the WebChromeClient, onActivityResult
 * and isOwnOrigin, which share originalUrl and the pending upload callback.
 */
package com.sollenex.android.trade;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.android.base.h5.H5Event;
import com.sollenex.android.base.h5.WebErrorView;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.utils.AesUtils;
import com.sollenex.android.common.utils.SchedulerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class SDKBrokerH5Fragment extends BaseFragment {
    public static final String TAG = SDKBrokerH5Fragment.class.getSimpleName();

    public static final String ARG_URL = "arg_url";
    public static final String ARG_TID = "";
    /**
     * getJSPatchConfig and getJSPatch both pass this key and IV to AesUtils.decrypt, for the
     * manifest and for every patch script.
     */
    private static final String KEY = "";
    private static final String IV = "";
    public static final String ARG_IS_DONGCAI_OPEN_ACCOUNT = "arg_is_dongcai_open_account";

    /**
     * Intent extra key that redirect uses to pass the H5Event parcelable to the H5Activity it
     * starts.
     */
    public static final String EXTRA_EVENT = "extra_event";
    /**
     * Result extra that redirect sets to 1 when the page pops or closes with one of the cancel
     * actions.
     */
    public static final String EXTRA_EVENT_RESULT = "extra_event_result";

    /**
     * Cached so that onCreateView reuses the same view tree, and does not reload the page, when
     * the fragment's view is created again.
     */
    private View contentView;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private WebErrorView webviewErrorHandler = null;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * File-chooser callback from onShowFileChooser. At most one is held at a time, and
     * onActivityResult delivers a result to it and then clears it.
     */
    private ValueCallback<Uri[]> mUploadMessageLollipop;
    private final static int REQUEST_FILE_CHOOSER = 1;

    /**
     * Holds the "file:" URI string of the temp photo given to the camera. onActivityResult returns
     * it when the chooser result carries no data.
     */
    private String mCameraImagePath;

    /**
     * Start page. handleForDongCaiBroker and its receiver may replace it. goHomePage reloads it,
     * and isOwnOrigin compares origins against it and its redirect_url.
     */
    private String originalUrl = null;
    private String tid;
    private TradeJsBridge jsBridge;
    /**
     * Keyed by event id, which is also the request code of the H5Activity that redirect starts for
     * the event. A second put with the same id replaces the first.
     */
    private SparseArray<H5Event> mPendingEvents = new SparseArray<H5Event>();
    /**
     * Holds the content_scripts array from the decrypted manifest, or null if loading failed.
     * While it is null, getJSPatch returns null for every URL.
     */
    private JsonArray jsPatchConfig = null;
    /**
     * Caches decrypted patch scripts by exact page URL. URLs with no matching patch are never
     * stored, so they are looked up again on every page finish.
     */
    private Map<String, String> jsPatchMap = new HashMap<>();
    private ActionsCallBack actionsCallBack = null;

    private UpdateCanGoBackListener updateCanGoBackListener;

    /**
     * Registered at most once by handleForDongCaiBroker and unregistered in onDestroy.
     */
    private BroadcastReceiver dongCaiConfigUpdatedReceiver = null;

    /**
     * Passes url and tid through the arguments Bundle so they survive the fragment being
     * re-created. Also enables the options menu.
     */
    public static SDKBrokerH5Fragment newInstance(String url, String tid) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        bundle.putString(ARG_TID, tid);
        SDKBrokerH5Fragment fragment = new SDKBrokerH5Fragment();
        fragment.setArguments(bundle);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originalUrl = getArguments().getString(ARG_URL);
        tid = getArguments().getString(ARG_TID);
        // Must run before getJSPatch, which returns null while jsPatchConfig is null.
        jsPatchConfig = getJSPatchConfig();
        // Pre-caches the patch for the start URL, so the first onPageFinished finds it in
        // jsPatchMap.
        String jsPatch = getJSPatch(originalUrl);
        if (jsPatch != null) {
            jsPatchMap.put(originalUrl, jsPatch);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.activity_common_webview, container, false);
            ensureUi();
            setListener();
            // jsBridge and webviewErrorHandler must exist before the loadUrl below, because
            // shouldOverrideUrlLoading, onReceivedError and onPageFinished use them for every
            // load.
            jsBridge = new TradeJsBridge(this, mWebView);

            webviewErrorHandler = new WebErrorView(mWebView,
                    contentView.findViewById(R.id.webview_error_view));

            // When tid equals the value tested here, handleForDongCaiBroker runs before the load,
            // because it may replace originalUrl or finish the host activity.
            if ("".equals(tid)) {
                handleForDongCaiBroker();
            }

            mWebView.loadUrl(originalUrl);
            // Removes the "searchBoxJavaBridge_" interface only on API 11 through 16. The boolean
            // result is ignored.
            removeSearchBoxImpl(mWebView);
        }
        return contentView;
    }

    public void refreshWebView() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void goHomePage() {
        if (mWebView != null) {
            mWebView.loadUrl(originalUrl);
        }
    }

    /**
     * Reports the back state to the listener even when there was no history to go back through.
     */
    public void goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
        refreshCanGoBackState();
    }

    /**
     * Sends canGoBack and the history index to the listener. For example, after loading page A and
     * then page B, the index is 1 and canGoBack is true.
     */
    private void refreshCanGoBackState() {
        if (updateCanGoBackListener != null) {
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
            updateCanGoBackListener.onCanGoBackChanged(mWebView.canGoBack(), webBackForwardList.getCurrentIndex());
        }
    }

    public void setUpdateCanGoBackListener(UpdateCanGoBackListener updateCanGoBackListener) {
        this.updateCanGoBackListener = updateCanGoBackListener;
    }

    /**
     * Finds the WebView and progress bar in the inflated layout. Must run before setListener,
     * which configures mWebView.
     */
    private void ensureUi() {
        mWebView = (WebView) contentView.findViewById(R.id.link_webview);
        mProgressBar = (ProgressBar) contentView.findViewById(R.id.pb);
        mProgressBar.setMax(100);
    }

    private void setListener() {
        // JavaScript must be on for the bridge, the patch injection and the login check.
        // LOAD_NO_CACHE makes each load fetch from the network.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        // Geolocation data is stored in the app's files directory.
        // onGeolocationPermissionsShowPrompt decides each prompt.
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setGeolocationDatabasePath(getContext().getFilesDir().getPath());

        // Appends an extra token to the default user agent. The token depends on the same tid test
        // used in onCreateView.
        String mUserAgent = mWebView.getSettings().getUserAgentString();
        if ("".equals(tid)) {
            mWebView.getSettings().setUserAgentString(mUserAgent + ";" + com.eastmoney.android.lib.security.BrokerSecurity.getUserAgent(getApplication()));
        } else {
            mWebView.getSettings().setUserAgentString(mUserAgent + " " + String.format("", "1.0.0"));
        }

        mWebView.setWebViewClient(webviewClient);
        mWebView.setWebChromeClient(webChromeClient);
    }

    private WebViewClient webviewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the error view and a toast for any main-frame load error reported through this
            // callback.
            webviewErrorHandler.showError();
            super.onReceivedError(view, errorCode, description, failingUrl);
            ToastUtil.showToast(R.string.trade_broker_h5_load_failed);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webviewErrorHandler.isLoaded()) {
                webviewErrorHandler.hideError();
            }
            // Order after a page loads: hide the progress and error views, inject the URL's patch,
            // schedule the login check, update back state, then persist cookies.
            dismissProgressDialog();
            super.onPageFinished(view, url);
            evaluateJsPatch(view, url);
            checkAccountLogin(view);
            refreshCanGoBackState();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, CookieManager.flush writes cookies to storage. Older versions
                // need CookieSyncManager.createInstance before getInstance, or getInstance throws.
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(getContext());
                CookieSyncManager.getInstance().sync();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes any page with a certificate error fail to load, instead of
            // continuing.
            if (handler != null) {
                try {
                    handler.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Bridge URLs are handled first. Returning true keeps the WebView from loading the URL
            // itself.
            if (jsBridge.handleJsUrl(url)) {
                return true;
            }

            if (url.startsWith("")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // The match is case-insensitive, so "file.APK" is also handed to the system viewer
            // instead of the WebView.
            if (url.toLowerCase().endsWith(".apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // Any other URL loads in this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Sets the page title as the activity title, but only while attached to a
            // SingleFragmentActivity.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (getActivity() instanceof SingleFragmentActivity) {
                getActivity().setTitle(title);
            }
        }

        // For Android 5.0
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning false when detached tells the WebView this method will not call
            // filePathCallback.
            if (getActivity() == null || !isAdded()) {
                return false;
            }

            // Double check that we don't have any existing callbacks
            if (mUploadMessageLollipop != null) {
                // Any earlier callback is completed with null so the page waiting on it is
                // released before the new one is stored.
                mUploadMessageLollipop.onReceiveValue(null);
            }
            mUploadMessageLollipop = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A camera option is offered only if some app can handle ACTION_IMAGE_CAPTURE. It is
            // dropped (set to null) when the temp file cannot be created.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraImagePath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(TAG, "Image file creation failed", ex);
                }
                if (photoFile != null) {
                    mCameraImagePath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            // Each "image/" accept type adds the camera intent and each "video/" type adds the
            // video intent. Other types add nothing. For example, ["image/png", "video/mp4"]
            // offers both. With no accept types, both capture intents are offered.
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            List<Intent> intentArray = new ArrayList<Intent>();
            if (acceptTypes != null && acceptTypes.length > 0) {
                for (String acceptType : acceptTypes) {
                    if (acceptType.startsWith("image/") && takePictureIntent != null) {
                        intentArray.add(takePictureIntent);
                    } else if (acceptType.startsWith("video/")) {
                        intentArray.add(takeVideoIntent);
                    }
                }
            } else {
                if (takePictureIntent != null) {
                    intentArray.add(takePictureIntent);
                }
                intentArray.add(takeVideoIntent);
            }

            // The chooser's main intent picks any openable file. The capture intents become extra
            // initial choices, and the result comes back to onActivityResult as
            // REQUEST_FILE_CHOOSER.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            if (intentArray.size() > 0) {
               chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray.toArray(new Intent[0]));
            }
            startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER);
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location only to the page's own origins, as checked by isOwnOrigin. retain is
            // false, so the decision is not remembered and the prompt is decided again next time.
            callback.invoke(origin, isOwnOrigin(origin), false);
        }
    };

    /**
     * Whether origin is that of the page this screen opened or of the broker page it passes on to
     * as redirect_url.
     */
    private boolean isOwnOrigin(String origin) {
        // Compares scheme and authority, so a different port or an http versus https mismatch
        // fails. For example, if originalUrl is https on host a and its redirect_url points at
        // https on host b, origins on both hosts pass. getQueryParameter decodes the value that
        // appendProxyUrl encoded.
        Uri asked = Uri.parse(origin);
        Uri opened = Uri.parse(originalUrl);
        String redirect = opened.getQueryParameter("redirect_url");
        for (Uri own : new Uri[]{opened, redirect == null ? null : Uri.parse(redirect)}) {
            if (own != null && TextUtils.equals(asked.getScheme(), own.getScheme())
                    && TextUtils.equals(asked.getAuthority(), own.getAuthority())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before destroy. It is then nulled so the other
        // methods' null checks skip it. A WebView that has no parent is left as it is.
        if (mWebView != null && mWebView.getParent() != null) {
            ((ViewGroup) (mWebView.getParent())).removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        if (dongCaiConfigUpdatedReceiver != null) {
            // Unregisters the receiver that handleForDongCaiBroker registered with this same
            // LocalBroadcastManager.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dongCaiConfigUpdatedReceiver);
        }
        super.onDestroy();
    }

    private boolean removeSearchBoxImpl(WebView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calls xqBridge.checkAccountLogin in the page one second after the page finishes, on
     * SchedulerUtils.mainWorker. It does nothing if the fragment has been detached by then.
     */
    private void checkAccountLogin(final WebView webView) {
        SchedulerUtils.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (!isAdded()) {
                    return;
                } else {
                    // evaluateJavascript exists from KitKat on. Older versions run the same script
                    // through a javascript: URL. setTimeout 0 defers the call until the page's
                    // current script task ends.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:setTimeout(function(){ xqBridge.checkAccountLogin();}, 0)", null);
                    } else {
                        webView.loadUrl("javascript:setTimeout(function(){ xqBridge.checkAccountLogin();}, 0)");
                    }
                }
            }
        }, 1, TimeUnit.SECONDS);

    }

    /**
     * Looks in the cache first, then reads and caches the patch for URLs not seen before. The
     * patch is injected only when one exists for this exact URL.
     */
    private void evaluateJsPatch(WebView view, String url) {
        if (!jsPatchMap.containsKey(url)) {
            String jsPatch = getJSPatch(url);
            if (jsPatch != null) {
                jsPatchMap.put(url, jsPatch);
            }
        }
        if (jsPatchMap.containsKey(url)) {
            String js = "javascript:setTimeout(function(){" + jsPatchMap.get(url) + "}, 0)";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(js, null);
            } else {
                view.loadUrl(js);
            }
        }
    }

    /**
     * PUSH and MODAL open H5Activity for a result, using the new event's id as the request code,
     * and MODAL slides it in from the bottom. payload must be non-null here. POP and CLOSE
     * variants finish the host with RESULT_OK, the cancel variants add EXTRA_EVENT_RESULT 1, and
     * the CLOSE variants slide out to the bottom. Any other action is ignored.
     */
    public void redirect(String url, String action, int requestCode, JsonObject payload) {
        //call native app
        if ("PUSH".equals(action) || "MODAL".equals(action)) {
            Intent intent = new Intent(getActivity(), H5Activity.class);
            intent.putExtra("extra_url", url);

            H5Event event = new H5Event();
            event.setPayload(payload.toString());
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_EVENT, event);
            intent.putExtras(bundle);

            if ("MODAL".equals(action)) {
                startActivityForResult(intent, event.getId(), R.anim.push_bottom_in, R.anim.default_fade_out);
            } else {
                startActivityForResult(intent, event.getId());
            }
            pendingEvent(event);
        } else if ("POP".equals(action) || "CLOSE".equals(action) || "POP_CANCEL".equals(action) || "CLOSE_CANCEL".equals(action)) {
            Intent intent = new Intent();
            if ("POP_CANCEL".equals(action)||"CLOSE_CANCEL".equals(action)) {
                intent.putExtra(EXTRA_EVENT_RESULT, 1);
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            if ("CLOSE".equals(action) || "CLOSE_CANCEL".equals(action)) {
                getActivity().overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
            }
        }
    }

    /**
     * Synchronized because SparseArray is not thread-safe.
     */
    private synchronized void pendingEvent(H5Event event) {
        mPendingEvents.put(event.getId(), event);
    }

    /**
     * Prefers the manifest in the app's files directory over the bundled asset copy. The file
     * holds a JSON string of encrypted text, which decrypts to an object whose "content_scripts"
     * array is returned. Any failure, such as a missing file, a bad decrypt or a missing key, is
     * printed and gives null.
     */
    private JsonArray getJSPatchConfig() {
        InputStream inputStream = null;
        BufferedReader reader = null;
        JsonArray jsonArray = null;
        try {
            File modulesDirPath = getActivity().getFilesDir();
            String file = "" + File.separator + "modules/static/patch/manifest.json";
            File manifest = new File(modulesDirPath, file);
            if (manifest.exists()) {
                inputStream = new FileInputStream(manifest);
            } else {
                inputStream = getActivity().getAssets().open("h5/modules/static/patch/manifest.json");
            }

            reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            String encryptedJsonString = GsonUtil.getGson().fromJson(reader, String.class);
            String jsonString = AesUtils.decrypt(encryptedJsonString, KEY, IV);
            JsonObject json = GsonUtil.getGson().fromJson(jsonString, JsonObject.class);

            jsonArray = json.get("content_scripts").getAsJsonArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonArray;
    }

    private String getJSPatch(String url) {
        if (jsPatchConfig == null || jsPatchConfig.size() == 0) {
            return null;
        }

        InputStream inputStream = null;
        BufferedReader reader = null;
        String encryptedJsString;

        String jsFileName = null;
        try {
            for (int i = 0; i < jsPatchConfig.size(); i++) {
                JsonObject jsPatchItem = jsPatchConfig.get(i).getAsJsonObject();
                String curJSFileName = jsPatchItem.get("").getAsString();
                // Gson turns a JSON array of strings into an ArrayList of String, so the loop
                // below can read each pattern.
                List<String> patchMatches = GsonUtil.getGson().fromJson(jsPatchItem.get("matches"), ArrayList.class);
                for (String pattern : patchMatches) {
                    if (url.matches(pattern)) {
                        jsFileName = curJSFileName;
                        break;
                    }
                }

                if (jsFileName != null) {
                    break;
                }
            }

            if (jsFileName != null) {
                String fileName = "modules" + File.separator + jsFileName;
                File modulesDirPath = getActivity().getFilesDir();
                File jsFile = new File(modulesDirPath, "" + File.separator + fileName);
                if (jsFile.exists()) {
                    inputStream = new FileInputStream(jsFile);
                } else {
                    inputStream = getActivity().getAssets().open(fileName);
                }

                reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
                encryptedJsString = GsonUtil.getGson().fromJson(reader, String.class);

                // The finally block still closes both streams after this return.
                return AesUtils.decrypt(encryptedJsString, KEY, IV);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Receives the result of refreshCanGoBackState after each page finish and each goBack.
     */
    public interface UpdateCanGoBackListener {
        void onCanGoBackChanged(boolean canGoBack, int currentIndex);
    }

    public interface ActionsCallBack {
        void onAction(String action);

        void onActionWithFlag(String action, boolean flag);

        void onPageAction(String action);

        void onCloseAction(String action);
    }

    public void setActionsCallBack(ActionsCallBack actionsCallBack) {
        this.actionsCallBack = actionsCallBack;
    }

    public ActionsCallBack getActionsCallBack() {
        return actionsCallBack;
    }

    /**
     * Clear the local storage of the webview.
     */
    public void clearLocalStorage() {
        // Clears localStorage for the origin of the page that is currently shown. Needs mWebView,
        // so it only works between onCreateView and onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript("javascript:setTimeout(function(){ localStorage.clear();}, 0)", null);
        } else {
            mWebView.loadUrl("javascript:setTimeout(function(){ localStorage.clear();}, 0)");
        }
    }

    /**
     * Creates an empty file in the public Pictures directory, named "img_" plus the current
     * milliseconds plus a unique suffix from createTempFile, with a ".jpg" extension. Throws
     * IOException if the directory cannot be written.
     */
    private File createImageFile() throws IOException {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    /**
     * On Lollipop and above, only an OK result for REQUEST_FILE_CHOOSER produces a URI. With no
     * data intent, the camera photo path is used. Otherwise the data string is used. Any other
     * outcome, including results for other request codes, completes a pending chooser callback
     * with null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_FILE_CHOOSER) {
                    if (mUploadMessageLollipop == null)
                        return;
                    if (data == null) {
                        // If there is not data, then we may have taken a photo
                        if (mCameraImagePath != null) {
                            results = new Uri[] { Uri.parse(mCameraImagePath) };
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[] { Uri.parse(dataString) };
                        }
                    }
                }
            }
            if (mUploadMessageLollipop != null) {
                mUploadMessageLollipop.onReceiveValue(results);
                mUploadMessageLollipop = null;
            }
        } else {
            if (requestCode == REQUEST_FILE_CHOOSER) {
                // With no pending pre-Lollipop callback, the result is ignored.
                if (mUploadMessage == null)
                    return;
                Uri result = null;
                if (data != null && resultCode == 6) {
                    result = data.getData();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    /**
     * Finishes the host activity if BrokerSecurity.isSupported returns false. Otherwise it picks
     * the open-account or trade URL according to the argument, wraps it with appendProxyUrl, and
     * asks BrokerSecurity.updateConfig to refresh. An empty URL leaves originalUrl unchanged.
     */
    private void handleForDongCaiBroker() {
        if(!com.eastmoney.android.lib.security.BrokerSecurity.isSupported(getApplication())) {
            getActivity().finish();
            return;
        }
        final boolean isDongCaiOpenAccount = getArguments().getBoolean(ARG_IS_DONGCAI_OPEN_ACCOUNT);
        String url;
        if(isDongCaiOpenAccount) {
            url = com.eastmoney.android.lib.security.BrokerSecurity.getOpenAccountUrl(getApplication());
        } else {
            url = com.eastmoney.android.lib.security.BrokerSecurity.getTradeUrl(getApplication());
        }
        if(!TextUtils.isEmpty(url)) {
            originalUrl = appendProxyUrl(tid, url);
        }
        com.eastmoney.android.lib.security.BrokerSecurity.updateConfig(getApplication());

        // The null check means the receiver is registered only once. When the local
        // "intent_action_dongcai_config_update" broadcast arrives, it rebuilds originalUrl from
        // the refreshed URL and loads it, unless the fragment is detached or the URL is empty.
        if(dongCaiConfigUpdatedReceiver == null) {
            dongCaiConfigUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(!isAdded()) {
                        return;
                    }

                    String redirectUrl;
                    if(isDongCaiOpenAccount) {
                        redirectUrl = com.eastmoney.android.lib.security.BrokerSecurity.getOpenAccountUrl(getApplication());
                    } else {
                        redirectUrl = com.eastmoney.android.lib.security.BrokerSecurity.getTradeUrl(getApplication());
                    }
                    if(!TextUtils.isEmpty(redirectUrl)) {
                        originalUrl = appendProxyUrl(tid, redirectUrl);
                        mWebView.loadUrl(originalUrl);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter("intent_action_dongcai_config_update");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(dongCaiConfigUpdatedReceiver, intentFilter);
        }
    }

    /**
     * URL-encodes the target URL and places it with tid into the proxy address's query string. For
     * example, "?a=1" in the target becomes "%3Fa%3D1", and isOwnOrigin later decodes it from
     * redirect_url. If encoding throws, the URL is returned unchanged.
     */
    private String appendProxyUrl(String tid, String url) {
        try {
            url = String.format("https://trade-host.example/maintenance/proxy?tid=%s&redirect_url=%s", tid, URLEncoder.encode(url, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
}
