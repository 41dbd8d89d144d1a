/*
 * Launch screen that first marks a guest login as pending when the device has no user id yet, then
 * starts the config sync and, for a logged-in user, registers the push alias. A stored flag
 * decides between entering the app at once and showing the intro pager. The pager's adapter calls
 * back onEnterApp, which sets the flag and joins the same enterApp path. enterApp builds one
 * LoginHelper, which either goes to the main screen or runs the login, and onDestroy unregisters
 * it.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.ConfigSyncManager;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.common.account.LoginHelper;
import com.sollenex.android.common.adapter.SplashAdapter;
import com.sollenex.android.common.model.SplashModel;
import com.sollenex.android.v2.base.push.PushManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import butterknife.ButterKnife;

/**
 * The launcher. Starts the background syncs, shows the intro pages on the first run, then enters
 * the app: a signed-in user goes straight to MainActivity, anyone else through the guest login
 * (which may route to the interest screen first).
 */
public class SplashActivity extends BaseActivity implements SplashAdapter.OnSplashActionListener {

    private static final String KEY_INTRO_SHOWN = "splash_intro_shown";

    View advertise;
    View logo;
    View adTag;

    private LoginHelper loginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        // Zero or a negative id counts as no user; this must run before startSync below so the
        // sync already sees the pending login.
        if (UserSession.getInstance().getUserId() <= 0) {
            // enterApp's guest login gives this device its user: the syncs wait for it
            UserSession.getInstance().onGuestLoginStarted();
        }
        new ConfigSyncManager().startSync();
        if (UserSession.isLoggedIn()) {
            PushManager.getInstance().registerAlias(this, UserSession.getInstance().getUserId());
        }

        // The flag is false on a first run and becomes true only in onEnterApp, so the intro keeps
        // showing until its enter action has been used once.
        if (PreferenceHelper.getBoolean(KEY_INTRO_SHOWN, false, this)) {
            enterApp();
        } else {
            showIntro();
        }
    }

    private void showIntro() {
        // The pages are read from a raw JSON resource as a list of SplashModel; the finally block
        // closes the reader even when parsing throws, and a failure to close is ignored.
        InputStreamReader reader =
                new InputStreamReader(getResources().openRawResource(R.raw.splash_pages));
        List<SplashModel> pages;
        try {
            pages = GsonUtil.getGson().fromJson(reader,
                    new TypeToken<List<SplashModel>>() {}.getType());
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
        SplashAdapter adapter = new SplashAdapter(pages, this);
        adapter.setListener(this);
        ViewPager pager = (ViewPager) findViewById(R.id.splash_pager);
        pager.setAdapter(adapter);
        pager.setVisibility(View.VISIBLE);
        // The pager takes the place of the logo.
        logo.setVisibility(View.GONE);
    }

    @Override
    public void onEnterApp() {
        PreferenceHelper.putBoolean(KEY_INTRO_SHOWN, true, this);
        enterApp();
    }

    private void enterApp() {
        // This guard makes the login or the jump to the main screen run at most once per activity,
        // even if onEnterApp fires again.
        if (loginHelper != null) {
            return;
        }
        loginHelper = new LoginHelper(this, 3);
        if (UserSession.isLoggedIn()) {
            loginHelper.goToMain();
        } else {
            loginHelper.login();
        }
    }

    @Override
    protected void onDestroy() {
        // The helper is still null when the intro was shown and never left, so only a helper that
        // was created is unregistered.
        if (loginHelper != null) {
            loginHelper.unregister();
        }
        super.onDestroy();
    }
}
