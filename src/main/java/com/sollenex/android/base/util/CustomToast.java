/*
 * Shows a toast built from a custom layout that holds an icon and a text view. The setters each
 * return the same instance so they can be chained before show(). The Toast lives in a static
 * field, so constructing a new instance cancels and replaces whatever toast an earlier instance
 * was showing.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;

public class CustomToast {
	
	private TextView textView;
	private static Toast toast;
	
	public CustomToast() {
		setup(ThemeManager.getInstance().getContext());
	}
	
	private void setup(Context context) {
		
	    cancel();
	    toast = new Toast(context);
		// The negative y offset lifts the toast above centre by 5% of screen height, e.g. -96 px
		// on a 1920 px screen.
		toast.setGravity(Gravity.CENTER, 0, (int) (-DensityUtil.getScreenHeight(context) * 0.05F));
        View v = LayoutInflater.from(context).inflate(R.layout.widget_toast, null);
		iconView = (ImageView)v.findViewById(R.id.widget_toast_icon);
		textView = (TextView) v.findViewById(R.id.widget_toast_text);
		toast.setView(v);
	}
		
	private ImageView iconView;
	
	/**
	 * Clearing the static field to null makes the next constructor start from a fresh Toast.
	 */
	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
	
	public CustomToast setText(CharSequence text) {
		textView.setText(text);
		return this;
	}
	
	public CustomToast show() {
		toast.show();
		return this;
	}
	
	public CustomToast setDuration(int duration) {
		toast.setDuration(duration);
		return this;
	}
}
