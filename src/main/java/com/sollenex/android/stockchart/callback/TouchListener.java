package com.sollenex.android.stockchart.callback;

/**
 * Touch listener
 *
 */
public interface TouchListener {

	/**
	 * On touch down notification
	 */
	public void onTouchDown(float x, float y);

	/**
	 * On touch move notification
	 */
	public void onTouchMove(float x, float y);

	/**
	 * On touch up notification
	 */
	public void onTouchUp(float x, float y);
}
