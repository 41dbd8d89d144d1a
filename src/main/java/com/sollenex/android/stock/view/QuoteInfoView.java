/*
 * Lays out quote fields in two columns, two per row, with an extra 20dp band after every fourth
 * item. Divider lines are drawn in that band across both columns. onMeasure and getViewHeight
 * compute the same height from the item count. onDraw fills that height with the background
 * colour, then draws each label left-aligned and each value right-aligned at its column's right
 * edge. Values are coloured by the same key rules as the lite view, except that pankou_ratio has
 * its percent sign stripped first.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.stock.chart.QuoteFieldParser;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 两列排布的行情字段视图，每四项之间有分割线
 */
public class QuoteInfoView extends View {

    private List<QuoteFieldParser.FieldItem> data = null;
    private StockColorScheme colorMapper;
    /**
     * Vertical step between consecutive rows.
     */
    private int rowHeight = (int) DensityUtil2.dp2px(getContext(), 19);
    private int textSize = (int) DensityUtil2.dp2px(getContext(), 12);

    private int topGap = (int) DensityUtil2.dp2px(getContext(), 16);
    private int bottomGap = (int) DensityUtil2.dp2px(getContext(), 22);

    private int topPadding = 0;

    private Canvas canvas = null;
    private TextPaint textPaint = null;

    private int columnOffset = 0;

    private final List<String> sequenceKeys;
    private StockQuote quote = null;
    /**
     * Index 0 is the default value colour and index 1 the label colour. Index 2 fills the
     * background and index 3 colours the divider lines.
     */
    public TypedArray styleAttrs = getContext().getTheme().obtainStyledAttributes(
            new int[]{R.attr.attr_text_level1_color, R.attr.attr_text_level2_color,
                    R.attr.attr_bg_color, R.attr.attr_background_color});

    private List<String> keys = new ArrayList<>();

    private static final String[] HEADER_KEYS = {"high", "low", "open", "limit_up", "limit_down", "current"};

    {
        sequenceKeys = new ArrayList<>();
    }

    public QuoteInfoView(Context context, StockColorScheme colorMapper, StockQuote quote) {
        super(context);
        this.colorMapper = colorMapper;
        this.quote = quote;
        keys = Arrays.asList(HEADER_KEYS);
    }

    public void setData(List<QuoteFieldParser.FieldItem> quoteItems) {
        this.data = quoteItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without data, the size chosen by super.onMeasure is kept.
        if (data == null) {
            return;
        }
        int count = 0;
        // Starts half a row down, adds a row after every second item, adds 20dp after every
        // fourth, then adds 10dp at the end. At 1x density with six items this gives 9 + 3×19 + 20
        // + 10 = 96px.
        int y = topPadding + rowHeight / 2;
        for (int i = 0, len = data.size(); i < len; i++) {
            count++;
            if (count % 2 == 0) {
                y += rowHeight;
                //中间有分割线
                if (count % 4 == 0) {
                    y += DensityUtil2.dp2px(getContext(), 20);
                }
            }
        }
        y += (int) DensityUtil2.dp2px(getContext(), 10);
        // The width is taken from the spec's size whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), y);
    }

    /**
     * Repeats onMeasure's arithmetic so that the background rectangle matches the measured height.
     * A change to one must be made in the other.
     */
    private int getViewHeight() {
        int count = 0;
        int y = topPadding + rowHeight / 2;
        for (int i = 0, len = data.size(); i < len; i++) {
            count++;
            if (count % 2 == 0) {
                y += rowHeight;
                //中间有分割线
                if (count % 4 == 0) {
                    y += DensityUtil2.dp2px(getContext(), 20);
                }
            }
        }
        y += (int) DensityUtil2.dp2px(getContext(), 10);
        return y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Cached so that drawBackground and drawItem can use it.
        this.canvas = canvas;
        if (data == null) {
            return;
        }
        drawBackground();
        drawItems();
    }

    private void drawBackground() {
        int width = getWidth();
        // Uses the computed content height rather than getHeight.
        int height = getViewHeight();
        Paint rectPaint = new Paint();
        rectPaint.setColor(getResources().getColor(styleAttrs.getResourceId(2, 0)));
        canvas.drawRect(0, 0, width, height, rectPaint);
    }

    /**
     * 绘制项目
     */
    private void drawItems() {
        textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(FontHelper.getMediumTypeface(getContext()));
        textPaint.setAntiAlias(true);

        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(0);
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(styleAttrs.getResourceId(3, 0)));

        int padding = (int)DensityUtil2.dp2px(getContext(), 20);
        // Three paddings (left, middle, right) are removed and the rest is halved into a column
        // width. With a width of 400 and a padding of 20, each column is 170px, spanning 20–190
        // and 210–380.
        columnOffset = (getWidth() - padding * 3) / 2;
        int y = topPadding + rowHeight / 2;
        int baseX = padding;

        for (int i = 0, len = data.size(); i < len; i++) {
            QuoteFieldParser.FieldItem item = data.get(i);
            int count = i + 1;
            // Odd counts are left-column items, after which x moves to the right column. Even
            // counts finish the row.
            if (count % 2 != 0) {
                drawItem(item, baseX, y);
                baseX += columnOffset + padding;
            } else {
                drawItem(item, baseX, y);
                //中间有分割线
                if (count % 4 == 0) {
                    y += DensityUtil2.dp2px(getContext(), 20);
                    if (i != len - 1) {
                        // Moves back from the right column's start to the left column's start.
                        int x = baseX - columnOffset - padding;
                        // Places the line inside the band just added. The band's 20dp and the
                        // offsets are taken relative to the next row's baseline.
                        int y2 = (int)(y + rowHeight / 2 - DensityUtil2.dp2px(getContext(), 10) - textSize / 2);
                        canvas.drawLine(x, y2, x + columnOffset, y2, linePaint);
                        canvas.drawLine(baseX, y2, baseX + columnOffset, y2, linePaint);
                    }
                }
                y += rowHeight;
                baseX = padding;
            }
        }
    }

    /**
     * 绘制数据
     * 计算数据区域
     */
    private void drawItem(QuoteFieldParser.FieldItem item, int x, int y) {
        String contentStr = item.text;
        String valueStr = item.value.toString();
        // An empty value is shown as "--".
        if (TextUtils.isEmpty(valueStr)) {
            valueStr = "--";
        }

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(getResources().getColor(styleAttrs.getResourceId(1, 0)));
        canvas.drawText(contentStr, x, y, textPaint);

        // Right alignment makes the value end exactly at the column's right edge, at x plus
        // columnOffset.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(getItemColor(item));
        canvas.drawText(valueStr, x + columnOffset, y, textPaint);
    }

    public void refresh() {
        invalidate();
    }

    private int getItemColor(QuoteFieldParser.FieldItem item) {
        double value = 0;
        if (keys.contains(item.key)) {
            if (NumberUtils.isDecimal(item.value)) {
                value = Double.parseDouble(item.value.toString()) - quote.lastClose;
                if (quote.lastClose == 0) {
                    value = 0;
                }
            }
            return colorMapper.getChangeColor(value);
        }
        switch (item.key) {
            case "volume_ratio":
                if (NumberUtils.isDecimal(item.value)) {
                    value = Double.parseDouble(item.value.toString()) - 1;
                    return colorMapper.getChangeColor(value);
                }

                break;
            case "pankou_ratio":
                // 去除%字符
                String value_s = item.value.toString().replace("%", "");
                if (NumberUtils.isDecimal((Object) value_s)) {
                    value = Double.parseDouble(value_s);
                    return colorMapper.getChangeColor(value);
                }
                break;

            case "last_close":
                // 按无涨跌取色
                return colorMapper.getChangeColor(0);
        }

        return getResources().getColor(styleAttrs.getResourceId(0, 0));
    }
}
