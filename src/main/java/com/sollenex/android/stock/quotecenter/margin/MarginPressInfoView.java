/*
 * Draws a crosshair overlay for a margin-trading chart. It shows an info panel with the date,
 * margin balance, buy amount and net buy amount for the touched item. show stores the touch
 * position, the line bounds, the optional side labels and the item. It then fills the panel text,
 * places the panel on the side away from the finger and invalidates. onDraw uses those stored
 * fields to draw the vertical line, the optional horizontal line with labels at the left and right
 * edges, and a date tag at the bottom. hide clears the showing flag and hides the panel, after
 * which onDraw draws nothing.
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
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.util.DensityUtil2;
import com.sollenex.android.stockchart.util.FontUtil;
import com.sollenex.chart.util.ChartUtils;

import java.util.Date;

public class MarginPressInfoView extends RelativeLayout {
    View contentView;
    TextView dateView;
    TextView amtBalanceView;
    TextView buyAmtView;
    TextView netBuyAmtView;
    /**
     * touchX is the x position of the vertical line. lineY is the y position of the horizontal
     * line and the center of both side labels. Both are set only by show.
     */
    float touchX, lineY;
    FundMarginTradingBean.FundMarginTradingItem item;

    String rightLabel, leftLabel;
    boolean showing;
    int lineColor;
    int labelBgColor;
    int textColor;
    private float lineTop;
    private float lineBottom;
    private StockColorScheme helper;
    private float padding;

    public MarginPressInfoView(Context context) {
        this(context, null);
    }

    public MarginPressInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        // A layout group skips onDraw by default, so this is required for the crosshair to be
        // drawn at all.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.widget_quote_center_margin_press, this);
        contentView = findViewById(R.id.rl_content);
        dateView = findViewById(R.id.tv_date);
        amtBalanceView = findViewById(R.id.tv_value_margin_trading_amt_balance);
        buyAmtView = findViewById(R.id.tv_value_margin_trading_buy_amt);
        netBuyAmtView = findViewById(R.id.tv_value_margin_trading_net_buy_amt);
        lineColor = ResourceUtils.getThemeColor(R.attr.attr_company_title, getContext().getTheme());
        labelBgColor = ResourceUtils.getThemeColor(R.attr.attr_blk_level6, getContext().getTheme());
        textColor = getContext().getResources().getColor(R.color.blu_level3);
        helper = StockColorScheme.getInstance();
        padding = ChartUtils.dpToPx(getContext(), 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw reads item without a null check, so it relies on show having set item whenever
        // showing is true.
        if (showing) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextSize(DensityUtil.dpToPx(getContext(), 10));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(2f);

            //竖线
            canvas.drawLine(touchX, lineTop, touchX, lineBottom, paint);
            Paint textPaint = getTextPaint();
            // The horizontal line is drawn only when at least one side label is present.
            if (!TextUtils.isEmpty(leftLabel) || !TextUtils.isEmpty(rightLabel)) {
                canvas.drawLine(0, lineY, getWidth(), lineY, paint);
            }

            //左侧、右侧
            if (!TextUtils.isEmpty(leftLabel)) {
                paint.setColor(labelBgColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                float dynamicCommonHeight = DensityUtil.dpToPx(getContext(), 12);
                Rect dynamicLeftTextBounds = new Rect();
                paint.getTextBounds(leftLabel, 0, leftLabel.length(), dynamicLeftTextBounds);
                float left = 0;
                // The label box is 12dp tall and centered on lineY. Its width is the text width
                // plus padding on both sides, measured with the 10dp line paint.
                float top = lineY - dynamicCommonHeight / 2;
                float right = dynamicLeftTextBounds.width() + padding * 2;
                float bottom = lineY + dynamicCommonHeight / 2;
                canvas.drawRect(left, top, right, bottom, paint);

                Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                // This offset puts the baseline so that the text's ascent-to-descent span is
                // centered on lineY.
                float leftVerticalCenter = lineY - (metrics.bottom + metrics.top) / 2;
                float leftHorizontalCenter = (left + right) / 2;
                // When the touch lies left of the box center, the text is re-centered on half the
                // text width, so it shifts slightly left inside the box.
                if (touchX < leftHorizontalCenter) {
                    leftHorizontalCenter = dynamicLeftTextBounds.width() / 2;
                }
                canvas.drawText(leftLabel, leftHorizontalCenter, leftVerticalCenter, textPaint);
            }

            if (!TextUtils.isEmpty(rightLabel)) {
                paint.setColor(labelBgColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                float commonHeight = DensityUtil.dpToPx(getContext(), 12);
                Rect textBounds = new Rect();
                paint.getTextBounds(rightLabel, 0, rightLabel.length(), textBounds);
                // This mirrors the left label: the box is pinned to the right edge, and its width
                // comes from the measured text plus padding.
                float left = getWidth() - (textBounds.width() + padding * 2);
                float top = lineY - commonHeight / 2;
                float right = getWidth();
                float bottom = lineY + commonHeight / 2;
                canvas.drawRect(left, top, right, bottom, paint);

                Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                float verticalCenter = lineY - (metrics.bottom + metrics.top) / 2;
                float horizontalCenter = (left + right) / 2;
                // When the touch lies right of the box center, the text moves to half its width
                // from the right edge.
                if (touchX > horizontalCenter) {
                    horizontalCenter = getWidth() - textBounds.width() / 2;
                }
                canvas.drawText(rightLabel, horizontalCenter, verticalCenter, textPaint);
            }

            //底部背景
            paint.setColor(labelBgColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            float dhight = DensityUtil.dpToPx(getContext(), 12);
            float dWidth = DensityUtil.dpToPx(getContext(), 56);
            // A missing date is shown as the same "--" placeholder used in the panel.
            String date = item.td_date == null ? "--" : DateUtil.formatMillis(item.td_date.longValue(), "yyyy-MM-dd");
            Rect dateBounds = new Rect();
            paint.getTextBounds(date, 0, date.length(), dateBounds);
            float horizontaValue = touchX;
            // The 56dp background box is centered on touchX and clamped to stay inside the view.
            // For example, with a 168px box and a 300px width, a touch at x=20 moves the center to
            // 84, and a touch at x=290 moves it to 216.
            if (horizontaValue < (dWidth / 2)) {
                horizontaValue = (dWidth / 2);
            }
            if ((horizontaValue + dWidth / 2) > getWidth()) {
                horizontaValue = getWidth() - dWidth / 2;
            }
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            // The box is centered just above lineBottom by the font descent, while the date text
            // below uses lineBottom itself as its baseline.
            float verticalCenter = lineBottom - metrics.descent;
            canvas.drawRect(horizontaValue - dWidth / 2, verticalCenter - dhight / 2, horizontaValue + dWidth / 2,
                    lineBottom - metrics.descent + dhight / 2, paint);
            horizontaValue = touchX;
            // The date text is clamped separately, using its own measured width plus padding, so a
            // text narrower than the box can sit closer to the edge than the box does.
            float halfWidth = (dateBounds.width() + padding * 2) / 2;
            if (horizontaValue < halfWidth) {
                horizontaValue = halfWidth;
            }
            if (horizontaValue + halfWidth > getWidth()) {
                horizontaValue = getWidth() - halfWidth;
            }
            canvas.drawText(date, horizontaValue, lineBottom, textPaint);
        }
    }

    /**
     * This stores everything onDraw needs, then fills the panel fields, each falling back to "--"
     * when its value is null. Net buy amount is formatted with formatMoney, while the other
     * amounts use formatMoneyNullable.
     */
    public void show(FundMarginTradingBean.FundMarginTradingItem item, float touchX, float lineY,
                     String leftLabel, String rightLabel,
                     float lineTop, float lineBottom) {
        showing = true;
        this.item = item;
        this.touchX = touchX;
        this.lineY = lineY;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.lineTop = lineTop;
        this.lineBottom = lineBottom;
        contentView.setVisibility(View.VISIBLE);
        // 展示两融余额
        amtBalanceView.setText(item.margin_trading_amt_balance == null ? "--" : NumberFormatter.formatMoneyNullable(item.margin_trading_amt_balance));
        dateView.setText(item.td_date == null ? "--" : DateUtil.format(new Date(item.td_date.longValue()), "yyyy-MM-dd"));
        buyAmtView.setText(item.margin_trading_buy_amt == null ? "--" : NumberFormatter.formatMoneyNullable(item.margin_trading_buy_amt));
        // 展示融资净买入
        String buyAmtStr = item.margin_trading_net_buy_amt == null ? "--" : NumberFormatter.formatMoney(item.margin_trading_net_buy_amt);
        netBuyAmtView.setText(buyAmtStr);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        // The panel is placed on the side opposite the touch: a touch in the right half aligns it
        // left, and otherwise it aligns right. getWidth() / 2 is integer division.
        if (touchX > (getWidth() / 2)) {
            // Calling addRule with 0 removes the opposite alignment left over from an earlier
            // show, which would otherwise conflict with the new one.
            layoutParams.addRule(ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
        }
        // The panel's top margin is set to lineTop, so it starts at the top of the vertical line.
        layoutParams.setMargins(0, (int) lineTop, 0, 0);
        contentView.setLayoutParams(layoutParams);
        invalidate();
    }

    /**
     * Clearing showing makes the next onDraw skip all the crosshair drawing. invalidate triggers
     * that redraw.
     */
    public void hide() {
        contentView.setVisibility(View.GONE);
        showing = false;
        invalidate();
    }

    /**
     * Every label and the date are drawn with this center-aligned 10dp paint in textColor. A new
     * paint is built on each call.
     */
    public Paint getTextPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil2.dpToPx(getContext(), 10));
        paint.setColor(textColor);
        FontUtil.applyToPaint(paint);
        return paint;
    }
}
