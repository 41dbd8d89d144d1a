/*
 * Two-step guide in one container: the suggested-follows fragment comes first and is replaced by
 * the hint fragment when it reports completion, while its previous action closes the activity.
 */
package com.sollenex.android.common;

import android.os.Bundle;

import com.sollenex.android.R;

/**
 * First-run guide: the suggested follows, then the closing hint. Going back from the follows
 * leaves the guide.
 */
public class UserGuideActivity extends BaseActivity implements SuggestedFollowsFragment.ActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_user_guide);

        SuggestedFollowsFragment followsFragment = new SuggestedFollowsFragment();
        followsFragment.setUserGuideCompleteListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_user_guide, followsFragment).commit();
        followsFragment.readyToGetRecommend(true, null);
    }

    @Override
    public void onComplete(boolean enter) {
        // The enter flag is not read; any completion moves on to the hint.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_user_guide, new HintFragment()).commit();
    }

    @Override
    public void onPrevious(boolean enter) {
        finish();
    }
}
