/*
 * A ReplacementSpan that draws its text as a label: a rounded, mostly transparent box, a narrow
 * colored bar on its left and the text on top. getSize reserves the text width plus 12dp, and draw
 * fills exactly that width. The box is 20dp high and centered vertically in the line. The
 * constructor parses its three hex strings: color for the bar, backgroundColor for the box and
 * textColor for the text.
 */
package com.sollenex.android.community.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import com.sollenex.android.base.util.DensityUtil;

public class RoundedLabelSpan extends ReplacementSpan {

	private Paint backgroundPaint;
	private Paint leftBarPaint;
	private static int CORNRER_RADIUS = (int) DensityUtil.dpToPx(2);
	private String backgroundColor = "#AAAAAA";
	private String textColor = "#666666";

    public RoundedLabelSpan() {
        this("#AAAAAA", "#AAAAAA", "#666666");
    }

    public RoundedLabelSpan(String color,String backgroundColor,String textColor) {

		this.backgroundColor = backgroundColor;
		this.textColor = textColor;

		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.parseColor(backgroundColor));
		// Must follow setColor, because setColor also sets alpha from the color. An alpha of 26
		// out of 255 leaves the fill at about 10% opacity.
		backgroundPaint.setAlpha(26);
		backgroundPaint.setAntiAlias(true);

		leftBarPaint = new Paint();
		leftBarPaint.setStyle(Paint.Style.FILL);
		leftBarPaint.setColor(Color.parseColor(color));

	}

	@Override
	public void draw(Canvas canvas, CharSequence text,
			int start, int end, float x, int top, int y, int bottom,
			Paint paint) {

		// The box is always 20dp tall and centered in the line. At density 2, a line from 0 to
		// 60px gives offset (60 - 40) / 2 = 10, so the box spans 10 to 50. A line shorter than
		// 20dp gives a negative offset, and the box then extends past the line.
		float offset = (bottom - top - DensityUtil.dpToPx(20)) / 2f;
		float topHigt = top + offset;
		float bottomHigt = bottom - offset;


		// The width matches getSize, so the box covers exactly the space the layout reserved.
		RectF rectF = new RectF(
				x,
				topHigt,
				x + measureSpanWidth(paint,text,start,end)  + DensityUtil.dpToPx(12),
				bottomHigt
				);
		canvas.drawRoundRect(rectF, CORNRER_RADIUS, CORNRER_RADIUS, backgroundPaint);

		//RoundedBar
		RectF barRectF = new RectF(
				x,
				topHigt,
				x + 8f,
				bottomHigt
		);

		// The radii run in pairs: top-left, top-right, bottom-right, bottom-left. Only the left
		// corners are rounded, matching the box's left edge. The bar is 8 pixels wide, not 8dp.
		float[] outerRadii = new float[] {CORNRER_RADIUS, CORNRER_RADIUS, 0, 0, 0, 0, CORNRER_RADIUS, CORNRER_RADIUS};
		Path path = new Path();
		path.addRoundRect(barRectF, outerRadii, Path.Direction.CW);

		canvas.drawPath(path, leftBarPaint);


		// The text is drawn 7dp in from the left, with its baseline 5dp above the bottom of the
		// box.
		paint.setColor(Color.parseColor(textColor));
		paint.setTypeface(Typeface.DEFAULT);
		canvas.drawText(text, start, end,
				x + (int) DensityUtil.dpToPx(7),
				bottomHigt -  DensityUtil.dpToPx(5),
				paint);

	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		// fm is left untouched, so the span changes only the width and not the line height.
		return Math.round(paint.measureText(text, start, end) + DensityUtil.dpToPx(12));
	}

    private float measureSpanWidth(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }

}
