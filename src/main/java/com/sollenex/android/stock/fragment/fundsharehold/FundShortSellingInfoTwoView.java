/*
 * Draws a crosshair overlay for a short-selling chart and shows the touched point's values in an
 * info panel. updateData stores the touch position, the two side labels and the record, fills the
 * panel's text views, moves the panel to the half of the view away from the touch point, and
 * requests a redraw. onDraw then paints the crosshair lines, the side labels at the horizontal
 * line and a date tag near the bottom. clear hides the panel and stops that drawing. The hasData
 * flag links the three, and onDraw reads shortSelling, so updateData must run before anything is
 * drawn.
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
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.DateFormatUtils;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.util.ChartPaintUtils;
import com.sollenex.android.stockchart.util.ChartDimenUtils;
import com.sollenex.chart.util.DisplayUtils;

public class FundShortSellingInfoTwoView extends RelativeLayout {
    float positionX;
    float lineY;
    String leftText;
    String rightText;
    View contentLayout;
    private boolean hasData;
    TextView dateView, valueRatioView, avgPositionView, volumePositionView, amountPositionView;
    int textColor, highlightColor, accentColor;
    private float padding;
    private ShortSellingBean.ShortSelling shortSelling;

    public FundShortSellingInfoTwoView(Context context) {
        this(context, null);
    }

    public FundShortSellingInfoTwoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        // A RelativeLayout skips onDraw by default, so without this the crosshair and tags would
        // never be painted.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.view_hk_short_selling_info_two, this);
        contentLayout = findViewById(R.id.rl_content);
        dateView = (TextView) findViewById(R.id.tv_date);
        valueRatioView = (TextView) findViewById(R.id.tv_value_ratio);
        avgPositionView = (TextView) findViewById(R.id.tv_value_position_avg);
        volumePositionView = (TextView) findViewById(R.id.tv_value_position_vol);
        amountPositionView = (TextView) findViewById(R.id.tv_value_position_amt);

        // Colours are resolved once here: textColor for the crosshair lines, highlightColor for
        // the label backgrounds, and accentColor for label text through getTextPaint.
        textColor = ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, getContext().getTheme());
        highlightColor = ResourceUtils.getThemeColor(R.attr.attr_blk_level6, getContext().getTheme());
        accentColor = getContext().getResources().getColor(R.color.blu_level3);
        // Label backgrounds are widened by this 2dp padding on each side of the measured text.
        padding = DisplayUtils.dpToPx(getContext(), 2.0F);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // hasData is set by updateData and cleared by clear, which keeps shortSelling from being
        // read before a record is stored.
        if (hasData) {

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(textColor);
            p.setTextSize(ChartDimenUtils.dpToPx(getContext(), 10.0F));
            p.setTextAlign(Paint.Align.CENTER);

            //draw line
            canvas.drawLine(positionX, 1, positionX, getHeight(), p);
            // Both lines use the text colour at the default stroke width, because the stroke is
            // changed only after they are drawn.
            canvas.drawLine(0, lineY, getWidth(), lineY, p);

            p.setStrokeWidth(2);

            // p paints the backgrounds and measures the text, while this separate paint draws the
            // text in the accent colour.
            Paint textPaint = getTextPaint();

            //draw left text
            if (!TextUtils.isEmpty(leftText)) {
                p.setColor(highlightColor);
                p.setStyle(Paint.Style.FILL);
                float articleHeight = ChartDimenUtils.dpToPx(getContext(), 12.0F);
                Rect rect = new Rect();
                p.getTextBounds(leftText, 0, leftText.length(), rect);
                // For example, text 40px wide at a 2x density gives 4px padding per side, so
                // tWidth = 48.
                float tWidth = rect.width() + padding * 2;
                canvas.drawRect(0, lineY - articleHeight / 2, tWidth, lineY + articleHeight / 2, p);

                //垂直居中对齐
                Paint.FontMetricsInt fm = p.getFontMetricsInt();
                // fm.top is negative and fm.bottom positive, so subtracting their average centres
                // the glyphs on lineY; with top -28 and bottom 8 the baseline is lineY + 10.
                float baseline = lineY - (fm.bottom + fm.top) / 2;
                float x = tWidth / 2;
                // When the crosshair sits within half a box width of the left edge, the text
                // centre moves left by the padding to rect.width() / 2.
                if (positionX < x) x = rect.width() / 2;
                canvas.drawText(leftText, x, baseline, textPaint);
            }

            //draw right text
            if (!TextUtils.isEmpty(rightText)) {
                p.setColor(highlightColor);
                p.setStyle(Paint.Style.FILL);
                float articleHeight = ChartDimenUtils.dpToPx(getContext(), 12.0F);
                Rect rect = new Rect();
                p.getTextBounds(rightText, 0, rightText.length(), rect);
                float tWidth = rect.width() + padding * 2;
                canvas.drawRect(getWidth() - tWidth, lineY - articleHeight / 2, getWidth(), lineY + articleHeight / 2, p);

                //垂直居中对齐
                Paint.FontMetricsInt fm = p.getFontMetricsInt();
                float baseline = lineY - (fm.bottom + fm.top) / 2;
                // The right label box is anchored to the right edge, and the same positionX test
                // moves its text right by the padding.
                float x = getWidth() - tWidth / 2;
                if (positionX < tWidth / 2)
                    x = getWidth() - rect.width() / 2;
                canvas.drawText(rightText, x, baseline, textPaint);
            }

            p.setColor(highlightColor);
            p.setStyle(Paint.Style.FILL);
            float articleHeight = ChartDimenUtils.dpToPx(getContext(), 12.0F);

            //draw bottom date rect
            float width = ChartDimenUtils.dpToPx(getContext(), 36.0F);
            // The date tag is 36dp wide and 12dp tall, centred on positionX, with its top fixed at
            // 155dp whatever the view height.
            float y = ChartDimenUtils.dpToPx(getContext(), 155.0F); //text top

            canvas.drawRect(positionX - width / 2, y, positionX + width / 2, y + articleHeight, p);

            //draw bottom date text
            //垂直居中对齐
            Paint.FontMetricsInt fm = p.getFontMetricsInt();
            float baseline = y + articleHeight / 2 - (fm.bottom + fm.top) / 2;


            // Only month and day fit in the tag, and a null timestamp shows "--".
            String mText = shortSelling.getTimestamp() == null ? "--" : DateFormatUtils.formatTimestamp(shortSelling.getTimestamp().longValue(), "MM-dd");
            Rect rect = new Rect();
            p.getTextBounds(mText, 0, mText.length(), rect);

            float x = positionX;
            // Near the left edge the text centre is clamped to half its width so the text is not
            // cut at x = 0; for positionX 5 and text 30px wide, x becomes 15. The tag's rectangle
            // is not clamped.
            if (positionX < rect.width() / 2) {
                x = rect.width() / 2;
            }
            canvas.drawText(mText, x, baseline, textPaint);

        }
    }

    /**
     * x and y are crosshair coordinates in this view's pixels. shortSelling is dereferenced and
     * must not be null, and an empty or null leftText or rightText skips that label.
     */
    public void updateData(StockQuote stockQuote, ShortSellingBean.ShortSelling shortSelling, float x, float y, String leftText, String rightText) {
        hasData = true;

        this.shortSelling = shortSelling;
        this.positionX = x;
        this.lineY = y;
        this.leftText = leftText;
        this.rightText = rightText;

        contentLayout.setVisibility(VISIBLE);

        dateView.setText(shortSelling.getTimestamp() == null ? "--" : DateFormatUtils.formatTimestamp(shortSelling.getTimestamp().longValue(), "yyyy-MM-dd EEE"));
        valueRatioView.setText(shortSelling.getShortPositionRatio() == null ? "--" : NumberFormatter.formatDecimal(shortSelling.getShortPositionRatio().doubleValue(), 2));

        // Without a quote the price formatter gets a tick value of 2.
        double ticks = 2;
        if (stockQuote != null) {
            ticks = stockQuote.tickSize;
        }
        avgPositionView.setText(shortSelling.getShortPositionAvg() == null ? "--" : PriceFormatter.formatPriceWithTick(ticks, shortSelling.getShortPositionAvg()));
        volumePositionView.setText(shortSelling.getShortPositionVol() == null ? "--" : NumberFormatter.formatVolume(shortSelling.getShortPositionVol().doubleValue(), false));
        amountPositionView.setText(shortSelling.getShortPositionAmt() == null ? "--" : NumberFormatter.formatAmount(shortSelling.getShortPositionAmt()));

        LayoutParams layoutParams = (LayoutParams) contentLayout.getLayoutParams();
        // Clearing the opposite rule with 0 first keeps both alignments from being active at once;
        // with a width of 1000 and x = 600, the panel aligns left.
        if (x > getWidth() / 2) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        contentLayout.setLayoutParams(layoutParams);
        invalidate();
    }

    /**
     * Only the flag and the visibility change, and shortSelling stays stored until the next
     * updateData.
     */
    public void clear() {
        contentLayout.setVisibility(GONE);
        hasData = false;
        invalidate();
    }

    public Paint getTextPaint() {
        // A new paint is built on each call: centred, 10dp, in the accent colour, then adjusted by
        // ChartPaintUtils.
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ChartDimenUtils.dpToPx(getContext(), 10.0F));
        textPaint.setColor(accentColor);
        ChartPaintUtils.applyToPaint(textPaint);
        return textPaint;
    }
}
