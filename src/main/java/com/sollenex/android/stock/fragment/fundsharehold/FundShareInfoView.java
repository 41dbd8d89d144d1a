/*
 * Draws the press overlay for the holdings chart. It shows a detail panel with the date, ratio,
 * holding, net deal, price and percent of one holding. It also draws a crosshair with a date tag
 * near the bottom and optional tags at the left and right ends of the horizontal line. bind fills
 * the panel, stores the crosshair point and labels and turns highlighting on; hide turns it off,
 * and onDraw paints the crosshair only while it is on. Null fields of the holding show as "--" in
 * the flat color.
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
import com.sollenex.android.stock.model.ShareHoldingBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.chart.util.ChartUtils;

public class FundShareInfoView extends RelativeLayout {

    /**
     * True between bind and hide; onDraw paints the crosshair only then.
     */
    boolean highlighted;
    ShareHoldingBean.ShareHolding shareHolding;

    /**
     * Crosshair point in this view's coordinates: the candle center x and the touch y passed to
     * bind.
     */
    float pointX;
    float pointY;
    /**
     * Tag texts for the ends of the horizontal line. An empty value hides that tag, and when both
     * are empty the line itself is not drawn.
     */
    String leftLabel;
    String rightLabel;

    View contentView;
    TextView dateText;
    TextView ratioText;
    TextView holdText;
    TextView buyText;
    TextView priceText;
    TextView percentText;

    int levelTwoColor;
    int accentColor;
    int blueColor;
    private StockColorScheme formatter;
    private float padding;

    public FundShareInfoView(Context context) {
        this(context, null);
    }

    public FundShareInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // A layout skips onDraw by default; this turns it on so the crosshair is painted. Child
        // views such as the panel are drawn over it.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.view_share_hold_info, this);

        contentView = findViewById(R.id.rl_content);

        dateText = (TextView) findViewById(R.id.tv_date);
        ratioText = (TextView) findViewById(R.id.tv_value_ratio);
        holdText = (TextView) findViewById(R.id.tv_value_hold);
        buyText = (TextView) findViewById(R.id.tv_value_buy);
        priceText = (TextView) findViewById(R.id.tv_value_price);
        percentText = (TextView) findViewById(R.id.tv_value_percent);

        levelTwoColor = ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, getContext().getTheme());
        accentColor = ResourceUtils.getThemeColor(R.attr.attr_blk_level6, getContext().getTheme());
        blueColor = getContext().getResources().getColor(R.color.blu_level3);

        formatter = StockColorScheme.getInstance();

        // Horizontal padding on each side of a label tag: 2 dp converted to pixels.
        padding = ChartUtils.dpToPx(getContext(), 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (highlighted) {
            // Line paint. Its color and style are switched further down to fill the tag
            // backgrounds.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(levelTwoColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextSize(DensityUtil.dpToPx(getContext(), 10));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(2.0f);

            // 绘制竖线
            canvas.drawLine(pointX, 1, pointX, getHeight(), paint);

            // 绘制横线
            if (!TextUtils.isEmpty(leftLabel) || !TextUtils.isEmpty(rightLabel)) {
                canvas.drawLine(0, pointY, getWidth(), pointY, paint);
            }

            //绘制左侧 label 背景
            Paint textPaint = getTextPaint();
            if (!TextUtils.isEmpty(leftLabel)) {
                paint.setColor(accentColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                float bgHeight = DensityUtil.dpToPx(getContext(), 12);
                Rect rect = new Rect();
                paint.getTextBounds(leftLabel, 0, leftLabel.length(), rect);
                // Tag width is the text width plus padding on both sides, so 30 px of text with 2
                // px padding gives 34 px. The box is 12 dp high and centered on pointY.
                float bgWidth = padding * 2 + rect.width();

                canvas.drawRect(0, pointY - bgHeight / 2, bgWidth, pointY + bgHeight / 2, paint);

                // 绘制文字
                Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
                // Centers the text vertically on pointY. Top is negative and bottom positive, so
                // with top -12 and bottom 3 the integer (3 - 12) / 2 is -4 and the baseline lands
                // at pointY + 4.
                float textY = pointY - (metricsInt.bottom + metricsInt.top) / 2;
                // The left tag's text is centered in its box at x = bgWidth / 2, whatever pointX
                // is.
                float textX = bgWidth / 2;
                if (pointX < (bgWidth / 2)) {
                    textX = bgWidth / 2;
                }

                canvas.drawText(leftLabel, textX, textY, textPaint);
            }

            //绘制右侧 label 背景
            if (!TextUtils.isEmpty(rightLabel)) {
                paint.setColor(accentColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                float bgHeight = DensityUtil.dpToPx(getContext(), 12);
                Rect rect = new Rect();
                paint.getTextBounds(rightLabel, 0, rightLabel.length(), rect);
                float bgWidth = padding * 2 + rect.width();

                // The right tag is pinned to the right edge and spans getWidth() - bgWidth to
                // getWidth().
                canvas.drawRect(getWidth() - bgWidth, pointY - bgHeight / 2, getWidth(), pointY + bgHeight / 2, paint);

                // 绘制文字
                Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
                float textY = pointY - (metricsInt.bottom + metricsInt.top) / 2;
                float textX = getWidth() - bgWidth / 2;
                if (pointX < (bgWidth / 2)) {
                    textX = getWidth() - bgWidth / 2;
                }

                canvas.drawText(rightLabel, textX, textY, textPaint);
            }

            //绘制 date label 背景
            paint.setColor(accentColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            float bgHeight = DensityUtil.dpToPx(getContext(), 12);
            float bgWidth = DensityUtil.dpToPx(getContext(), 36);
            // The date tag sits a fixed 155 dp from the top; it is 36 dp wide and centered on
            // pointX.
            float bgTop = DensityUtil.dpToPx(getContext(), 155);
            canvas.drawRect(pointX - bgWidth / 2, bgTop, pointX + bgWidth / 2, bgTop + bgHeight, paint);

            // 绘制文字
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
            float textY = bgTop + bgHeight / 2 - (metricsInt.bottom + metricsInt.top) / 2;

            // Uses the short month-day form here; the panel shows the full date with the weekday.
            String dateText = shareHolding.getTimestamp() == null ? "--" : DateUtil.formatDate(shareHolding.getTimestamp(), "MM-dd");

            Rect rect = new Rect();
            paint.getTextBounds(dateText, 0, dateText.length(), rect);
            float textX = pointX;
            // Near the left edge the text center is held at half the text width, so the text
            // starts at x 0; 40 px of text keeps its center at 20 px or more. The box above is not
            // clamped the same way.
            if (pointX < rect.width() / 2) {
                textX = rect.width() / 2;
            }

            canvas.drawText(dateText, textX, textY, textPaint);
        }
    }

    public void bind(StockQuote quote, ShareHoldingBean.ShareHolding shareHolding, float centerX, float centerY, String leftLabel, String rightLabel) {
        highlighted = true;
        this.shareHolding = shareHolding;

        this.pointX = centerX;
        this.pointY = centerY;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;

        contentView.setVisibility(VISIBLE);

        dateText.setText(shareHolding.getTimestamp() == null ? "--" : DateUtil.formatDate(shareHolding.getTimestamp(), "yyyy-MM-dd EEE"));
        ratioText.setText(shareHolding.getFloatSharesRatio() == null ? "--" : NumberFormatter.formatPercentZeroAsDefault(shareHolding.getFloatSharesRatio(), 2));
        holdText.setText(shareHolding.getShareHolding() == null ? "--" : NumberFormatter.formatSignedInt(shareHolding.getShareHolding(), false));
        buyText.setText(shareHolding.getNetDealShares() == null ? "--" : NumberFormatter.formatSignedInt(shareHolding.getNetDealShares(), true));
        buyText.setTextColor(shareHolding.getNetDealShares() == null ? formatter.getFlatColor() : formatter.getChangeColor(shareHolding.getNetDealShares()));

        // Without a quote the price is formatted with tick size 2.
        double tickSize = quote == null ? 2 : quote.tickSize;

        priceText.setText(shareHolding.getClose() == null ? "--" : PriceFormatter.format(tickSize, shareHolding.getClose()));
        // Price and percent both take their color from the percent value, while the net deal takes
        // its color from its own value.
        priceText.setTextColor(shareHolding.getPercent() == null ? formatter.getFlatColor() : formatter.getChangeColor(shareHolding.getPercent()));

        percentText.setText(shareHolding.getPercent() == null ? "--" : NumberFormatter.formatSignedPercentBoxed(shareHolding.getPercent(), 2));
        percentText.setTextColor(shareHolding.getPercent() == null ? formatter.getFlatColor() : formatter.getChangeColor(shareHolding.getPercent()));

        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        // The panel goes to the side away from the crosshair: in a 400 px view, x 250 aligns it
        // left. Each branch clears the opposite rule, because a RelativeLayout rule stays set
        // until it is given 0.
        if (centerX > getWidth() / 2) {
            params.addRule(ALIGN_PARENT_RIGHT, 0);
            params.addRule(ALIGN_PARENT_LEFT);
        } else {
            params.addRule(ALIGN_PARENT_LEFT, 0);
            params.addRule(ALIGN_PARENT_RIGHT);
        }
        contentView.setLayoutParams(params);

        // Redraws so the crosshair moves to the new point.
        invalidate();
    }

    public void hide() {
        contentView.setVisibility(GONE);
        highlighted = false;
        invalidate();
    }

    /**
     * Builds a new paint on each call: centered, 10 sp, blue, with the app font applied.
     */
    public Paint getTextPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil2.spToPx(getContext(), 10));
        paint.setColor(blueColor);
        FontUtil.applyToPaint(paint);
        return paint;
    }
}
