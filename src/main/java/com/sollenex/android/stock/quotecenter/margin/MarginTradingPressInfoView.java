/*
 * Draws a press-and-hold overlay for a margin-trading chart. showData stores the touch point, the
 * vertical range and optional edge labels, fills an info box with one item's figures, and moves
 * that box to the half of the view away from the touch. onDraw then paints a crosshair, the edge
 * labels and a date tag under the vertical line, and hide removes the box and stops the crosshair.
 * The showing flag and the fields set by showData are the only state onDraw reads, so showData has
 * to run before anything is painted.
 */
package com.sollenex.android.stock.quotecenter.margin;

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
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.chart.util.ChartUtils;

import java.util.Date;

public class MarginTradingPressInfoView extends RelativeLayout {

    private View contentLayout;
    private TextView dateText;
    private TextView nameText;
    private TextView marginValueText;
    private TextView balanceValueText;
    private TextView indexValueText;
    private TextView percentValueText;
    private FundMarginTradingBean.FundMarginTradingItem item;
    private int textColor;

    /**
     * Touch position in this view's coordinates: touchX places the vertical line and the date tag,
     * and touchY places the horizontal line and the edge labels.
     */
    private float touchX, touchY;

    /**
     * Vertical extent of the crosshair line; bottomY is also the baseline of the date tag text.
     */
    private float topY, bottomY;

    /**
     * Texts drawn at the left and right ends of the horizontal line; when both are empty, the
     * horizontal line itself is not drawn.
     */
    private String leftLabel, rightLabel;

    /**
     * Set by showData and cleared by hide; while it is false onDraw paints only what the
     * superclass draws.
     */
    private boolean showing;

    private int lineColor;

    private int labelBgColor;

    /**
     * Horizontal space, 2dp converted to pixels, added on each side of an edge label's text inside
     * its background box.
     */
    private float labelPadding;
    private StockColorScheme stockColor;

    public MarginTradingPressInfoView(Context context) {
        this(context, null);
    }

    public MarginTradingPressInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public void initView() {
        // ViewGroups skip onDraw by default, so without this the crosshair and labels would never
        // be painted.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.widget_margin_trading_amt_balance_press, this);

        contentLayout = findViewById(R.id.rl_content);

        dateText = (TextView) findViewById(R.id.tv_date);
        nameText = (TextView) findViewById(R.id.tv_name_margin);
        marginValueText = (TextView) findViewById(R.id.tv_value_margin);
        balanceValueText = (TextView) findViewById(R.id.tv_value_balance);
        indexValueText = (TextView) findViewById(R.id.tv_value_index);
        percentValueText = (TextView) findViewById(R.id.tv_value_percent);

        // The crosshair colour comes from a theme attribute, while labelBgColor fills the
        // background of all three label boxes.
        lineColor = ResourceUtils.getThemeColor(R.attr.attr_company_title, getContext().getTheme());
        labelBgColor = ResourceUtils.getThemeColor(R.attr.attr_blk_level6, getContext().getTheme());
        textColor = getContext().getResources().getColor(R.color.blu_level3);

        stockColor = StockColorScheme.getInstance();

        labelPadding = ChartUtils.dip2px(getContext(), 2f);

        // Runs before onDraw or getTextPaint can create a paint, and both of those pass their
        // paints through FontUtil.applyToPaint.
        FontUtil.setTypeface(FontHelper.getMediumTypeface(getContext()));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showing) {
            // A new Paint is built on every draw. It strokes the lines first, is then switched to
            // fill mode for the label backgrounds, and its bounds and font metrics are used to
            // measure and place the text.
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(lineColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setTextSize(DensityUtil.dip2px(getContext(), 10f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setStrokeWidth(2);

            FontUtil.applyToPaint(mPaint);


            canvas.drawLine(touchX, topY, touchX, bottomY, mPaint);
            if (!TextUtils.isEmpty(leftLabel) || !TextUtils.isEmpty(rightLabel)) {
                canvas.drawLine(0, touchY, getWidth(), touchY, mPaint);
            }

            Paint textPaint = getTextPaint();

            if (!TextUtils.isEmpty(leftLabel)) {
                mPaint.setColor(labelBgColor);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                float labelHeight = DensityUtil.dip2px(getContext(), 12f);
                Rect rect = new Rect();
                mPaint.getTextBounds(leftLabel, 0, leftLabel.length(), rect);
                // Box width is the measured text width plus padding on both sides; for example,
                // 40px of text with 6px padding gives a 52px box starting at x = 0.
                float labelWidth = rect.width() + labelPadding * 2;
                canvas.drawRect(0, touchY - labelHeight / 2f, labelWidth, touchY + labelHeight / 2f, mPaint);

                Paint.FontMetricsInt mFontMetrics = mPaint.getFontMetricsInt();
                // Centres the text vertically on touchY: with top = -12 and bottom = 3, the
                // integer division gives -4, so the baseline is touchY + 4.
                float baseline = touchY - (mFontMetrics.bottom + mFontMetrics.top) / 2;
                // The text is normally centred in the box; when touchX lies within half a box
                // width of the left edge, the centre used is half the text width instead.
                float x = touchX < labelWidth / 2f ? rect.width() / 2 : labelWidth / 2f;
                canvas.drawText(leftLabel, x, baseline, textPaint);
            }

            if (!TextUtils.isEmpty(rightLabel)) {
                mPaint.setColor(labelBgColor);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                float labelHeight = DensityUtil.dip2px(getContext(), 12f);
                Rect rect = new Rect();
                mPaint.getTextBounds(rightLabel, 0, rightLabel.length(), rect);
                float labelWidth = rect.width() + labelPadding * 2;
                canvas.drawRect(getWidth() - labelWidth, touchY - labelHeight / 2f, getWidth(), touchY + labelHeight / 2f, mPaint);

                Paint.FontMetricsInt mFontMetrics = mPaint.getFontMetricsInt();
                float baseline = touchY - (mFontMetrics.bottom + mFontMetrics.top) / 2;
                // Mirrors the left label against the right edge, with the box ending at
                // getWidth().
                float x = touchX < labelWidth / 2f ? (getWidth() - rect.width() / 2) : (getWidth() - labelWidth / 2f);
                canvas.drawText(rightLabel, x, baseline, textPaint);
            }

            mPaint.setColor(labelBgColor);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float labelHeight = DensityUtil.dip2px(getContext(), 12f);
            // The date box has a fixed width of 56dp whatever the text length, while the text
            // position below is clamped using the measured text width.
            float labelWidth = DensityUtil.dip2px(getContext(), 56f);
            // item is set by showData before showing becomes true; a missing date shows "--".
            String resolutionText = item.td_date == null ? "--" : DateUtil.formatTimestamp(item.td_date, "yyyy-MM-dd");
            Rect rect = new Rect();
            mPaint.getTextBounds(resolutionText, 0, resolutionText.length(), rect);
            // Clamps the box centre into [labelWidth/2, width - labelWidth/2]: with width 1080 and
            // labelWidth 168, touchX 20 gives 84 and touchX 1050 gives 996.
            float fx = touchX < labelWidth / 2f ? labelWidth / 2f : touchX;
            fx = fx + labelWidth / 2 > getWidth() ? getWidth() - labelWidth / 2f : fx;
            Paint.FontMetricsInt mFontMetrics = mPaint.getFontMetricsInt();
            // The box is centred vertically on bottomY minus the font descent, and the text is
            // drawn with its baseline at bottomY.
            float baseline = bottomY - mFontMetrics.descent;
            canvas.drawRect(fx - labelWidth / 2f, baseline - labelHeight / 2f, fx + labelWidth / 2f, bottomY - mFontMetrics.descent + labelHeight / 2f, mPaint);

            // The text centre is clamped the same way as the box, but against half of the text
            // width plus padding rather than the fixed box width.
            float tx = touchX < ((rect.width() + labelPadding * 2) / 2f) ? ((rect.width() + labelPadding * 2) / 2f) : touchX;
            tx = tx + ((rect.width() + labelPadding * 2) / 2f) > getWidth() ? getWidth() - ((rect.width() + labelPadding * 2) / 2f) : tx;
            canvas.drawText(resolutionText, tx, bottomY, textPaint);
        }
    }

    /**
     * pressPosition picks the metric shown: 2 is the margin balance, 3 the financing buy and 4 the
     * net financing buy. Any other value leaves the name and metric texts from the previous call.
     * item is dereferenced directly, so it must be non-null.
     */
    public void showData(FundMarginTradingBean.FundMarginTradingItem item, float x, float y, String leftLabel, String rightLabel, float top, float bottom, int pressPosition) {
        this.showing = true;
        this.item = item;
        this.touchX = x;
        this.touchY = y;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.topY = top;
        this.bottomY = bottom;
        contentLayout.setVisibility(View.VISIBLE);



        String dateStr = item.td_date == null ? "--" : DateUtil.formatDate(new Date(item.td_date), "yyyy-MM-dd");
        dateText.setText(dateStr);

        switch (pressPosition) {
            case 2:
                nameText.setText("融资融券余额");
                marginValueText.setText(item.margin_trading_amt_balance == null ? "--" : NumberFormatter.formatMoneyNullable(item.margin_trading_amt_balance));
                balanceValueText.setText(item.margin_trading_amt_balance_percent == null ? "--" : NumberFormatter.formatSignedPercentBoxed(item.margin_trading_amt_balance_percent, 2));
                // The percentage text is coloured by getChangeColor of the same percent, or by the
                // flat colour when that percent is missing.
                balanceValueText.setTextColor(item.margin_trading_amt_balance_percent == null ? stockColor.getFlatColor() : stockColor.getChangeColor(item.margin_trading_amt_balance_percent));
                break;
            case 3:
                nameText.setText("融资买入");
                marginValueText.setText(item.margin_trading_buy_amt == null ? "--" : NumberFormatter.formatMoneyNullable(item.margin_trading_buy_amt));
                balanceValueText.setText(item.margin_trading_buy_amt_percent == null ? "--" : NumberFormatter.formatSignedPercentBoxed(item.margin_trading_buy_amt_percent, 2));
                balanceValueText.setTextColor(item.margin_trading_buy_amt_percent == null ? stockColor.getFlatColor() : stockColor.getChangeColor(item.margin_trading_buy_amt_percent));

                break;
            case 4:
                nameText.setText("融资净买入");
                marginValueText.setText(item.margin_trading_net_buy_amt == null ? "--" : NumberFormatter.formatMoneyNullable(item.margin_trading_net_buy_amt));
                balanceValueText.setText(item.margin_trading_net_buy_amt_percent == null ? "--" : NumberFormatter.formatSignedPercentBoxed(item.margin_trading_net_buy_amt_percent, 2));
                balanceValueText.setTextColor(item.margin_trading_net_buy_amt_percent == null ? stockColor.getFlatColor() : stockColor.getChangeColor(item.margin_trading_net_buy_amt_percent));

                break;
        }

        indexValueText.setText(item.index_close == null ? "--" : NumberFormatter.formatMoneyNullable(item.index_close));
        // The index close value takes its colour from index_percent, not from the close value
        // itself.
        indexValueText.setTextColor(item.index_percent == null ? stockColor.getFlatColor() : stockColor.getChangeColor(item.index_percent));
        percentValueText.setText(item.index_percent == null ? "--" : NumberFormatter.formatSignedPercentBoxed(item.index_percent, 2));
        percentValueText.setTextColor(item.index_percent == null ? stockColor.getFlatColor() : stockColor.getChangeColor(item.index_percent));

        final RelativeLayout.LayoutParams layoutParams = (LayoutParams) contentLayout.getLayoutParams();
        // A touch in the right half puts the box on the left, and a touch in the left half puts it
        // on the right, so the box does not cover the touch point.
        if (x > this.getWidth() / 2) {
            // The layout params persist across calls, so the opposite alignment rule is cleared
            // first; otherwise both rules would apply together.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // The box's top edge is placed at the crosshair's top.
        layoutParams.setMargins(0, (int) top, 0, 0);

        contentLayout.setLayoutParams(layoutParams);

        // Repaints so onDraw picks up the new touch point and labels.
        invalidate();
    }

    public void hide() {
        contentLayout.setVisibility(View.GONE);
        showing = false;
        // Repaints so the crosshair drawn earlier disappears now that showing is false.
        invalidate();
    }

    /**
     * Returns a new paint on each call, with 10sp centred text in textColor. onDraw uses it for
     * all label text, while its own paint only measures text and fills the backgrounds.
     */
    public Paint getTextPaint() {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(DensityUtil2.sp2px(getContext(), 10f));
        mPaint.setColor(textColor);
        FontUtil.applyToPaint(mPaint);

        return mPaint;
    }

}
