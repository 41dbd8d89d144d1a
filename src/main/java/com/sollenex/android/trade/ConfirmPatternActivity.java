/*
 * Shows a pattern-lock confirmation screen and reports the outcome as the activity result:
 * RESULT_OK once the pattern is confirmed, RESULT_CANCELED on back press. With no pattern set it
 * finishes at once. A failed attempt that was not cancelled offers to log out and reopen the login
 * screen. Swipe-back is disabled.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.trade.patternlock.ConfirmPatternFragment;
import com.sollenex.android.trade.patternlock.PatternHelper;

public class ConfirmPatternActivity extends BaseActivity {

    private View container = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 4 swaps in the cancel-pattern title; a missing extra defaults to 1 and
        // keeps the default title.
        if (getIntent() != null && getIntent().getIntExtra("extra_request_code", 1)
                == 4) {
            setTitle(R.string.title_cancel_pattern);
        }
        container = new FrameLayout(this);
        container.setId(R.id.fragment_container_id);
        if (PatternHelper.isPatternSet(this)) {
            showConfirmPatternFragment();
        } else {
            // Closes without setting a result, since there is nothing to confirm; setContentView
            // below still runs.
            finish();
        }
        setContentView(container);
    }

    @Override
    protected void initSwipeBack() {
        disableSwipeBack();
    }

    private void showConfirmPatternFragment(){
        ConfirmPatternFragment fragment = (ConfirmPatternFragment) getSupportFragmentManager()
                .findFragmentById(container.getId());
        // Reuses a fragment restored after recreation instead of adding a second one; the listener
        // is attached on both paths.
        if (fragment == null) {
            fragment = ConfirmPatternFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), fragment)
                    .commit();
        }

        fragment.setOnConfirmPatternResultListener(new ConfirmPatternFragment.OnConfirmPatternResultListener() {
            @Override
            public void onConfirmed2() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAttemptFailed(boolean cancelled) {
                // Ignores a cancelled attempt, so only a real failure prompts the disable dialog.
                if (!cancelled) {
                    showDisablePatternDialog();
                }
            }
        });
    }

    private void showDisablePatternDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.pattern_disable)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Ends the session before opening the login screen; no activity result is
                        // set on this path.
                        UserSession.getInstance().logout();
                        UserSession.showLogin(ConfirmPatternActivity.this, true);
                    }
                })
                .show();
    }

    @Override
    protected Boolean isSwipeBackAllowed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Set before super because super finishes the activity, so the caller sees a cancellation.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void applyTheme() {
        // Night mode sets its own theme and skips the base theme handling entirely.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
