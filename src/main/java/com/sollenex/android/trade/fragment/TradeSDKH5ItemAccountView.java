/*
 * An account page for a broker whose trading runs in a web page. A header with logo, broker name
 * and navigation buttons sits over an SDKBrokerH5Fragment placed in a generated container.
 * Everything is built in the constructor through initViews. The web fragment reports back through
 * actionsCallback, which makes a temporary account permanent on login and sends analytics events.
 * Each event is posted through postTradeEvent with a key built from the user id, the time and an
 * action code, and its result is ignored. TradeFragment supplies the child fragment manager, the
 * aliveness check and the removal of temporary accounts.
 */
package com.sollenex.android.trade.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.SDKBrokerH5Fragment;
import com.sollenex.android.trade.model.TradeAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class TradeSDKH5ItemAccountView extends AbstractTradeItemAccountView {

    /**
     * Host fragment. Its child fragment manager owns the web fragment, and it handles the removal
     * of temporary accounts.
     */
    private TradeFragment tradeFragment;
    private TradeAccount account;
    private View.OnClickListener chooseBrokerListener;
    private TextView brokerNameView;
    private DisplayImageOptions displayOptions;
    private SDKBrokerH5Fragment h5Fragment;

    /**
     * Login flag reported by the web page through onActionWithFlag. It is false until reported and
     * is sent with each entry event.
     */
    private boolean isLoggedIn;

    public TradeSDKH5ItemAccountView(TradeFragment fragment, TradeAccount account) {
        super(fragment.getContext());
        this.tradeFragment = fragment;
        this.account = account;

        // Inflation attaches the layout to this view, so initViews can find its children. The call
        // depends on displayOptions being built on the next line.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_trade_sdk_h5_item_broker, this, true);
        this.displayOptions = ImageCacheUtil.getDisplayOptionsBuilder().build();
        initViews();
    }

    @Override
    public void onSelected() {
        reportAccountEntry();
    }

    @Override
    public void onDeselected() {

    }

    @Override
    public boolean isAlive() {
        return tradeFragment.isAlive();
    }

    @Override
    public TradeAccount getAccount() {
        return this.account;
    }

    @Override
    public void setAccount(TradeAccount tradeAccount) {
        account = tradeAccount;
    }

    private void initViews() {
        ImageView logoImageView = (ImageView) findViewById(R.id.broker_logo);
        ImageCacheUtil.ImageLoadListener listener = new ImageCacheUtil.ImageLoadListener();
        ImageLoader.getInstance().displayImage(account.getTradeBroker().getTraderLogo(), logoImageView, displayOptions,
                listener);

        brokerNameView = (TextView) findViewById(R.id.broker_name);
        brokerNameView.setText(account.getTradeBroker().getTraderName());
        // Binds whatever chooseBrokerListener holds during construction. Listeners given later are
        // attached directly by setChooseBrokerClickListener.
        brokerNameView.setOnClickListener(chooseBrokerListener);
        Drawable arrows = ResourceUtils.getDrawableFromTheme(R.attr.attr_timeline_arrow_down, tradeFragment.getActivity());
        brokerNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrows, null);

        //临时账户显示退出按钮
        if (account.isTemporary()) {
            updateTemporaryExit(true);
        }

        FrameLayout h5Layout = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The web container starts 37dp below the top to leave room for the header. It is inserted
        // at index 0, so it sits beneath the root frame's other children.
        params.topMargin = (int) DensityUtil.dpToPx(37);
        h5Layout.setLayoutParams(params);
        // The generated id names both the container used by the fragment transaction and the
        // fragment's tag.
        int viewId = DensityUtil.generateViewId();
        h5Layout.setId(viewId);
        ((FrameLayout) findViewById(R.id.root_view)).addView(h5Layout, 0);

        String fragmentTag = "fragment_tag_pre" + h5Layout.getId();
        Fragment fragment = tradeFragment.getChildFragmentManager().findFragmentByTag
                (fragmentTag);
        // A fragment already registered under this tag in the child manager is reused. Otherwise a
        // new one is created with the URL from buildBindUrl.
        if (fragment == null) {
            fragment = SDKBrokerH5Fragment.newInstance(this.buildBindUrl(account.getTid(), account
                    .getTradeBroker().getBindUrl()),
                    account.getTid());
        }
        FragmentTransaction ft = tradeFragment.getChildFragmentManager().beginTransaction();
        ft.replace(h5Layout.getId(), fragment, fragmentTag);
        // commitAllowingStateLoss lets the transaction run even after the host has saved its
        // state; in that case the transaction can be lost on restore.
        ft.commitAllowingStateLoss();
        h5Fragment = (SDKBrokerH5Fragment) fragment;
        // actionsCallback is a field initializer, so it is already set when the constructor calls
        // initViews.
        h5Fragment.setActionsCallBack(actionsCallback);

        final View refreshButton = findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spins the refresh button from 120 to 360 degrees over 400 ms, slowing toward the
                // end, while the web page reloads.
                ObjectAnimator animator = ObjectAnimator.ofFloat
                        (refreshButton, "rotation", 120, 360).setDuration(400);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();

                h5Fragment.refreshWebView();
            }
        });

        // Only the DFCF broker gets a back button. It shows when the web fragment can go back and
        // more than one web view is showing, so canGoBack with a single view hides it. Every other
        // broker gets a home button instead.
        if ("DFCF".equals(account.getTid())) {
            final View backButton = findViewById(R.id.back_btn);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    h5Fragment.goBack();
                }
            });
            h5Fragment.setUpdateCanGoBackListener(new SDKBrokerH5Fragment.UpdateCanGoBackListener() {
                @Override
                public void onCanGoBackChanged(boolean canGoBack, int numberWebViewShowing) {
                    backButton.setVisibility(canGoBack && numberWebViewShowing > 1 ? VISIBLE : GONE);
                }
            });
        } else {
            View homeButton = findViewById(R.id.home_btn);
            homeButton.setVisibility(VISIBLE);
            homeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    h5Fragment.goHomePage();
                }
            });
        }
    }

    @Override
    public void setChooseBrokerClickListener(View.OnClickListener listener) {
        this.chooseBrokerListener = listener;
        // brokerNameView is null only before initViews has run.
        if (brokerNameView != null) {
            brokerNameView.setOnClickListener(listener);
        }
    }

    /**
     * The exit button is shown only for temporary accounts. Tapping it asks the host to remove the
     * account and then reports the removal.
     */
    private void updateTemporaryExit(boolean needExit) {
        View view = findViewById(R.id.temporary_account_exit);
        view.setVisibility(needExit ? VISIBLE : GONE);
        if (needExit) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tradeFragment.removeTemporaryAccount(account);
                    reportAccountRemoved();
                }
            });
        }
    }

    private void saveTemporaryAccount() {
        // Runs at most once per account: the temporary flag is cleared first and the exit button
        // hidden. The account is then sent as a local broadcast with the add-account action for
        // other receivers.
        if (account.isTemporary()) {
            account.setTemporary(false);
            updateTemporaryExit(false);

            Intent intent = new Intent("com.sollenex.android.action.addSDKTradeAccount");
            intent.putExtra("extra_trade_account", account);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Bridges web page events. A login success saves a temporary account and reports it, and page
     * errors and closes are reported. A login flag updates isLoggedIn and, when true, also saves
     * the account.
     */
    private SDKBrokerH5Fragment.ActionsCallBack actionsCallback = new SDKBrokerH5Fragment.ActionsCallBack() {
        @Override
        public void onAction(String successType) {
            saveTemporaryAccount();
            reportLoginSuccess();
        }

        @Override
        public void onPageAction(String errorMsg) {
            reportPageError();
        }

        @Override
        public void onCloseAction(String json) {
            reportPageClosed();
        }

        @Override
        public void onActionWithFlag(String action, boolean param) {
            isLoggedIn = param;
            if (param) {
                saveTemporaryAccount();
            }
        }
    };

    @Override
    public void refresh() {

    }

    @Override
    public void clearState() {

    }

    /**
     * Every report method builds a JSON object with the tid and passes it to sendTrackEvent with
     * an action code: 1 entry, 2 login success, 3 closed, 4 removed, 5 page error.
     */
    private void reportPageError() {
        JsonObject param = new JsonObject();
        param.addProperty("tid", account.getTid());
        sendTrackEvent(5, param);
    }

    private void reportAccountRemoved() {
        JsonObject param = new JsonObject();
        param.addProperty("tid", account.getTid());
        sendTrackEvent(4, param);
    }

    private void reportLoginSuccess() {
        JsonObject param = new JsonObject();
        param.addProperty("tid", account.getTid());
        sendTrackEvent(2, param);
    }

    private void reportAccountEntry() {
        // Entry is reported twice: once through EventTracker, and once through sendTrackEvent with
        // the current login flag.
        TrackEvent trackEvent = new TrackEvent(1502, 0);
        trackEvent.addProperty("tid", account.getTid());
        EventTracker.track(trackEvent);

        JsonObject param = new JsonObject();
        param.addProperty("tid", account.getTid());
        param.addProperty("is_login", Boolean.valueOf(isLoggedIn));
        sendTrackEvent(1, param);
    }

    private void reportPageClosed() {
        JsonObject param = new JsonObject();
        param.addProperty("tid", account.getTid());
        sendTrackEvent(3, param);
    }

    private void sendTrackEvent(int action, JsonObject param) {
        // The key joins the user id, the current time in milliseconds, the fixed 1525 and the
        // action code with pipes; a login success gives "user|time|1525|2".
        String eventKey = String.format("%s|%s|%s|%s", UserSession.getInstance().getUserId(), System.currentTimeMillis(),
                1525, action);
        // Responses and error responses are both ignored. Only an exception thrown while sending
        // surfaces, as a toast.
        try {
            ApiSession.getHttpClient().postTradeEvent(eventKey, GsonUtil.getGson().toJson(param), new HttpCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject json) {
                }

                @Override
                public void onErrorResponse(SNBFClientException result) {
                }
            });
        } catch (Exception e) {
            ToastUtil.showException(e);
        }
    }

    /**
     * 构造绑定url地址
     */
    private String buildBindUrl(String tid, String bindUrl) {

        // On Android release 4.4.2 the bind URL is used directly. HTZL is the exception: its URL
        // is decoded first and falls back to the raw value if decoding throws.
        if (Build.VERSION.RELEASE.equals("4.4.2")) {
            // 4.4.2 系统不经代理，直接使用绑定地址
            if ("HTZL".equals(tid)) {
                try {
                    return URLDecoder.decode(bindUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return bindUrl;
        } else {

            // On every other release, the page loads through a proxy URL that carries the tid and,
            // as redirect_url, the URL-encoded bind URL. UTF-8 is always supported, so the
            // fallback to the raw URL is not expected to run.
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("https://broker.tradehub.example/maintenance/proxy?");
                sb.append("tid=" + tid);
                sb.append("&redirect_url=");
                sb.append(URLEncoder.encode(bindUrl, "utf-8"));
                return sb.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return bindUrl;
        }
    }

    public void clearWebStorage() {
        if (h5Fragment != null) {
            h5Fragment.clearLocalStorage();
        }
    }

    @Override
    public void clear() {
        if (h5Fragment != null) {
            // Removes the web fragment from the host's child manager, allowing state loss just as
            // when it was added.
            tradeFragment.getChildFragmentManager().beginTransaction().remove(h5Fragment).commitAllowingStateLoss();
        }
    }
}
