/*
 * Shared base for the app's activities. It applies the day or night theme before the window is
 * built, replaces the action bar title with a centered text view, wires swipe-to-go-back and tints
 * the status bar on start and while swiping. Rx subscriptions, a local broadcast receiver and a
 * single loading dialog are tied to its lifetime and released in onDestroy. Page analytics events
 * are sent on resume and pause once setPageInfo has been called, and a stop-time duration event is
 * sent once startPageStat has been called. Outgoing same-package intents carry this page's info,
 * so the next activity can report where it came from.
 */
package com.sollenex.android.common;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.DeviceUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NavigationBarUtil;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.base.util.UmengAnalyticsHelper;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.model.SNBPageInfo;
import com.sollenex.android.common.widget.LoadingDialog;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

public class BaseActivity extends AppCompatActivity implements HostLiveness {
	/**
	 * Collects the rx subscriptions added through addSubscription; onDestroy unsubscribes all of
	 * them at once.
	 */
	private final SubscriptionList subscriptions = new SubscriptionList();

	protected Dialog loadingDialog;
	/**
	 * Set at creation and moved forward on a resume that comes more than a second later. It serves
	 * as the session_id of page events and as the start point of the pause duration.
	 */
	private long startTime;
	private boolean destroyed = false;
	private boolean restarted = false;
	private BroadcastReceiver broadcastReceiver;
	private boolean swipeEnabled = true;
	/**
	 * True from onCreate, onStart or onResume until onPause, onStop or onDestroy; onBackPressed
	 * does nothing while it is false.
	 */
	private boolean visible = false;
	/**
	 * Set in onStart; onStop measures the page-stat duration from it.
	 */
	private long visibleStartTime = 0;
	private boolean pageStatEnabled = false;
    /**
     * Set by setPageInfo. While it is null, no resume or pause page events are sent; it is also
     * attached to outgoing intents as the next screen's source.
     */
    private SNBPageInfo pageInfo;
	/**
	 * Read from the launching intent, where another BaseActivity put its own pageInfo in
	 * startActivityForResult.
	 */
	private SNBPageInfo sourcePageInfo;

	private TrackEvent pageStat = null;

    public void setPageInfo(int pageName, String pageType, String pageId) {
        this.pageInfo = new SNBPageInfo(pageName, pageType, pageId);
    }

    public TrackEvent createPageEvent(int category, int action) {
        TrackEvent event = new TrackEvent(category, action);
        event.put("session_id", String.valueOf(startTime));
        return event;
    }

	public void setBroadcastReceiver(BroadcastReceiver receiver) {
		broadcastReceiver = receiver;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme must be set before super.onCreate so that every view inflated later uses it.
		applyTheme();
		super.onCreate(savedInstanceState);

		startTime = System.currentTimeMillis();

		if (getIntent() != null){
			sourcePageInfo = getIntent().getParcelableExtra("extra_source_page_info");
		}

		Logger2.info(String.format("%1$s @%2$s", this.getClass()
				.getSimpleName(), Integer.toHexString(hashCode())), "onCreate()");

		initSwipeBack();
		// The title view and action bar styling run only when the theme provides an action bar;
		// without one, setTitle does nothing.
		if (getSupportActionBar() != null) {
			initTitleView();
			// Starts with the background that has a divider; prepareForFragment switches to the
			// one without it.
			setActionBarBackground(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setElevation(0);
		}

		ThemeManager.getInstance().refresh();

		visible = true;

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The shared image loader is initialised by the first activity created; later activities
        // find it ready.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageCacheUtil.createImageLoaderConfig(getApplicationContext()));
        }

	}

	private TextView titleView = null;

	/**
	 * Replaces the default title with a centered, single-line, ellipsized TextView in the theme's
	 * nav text colour. setDisplayOptions with DISPLAY_SHOW_CUSTOM alone clears the other display
	 * flags, which is why onCreate turns home-as-up and show-home back on afterwards.
	 */
	private void initTitleView() {
		final ActionBar actionBar = getSupportActionBar();
		titleView = new TextView(getApplicationContext());
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		titleView.setLayoutParams(lp);
		titleView.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_nav_text_color, this));
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		titleView.setLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(titleView);
	}

	protected void initSwipeBack(){
		enableSwipeBack();
	}

	/**
	 * Makes SwipeBackHelper.onCreate run once per activity, whichever of the enable or disable
	 * methods is called first; onPostCreate and onDestroy forward the later lifecycle steps to the
	 * helper.
	 */
	private boolean swipeBackInitialized = false;

	//启用侧滑返回功能
	protected void enableSwipeBack() {
		if (!swipeBackInitialized) {
			com.jude.swipbackhelper.SwipeBackHelper.onCreate(this);
			swipeBackInitialized = true;
		}

		// The swipe can start anywhere, with sensitivity 0.5, and the status bar listener below is
		// attached.
		com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(true).setSwipeSensitivity(0.5f).addListener(swipeListener);

	}

	protected void enableSwipeBackFromEdge() {
		if (!swipeBackInitialized) {
			com.jude.swipbackhelper.SwipeBackHelper.onCreate(this);
			swipeBackInitialized = true;
		}
		// Unlike enableSwipeBack, this limits where the swipe may start to an edge width of 100
		// and leaves the sensitivity at the helper's default.
		com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(true).setSwipeEdge(100).addListener(swipeListener);
	}

	//禁用侧滑返回功能
	protected void disableSwipeBack() {
		if (!swipeBackInitialized) {
			com.jude.swipbackhelper.SwipeBackHelper.onCreate(this);
			swipeBackInitialized = true;
		}

		// Only switches swiping off; the helper stays initialised, so swiping can be re-enabled
		// later.
		com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		com.jude.swipbackhelper.SwipeBackHelper.onPostCreate(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Without an action bar titleView stays null and the title is dropped; super is not
		// called, so the window title never changes.
		if (titleView != null) {
			titleView.setText(title);
		}

	}

	@Override
	public void setTitle(int resId) {
		if (titleView != null) {
			titleView.setText(resId);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		restarted = true;
	}

	public boolean isRestarted() {
		return restarted;
	}

	@Override
	public void finish() {
		// Every finish goes through finishWithAnim with the default slide-out pair of animations.
		finishWithAnim(R.anim.push_left_in, R.anim.push_right_out);
	}

	public void finishWithAnim(int enterAnim, int exitAnim) {
		super.finish();

		// Dismissing here keeps a showing loading dialog from outliving the activity's window.
		dismissLoadingDialog();

		overridePendingTransition(enterAnim, exitAnim);
	}

	protected void applyTheme() {
		if(ThemeManager.getInstance().isNightMode()) {
			setTheme(R.style.SNB_Theme_Night_Normal);
		} else {
			setTheme(R.style.SNB_Theme);
		}
	}

	protected void setStatusBarMode(boolean overlap) {
		setStatusBar(overlap, false);
	}

	protected void setStatusBar(boolean overlap, boolean needSetStatusBarColor) {
		// Before Lollipop the status bar gets a transparent colour; from Lollipop on it uses the
		// theme's nav colour.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil2.setStatusBarColorForContent(this,
					ResourceUtils.getColor(R.color.transparent), overlap,
					needSetStatusBarColor);
		} else {
			StatusBarUtil2.setStatusBarColorForContent(this,
					ResourceUtils.getColorFromTheme(R.attr.attr_nav_color,
							this), overlap, needSetStatusBarColor);
		}
	}

	private boolean statusBarEnabled = true;

	/**
	 * Marks the status bar as custom, so onStart and the swipe listener stop forcing translucent
	 * light mode over this colour.
	 */
	public void setStatusBarColor(@ColorInt int color, boolean overlap) {
		customStatusBar = true;
		StatusBarUtil2.setStatusBarColorForContent(this, color, overlap, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (statusBarEnabled) {
			// Content is laid out to overlap the status bar only while the action bar is showing.
			setStatusBarMode(getSupportActionBar() != null ? getSupportActionBar().isShowing() : false);
			if(!customStatusBar) {
				StatusBarUtil2.setTranslucentStatusBar(this, true);
				StatusBarUtil2.setStatusBarLightMode(this.getWindow());
			}
		}
		NavigationBarUtil.applyNavigationBarColor(this);

		visible = true;
		visibleStartTime = System.currentTimeMillis();

		if (!ThemeManager.getInstance().isAppActive()) {
			ThemeManager.getInstance().setAppActive(true);

		}
	}

	@Override
	protected void onStop() {
		Logger2.debug("BaseActivity", "onStop");
		super.onStop();
		visible = false;
		// Sent only after startPageStat. The same event object is reused, so each stop reports the
		// time since the latest onStart: a start at 2000 ms and a stop at 7000 ms give a duration
		// of 5000.
		if (pageStatEnabled && pageStat != null) {
			pageStat.put("duration", String.valueOf(System.currentTimeMillis() - visibleStartTime));
			EventTracker.track(pageStat);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		// Only explicit intents aimed at this app's own package get this page's info, and info
		// already set by the caller is kept. pageInfo may still be null at this point.
		if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(getPackageName()) && intent.getParcelableExtra("extra_source_page_info") == null){
			intent.putExtra("extra_source_page_info" , pageInfo);
		}
		startActivityWithAnim(intent, requestCode, R.anim.push_right_in, R.anim.push_left_out);
	}

	public void startActivityWithAnim(Intent intent, int requestCode,
									  int enterAnim, int exitAnim) {
		super.startActivityForResult(intent, requestCode);
		// An intent whose show_custom_anim extra is false keeps the system transition.
		boolean anim = intent.getBooleanExtra("show_custom_anim", true);
		if (anim) {
			overridePendingTransition(enterAnim, exitAnim);
		}
	}

	protected Boolean isSwipeBackAllowed() {
		return false;
	}

	public ApiService getHttpService() {
		// Makes sure the session exists before asking it for its client; the four methods below
		// are aliases of this one.
		ApiSession.getOrCreateInstance();
		return ApiSession.getHttpClient();
	}

	public ApiService getHttpClient() {
		return getHttpService();
	}

	public ApiService getApiClient() {
		return getHttpService();
	}

	public ApiService getApiService() {
		return getHttpService();
	}

	public ApiService getRequestHost() {
		return getHttpService();
	}

	/**
	 * Called by a fragment hosted here before it builds its view: the action bar loses its
	 * divider, as the fragment brings its own tabs or header.
	 */
	public void prepareForFragment() {
		if (getSupportActionBar() != null) {
			resetActionBar();
		}
	}

	public Dialog showRequestingDialog() {
		return showLoadingDialog(getString(R.string.requesting));
	}

	public Dialog showLoadingDialog() {
		return showRequestingDialog();
	}

	public Dialog showDefaultLoadingDialog() {
		return showRequestingDialog();
	}

	public void showProgress() {
		showRequestingDialog();
	}

	public void hideProgress() {
		dismissLoadingDialog();
	}

	public void dismissRequestingDialog() {
		dismissLoadingDialog();
	}

	public Dialog showLoadingDialog(String message) {
		// Returns null instead of showing a dialog on an activity that is finishing.
		if (isFinishing())
			return null;

		// Only one loading dialog is tracked, so an earlier one is closed before it is replaced.
		if (loadingDialog != null)
			loadingDialog.dismiss();

		loadingDialog = new LoadingDialog(this, message);
		loadingDialog.show();

		return loadingDialog;
	}

	public void dismissLoadingDialog() {
		// The field is cleared only after a showing dialog dismisses without error. An
		// IllegalArgumentException, thrown when the dialog's window is already detached, is
		// swallowed and the reference is kept.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
				loadingDialog = null;
			} catch (IllegalArgumentException e) {
			}
		}
	}

	public boolean isLoadingShowing() {
		return loadingDialog != null && loadingDialog.isShowing();
	}

	public void addSubscription(Subscription subscription) {
		// Once onDestroy has unsubscribed the list, a subscription added here is unsubscribed at
		// once.
		subscriptions.add(subscription);
	}

	@Override
	protected void onResume() {
		super.onResume();

		long now = System.currentTimeMillis();
		// A resume within one second of the current start time, such as the first onResume after
		// onCreate, keeps the session; otherwise a new one begins. For example, created at 0 and
		// resumed at 400 keeps 0, and a later resume at 9000 moves it to 9000.
		if(now - startTime > 1000) {
			startTime = now;
		}
		trackPageEvent(50);

		visible = true;

		UmengAnalyticsHelper.onActivityResume(this);
	}

	/**
	 * Builds a category 1000 event with this page's info and the source page's info as JSON. Only
	 * the pause action 51 gets a duration, measured from startTime.
	 */
	private void trackPageEvent(int action) {
        if (pageInfo == null) {
            return;
        }
        TrackEvent pageEvent = createPageEvent(1000, action);
        pageEvent.put("page_info", GsonUtil.getGson().toJson(pageInfo));
		if (sourcePageInfo != null){
			pageEvent.put("source_page_info" , GsonUtil.getGson().toJson(sourcePageInfo));
		}
        if (action == 51 && startTime > 0) {
            pageEvent.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
        }
        EventTracker.track(pageEvent);
    }

	@Override
	protected void onPause() {
		super.onPause();

		trackPageEvent(51);

		visible = false;

		UmengAnalyticsHelper.onActivityPause(this);
	}

	@Override
	protected void onDestroy() {
		Logger2.info("BaseActivity", this + "---onDestroy");
		visible = false;

		// Releases the subscriptions first, then the local receiver, then the dialog, all before
		// super.onDestroy tears the activity down.
		subscriptions.unsubscribe();
		destroyed = true;
		try {
			// The receiver is unregistered from LocalBroadcastManager, so it must have been
			// registered there; any failure is only printed.
			if (broadcastReceiver != null) {
				LocalBroadcastManager manager = LocalBroadcastManager
						.getInstance(this);
				manager.unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		dismissLoadingDialog();

		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		com.jude.swipbackhelper.SwipeBackHelper.onDestroy(this);

		EventTracker.track(new TrackEvent(1000, 24));
	}

	@Override
	public boolean isDestroyed() {
		// Activity.isDestroyed exists only from API 17, so older devices use the flag set in
		// onDestroy.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return destroyed;
		} else {
			return super.isDestroyed();
		}
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public boolean isAlive() {
		return !isDestroyed();
	}

	@Override
	public void onBackPressed() {
		// Back presses are dropped while the activity is not visible, that is, after onPause or
		// onStop.
		if (visible) {
			super.onBackPressed();
		}
	}

	/**
	 * Turns on the stop-time stat in onStop for the given page id; calling this again replaces the
	 * event.
	 */
	public void startPageStat(int pageId) {
		pageStatEnabled = true;
		pageStat = new TrackEvent(1000, 23);
		pageStat.put("pageId", String.valueOf(pageId));
	}

	public void setStatusBarEnabled(boolean enabled) {
		statusBarEnabled = enabled;
	}

	/**
	 * Switches status bar translucency according to how far the swipe-back has progressed.
	 */
	private com.jude.swipbackhelper.SwipeListener swipeListener = new com.jude.swipbackhelper.SwipeListener() {

		@Override
		public void onScroll(float percent, int px) {

			Logger2.debug("BaseActivity", "onScroll" + " percent = " + percent
					+ " px = " + px);
			// on these devices the status bar switches as soon as the swipe starts
			if (!(DeviceUtil.isStatusBarFixedDevice() || DeviceUtil.isStatusBarFixedModel())) {
				// On other devices translucency turns on near the end of the swipe (0.9 or more)
				// and off near its start (below 0.1); in between it is left alone, so at 0.5
				// nothing changes here.
				if (percent >= 0.9) {
					StatusBarUtil2.setTranslucentStatusBar(BaseActivity.this, true);
				} else if (percent < 0.1) {
					StatusBarUtil2.setTranslucentStatusBar(BaseActivity.this, false);
				}
			} else {
				if (percent >= 0.1) {
					StatusBarUtil2.setTranslucentStatusBar(BaseActivity.this, true);
				} else if (percent < 0.1) {
					StatusBarUtil2.setTranslucentStatusBar(BaseActivity.this, false);

				}
			}
			// Unless a custom colour was set, translucent light mode is applied again on every
			// scroll event, whatever the branch above chose.
			if (!customStatusBar) {
				StatusBarUtil2.setTranslucentStatusBar(BaseActivity.this, true);
				StatusBarUtil2.setStatusBarLightMode(BaseActivity.this.getWindow());
			}
		}

		@Override
		public void onEdgeTouch() {
			Logger2.debug("BaseActivity", "onEdgeTouch");
		}

		@Override
		public void onScroll2Close() {
			Logger2.debug("BaseActivity", "onScrollToClose");
			// A swipe that closes the page is tracked as its own event with action 25.
			EventTracker.track(new TrackEvent(1000, 25));
		}
	};

	public void setCustomStatusBar(boolean customStatusBar) {
		this.customStatusBar = customStatusBar;
	}

	private boolean customStatusBar = false;

	public void resetActionBar() {
		setActionBarBackground(false);
	}

	/**
	 * getSupportActionBar must be non-null here. The normal background and the stacked (tab)
	 * background get the same themed drawable.
	 */
	private void setActionBarBackground(boolean needDivider) {
		int bgId = needDivider ? R.attr.attr_action_bar_bg
				: R.attr.attr_action_bar_bg_without_divider;
		Drawable theme = ResourceUtils.getThemeDrawable(bgId, getTheme());
		getSupportActionBar().setBackgroundDrawable(theme);
		getSupportActionBar().setStackedBackgroundDrawable(theme);
	}
}
