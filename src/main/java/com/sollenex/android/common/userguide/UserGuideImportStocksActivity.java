/*
 * Guide screen that offers three choices: log in, import stocks, or skip. Each choice is tracked
 * as event 2601 with its own code: 2 for login, 0 for import, 1 for skip. Only skip records a
 * preference and closes the screen; login and import open other flows and leave this screen in
 * place. Swiping back is disabled.
 */
package com.sollenex.android.common.userguide;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;

/**
 * 导入页面
 */
public class UserGuideImportStocksActivity extends BaseActivity
    implements View.OnClickListener{

    private static final String TAG = UserGuideImportStocksActivity.class.getSimpleName();

    private TextView loginView;
    private TextView skipView;
    private TextView importView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_user_guide_import_stocks);

        initViews();
    }

    @Override
    protected void initSwipeBack() {
        disableSwipeBack();
    }

    @Override
    protected Boolean isSwipeBackAllowed() {
        return false;
    }

    private void initViews() {
        loginView = (TextView)findViewById(R.id.tv_login);
        skipView = (TextView)findViewById(R.id.tv_skip);
        importView = (TextView)findViewById(R.id.tv_import_stock);

        loginView.setOnClickListener(this);
        skipView.setOnClickListener(this);
        importView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_login: // 登录
                EventTracker.track(new TrackEvent(2601, 2));
                // Starts login through UserSession, passing true; this screen stays open
                // underneath.
                UserSession.login(this, true);
                break;
            case R.id.tv_import_stock: // 导入股票
                // Opens the import page in guide mode through UrlOpener, then tracks the choice.
                UrlOpener.open("http://app.example/stock/option-import?guide=true", this);
                EventTracker.track(new TrackEvent(2601, 0));
                break;
            case R.id.tv_skip: // 跳过导入股票
                EventTracker.track(new TrackEvent(2601, 1));
                // The skip is saved under "user_skip_import_stock" before the screen closes.
                PreferenceHelper.putBoolean("user_skip_import_stock", true, this);
                closeActivity();
                break;
        }
    }

    private void closeActivity() {
        finish();
        // Replaces the default exit animation with a fade, matching how RecommendUserActivity
        // closes.
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }
}
