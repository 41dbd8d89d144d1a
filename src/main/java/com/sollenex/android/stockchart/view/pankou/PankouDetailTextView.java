/*
 * Draws one trade-detail row as three columns, time on the left, price and volume right-aligned,
 * sized by fixed weights of the view width. setData and setColorUtil must both have been called
 * before anything is drawn. Each column's text is shrunk until it fits its column, and prices and
 * volumes are coloured through ChartColorUtil.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.StockTradeDetail;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;

public class PankouDetailTextView extends View {

	/**
	 * Weights add up to 100: time 30, price 32, volume 38, so a 300 px wide view gets columns of
	 * 90, 96 and 114 px.
	 */
	private int timeWeight = 10 + 10 + 10;
	private int priceWeight = 10 + 10 + 12;
	private int volumeWeight = 12 + 10 + 16;
	private float totalWeight;

	private float timeColumnWidth;
	private float volumeColumnWidth;
	private float priceColumnWidth;
	private StockTradeDetail detail;
	private ChartStock stock;
	private float textSize;
	private int textColor;
	private int padding;

	private Paint paint;

	public PankouDetailTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.padding = 2;
		this.paint = new Paint();
		this.totalWeight = timeWeight + priceWeight + volumeWeight;

		this.textSize = DensityUtil2.toPx(context, 11f);
		// Padding is reserved on the price and volume columns so neighbouring right-aligned texts
		// do not touch.
		this.padding = (int) DensityUtil2.toPx(context, padding);

		paint.setAntiAlias(true);
		FontUtil.applyToPaint(paint);
		paint.setTextSize(textSize);

		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				new int[] { R.attr.attr_text_level1_color });
		textColor = typedArray.getColor(0, Color.TRANSPARENT);
		typedArray.recycle();
	}

	void setColorUtil(ChartColorUtil colorUtil) {
		this.colorUtil = colorUtil;
	}

	void setData(ChartStock stock, StockTradeDetail detail) {
		this.stock = stock;
		this.detail = detail;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawDetail(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zeroing the time width makes drawDetail recompute all three widths for the new size.
		timeColumnWidth = 0;
	}

	/**
	 * Shrinks the text 1 px at a time until the text fits, leaving that size set on the paint;
	 * callers reset textSize before each column.
	 */
	private float fitTextSize(Paint paint, String text, float fitWidth) {
		float size = paint.getTextSize();
		while (paint.measureText(text) > fitWidth) {
			size -= 1f;
			paint.setTextSize(size);
		}
		return paint.getTextSize();
	}

	private ChartColorUtil colorUtil;

	private void drawDetail(Canvas canvas) {
		if (stock == null || detail == null || colorUtil == null) {
			return;
		}

		int height = getHeight();
		if (height == 0) {
			return;
		}

		// Column widths are computed on the first draw with a nonzero height and then reused until the size changes.
		if (timeColumnWidth == 0) {
			timeColumnWidth = (getWidth() * timeWeight) / totalWeight;
			priceColumnWidth = (getWidth() * priceWeight) / totalWeight;
			volumeColumnWidth = (getWidth() * volumeWeight) / totalWeight;
		}

		String time = "--";
		String price = "--";
		String volume = "--";
		// A zero price marks an empty record, so time, price and volume all stay "--".
		if (detail.getPrice() != 0) {
			time = DensityUtil2.formatTime("HH:mm", stock.getTimeZone(),
					detail.getTimestamp());
			price = DensityUtil2.formatPrice(stock.getTickSize(), detail.getPrice());

			// 需要将单位换算
			float lot = detail.getVolume();
			int lotSize = stock.getLotSize();
			// For lot-based stock types volume is converted to lots when lotSize is non-zero, e.g.
			// 1000 with a lot size of 100 shows 10.
			volume = DensityUtil2
					.formatVolume(((DensityUtil2.countsVolumeInLots(stock.getType()) || DensityUtil2
							.quotesVolumeInLots(stock.getType())) && lotSize != 0) ? Math
							.round(lot / lotSize) : lot);
		}
		// draw time
		this.paint.setColor(textColor);
		this.paint.setTextSize(textSize);
		paint.setTextAlign(Align.LEFT);
		float adjustTextSize = fitTextSize(paint, time, timeColumnWidth);
		// Baseline near the vertical centre: with height 40 and text size 30 the text sits at (40
		// + 30) / 2 - 3 = 32.
		canvas.drawText(time, (float) 0, (height + adjustTextSize) / 2f - 3,
				paint);

		// draw price
		if (detail.getPrice() != 0) {
			// When the price is zero this is skipped and the price keeps the plain text colour set
			// for the time.
			paint.setColor(colorUtil.getColorForChange(detail.getPrice()
					- stock.getLastClose()));
		}
		this.paint.setTextSize(textSize);
		adjustTextSize = fitTextSize(paint, price, priceColumnWidth - padding);
		paint.setTextAlign(Align.RIGHT);
		// Right edge of the price column is the left edge of the volume column.
		canvas.drawText(price, getWidth() - volumeColumnWidth,
				(height + adjustTextSize) / 2f - 3, paint);

		// draw volume
		paint.setColor(colorUtil.getColorForChange(detail.getSide()));
		this.paint.setTextSize(textSize);
		adjustTextSize = fitTextSize(paint, volume, volumeColumnWidth
				- padding);
		paint.setTextAlign(Align.RIGHT);
		canvas.drawText(volume, getWidth(), (height + adjustTextSize) / 2f - 3,
				paint);
	}
}
