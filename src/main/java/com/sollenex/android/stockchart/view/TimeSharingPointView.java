/*
 * Positions a 5dp marker view inside a frame by setting its margins to chart coordinates passed to
 * updatePosition. The whole frame is hidden for the "5d" period. The marker itself is hidden when
 * the point lies on or outside the frame edges, or when DensityUtil2.isValidStock rejects the
 * stock. updatePosition does nothing until setMaxY supplies a nonzero bound.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.DensityUtil2;

public class TimeSharingPointView extends FrameLayout {

	private String period;
	private int maxY;
	private int pointSize;
	private View pointView;

	public TimeSharingPointView(Context context) {
		this(context, null);
	}

	public TimeSharingPointView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPointView();
	}
	
	private void initPointView() {
		pointView = new View(getContext());
		pointView.setBackgroundResource(R.drawable.blink_point_view_background);
		pointSize = (int) DensityUtil2.dpToPx(getContext(), 5);
		LayoutParams lp = new LayoutParams(pointSize, pointSize);
		pointView.setLayoutParams(lp);
		// The marker starts hidden; it appears only after an update with an in-bounds point.
		pointView.setVisibility(View.GONE);
		addView(pointView);
	}
	private ChartStock chartStock;
    
	public void setMaxY(float maxY) {
		// Truncated to whole pixels; calcTop uses it as the largest top margin.
		this.maxY = (int) maxY;
	}
	
	/**
     * update the current point position
     * @note we have hidden the point view in 5d period
	 * @param x
	 * @param y
	 */
	public void updatePosition(float x, float y) {
	    // Zero means no bound has been set yet, so nothing moves or changes visibility.
	    if (maxY == 0) {
	    	return;
		}
		
		if ("5d".equals(period)) {
			// we have hidden the point view in 5d period
		    setVisibility(View.GONE);
	    	return;
		}
		
		setVisibility(View.VISIBLE);

	    boolean noPoint = false;
	    // Points on the outer 1px border or beyond hide the marker, not clamp it.
	    if (x <= 0 || x >= getWidth()-1) {
	    	noPoint = true;
		}
	    if (y <= 0 || y >= getHeight()-1) {
			noPoint = true;
		}
	    
	    if (noPoint) {
			setPointVisible(GONE);
		} else {
	    	int left = calcLeft((int)x);
	    	int top = calcTop((int)y);
	    	LayoutParams lp = (LayoutParams) pointView.getLayoutParams();
	    	// setLayoutParams is called only when a margin changes, to avoid a relayout on every
	    	// update.
	    	if (lp.leftMargin != left || lp.topMargin != top) {
				lp.leftMargin = left;
				lp.topMargin = top;
				pointView.setLayoutParams(lp);
			}
	    	setPointVisible(VISIBLE);
		}
	}
	
    private int calcLeft(int x) {
    	// Centers the marker on x, clamped between 0 and the frame width.
    	int left = x - pointSize / 2;
    	if (left >= getWidth()) {
			return getWidth();
		}
    	if (left >= 0) {
    		return left;
		} else {
			return 0;
		}
	}
    
    private int calcTop(int y) {
    	// Centers the marker on y; for example, y 100 with a size of 5 gives 98. Only the upper
    	// bound, maxY, is applied.
    	int top = y - pointSize / 2;
		int limitedMaxY = maxY;
    	if (top >= limitedMaxY) {
    		top = limitedMaxY;
		}
    	return top;
	}
    
    public void setPointVisible(int visible) {
    	if (pointView.getVisibility() != visible) {
    		pointView.setVisibility(visible);
		}
    	// An invalid stock hides the marker even when the visibility passed in is VISIBLE.
    	if (chartStock != null && !DensityUtil2.isValidStock(chartStock)) {
			// hide the blink point for stocks that don't support it
			pointView.setVisibility(GONE);
    	}
	}

	public void setPeriod(String period) {
			this.period = period;
			// Hides the whole frame; switching to another period does not show it again, and the
			// next updatePosition call does that.
			if ("5d".equals(period)) {
				// we have hidden the point view in 5d period
				setVisibility(GONE);
				return;
	    }
	}
    
    public void setChartStock(ChartStock chartStock) { this.chartStock = chartStock; }
}
