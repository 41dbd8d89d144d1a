package com.sollenex.android.trade;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.UrlUtils;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.RebalanceActivity;
import com.sollenex.android.stock.chart.PrivilegeManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 交易模块JS桥接
 */
public class TradeJsBridge {

    /**
     * Supplies the context, activity, strings and action callback for every command. handleJsUrl
     * calls isAdded on it first, so it must be set before use.
     */
    private SDKBrokerH5Fragment brokerFragment = null;
    /**
     * The page that dialog results are sent back to through evaluateJs.
     */
    private WebView webView = null;
    
    private static final String TAG = "TradeJsBridge";

    public TradeJsBridge(SDKBrokerH5Fragment fragment, WebView web) {
        brokerFragment = fragment;
        webView = web;
    }

    /**
     * 处理拦截url，返回false代表不拦截
     */
    public final boolean handleJsUrl(String url) {
        // Returns false without parsing when the fragment is detached or the url is null or empty.
        // By the contract above, false leaves the URL to the WebView.
        if (brokerFragment.isAdded() && !TextUtils.isEmpty(url)) {
            if (url.startsWith("js:") || url.startsWith("js://")) {
                String jsonText = "";
                if (url.startsWith("js://")) {
                    jsonText = url.substring("js://".length());
                } else if (url.startsWith("js:")) {
                    jsonText = url.substring("js:".length());
                }
                try {
                    // URLDecoder also turns '+' into a space, so a literal plus sign in the JSON
                    // must arrive encoded as %2B.
                    jsonText = URLDecoder.decode(jsonText, "utf-8");
                } catch (UnsupportedEncodingException ignored) {
                    ignored.printStackTrace();
                }

                // Only text that begins with '{' is parsed. Any other js: payload falls through
                // and the method returns false.
                if (jsonText.startsWith("{")) {
                    JsonObject params = GsonUtil.getGson().fromJson(jsonText, JsonObject.class);
                    // A command is consumed (returns true) only when it has a name and the
                    // fragment has an action callback. Otherwise the method returns false, even
                    // for a js: URL.
                    if (params.has("name") && brokerFragment.getActionsCallBack() != null) {
                        String method = params.get("name").getAsString();
                        // The three account commands read tid with getAsString, so they expect tid
                        // to be present in the JSON.
                        if ("accountDidLogin".equals(method)) {
                            // 登录
                            String accountId = params.get("tid").getAsString();
                            brokerFragment.getActionsCallBack().onAction(accountId);
                        } else if ("accountDidLogout".equals(method)) {
                            // 退出登录
                            String accountId = params.get("tid").getAsString();
                            brokerFragment.getActionsCallBack().onPageAction(accountId);
                        } else if ("refreshPositionList".equals(method)) {
                            // 刷新持仓列表
                            String accountId = params.get("tid").getAsString();
                            brokerFragment.getActionsCallBack().onCloseAction(accountId);
                        } else if ("checkAccountLogin".equals(method)) {
                            // 检查账户登录
                            String accountId = params.get("tid").getAsString();
                            // checkAccountLogin also expects a boolean isLogin field next to tid.
                            boolean isLogin = params.get("isLogin").getAsBoolean();
                            brokerFragment.getActionsCallBack().onActionWithFlag(accountId, isLogin);
                        } else if (method.equals("gotoFundHome")) {
                            // Sends the user to the main screen; see openMainActivity.
                            openMainActivity();
                        } else if (method.equals("notification")) {
                            // 通知
                            String key = JsonParser2.getString(params, "type", "");
                            // Any other notification type is ignored, but the command still counts
                            // as handled.
                            if (key.equals("refreshUserPrivilege")) {
                                // 刷新用户权限
                                PrivilegeManager.getInstance().fetchPrivilege();
                            }
                        } else if (method.equals("alert")) {
                            // alert
                            String title = getStringOrEmpty(params, "title");
                            String message = getStringOrEmpty(params, "message");
                            String success = getStringOrEmpty(params, "success");
                            String buttonTitle = getStringOrEmpty(params, "button_title");
                            // Missing or JSON-null fields arrive as empty strings. success names
                            // the page function to run when the button is pressed; when it is
                            // empty, no callback runs.
                            showAlert(title, message, success, buttonTitle);
                        } else if (method.equals("confirm")) {
                            String title = getStringOrEmpty(params, "title");
                            String message = getStringOrEmpty(params, "message");
                            String success = getStringOrEmpty(params, "success");
                            String cancel = getStringOrEmpty(params, "cancel");
                            String successButton = getStringOrEmpty(params, "success_button");
                            String cancelButton = getStringOrEmpty(params, "cancel_button");
                            // success and cancel name the page functions for the two buttons.
                            // cancel also runs when the dialog is cancelled without a button.
                            showConfirm(title, message, success, cancel, successButton, cancelButton);
                        } else if (method.equals("notification")) {
                            String type = JsonParser2.getString(params, "type", "");
                            if (type.equals("refreshUserPrivilege")) {
                                PrivilegeManager.getInstance().fetchPrivilege();
                            }
                        } else if (method.equals("redirect")) {
                            String redirectUrl = getStringOrEmpty(params, "url");
                            String redirectType = getStringOrEmpty(params, "type");
                            // backward_count defaults to -1 when it is absent or JSON null. The
                            // type field is passed to handleRedirect as its callbackId argument.
                            int jumpSize = getIntOrDefault(params, "backward_count", -1);
                            handleRedirect(redirectUrl, redirectType, jumpSize, params);
                        }
                        // Reached for every named command once a callback exists, including names
                        // that match no branch.
                        return true;
                    }
                }
            }
        } else {
            return false;
        }

        // Reached when a js: payload is not a JSON object or lacks a name or callback, and when an
        // attached fragment receives a non-js URL.
        return false;
    }

    /**
     * 打开提示弹框
     */
    public void showAlert(String title, String message, final String successTid, final String positiveText) {
        // When the page sends no button text, the positive button uses the confirm string.
        // Pressing it runs successTid in the page with no argument. Dismissing the dialog any
        // other way runs nothing.
        new MaterialDialog.Builder(brokerFragment.getActivity()).title(title)
                .content(message)
                .positiveText(NumberFormatter.isNullOrEmpty(positiveText) ? brokerFragment.getString(R.string.confirm) : positiveText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        evaluateJs(webView, successTid, null);
                    }
                }).show();
    }

    /**
     * 打开提示确定弹框
     */
    public void showConfirm(String title, String message, final String successTid, final String cancelTid, String positiveText, String negativeText) {
        // Each empty button text falls back to the confirm or cancel string.
        new MaterialDialog.Builder(brokerFragment.getActivity()).title(title)
                .content(message)
                .positiveText(NumberFormatter.isNullOrEmpty(positiveText) ? brokerFragment.getString(R.string.confirm) : positiveText)
                .negativeText(NumberFormatter.isNullOrEmpty(negativeText) ? brokerFragment.getString(R.string.cancel) : negativeText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(
                            @NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        evaluateJs(webView, successTid, null);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(
                            @NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        evaluateJs(webView, cancelTid, null);
                    }
                }).cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog, for example with back, is reported to the page through
                // the same cancel function as the negative button.
                evaluateJs(webView, cancelTid, null);
            }
        }).show();
    }

    /**
     * 处理重定向
     */
    public void handleRedirect(String url, final String callbackId,
                               final int jumpSize, JsonObject param) {
        // Contract-result paths, with or without a leading slash, open native screens instead of a
        // web page. For example, cube/contract-result?symbol=X matches and group 1 is "symbol=X".
        if (url.matches("^/?cube/contract-result\\?(.*)")) {
            Pattern pat = Pattern.compile("^/?cube/contract-result\\?(.*)");
            Matcher matcher = pat.matcher(url);
            if (matcher.matches()) {
                Map<String, String> urlQueryParams = UrlUtils.parseQuery(matcher.group(1));
                // symbol is null when the parsed query has no symbol entry, and that null is put
                // into both intents.
                String symbol = urlQueryParams.get("symbol");
                // 跳转：组合详情 --> 组合调仓 --> H5调仓详情
                Intent cubeDetailIntent = new Intent(brokerFragment.getContext(), CubeActivity.class);
                cubeDetailIntent.putExtra("extra_cube_symbol", symbol);
                // CLEAR_TOP removes any activities above an existing CubeActivity before the new
                // stack is built on it.
                cubeDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Intent rebalanceIntent = new Intent(brokerFragment.getContext(), RebalanceActivity.class);
                rebalanceIntent.putExtra("extra_cube_symbol", symbol);
                rebalanceIntent.putExtra("extra_readonly", true);

                Intent rebalanceDetailIntent = new Intent(brokerFragment.getContext(), H5Activity.class);
                rebalanceDetailIntent.putExtra("extra_url", url);

                Intent[] intents = {cubeDetailIntent, rebalanceIntent, rebalanceDetailIntent};
                // startActivities pushes the intents in array order. The H5 page with the original
                // url ends up on top, and back leads to a read-only RebalanceActivity and then to
                // CubeActivity.
                brokerFragment.getActivity().startActivities(intents);
            }
            // Returning here keeps contract-result urls out of the general handling below.
            return;
        }
        // An empty url, which is what getStringOrEmpty gives for a missing url field, goes to the
        // fragment's own redirect with the callback id, backward count and full params.
        if (!url.equals("")) {
            // UrlOpener gets the first chance; when it reports the url as handled, nothing else
            // runs.
            if (UrlOpener.tryOpen(url, brokerFragment.getContext())) {
                return;
            }
            if (url.startsWith("/")) {
                // A site-relative path gets a fixed https host prefix, so /a/b becomes that host
                // followed by /a/b and the checks below see an absolute URL.
                url = String.format("%s%s", "https://site.example", url);
            }
            // Native urls go to UrlOpener.open. Everything else opens in WebViewActivity under the
            // extra_url_path key.
            if (UrlBuilder.isNativeUrl(url)) {
                UrlOpener.open(url, brokerFragment.getContext());
            } else {
                Intent intent = new Intent(brokerFragment.getContext(), WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("extra_url_path", url);
                intent.putExtras(bundle);
                brokerFragment.startActivity(intent);
            }
        } else {
            // 空url交给页面自行处理redirect事件
            brokerFragment.redirect(url, callbackId, jumpSize, param);
        }
    }

    private void openMainActivity() {
        // CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it
        // in the task.
        Intent mdIntent = new Intent(brokerFragment.getContext(), MainActivity.class);
        // 发通知给首页
        mdIntent.putExtra("extra_notification", 13);
        mdIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        brokerFragment.startActivity(mdIntent);
    }

    @SuppressLint("NewApi")
    public void evaluateJs(final WebView web, final String callbackFuncName, final String jsonString) {
        // A null or empty function name means the page asked for no callback, so nothing runs.
        if (callbackFuncName == null || callbackFuncName.length() == 0) {
            return;
        }
        String jsCommand = null;
        try {
            // Builds javascript:setTimeout(function(){name(arg)}, 0). For example, name cb1 with a
            // null jsonString gives {cb1()}. A non-null jsonString is escaped by
            // UrlUtils.escapeJsArg and wrapped in double quotes as a single string argument.
            // setTimeout with 0 defers the call until the page's current script has finished.
            jsCommand = String.format(
                    "javascript:setTimeout(function(){%s(%s)}, 0)",
                    callbackFuncName,
                    jsonString == null ? "" : String.format("\"%s\"", UrlUtils.escapeJsArg(jsonString))
            );
            // evaluateJavascript exists from KitKat on; older versions run the same javascript:
            // URL through loadUrl, which is why NewApi is suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                web.evaluateJavascript(jsCommand, null);
            } else {
                web.loadUrl(jsCommand);
            }
        } catch (Throwable e) {
            // A failure is only logged at debug level with the function name and argument, and the
            // caller is not told.
            Logger2.debugWithThrowable(TAG, String.format("evaluate:%s(%s)", callbackFuncName, jsonString), e);
        }
    }
    
    private String getStringOrEmpty(JsonObject src, String key) {
        // Missing or JSON-null keys give an empty string. For a number or boolean, Gson's
        // getAsString returns its text.
        if (hasValue(src, key)) {
            return src.get(key).getAsString();
        }
        
        return "";
    }

    private boolean hasValue(JsonObject src, String key) {
        if (!src.has(key)) {
            return false;
        }
        // has alone is not enough, because Gson keeps an explicit JSON null as a JsonNull element
        // rather than a Java null.
        return src.get(key) != null && !src.get(key).isJsonNull();
    }

    private int getIntOrDefault(JsonObject src, String key, int defaultValue) {
        if (hasValue(src, key)) {
            // Gson's getAsInt also parses a numeric string, so "3" reads as 3. Only missing or
            // null values give defaultValue.
            return src.get(key).getAsInt();
        }
        
        return defaultValue;
    }
}
