/*
 * Draws an extra drawable centred in the button, on top of the normal button drawing. The drawable
 * comes from the first ImageViewWithTextExtendStyle attribute, or from setImageResource later.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.sollenex.android.R;

public class ImageButtonWithText extends Button {

	private Drawable drawable = null;
	
	public ImageButtonWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageViewWithTextExtendStyle);
		drawable = typedArray.getDrawable(0);
		typedArray.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (drawable != null) {
			
			// Copying the button's state lets a state-list drawable follow pressed and focused
			// states.
			drawable.setState(getDrawableState());  
	
			int drawableHeight = drawable.getIntrinsicHeight();
			// Centres the drawable at its intrinsic size; for example, width 100 and drawable
			// width 40 give left 30.
			int top = (getHeight() - drawableHeight) / 2;
			int drawableWidth = drawable.getIntrinsicWidth();
			int left = ((getWidth() - drawableWidth) / 2) ;
	
	        drawable.setBounds(left, top, left + drawableWidth, top + drawableHeight);  
	        drawable.draw(canvas);  
		}
	}
	
	public void setText(String text) {
		super.setText(text);
	}
	
	public void setImageResource(int resource) {
		drawable = getResources().getDrawable(resource);
		// Also swaps the background, and redraws so the new image shows at once.
		setBackgroundResource(R.drawable.transparent_selector);
		invalidate();
	}
}
