/*
 * Shows one broker account page by hosting a child fragment of TradeFragment in a frame added at
 * runtime, and infers whether the user is logged in by scanning that fragment's visible text.
 * onSelected marks the page resumed and schedules two tasks on the main-thread worker: one
 * promotes a temporary account and one updates the login state. It then attaches the fragment or
 * starts the delayed status report. attachFragment and isLoggedIn find the fragment by the same
 * tag, built from the frame's generated id. loginState (-1 unknown, 1 logged in, 2 logged out) is
 * written by checkLoginState and read by the status report.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.h5.H5Fragment;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class TradeSDKNativeItemAccountView extends AbstractTradeItemAccountView {

    private TradeFragment tradeFragment;
    private TradeAccount account;
    private ViewGroup fragmentContainer;
    private DisplayImageOptions logoOptions;
    private TextView brokerNameView;
    private boolean resumed = false;
    private int loginState = -1;
    private View.OnClickListener chooseBrokerClickListener;
    private Fragment fragment = null;

    public TradeSDKNativeItemAccountView(TradeFragment tradeFragment, TradeAccount account) {
        super(tradeFragment.getContext());
        this.tradeFragment = tradeFragment;
        this.account = account;
        // Inflates the broker layout directly into this view, so later findViewById calls search
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_trade_sdk_native_item_broker, this, true);
        logoOptions = ImageCacheUtil.defaultOptions().build();
        initView();
    }

    private void initView() {
        ImageView brokerLogo = (ImageView) findViewById(R.id.broker_logo);
        ImageCacheUtil.ImageLoadListener listener = new ImageCacheUtil.ImageLoadListener();
        ImageLoader.getInstance().displayImage(account.getTradeBroker().getTraderLogo(), brokerLogo, logoOptions, listener);
        brokerNameView = (TextView) findViewById(R.id.broker_name);
        brokerNameView.setText(account.getTradeBroker().getTraderName());
        // During construction chooseBrokerClickListener is still null;
        // setChooseBrokerClickListener attaches the real listener later.
        brokerNameView.setOnClickListener(chooseBrokerClickListener);
        brokerNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawableFromTheme(R.attr.attr_timeline_arrow_down, tradeFragment.getActivity()), null);
        if (account.isTemporary())
            showExitButton(true);
        // The container is inserted at child index 0 so the other children of root_view draw above
        // it. Its 37 dp top margin leaves the top strip uncovered.
        fragmentContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = (int) DensityUtil.dipToPx(37);
        fragmentContainer.setLayoutParams(layoutParams);
        // Fragment transactions address the container by id, and the fragment tag is derived from
        // this same id, so it must be set before attachFragment or isLoggedIn runs.
        fragmentContainer.setId(DensityUtil.generateViewId());
        ((FrameLayout)findViewById(R.id.root_view)).addView(fragmentContainer, 0);
    }

    /**
     * Reuses a fragment already registered under the tag by replacing it into the container.
     * Otherwise, only for tid "GTJA", it creates an H5Fragment for a fixed page. For any other tid
     * nothing is attached and fragment stays null. commitAllowingStateLoss lets the commit go
     * through even after the host has saved its state.
     */
    private void attachFragment() {
        String tag = "fragment_tag_pre" + String.valueOf(fragmentContainer.getId());
        FragmentManager fragmentManager = tradeFragment.getChildFragmentManager();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.replace(fragmentContainer.getId(), fragment, tag);
            trans.commitAllowingStateLoss();
        } else if ("GTJA".equals(account.getTid())) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            fragment = H5Fragment.newInstance("https://broker.stockapp.example/maintenance/update?tid=GTJA",null);
            trans.replace(fragmentContainer.getId(), fragment, tag);
            trans.commitAllowingStateLoss();
        }
        // The status report is sent only while this page is selected.
        if (resumed)
            startStatusPolling();
    }

    @Override
    public void clearState() {
        resumed = false;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onSelected() {
        resumed = true;
        addTemporaryAccount();
        checkLoginState();
        // attachFragment schedules the status poll itself when resumed is true.
        if (fragment == null)
            attachFragment();
        else
            startStatusPolling();
    }

    @Override
    public void onDeselected() {
        resumed = false;
    }

    @Override
    public TradeAccount getAccount() {
        return account;
    }

    @Override
    public void setAccount(TradeAccount account) {
        this.account = account;
    }

    @Override
    public void setChooseBrokerClickListener(OnClickListener clickListener) {
        chooseBrokerClickListener = clickListener;
        if (brokerNameView != null)
            brokerNameView.setOnClickListener(clickListener);
    }

    @Override
    public boolean isAlive() {
        return tradeFragment.isAlive();
    }

    @Override
    public void clear() {
        if (fragment != null)
            tradeFragment.getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Only a temporary account is promoted, and only once the hosted page looks logged in.
     * Promotion clears the flag, hides the exit button and sends the account in a local broadcast.
     * The task checks again when it runs and skips if the account was already promoted or no login
     * is detected. Nothing retries, so the next onSelected tries again.
     */
    private void addTemporaryAccount() {
        if (account.isTemporary()) {
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    if (!account.isTemporary() || !isLoggedIn())
                        return;
                    account.setTemporary(false);
                    showExitButton(false);
                    Intent intent = new Intent("com.sollenex.android.action.addSDKTradeAccount");
                    intent.putExtra("extra_trade_account", account);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * The first run only records the state. Later runs report a login only on a change from 2 to
     * 1. Example: logged out at the first select gives 2. Logged in at the next select sends
     * reportLogin and sets 1. Logged in again sends nothing.
     */
    private void checkLoginState() {
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                boolean loggedIn = isLoggedIn();
                if (loginState == -1){
                    loginState = loggedIn ? 1 : 2;
                    return;
                }
                if (loggedIn) {
                    if (loginState == 2)
                        reportLogin();
                    loginState = 1;
                } else
                    loginState = 2;
            }
        });
    }

    /**
     * Looks the fragment up by tag, not through the field. It returns false when there is no
     * fragment, no view yet, or a tid other than "GTJA". Otherwise it returns true when any of the
     * fixed labels appears in visible text.
     */
    private boolean isLoggedIn() {
        String tag = "fragment_tag_pre" + String.valueOf(fragmentContainer.getId());
        Fragment fragment = tradeFragment.getChildFragmentManager().findFragmentByTag(tag);
        if (fragment == null || fragment.getView() == null)
            return false;
        View contentView = fragment.getView();
        if (contentView instanceof ViewGroup && account.getTid().equals("GTJA")) {
            return containsAnyText((ViewGroup) contentView, new String[]{"证券总资产", "证券市值", "当日盈亏", "可用资金", "退出登录", "资产请求失败"});
        }
        return false;
    }

    /**
     * Searches depth-first. A child that is not VISIBLE is skipped along with its whole subtree.
     * Matching is by substring, so a label inside longer text still counts.
     */
    private boolean containsAnyText(ViewGroup viewGroup, String[] texts) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View view = viewGroup.getChildAt(i);
            if (view.getVisibility() != VISIBLE)
                continue;
            if (view instanceof ViewGroup && containsAnyText((ViewGroup) view, texts))
                return true;
            if (view instanceof TextView) {
                String viewText = ((TextView) view).getText().toString();
                for (String text : texts) {
                    if (viewText.contains(text))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Hiding leaves any earlier click listener attached. Showing attaches a listener that removes
     * the account through TradeFragment and then reports action 4.
     */
    private void showExitButton(boolean isShow) {
        View exitButton = findViewById(R.id.temporary_account_exit);
        exitButton.setVisibility(isShow ? VISIBLE : GONE);
        if (isShow)
            exitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tradeFragment.removeTemporaryAccount(account);
                    reportExit();
                }
            });
    }

    private void reportExit() {
        JsonObject params = new JsonObject();
        params.addProperty("tid", account.getTid());
        sendLog(4, params);
    }

    private void reportLogin() {
        JsonObject params = new JsonObject();
        params.addProperty("tid", account.getTid());
        sendLog(2, params);
    }

    /**
     * Sends a single report one second later: analytics event 1502 with the tid, plus a log with
     * action 1 and is_login true only when loginState is 1. An unknown state (-1) is therefore
     * sent as false.
     */
    private void startStatusPolling() {
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (account == null)
                    return;
                TrackEvent event = new TrackEvent(1502, 0);
                event.addParam("tid", account.getTid());
                EventTracker.track(event);
                JsonObject params = new JsonObject();
                params.addProperty("tid", account.getTid());
                params.addProperty("is_login", loginState == 1);
                sendLog(1, params);
            }
        }, 1, TimeUnit.SECONDS);
    }

    private void sendLog(int action, JsonObject params) {
        // The log header joins user id, current time in milliseconds, 1525 and the action with
        // "|". Example: action 2 for user "u1" at time t gives "u1|t|1525|2".
        String content = String.format("%s|%s|%s|%s",
                UserSession.getInstance().getUserId(),
                System.currentTimeMillis(),
                1525,
                action);
        try {
            // Both callbacks ignore the result. Only an exception thrown synchronously by postLog
            // is shown, as an error toast.
            ApiSession.getHttpClient().postLog(content, GsonUtil.getGson().toJson(params), new HttpCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject result) {

                }

                @Override
                public void onFailure(SNBFClientException error) {

                }
            });
        } catch (Exception e) {
            ToastUtil.showError(e);
        }
    }
}
