/*
 * Draws a crosshair with value tags over the chart and shows a box of figures for one
 * short-selling record. show stores the crosshair position, the two side labels and the record,
 * fills seven text fields and places the box on the half of the view away from the vertical line.
 * It then requests a redraw. onDraw paints only while hasData is true: both crosshair lines, a tag
 * at each end of the horizontal line when its label is non-empty, and a date tag on the vertical
 * line. hide clears hasData and hides the box.
 */
package com.sollenex.android.stock.fragment.fundsharehold;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.util.PaintStyleUtil;
import com.sollenex.android.stockchart.util.SizeUtil;
import com.sollenex.chart.util.DensityUtil;

public class FundShortSellingInfoOneView extends RelativeLayout {
    View contentLayout;
    TextView dateText;
    TextView ratioText;
    TextView salesVolumeText;
    TextView salesAmtText;
    TextView volumeText;
    TextView priceText;
    TextView percentText;

    /**
     * Crosshair position in this view's coordinates, as passed to show.
     */
    float lineX;
    float lineY;
    /**
     * Texts for the tags at the left and right ends of the horizontal line; an empty or null text
     * skips that tag.
     */
    String leftLabel;
    String rightLabel;
    int textColorLevel2;
    int blackLevel6Color;
    int accentColor;

    private ShortSellingBean.ShortSelling shortSelling;
    /**
     * Gates all drawing in onDraw; show sets it and hide clears it.
     */
    private boolean hasData;
    private StockColorScheme colorUtil;
    /**
     * Padding on each side of a side tag's text, 2 dp converted to pixels.
     */
    private float padding;

    public FundShortSellingInfoOneView(Context context) {
        this(context, null);
    }

    public FundShortSellingInfoOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        // A RelativeLayout is a ViewGroup, which skips onDraw by default; without this call the
        // crosshair would never paint.
        setWillNotDraw(false);

        inflate(getContext(), R.layout.view_hk_short_selling_info_one, this);

        contentLayout = findViewById(R.id.rl_content);

        dateText = (TextView) findViewById(R.id.tv_date);
        ratioText = (TextView) findViewById(R.id.tv_value_ratio);
        salesVolumeText = (TextView) findViewById(R.id.tv_value_sales_volume);
        salesAmtText = (TextView) findViewById(R.id.tv_value_sales_amt);

        volumeText = (TextView) findViewById(R.id.tv_value_volume);
        priceText = (TextView) findViewById(R.id.tv_value_price);
        percentText = (TextView) findViewById(R.id.tv_value_percent);


        // Line colour, tag background colour and tag text colour are resolved once here from the
        // context's theme and resources.
        textColorLevel2 = ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, getContext().getTheme());
        blackLevel6Color = ResourceUtils.getThemeColor(R.attr.attr_blk_level6, getContext().getTheme());
        accentColor = getContext().getResources().getColor(R.color.blu_level3);

        colorUtil = StockColorScheme.getInstance();

        padding = DensityUtil.dpToPx(getContext(), 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasData) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(textColorLevel2);
            PaintStyleUtil.applyToPaint(paint);
            paint.setTextSize(SizeUtil.toPx(getContext(), 10));
            paint.setTextAlign(Paint.Align.CENTER);

            // This paint draws both lines first and is then switched to fill style for the tag
            // backgrounds.
            paint.setStrokeWidth(2);

            // The vertical line runs from y 1 to the bottom edge; the horizontal line spans the
            // full width.
            canvas.drawLine(lineX, 1, lineX, getHeight(), paint);
            canvas.drawLine(0, lineY, getWidth(), lineY, paint);

            Paint textPaint = getTextPaint();

            if (!TextUtils.isEmpty(leftLabel)) {
                paint.setColor(blackLevel6Color);
                paint.setStyle(Paint.Style.FILL);
                float lableBackHeight = SizeUtil.toPx(getContext(), 12);
                Rect bounds = new Rect();
                // Text bounds are measured with the line paint, which has the same size setting as
                // the text paint. The background is therefore the text width plus padding on each
                // side.
                paint.getTextBounds(leftLabel, 0, leftLabel.length(), bounds);
                float lableBackWidth = bounds.width() + padding * 2;
                canvas.drawRect(0, lineY - lableBackHeight / 2, lableBackWidth, lineY + lableBackHeight / 2, paint);

                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                // Centres the text vertically on lineY: with top -11 and bottom 3 the sum is -8,
                // which halves to -4, so the baseline sits 4 px below lineY. The metrics are ints,
                // so an odd sum is truncated toward zero.
                float baseline = lineY - (fontMetrics.bottom + fontMetrics.top) / 2;

                float labelCenterX = 0;
                // Normally the text is centred in its box. When lineX lies left of the box centre,
                // the text centre becomes half the text width instead, padding pixels further
                // left. Example: a 30 px text with padding 2 gives a 34 px box centred at 17, or
                // 15 when lineX < 17.
                if (lineX < lableBackWidth / 2) {
                    labelCenterX = bounds.width() / 2;
                } else {
                    labelCenterX = lableBackWidth / 2;
                }
                canvas.drawText(leftLabel, labelCenterX, baseline, textPaint);
            }

            if (!TextUtils.isEmpty(rightLabel)) {
                paint.setColor(blackLevel6Color);
                paint.setStyle(Paint.Style.FILL);
                float lableBackHeight = SizeUtil.toPx(getContext(), 12);
                Rect bounds = new Rect();
                paint.getTextBounds(rightLabel, 0, rightLabel.length(), bounds);
                float lableBackWidth = bounds.width() + padding * 2;
                // The right tag mirrors the left one but is anchored to the view's right edge.
                canvas.drawRect(getWidth() - lableBackWidth, lineY - lableBackHeight / 2, getWidth(), lineY + lableBackHeight / 2, paint);

                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                float baseline = lineY - (fontMetrics.bottom + fontMetrics.top) / 2;

                float labelCenterX = 0;
                // Uses the same lineX test as the left tag. When it holds, the text centre is the
                // width minus half the text width, which is padding pixels right of the box
                // centre.
                if (lineX < lableBackWidth / 2) {
                    labelCenterX = getWidth() - bounds.width() / 2;
                } else {
                    labelCenterX = getWidth() - lableBackWidth / 2;
                }
                canvas.drawText(rightLabel, labelCenterX, baseline, textPaint);
            }

            paint.setColor(blackLevel6Color);
            paint.setStyle(Paint.Style.FILL);
            float lableBackHeight = SizeUtil.toPx(getContext(), 12);
            // The date tag has a fixed-size background centred on lineX; labelBackX is used as the
            // y of its top edge.
            float lableBackWidth = SizeUtil.toPx(getContext(), 36);
            float labelBackX = SizeUtil.toPx(getContext(), 155);
            canvas.drawRect(lineX - lableBackWidth / 2, labelBackX, lineX + lableBackWidth / 2, labelBackX + lableBackHeight, paint);

            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            float baseline = labelBackX + lableBackHeight / 2 - (fontMetrics.bottom + fontMetrics.top) / 2;

            // Uses the same date formatting as the date field filled in show.
            String dateText = DateUtil.formatDate(shortSelling.getTimestamp(), "");
            Rect bounds = new Rect();
            paint.getTextBounds(dateText, 0, dateText.length(), bounds);

            float dateCenterX = lineX;
            // Only the text is clamped, so the date is not cut off at the left edge; a 50 px date
            // with lineX 10 is centred at 25, while its background stays centred on lineX.
            if (lineX < bounds.width() / 2) {
                dateCenterX = bounds.width() / 2;
            }

            canvas.drawText(dateText, dateCenterX, baseline, textPaint);
        }
    }

    /**
     * The side choice below reads getWidth(), which is 0 until the view has been laid out.
     */
    public void show(StockQuote stockQuote, ShortSellingBean.ShortSelling shortSelling, float lineX, float lineY, String leftLabel, String rightLabel) {
        hasData = true;
        this.shortSelling = shortSelling;
        this.lineX = lineX;
        this.lineY = lineY;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        contentLayout.setVisibility(VISIBLE);

        // Every field falls back to "--" when its value is null.
        dateText.setText(shortSelling.getTimestamp() == null ? "--" : DateUtil.formatDate(shortSelling.getTimestamp(), ""));
        ratioText.setText(shortSelling.getSsalesVolRatio() == null ? "--" : NumberFormatter.formatRatio(shortSelling.getSsalesVolRatio(), 2));
        salesVolumeText.setText(shortSelling.getSsalesVol() == null ? "--" : NumberFormatter.formatVolume(shortSelling.getSsalesVol(), false));
        salesAmtText.setText(shortSelling.getSsalesAmt() == null ? "--" : NumberFormatter.formatAmount(shortSelling.getSsalesAmt()));

        volumeText.setText(shortSelling.getVolume() == null ? "--" : NumberFormatter.formatVolume(shortSelling.getVolume(), false));
        // Price precision comes from the quote's tickSize, falling back to 2 when no quote is
        // given.
        double tickSize = stockQuote == null ? 2 : stockQuote.tickSize;
        priceText.setText(shortSelling.getClose() == null ? "--" : PriceFormatter.formatPrice(tickSize, shortSelling.getClose()));
        percentText.setText(shortSelling.getPercent() == null ? "--" : NumberFormatter.formatPercent(shortSelling.getPercent(), 2));

        // Price and percent text share the colour that getChangeColor returns for the percent
        // change.
        percentText.setTextColor(colorUtil.getChangeColor(shortSelling.getPercent() == null ? colorUtil.getFlatColor() : shortSelling.getPercent()));
        priceText.setTextColor(colorUtil.getChangeColor(shortSelling.getPercent() == null ? colorUtil.getFlatColor() : shortSelling.getPercent()));

        // keep the info box on the side away from the cross line
        LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
        // Example: with width 400, lineX 300 puts the box on the left, while lineX 200 is not
        // greater than 200 and puts it on the right. Each branch first clears the opposite rule,
        // since both alignment rules together would stretch the box across the view.
        if (lineX > getWidth() / 2) {
            params.addRule(ALIGN_PARENT_RIGHT, 0);
            params.addRule(ALIGN_PARENT_LEFT);
        } else {
            params.addRule(ALIGN_PARENT_LEFT, 0);
            params.addRule(ALIGN_PARENT_RIGHT);
        }
        contentLayout.setLayoutParams(params);

        invalidate();
    }

    public void hide() {
        // GONE removes the box, and clearing hasData makes the next onDraw skip the crosshair and
        // tags.
        contentLayout.setVisibility(GONE);
        hasData = false;

        invalidate();
    }

    /**
     * Builds a new paint on every call, with centred, size-10, accent-coloured text; onDraw uses
     * it for all tag text.
     */
    public Paint getTextPaint() {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(SizeUtil.toPx(getContext(), 10));
        textPaint.setColor(accentColor);
        PaintStyleUtil.applyToPaint(textPaint);

        return textPaint;
    }
}
