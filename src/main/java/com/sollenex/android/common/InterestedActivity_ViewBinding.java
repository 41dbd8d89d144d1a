/*
 * Connects InterestedActivity's bound fields and click method to views in the given source view.
 * It fills skipLayout and ivClose, and it routes clicks on tv_skip through a debouncing listener
 * to clickSkip. unbind clears the fields and the listener, and it may run only once: a second call
 * throws.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class InterestedActivity_ViewBinding implements Unbinder {
	private InterestedActivity target;

	private View skipView;

	@UiThread
	public InterestedActivity_ViewBinding(final InterestedActivity target, View source) {
		this.target = target;

		// findRequiredView throws IllegalStateException, naming the field, when the layout lacks
		// the id.
		target.skipLayout = Utils.findRequiredView(source, R.id.skip_layout, "field 'skipLayout'");
		target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
		View view;
		view = Utils.findRequiredView(source, R.id.tv_skip, "method 'clickSkip'");
		skipView = view;
		// Debouncing drops repeat clicks that arrive before the main thread runs again, so a
		// double tap calls clickSkip once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickSkip(p0);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		InterestedActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.skipLayout = null;
		target.ivClose = null;

		skipView.setOnClickListener(null);
		skipView = null;
	}
}
