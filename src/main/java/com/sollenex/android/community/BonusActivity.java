/*
 * Shows a red-envelope bonus for one status as a transparent overlay that drops onto the screen
 * with an animation. The launching intent must carry a non-negative status id and a user, or the
 * screen closes before any view is bound. The presenter is built from those two values and reports
 * back through showBonus, showUser, showBonusWithState and showError. showBonus picks the visible
 * controls from the bonus state. The detail, more and close controls each leave a different way:
 * to the result screen, to the bonus list, or through a falling close animation that finishes the
 * activity when it ends.
 */
package com.sollenex.android.community;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DeviceUtil;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.community.contract.BonusContract;
import com.sollenex.android.community.model.Bonus;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.BonusPresenter;

import java.util.Locale;

public class BonusActivity extends MVPBaseActivity implements BonusContract.View2 {

    /**
     * Set by showBonus and null until the presenter delivers a bonus; the detail listener ignores
     * taps while it is null.
     */
    private Bonus bonus;
    private long statusId;
    private User user;

    /**
     * The avatar uses the same blue profile drawable while loading, on failure and for an empty
     * URL, and rounds its corners by 58 dp converted to pixels.
     */
    private DisplayImageOptions displayOptions = ImageCacheUtil.getDefaultOptionsBuilder()
            .showImageOnFail(R.drawable.profile_blue_90)
            .showImageForEmptyUri(R.drawable.profile_blue_90)
            .showImageOnLoading(R.drawable.profile_blue_90)
            .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dp2px(58.0F)))
            .build();

    // view
    private TextView informationView;
    private TextView clickActionView;
    private TextView agreementView;
    private TextView grabDetailView;
    private TextView moreView;
    private ImageView closeView;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set background transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.cmy_bonus_activity);

        // get arguments
        statusId = getIntent().getLongExtra("extra_status_id", -1);
        user = getIntent().getParcelableExtra("extra_user");
        if ((user == null) || (statusId < 0)) {
            // extra data lost
            finish();
            return;
        }
        bindViews();
    }

    @Override
    protected void initSwipeBack() {
        // disable swipe to go back
        disableSwipeBack();
    }

    @Override
    protected void setStatusBarMode(boolean lightMode) {
        // The lightMode argument is ignored; the bar always takes the bonus background colour with
        // the flag false.
        setStatusBarColor(getResources().getColor(R.color.bonus_bg_color), false);
    }

    @Override
    protected void applyTheme() {
        setTheme(R.style.Theme_SNB_Transparent);
    }

    private void bindViews() {
        ImageView portraitView = (ImageView) findViewById(R.id.bonus_user_profile);
        ImageLoader.getInstance().displayImage(
                user.getProfileLargeImageUrl(), portraitView, displayOptions);

        informationView = (TextView) findViewById(R.id.bonus_information);
        clickActionView = (TextView) findViewById(R.id.bonus_click_action);
        agreementView = (TextView) findViewById(R.id.bonus_agreement);
        grabDetailView = (TextView) findViewById(R.id.bonus_to_grab_detail);
        moreView = (TextView) findViewById(R.id.bonus_more);
        closeView = (ImageView) findViewById(R.id.bonus_close);

        // set listeners
        clickActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BonusPresenter) BonusActivity.this.mPresenter).claimBonus();
            }
        });

        View.OnClickListener getDetailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement and grab-detail share this listener; before showBonus has run a tap
                // does nothing, and after it the result screen opens with isAfterGrabbing false.
                if (bonus != null) {
                    showBonusWithState(bonus, false);

                    EventTracker.track(new TrackEvent(1300, 26));
                }
            }
        };
        agreementView.setOnClickListener(getDetailListener);
        grabDetailView.setOnClickListener(getDetailListener);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BonusActivity.this, BonusListActivity.class);
                startActivity(intent);

                // This screen closes right after starting the list, with a fade instead of the
                // close animation.
                finish();
                overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);

                EventTracker.track(new TrackEvent(1301, 0));
            }
        });
    }

    @Override
    public void showBonus(Bonus bonus) {
        this.bonus = bonus;
        String state = bonus.getState();

        // default UI
        clickActionView.setVisibility(View.GONE);
        agreementView.setVisibility(View.GONE);
        grabDetailView.setVisibility(View.VISIBLE);
        moreView.setVisibility(View.VISIBLE);

        if ("NORMAL".equalsIgnoreCase(state)) {
            clickActionView.setVisibility(View.VISIBLE);
            grabDetailView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);

            this.informationView.setText(String.format("%s\n发红包啦", user.getScreenName()));

            // show agreement if current user released this bonus.
            if (user.getUserId() == UserSession.getInstance().getCurrentUserId()) {
                agreementView.setVisibility(View.VISIBLE);
            }

        } else if ("DONE".equalsIgnoreCase(state)) {
            this.informationView.setText("红包被抢完了");
            agreementView.setVisibility(View.GONE);

        } else if ("OUTDATED".equalsIgnoreCase(state)) {
            this.informationView.setText("红包已过期");

        } else if ("GOT".equalsIgnoreCase(state)) {
            this.informationView.setText(
                    String.format(Locale.CHINA, "抢得%.2f元", bonus.getGotAmount() / 100.0));
        }

        playOpenAnimation();
    }

    @Override
    public void showError(Throwable e) {
        DialogUtils.showErrorWithCallback(e, this, new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void showUser(User user) {
        this.user = user;
    }

    @Override
    public void showBonusWithState(Bonus bonus, boolean isAfterGrabbing) {
        // Hands the status id, the user, the bonus and the grabbing flag to the result screen,
        // then finishes this one without playing the close animation.
        Intent intent = new Intent(BonusActivity.this, BonusResultActivity.class);
        intent.putExtra("extra_status_id", statusId);
        intent.putExtra("extra_bonus_user", user);
        intent.putExtra("extra_bonus", bonus);
        intent.putExtra("extra_from_grabing", isAfterGrabbing);
        startActivity(intent);

        finish();
        // close screen immediately
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; the close animation's end listener calls
        // finish.
        playCloseAnimation();
    }

    public BonusPresenter buildPresenter() {
        // Built from the status id and the user id read out of the intent.
        return new BonusPresenter(this, statusId, user.getUserId());
    }

    /**
     * play open animation
     */
    private void playOpenAnimation() {
        View bodyView = findViewById(R.id.bonus_body);
        bodyView.setVisibility(View.VISIBLE);

        // On that ROM the body gets a different background drawable; other devices keep the one
        // from the layout.
        if ("SMARTISAN".equals(DeviceUtil.getRomName())) {
            bodyView.setBackgroundResource(R.drawable.bonus_draw_bg);
        }

        ObjectAnimator rotationAuxAnimator = ObjectAnimator.ofFloat(bodyView, "rotation", 0.0f, 20.f);
        rotationAuxAnimator.setDuration(25);

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(bodyView, "rotation", 20.f, 0.0f);
        rotationAnimator.setDuration(75 * 2);

        // Drop distance is half the screen height plus 190 dp; for a 1920 px screen where 190 dp
        // is 570 px it comes to 960 + 570 = 1530.
        float dropHeight = DensityUtil.getScreenHeight(getBaseContext()) / 2 + DensityUtil.dp2px(190.0F);
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(bodyView,
                "translationY", -dropHeight, 0.0f);
        translationAnimator.setDuration(150 * 2);

        AnimatorSet animatorSet = new AnimatorSet();
        // The 25 ms tilt to 20 degrees starts together with the 300 ms drop. The 150 ms swing back
        // waits for the tilt to end and for a 125 ms delay (75 * 5 / 3 in integer maths), so it
        // runs from 125 ms to 275 ms, before the drop lands.
        animatorSet.play(rotationAuxAnimator).with(translationAnimator);
        animatorSet.play(rotationAnimator).after(rotationAuxAnimator).after(75 * 5 / 3);

        // Setting the interpolator on the set applies it to all three child animators.
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }

    private void playCloseAnimation() {
        View bodyView = findViewById(R.id.bonus_body);

        // The close tilt of 10 degrees over 200 ms runs alongside the 300 ms fall.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(bodyView, "rotation", 0.0f, 10.f);
        rotationAnimator.setDuration(100 * 2);

        float dropHeight = DensityUtil.getScreenHeight(getBaseContext()) / 2 + DensityUtil.dp2px(190.0F);
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(bodyView,
                "translationY", 0, dropHeight);
        translationAnimator.setDuration(150 * 2);
        // Only the longer fall carries the listener, so finish and the fade come after both
        // animators have ended.
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
                overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationAnimator).with(rotationAnimator);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.start();
    }

}
