/*
 * Shows a small overlay window with a loading indicator that can switch to a success mark and then
 * slide away. The state field enforces the order show, showSuccess, dismiss after init. show works
 * only from hidden and showSuccess only after show, and the state returns to hidden only when the
 * dismiss animation ends. showSuccess schedules dismiss itself, one second after its fade-in ends,
 * on the main-thread worker from ThreadUtils.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class SuccessPopup {

	private Context context;
	private WindowManager windowManager;
	private LayoutParams layoutParams;

	private FrameLayout container;
	private FrameLayout loadingContentView;
	private View loadingView;
	private View successView;

	private static final int STATE_HIDDEN = 0;
	private static final int STATE_SHOWN = 1;
	private static final int STATE_SUCCESS = 2;

	private int state = STATE_HIDDEN;

	private boolean initialized;

	/**
	 * Runs only once; later calls are ignored even with another context. Every other method does
	 * nothing until it has run.
	 */
	public void init(Context context){
		if(initialized) return;

		this.context = context;
		this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		
		loadingContentView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.loading, null);
		successView = loadingContentView.findViewById(R.id.success_view);
		loadingView = loadingContentView.findViewById(R.id.loading_view);
		
		layoutParams = new LayoutParams();
		// The window is a system alert that takes neither touches nor focus and keeps the screen
		// on; it sits 50dp below the top with a height of 40dp.
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = (int) DensityUtil.dpToPx(40.0F);
		layoutParams.x = DensityUtil.getScreenWidth(context) - layoutParams.width - (int) DensityUtil.dpToPx(16.0F);
		layoutParams.y = (int) DensityUtil.dpToPx(50.0F);

		layoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;
		
		container = new FrameLayout(context);
		initialized = true;
	}
	
	public void show() {
		// The state becomes SHOWN even if addView fails, because the exception is only printed.
		if (!initialized || state != STATE_HIDDEN) return;
		
		state = STATE_SHOWN;

		try {
			windowManager.addView(container, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The container is cleared and the success view hidden, because showSuccess left it
		// visible on the previous run.
		container.removeAllViews();
		successView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		
		container.addView(loadingContentView);

		loadingContentView.setVisibility(View.GONE);
		final Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		loadingContentView.setVisibility(View.VISIBLE);
		loadingContentView.startAnimation(anim);	
	}
	
	public void showSuccess() {
		if (!initialized || state != STATE_SHOWN) return;
		
		state = STATE_SUCCESS;

		successView.setVisibility(View.VISIBLE);
		final Animation anim = AnimationUtils.loadAnimation(context, R.anim.default_fade_in);
		successView.startAnimation(anim);

		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the fade-in ends, the success icon is swapped in and zoomed with repeat
				// count 1, so the zoom plays twice while dismissal is scheduled.
				ImageView v = (ImageView) successView.findViewById(R.id.success_image);
				v.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_post_success));
				
				Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
				scaleAnimation.setRepeatCount(1);
				v.startAnimation(scaleAnimation);
				dismissDelayed();
			}
		});
	}
	
	private void dismissDelayed() {
		ThreadUtils.mainThreadWorker.schedule(new Action0() {
			
			@Override
			public void call() {
				dismiss();
			}
		}, 1000L, TimeUnit.MILLISECONDS);
	}

	/**
	 * Works from any state once initialised. The state keeps its value until the slide-out
	 * finishes, so show() is still refused in the meantime.
	 */
	public void dismiss(){
		if (!initialized) return;
		
		final Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Detaching the content view lets show() add it to the container again later.
				container.removeView(loadingContentView);
				windowManager.removeView(container);
				
				state = STATE_HIDDEN;
			}
		});
		loadingContentView.startAnimation(anim);
	}
}
