package com.sollenex.android.stockchart.callback;

/**
 * Drag listener
 */
public interface DragListener {

	public void onDragStart(float x, float y);

	public void onDrag(float x, float y);

	public void onDragEnd(float x, float y);

	/**
	 * Takes no coordinates and is declared apart from the start/drag/end sequence.
	 */
	public void onRefreshRequested();
}
