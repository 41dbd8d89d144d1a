/*
 * Shows the login choices screen: a close button, a WeChat login row, a link to the phone-or-other
 * login screen, and agreement and privacy links built as clickable spans. WeChat login goes
 * through a ThirdPartyLogin that is created in onCreate and released in onDestroy. The screen
 * finishes itself when a LOGGED_IN local broadcast arrives or when LoginActivity returns RESULT_OK
 * for request code 100. Closing the screen broadcasts CANCEL_LOGIN, and onDestroy tells the
 * session the login screen closed only when the activity is really finishing.
 */
package com.sollenex.android.common.account;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;

import rx.android.content.ContentObservable;

public class LoginOptionActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginOptionActivity";
    private ImageView closeButton;
    private TextView phoneOrOthersText;
    private ThirdPartyLogin loginHelper;
    private RelativeLayout wxLoginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题
        getSupportActionBar().hide();

        // The layout must be set before initViews, because that method looks up views by
        // id.
        setContentView(R.layout.activity_login_option);
        initViews();

        loginHelper = new ThirdPartyLogin(this);

        // addSubscription hands the subscription to BaseActivity. Any LOGGED_IN local broadcast,
        // whichever screen sends it, closes this one.
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        LoginOptionActivity.this.finish();
                    }
                }));

        EventTracker.track(new TrackEvent(2500, 7));
    }

    @Override
    protected void initSwipeBack() {
        // Swipe-back is disabled here and also refused by isSwipeBackAllowed. The screen therefore
        // leaves only via the close button, Back, or a login result.
        disableSwipeBack();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        wxLoginLayout = (RelativeLayout) findViewById(R.id.rl_login_by_wx);
        wxLoginLayout.setOnClickListener(this);

        phoneOrOthersText = (TextView) findViewById(R.id.tv_login_by_phone_or_others);
        phoneOrOthersText.setOnClickListener(this);

        TextView serviceAgreement = (TextView) findViewById(R.id.service_agreement);
        // The line starts as plain prefix text, and two spans are appended with an ampersand
        // between them. LinkMovementMethod, set at the end, is what lets the spans receive taps.
        serviceAgreement.setText("注册或登录即代表同意 ");
        SpannableString serviceAgreementClickableSpan = new SpannableString(getString(R.string.service_agreement));
        // Each span covers its whole string, and updateDrawState removes the underline. onClick
        // opens the linked page and makes the tap highlight transparent.
        serviceAgreementClickableSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                UrlOpener.open(getString(R.string.service_agreement_url), LoginOptionActivity.this);
                ((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
            }
        }, 0, serviceAgreementClickableSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceAgreement.append(serviceAgreementClickableSpan);
        serviceAgreement.append(" & ");
        SpannableString protectPrivacyClickableSpan = new SpannableString(getString(R.string.privacy_protect));
        protectPrivacyClickableSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                UrlOpener.open(getString(R.string.privacy_protext_url), LoginOptionActivity.this);
                ((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
            }
        }, 0, protectPrivacyClickableSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceAgreement.append(protectPrivacyClickableSpan);
        serviceAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // Back runs first, then the exit animation replaces the default one, then
                // CANCEL_LOGIN goes to local listeners so they learn login was dismissed without
                // signing in.
                onBackPressed();
                overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
                LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext())
                        .sendBroadcast(new Intent("com.sollenex.android.intent.action.CANCEL_LOGIN"));
                EventTracker.track(new TrackEvent(2502, 0));
                break;
            case R.id.rl_login_by_wx:
                loginHelper.loginByWeChat();
                EventTracker.track(new TrackEvent(2500, 8));
                break;
            case R.id.tv_login_by_phone_or_others:
                // Mode 4 and need-back are passed to LoginActivity. Request code 100 is matched in
                // onActivityResult, where RESULT_OK closes this screen as well.
                Bundle bundle = new Bundle();
                bundle.putInt("extra_mode", 4);
                bundle.putBoolean("extra_need_back", true);
                Intent i = new Intent(this, LoginActivity.class);
                i.putExtras(bundle);
                // 登录成功，直接finish
                startActivityForResult(i, 100);
                EventTracker.track(new TrackEvent(2500, 9));
                break;
            default:
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of LoginActivity, leaves this screen
        // open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected Boolean isSwipeBackAllowed() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The helper created in onCreate is released on every destroy. isFinishing tells a real
        // close apart from a destroy for a configuration change, and only a real close notifies
        // the session.
        loginHelper.destroy();
        if (isFinishing()) {
            UserSession.onLoginClosed();
        }
        super.onDestroy();
    }

    @Override
    protected void applyTheme() {
        // Night mode picks the night theme; otherwise the base class applies its own theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
