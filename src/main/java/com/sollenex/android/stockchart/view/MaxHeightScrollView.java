package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.sollenex.android.stockchart.R;

/**
 * ScrollView whose measured height is capped at maxHeight pixels; -1 means no cap.
 */
public class MaxHeightScrollView extends ScrollView {

	private int maxHeight = -1;

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaxHeightScrollView(Context context) {
		this(context, null);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView, defStyleAttr, 0);
			// The dimension is read in pixels and truncated to int.
			maxHeight = (int) a.getDimension(R.styleable.MaxHeightScrollView_maxHeight, -1);
			a.recycle();
		}
	}

	/**
	 * Sets the cap, not the view's height, and triggers a new layout.
	 */
	public void setHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		this.requestLayout();
		this.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight != -1) {
			int size = MeasureSpec.getSize(heightMeasureSpec);
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			// The cap applies when the parent offers more than maxHeight or leaves the height
			// unspecified. The AT_MOST spec
			// lets shorter content still shrink, even when the parent's spec was EXACTLY.
			if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
				heightMeasureSpec = MeasureSpec
						.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
