package com.sollenex.android.stockchart.callback;

/**
 * Drag listener
 */
public interface DragListener {

	public void onDragStart(float x, float y);

	public void onDrag(float x, float y);

	public void onDragEnd(float x, float y);

	/**
	 * Called when a press ends: on the finger's lift on a small chart, or when a press left on the big
	 * chart is reset. Takes no coordinates.
	 */
	public void onPressEnd();
}
