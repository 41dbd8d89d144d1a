/*
 * Hosts CommentReceiveFragment in a FrameLayout built in code and hands it the launching intent's
 * extras as arguments. It cancels notification 1 each time the screen resumes, and it picks the
 * night theme when night mode is on.
 */
package com.sollenex.android.community;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;

public class CommentReceiveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentView = new FrameLayout(this);
        contentView.setId(R.id.fragment_container_id);

        // On recreation, the fragment manager restores the fragment already added to this
        // container. Adding a fragment only when there is no saved state avoids a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new CommentReceiveFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(contentView.getId(), fragment)
                    .commit();
        }
        setContentView(contentView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clear the received-comment notification
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(1);
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
