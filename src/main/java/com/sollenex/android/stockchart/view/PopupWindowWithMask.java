/*
 * Shows a popup above a translucent dark view that covers the window. The dark view is added to
 * the window manager just before the popup shows and removed when it is dismissed. Tapping the
 * mask dismisses the popup, while Back pressed on the mask removes only the mask. The maskView
 * field prevents a second mask being added while one is attached.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 带遮罩的Popup Window
 * Popup的时候添加一个View做遮罩，调用dismiss的时候移除掉遮罩
 * */
public class PopupWindowWithMask extends PopupWindow {

	private WindowManager windowManager;
	protected Context context;
	private View maskView;

	public PopupWindowWithMask(View contentView,
			int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);

		context = contentView.getContext();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public PopupWindowWithMask(Context context) {
		super(context);

		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		setOutsideTouchable(true);
		setFocusable(true);
		setTouchable(true);

		// A background drawable is set together with outside-touchable and focusable, so the popup
		// can react to touches outside it.
		setBackgroundDrawable(new ColorDrawable());
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		try {
			// The mask is added before the popup so the popup's window is stacked above it.
			// Exceptions from either call are caught and printed here but not in showAtLocation.
			addMaskView(anchor.getWindowToken());

			super.showAsDropDown(anchor, xoff, yoff, gravity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		addMaskView(parent.getWindowToken());

		super.showAtLocation(parent, gravity, x, y);
	}

	private void addMaskView(IBinder windowToken) {
		if (maskView != null) return;
		WindowManager.LayoutParams paramsL = new WindowManager.LayoutParams();
		paramsL.width = WindowManager.LayoutParams.MATCH_PARENT;
		paramsL.height = WindowManager.LayoutParams.MATCH_PARENT;
		paramsL.format = PixelFormat.TRANSLUCENT;
		// A panel window attached to the anchor's window token.
		paramsL.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		paramsL.token = windowToken;

		maskView = new View(context);
		// Black at alpha 0x4C, about 30% opacity.
		maskView.setBackgroundColor(0x4C000000);
		maskView.setFitsSystemWindows(false);

		maskView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					removeMaskView();
					return true;
				}
				return false;
			}
		});

		maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PopupWindowWithMask.this.dismiss();
			}
		});
		windowManager.addView(maskView, paramsL);
	}

	private void removeMaskView() {
		if (maskView != null) {
			windowManager.removeViewImmediate(maskView);
			// Cleared so a later show adds a new mask.
			maskView = null;
		}
	}

	@Override
	public void dismiss() {
		// The mask goes first, so it never outlives the popup.
		removeMaskView();
		super.dismiss();
	}
	
}
