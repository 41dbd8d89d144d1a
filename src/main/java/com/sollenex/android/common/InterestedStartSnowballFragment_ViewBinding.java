/*
 * Routes clicks on tv_start in the fragment's view to clickStart through a debouncing listener.
 * The fragment has no bound fields, so unbind only removes that listener and drops the view
 * reference.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class InterestedStartSnowballFragment_ViewBinding implements Unbinder {
	private InterestedStartSnowballFragment target;

	private View startView;

	@UiThread
	public InterestedStartSnowballFragment_ViewBinding(final InterestedStartSnowballFragment target,
			View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.tv_start, "method 'clickStart'");
		startView = view;
		// Repeat clicks are dropped until the main thread runs again, so a double tap starts
		// MainActivity only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickStart(p0);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		InterestedStartSnowballFragment target = this.target;
		// A second unbind finds target already null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;


		startView.setOnClickListener(null);
		startView = null;
	}
}
