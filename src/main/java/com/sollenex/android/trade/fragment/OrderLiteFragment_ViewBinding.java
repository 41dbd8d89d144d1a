/*
 * Wires OrderLiteFragment's annotated view fields to the views with the matching ids in the
 * inflated layout, and later clears them again. The constructor fills the eight fields, and each
 * lookup requires the view to exist and have the stated type. unbind clears the same fields and
 * can run only once.
 */
package com.sollenex.android.trade.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.trade.view.BrokerInfoView;

public class OrderLiteFragment_ViewBinding implements Unbinder {
	/**
	 * This is the target being bound. It is set to null on unbind, which marks the bindings as
	 * cleared.
	 */
	private OrderLiteFragment target;

	@UiThread
	public OrderLiteFragment_ViewBinding(OrderLiteFragment target, View source) {
		this.target = target;

		// The field-name text is used only in the error raised when a view is missing or has the
		// wrong type.
		target.closeBtn = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeBtn'", ImageView.class);
		target.fullOrderBtn = Utils.findRequiredViewAsType(source, R.id.full_order_button, "field 'fullOrderBtn'", ImageView
				.class);
		target.mBrokerInfoView = Utils.findRequiredViewAsType(source, R.id.broker_info_view, "field 'mBrokerInfoView'", BrokerInfoView.class);
		target.orderResultLayout = Utils.findRequiredViewAsType(source, R.id.order_result_layout, "field 'orderResultLayout'", RelativeLayout
				.class);
		target.orderResultStatusIv = Utils.findRequiredViewAsType(source, R.id.order_result_status, "field 'orderResultStatusIv'",
				ImageView.class);
		target.orderResultStatusTipTv = Utils.findRequiredViewAsType(source, R.id.order_result_status_tip, "field 'orderResultStatusTipTv'",
				TextView.class);
		target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share, "field 'shareBtn'", TextView.class);
		target.nextStepBtnInResult = Utils.findRequiredViewAsType(source, R.id.result_next_step, "field 'nextStepBtnInResult'",
				TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		OrderLiteFragment target = this.target;
		// A second unbind finds the target already null and throws, instead of silently clearing
		// fields twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling the fields drops the fragment's references to the old views once its view is
		// torn down.
		target.closeBtn = null;
		target.fullOrderBtn = null;
		target.mBrokerInfoView = null;
		target.orderResultLayout = null;
		target.orderResultStatusIv = null;
		target.orderResultStatusTipTv = null;
		target.shareBtn = null;
		target.nextStepBtnInResult = null;
	}
}
