/*
 * Runs an interest-selection flow by swapping fragments in one container. The subject fragment
 * goes in first, and its callback leads either to the stock fragment or straight to the snowball
 * fragment. The stock fragment's callback then leads to finishGuide. The "type" extra picks the
 * variant: "guide", which start() always sends, hides the skip bar, shows the close icon, opens
 * stock selection at once and ends by returning RESULT_OK with no snowball page. Fragments are
 * created lazily, kept in fields, and then hidden or shown rather than recreated.
 */
package com.sollenex.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.common.model.InterestSubject;
import com.sollenex.android.v2.base.push.PushManager;

import java.util.ArrayList;

public class InterestedActivity extends BaseActivity {

	private InterestedStockFragment stockFragment;
	private InterestedStartSnowballFragment snowballFragment;
	private InterestedSubjectFragment subjectFragment;
	/**
	 * parseIntent turns a missing extra into "", so the later type.equals checks always have a
	 * value.
	 */
	private String type = "";
	private ArrayList<InterestSubject> subjects = new ArrayList<>();
	@BindView(R.id.skip_layout)
	View skipLayout;
	@BindView(R.id.iv_close)
	ImageView ivClose;
	/**
	 * Stays true until showStockFragment first runs, and clickSkip uses it to pick which event to
	 * log.
	 */
	private boolean guideMode = true;

	/**
	 * If either argument is null this returns without starting anything, so no result ever comes
	 * back for requestCode.
	 */
	public static void start(Activity context, ArrayList<InterestSubject> subjects,
							 int requestCode) {
		if (context == null || subjects == null) {
			return;
		}
		Intent intent = new Intent(context, InterestedActivity.class);
		intent.putExtra("type", "guide");
		intent.putExtra("subject", subjects);
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_interest);
		ButterKnife.bind(this);

		disableSwipeBack();
		PreferenceHelper.putLong("splash_ad_show_time", System.currentTimeMillis(), this);

		// Must run before showSubjects, which reads the subjects and type filled in here.
		parseIntent();
		showSubjects(subjects);

		//埋点
		EventTracker.track(new TrackEvent(999, 0));
	}

	private void parseIntent() {
		// Replaces the initial empty list; if the extra is missing the field becomes null, and
		// that null goes into the subject fragment's arguments.
		subjects = getIntent().getParcelableArrayListExtra("subject");
		type = getIntent().getStringExtra("type");
		if (type == null) {
			type = "";
		}
	}

	/**
	 * Back neither finishes the activity nor steps back through the fragments. It turns night mode
	 * off, clears the PushManager registered flag and sends the whole task to the background.
	 */
	@Override
	public void onBackPressed() {
		ThemeManager.getInstance().setNightMode(false);
		PushManager.getInstance().registered.set(false);
		moveTaskToBack(true);
	}

	@OnClick(R.id.tv_skip)
	public void clickSkip(View view) {
		// Opens the main screen first and logs afterwards, with second argument 1 before the stock
		// page has shown and 4 after it.
		openMainAndFinish();
		TrackEvent trackEvent = new TrackEvent(999, 1);
		if (guideMode) {
			EventTracker.track(trackEvent);
		}else{
			EventTracker.track(new TrackEvent(999,4));
		}
	}

	public void openMainAndFinish() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setPackage(ThemeManager.getInstance().getContext().getPackageName());
		startActivity(intent);
		overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);

		// The first_show_interest flag is cleared here, in showSnowballFragment and in the
		// snowball fragment's start button.
		PreferenceHelper.putBoolean("first_show_interest", false, this);
		finish();
	}

	private void showSubjects(ArrayList<InterestSubject> subjects) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (subjectFragment == null) {
			subjectFragment = new InterestedSubjectFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("subject", subjects);
			subjectFragment.setArguments(bundle);
		}

		// replace removes anything already in the container. commitAllowingStateLoss lets the
		// commit go through even after the activity's state has been saved.
		transaction.replace(R.id.interest_content, subjectFragment).commitAllowingStateLoss();
		subjectFragment.setNextClickListener(new InterestedSubjectFragment.NextStepListener() {
			@Override
			public void onTargetPageAvailable() {
				//下一步 -> 进入股票选择引导流程
				showStockFragment();
			}

			@Override
			public void onNoTargetPage() {
				showSnowballFragment(subjectFragment);
			}
		});
		ivClose.setOnClickListener(this::onCloseClicked);
		if (type.equals("guide")) {
			skipLayout.setVisibility(View.GONE);
			ivClose.setVisibility(View.VISIBLE);
			// This transaction is committed after the replace above, and pending transactions run
			// in commit order, so subjectFragment is already added when it gets hidden.
			showStockFragment();
		}

	}

	private void onCloseClicked(View view) {
		finish();
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	/**
	 * Hides the fragment passed in: onNoTargetPage passes subjectFragment, and finishGuide passes
	 * stockFragment.
	 */
	private void showSnowballFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (snowballFragment == null) {
			snowballFragment = new InterestedStartSnowballFragment();
		}
		// Adding an instance that is already added throws, so a fragment already in the manager is
		// shown instead.
		if (snowballFragment.isAdded()) {
			transaction.hide(fragment).show(snowballFragment).commitAllowingStateLoss();
		} else {
			transaction.hide(fragment).add(R.id.interest_content, snowballFragment)
					.commitAllowingStateLoss();
		}
		skipLayout.setVisibility(View.GONE);
		PreferenceHelper.putBoolean("first_show_interest", false, this);
	}

	private void showStockFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (stockFragment == null) {
			stockFragment = new InterestedStockFragment();
			Bundle bundle = new Bundle();
			// Arguments are set only once, at creation, and hold a boolean that is true only in
			// guide mode.
			bundle.putBoolean("type", "guide".equals(type));
			stockFragment.setArguments(bundle);
		}
		if (stockFragment.isAdded()) {
			transaction.hide(subjectFragment).show(stockFragment).commitAllowingStateLoss();
		} else {
			transaction.hide(subjectFragment).add(R.id.interest_content, stockFragment)
					.commitAllowingStateLoss();
		}
		stockFragment.setNextClickListener(() -> finishGuide());
		guideMode = false;
	}

	private void finishGuide() {
		if (type.equals("guide")) {
			// RESULT_OK is set only here; leaving through the close icon finishes with the default
			// RESULT_CANCELED.
			setResult(RESULT_OK);
			PrivilegePreferences.putBoolean(this, "show_tip", false);
			finish();
		} else {
			showSnowballFragment(stockFragment);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutside(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		// Always passes the event on, so the touch still reaches the views after the keyboard is
		// hidden.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Bounds come from window coordinates and use strict comparisons, so edges count as outside.
	 * For example, left 10 and width 100 give right 110, and a touch at x 110 hides the keyboard.
	 */
	private boolean isTouchOutside(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right
					&& ev.getY() > top && ev.getY() < bottom) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 */
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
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
