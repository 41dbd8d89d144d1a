/*
 * Draws up to six quote fields as two rows of three columns, each a label followed by a value.
 * setData stores the list, and every onDraw sends it through drawItems. drawItems splits the list
 * into a top and a bottom row, sizes the columns from the current width, then draws each row. Each
 * value is coloured by getItemColor against the quote's last close and shrunk until it fits the
 * space left after its label.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.stock.chart.QuoteFieldParser;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 上下两行、每行三列的行情字段视图
 */
public class QuoteInfoLiteView extends View {

    private List<QuoteFieldParser.FieldItem> quoteItems = null;
    private StockColorScheme colorMapper;
    private Canvas canvas = null;
    private TextPaint textPaint = null;
    private StockQuote quote = null;
    private int rowHeight;
    private int textSize;
    private float gap;
    private int columnGap;
    private int[] columnWidths = new int[3];
    /**
     * Index 0 is the level-1 text colour, used as the default value colour in getItemColor. Index
     * 1 is the level-2 colour, used for every label.
     */
    public TypedArray styleAttrs = getContext().getTheme().obtainStyledAttributes(
            new int[]{R.attr.attr_text_level1_color, R.attr.attr_text_level2_color});
    private List<QuoteFieldParser.FieldItem> leftItems = new ArrayList<>();
    private List<QuoteFieldParser.FieldItem> rightItems = new ArrayList<>();

    private List<String> keys = new ArrayList<>();

    /**
     * Values under these keys are prices, so their colour comes from comparing them with
     * quote.lastClose.
     */
    private static final String[] HEADER_KEYS = {"high", "low", "open", "limit_up", "limit_down", "current"};

    public QuoteInfoLiteView(Context context, StockColorScheme colorMapper, StockQuote quote) {
        super(context);
        this.colorMapper = colorMapper;
        this.quote = quote;
        keys = Arrays.asList(HEADER_KEYS);
        rowHeight = (int) DensityUtil2.dp2px(getContext(), 24);
        textSize = (int) DensityUtil2.dp2px(getContext(), 12);
        gap = DensityUtil2.dp2px(getContext(), 5);
        columnGap = (int) DensityUtil2.dp2px(getContext(), 3);
    }

    /**
     * The row lists are only emptied here and refilled on every draw. Nothing is invalidated, so
     * callers must call refresh to see the new data.
     */
    public void setData(List<QuoteFieldParser.FieldItem> quoteItems) {
        this.quoteItems = quoteItems;
        leftItems.clear();
        rightItems.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero width means the view has not been laid out, so the column widths would all come
        // out as zero.
        if (getWidth() == 0) {
            return;
        }
        // The canvas is cached so that drawItem can draw without taking it as a parameter.
        this.canvas = canvas;

        if (quoteItems == null) {
            return;
        }
        drawItems();
    }

    // 最多取六项，偶数项放上行，奇数项放下行
    private void prepareItems() {
        leftItems.clear();
        rightItems.clear();
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtil2.dp2px(getContext(), 11));
        // Items with even indices go to leftItems (top row) and odd ones to rightItems (bottom
        // row). With seven items, indices 0, 2 and 4 go on top, 1, 3 and 5 below, and index 6 is
        // never drawn.
        int count = Math.min(quoteItems.size(), 6);
        for (int x = 0; x < count; x++) {
            if (x % 2 == 0) {
                leftItems.add(quoteItems.get(x));
            } else {
                rightItems.add(quoteItems.get(x));
            }
        }
    }

    /**
     * 确定三列的宽度
     */
    private void computeColumnWidths() {
        if (getWidth() == 0) {
            return;
        }
        // The width is split 1 : 1 : 1.3 out of 3.3. For a width of 330, the columns come out as
        // 100, 100 and 130.
        int totalTextWidth = (int)(getWidth() / 3.3f);
        int[] columnWidths = new int[3];
        columnWidths[0] = totalTextWidth;
        columnWidths[1] = totalTextWidth;
        columnWidths[2] = (int) (getWidth() * 1.3 / 3.3f);
        this.columnWidths = columnWidths;
    }

    /**
     * 绘制项目
     */
    private void drawItems() {
        textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(FontHelper.getMediumTypeface(getContext()));
        textPaint.setAntiAlias(true);

        prepareItems();
        computeColumnWidths();

        // The top baseline sits one text size plus 3dp below the top edge. The bottom baseline
        // sits 3px plus 3dp above the bottom edge.
        int y1 = (int) (textSize + DensityUtil.dp2px(getContext(), 3));
        drawColumn(leftItems, y1);

        int y2 = (int) (getHeight() - 3 - DensityUtil.dp2px(getContext(), 3));
        drawColumn(rightItems, y2);
    }

    /**
     * 绘制一行三列
     */
    private void drawColumn(List<QuoteFieldParser.FieldItem> items, int baseY) {
        int baseX = 0;
        for (int i = 0; i < 3; i++) {
            int columnWidth = columnWidths[i];
            int columnX = baseX;
            // Each column after the first starts columnGap further right and is narrowed by the
            // same amount, so its right edge stays put. With widths 100, 100, 130 and a gap of 3,
            // the columns span 0–100, 103–200 and 203–330.
            if (i != 0) {
                columnX += columnGap;
                columnWidth -= columnGap;
            }

            // A row with fewer than three items leaves its trailing columns blank.
            if (i < items.size()) {
                drawItem(items.get(i), columnX, baseY, columnWidth);
            }
            baseX = columnX + columnWidth;
        }
    }

    // 逐步缩小字号，直到文本单行放下或字号小于5
    private float fitTextSize(float width, String text, TextPaint textPaint) {
        // Shrinks the paint's text size 1px at a time until the text fits on one line of the given
        // width, or until the size drops below 5. The size is set on the caller's paint, so the
        // shrink stays on it after the call.
        float orginalSize = textPaint.getTextSize();
        float result = orginalSize;
        StaticLayout layout = new StaticLayout(text, textPaint, (int) (width), Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false );
        if (layout.getLineCount() > 1) {
            while (true) {
                result -= 1.0f;
                textPaint.setTextSize(result);
                layout = new StaticLayout(text, textPaint, (int) (width), Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false );
                if (layout.getLineCount() > 1 && !(result < 5.0f)) {
                    continue;
                }
                break;
            }
        }
        return result;
    }


    /**
     * 绘制数据
     * 计算数据区域
     */
    private void drawItem(QuoteFieldParser.FieldItem item, int x, int y, int width) {
        String contentStr = item.text;
        String valueStr = item.value.toString();

        // Resets the size, because the previous value's fitTextSize may have left the shared paint
        // shrunk.
        textPaint.setTextSize(textSize);
        textPaint.setColor(getResources().getColor(styleAttrs.getResourceId(1, 0)));
        canvas.drawText(contentStr, x, y, textPaint);
        int contentWidth = (int)textPaint.measureText(contentStr);
        int valueX = (int) (x + contentWidth + gap);
        textPaint.setColor(getItemColor(item));
        // The value gets the column width minus the label width and the gap. Its font shrink takes
        // effect through textPaint, not through the returned size.
        fitTextSize(width - contentWidth - gap, valueStr, textPaint);
        canvas.drawText(valueStr, valueX, y, textPaint);
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Price keys are coloured by value minus last close. volume_ratio is coloured by value minus
     * 1, and pankou_ratio by its own sign. last_close always gets the no-change colour, and
     * anything else gets the level-1 text colour. For example, a high of 10.5 against a last close
     * of 10 passes 0.5.
     */
    private int getItemColor(QuoteFieldParser.FieldItem item) {
        double value = 0;
        if (keys.contains(item.key)) {
            if (NumberUtils.isDecimal(item.value)) {
                value = Double.parseDouble(item.value.toString()) - quote.lastClose;
                // A last close of zero forces the no-change colour instead of the raw price.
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
                // A non-numeric volume_ratio drops to the default text colour below.
                break;

            case "last_close":
                // 按无涨跌取色
                return colorMapper.getChangeColor(0);
            case "pankou_ratio":
                if (NumberUtils.isDecimal(item.value)) {
                    value = Double.parseDouble(item.value.toString());
                    return colorMapper.getChangeColor(value);
                }
                break;
        }

        return getResources().getColor(styleAttrs.getResourceId(0, 0));
    }
}
