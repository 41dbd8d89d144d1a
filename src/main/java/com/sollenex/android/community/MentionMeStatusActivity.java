/*
 * Hosts MentionMeStatusFragment in a FrameLayout built in code, passing the intent extras on as
 * its arguments, and cancels one notification each time it resumes.
 */
package com.sollenex.android.community;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;

public class MentionMeStatusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.fragment_container_id);
        setContentView(frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding again would stack a second copy.
        if (bundle == null) {
            Fragment mentionMeStatusFragment = new MentionMeStatusFragment();
            mentionMeStatusFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_id, mentionMeStatusFragment, "fragment_tag").commit();
        }
    }

    @Override
    protected void onResume() {
        // Each resume cancels the notification posted with id 3.
        super.onResume();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3);
    }

    @Override
    protected void applyTheme() {
        // Night mode uses its own style; otherwise the base theme applies.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
