/*
 * Draws a vertical list of up to five horizontal bars ranking margin-trading entries, each row
 * showing a name, a bar and a formatted value. bind is the entry point. It first wires the header
 * arrow to open the full detail list, and then, only for a non-empty list, hides the empty view
 * and builds the rows on first use. It then fills names and values and sizes each bar by its
 * value's share of the largest absolute value. The row click listeners are replaced on every bind,
 * so they always open the stock from the latest list. setTitleText is called separately to pick
 * the header text from the same numeric type codes that bind uses.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.stock.model.MarginListData;
import com.sollenex.android.stock.model.StockQuote;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HorizontalPillarTopRankView extends LinearLayout {
    /**
     * Written wherever a value is missing or not finite; fillValues also compares the formatted
     * text to it to decide whether the value keeps its left margin.
     */
    private final String placeholderText = "--";
    private TextView titleView;
    private ImageView arrowView;
    private View emptyView;
    /**
     * These four lists run in parallel, so index i in each refers to the same row. They are empty
     * until addItemViews fills them on the first non-empty bind.
     */
    private List<TextView> barNameViews = new ArrayList<>();
    private List<View> ratioViews = new ArrayList<>();
    private List<TextView> valueViews = new ArrayList<>();
    private List<View> itemViews = new ArrayList<>();
    private final Context context;

    public HorizontalPillarTopRankView(Context context) {
        this(context, null);
    }

    public HorizontalPillarTopRankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalPillarTopRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        View root = inflate(context, R.layout.widget_horizontal_pillar, this);
        titleView = root.findViewById(R.id.tv_title);
        arrowView = root.findViewById(R.id.iv_arrow);
        emptyView = root.findViewById(R.id.empty_view_for_all);

        emptyView.setVisibility(VISIBLE);
    }

    /**
     * Builds exactly five rows, once. setBarName and fillValues index these lists by item
     * position, so only the first five items of a longer list are shown.
     */
    private void addItemViews() {
        for (int i = 0; i < 5; i++) {
            View childView = inflate(context, R.layout.widget_horizontal_pillar_item, null);
            addView(childView);

            TextView stockNameView = childView.findViewById(R.id.stock_name);
            View ratioView = childView.findViewById(R.id.ratio_view);
            TextView valueView = childView.findViewById(R.id.value);

            barNameViews.add(stockNameView);
            ratioViews.add(ratioView);
            valueViews.add(valueView);
            itemViews.add(childView);
        }
    }

    /**
     * The type code (1 to 4) chooses the column read from each entry, how it is formatted and the
     * sort index handed to the detail screen.
     */
    public void bind(final String titleName, final String category, final String indCode, final int type, final MarginListData listData) {
        // This listener is set before the empty check below, so the arrow still opens the detail
        // list when there is no data to show.
        arrowView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                MarginStockDataDetailListActivity.Launcher.startWithTitle(context,
                        "MarginTradingBank",
                        titleName,
                        category,
                        indCode,
                        toSortIndex(type));
            }
        });
        if (listData == null || listData.getItems() == null || listData.getItems().size() <= 0) {
            return;
        }
        emptyView.setVisibility(GONE);
        // An empty name list means the rows were never built. Later binds reuse the same five rows
        // instead of inflating more.
        if (barNameViews.size() == 0) {
            addItemViews();
        }
        setBarName(listData);
        final List<Double> valuesList = fillValues(type, listData);
        // The maximum has to be taken over all shown values before any bar is sized, because each
        // bar width is a fraction of that maximum.
        updateRatioViews(valuesList, maxAbsValue(valuesList));
        setItemClickListener(listData);
    }

    /**
     * Maps the view's type code to the detail screen's sort index: 3 gives 1, 1 gives 2, 4 gives
     * 3, and any other code, such as 2, gives 0.
     */
    private int toSortIndex(int type) {
        if (type == 3) {
            return 1;
        }
        if (type == 1) {
            return 2;
        }
        if (type == 4) {
            return 3;
        }
        return 0;
    }

    private void setItemClickListener(final MarginListData listData) {
        if (itemViews.size() > 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                final int index = i;
                itemViews.get(i).setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listData == null || listData.getItems() == null || listData.getItems().size() <= 0) {
                            return;
                        }
                        // The index is checked again at click time, so a row whose position is
                        // past the end of the bound list does nothing when clicked.
                        if (index < listData.getItems().size()) {
                            MarginListData.DataEntry item = listData.getItems().get(index);
                            StockQuote stock = new StockQuote();
                            stock.name = item.getName();
                            stock.symbol = item.getSymbol();
                            SingleStockMarginActivity.start(context, stock);
                        }
                    }
                });
            }
        }
    }

    private void updateRatioViews(List<Double> valuesList, double max) {
        for (int i = 0; i < valuesList.size(); i++) {
            setRatioWidth(ratioViews.get(i), max, valuesList.get(i));
            // Only a negative value gets the gray theme color; null and positive values get blue.
            // The width comes from the absolute value, so a negative bar is as long as a positive
            // one of the same size.
            if (valuesList.get(i) != null && valuesList.get(i) < 0) {
                ratioViews.get(i).setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_primary_gray, context.getTheme()));
            } else {
                ratioViews.get(i).setBackgroundColor(ResourceUtils.getColor(R.color.primary_blue));
            }
        }
    }

    @NotNull
    private List<Double> fillValues(int type, MarginListData listData) {
        List<Double> valuesList = new ArrayList<>();
        // This is limited by both the list size and the number of rows. For example, three items
        // fill three rows, and eight items fill only five.
        for (int i = 0; i < Math.min(listData.getItems().size(), valueViews.size()); i++) {
            Double kValue = getValueForColumn(type, listData.getItems().get(i));
            valuesList.add(kValue);
            String formattedValue = placeholderText;
            // Null, NaN and infinite values all fall back to the placeholder. Type 4 is shown as a
            // percentage with two decimals, and every other type is shown as money.
            if (kValue != null && !kValue.isNaN() && !kValue.isInfinite()) {
                if (type == 4) {
                    formattedValue = NumberFormatter.formatPercentZeroAsDefault(kValue, 2);
                } else {
                    formattedValue = NumberFormatter.formatMoneyNullable(kValue);
                }
            }
            TextView barValue = valueViews.get(i);
            // A value that reads as the placeholder gets no left margin, while a real number is
            // pushed 10dp away from its bar.
            boolean isPlaceholder = formattedValue.equals(placeholderText);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(isPlaceholder ? 0 : (int) DensityUtil.dpToPx(10), 0, 0, 0);
            barValue.setLayoutParams(params);

            barValue.setText(formattedValue);
        }
        return valuesList;
    }

    private void setBarName(MarginListData listData) {
        for (int i = 0; i < Math.min(listData.getItems().size(), barNameViews.size()); i++) {
            MarginListData.DataEntry entryFirst = listData.getItems().get(i);
            TextView barName = barNameViews.get(i);
            barName.setText(entryFirst.getName());
        }
    }

    /**
     * Types 2, 3 and 4 read their own fields. Type 1, and any other code, falls through to the
     * margin balance.
     */
    private Double getValueForColumn(int type, MarginListData.DataEntry item) {
        Double kValue = item.getMarginTradingAmtBalance();
        if (type == 2) {
            kValue = item.getMarginTradingBuyAmt();
        } else if (type == 3) {
            kValue = item.getMarginTradingNetBuyAmt();
        } else if (type == 4) {
            kValue = item.getBalancePercent();
        }
        return kValue;
    }

    /**
     * The flag uses the same 1 to 4 codes as bind's type parameter. Any unmatched flag keeps the
     * default title for code 1.
     */
    public void setTitleText(int flag) {
        String titleContent = "两融余额";
        if (flag == 2) {
            titleContent = "融资买入";
        } else if (flag == 3) {
            titleContent = "融资净买入";
        } else if (flag == 4) {
            titleContent = "两融余额增幅";
        }
        setTitleTextView(titleContent);
    }

    private void setTitleTextView(String string) {
        titleView.setText(string);
    }

    private void setRatioWidth(View ratioView, Double max, Double kValue) {
        ViewGroup.LayoutParams layoutParams = ratioView.getLayoutParams();
        int widthFull = DensityUtil.dimenToPx(context, R.dimen.margin_industry_ratio_view_width);
        // A null or infinite value collapses the bar to zero width. A NaN ratio also ends up as
        // zero, because Java casts NaN to int as 0.
        if (max == null || kValue == null || max.isInfinite() || kValue.isInfinite()) {
            layoutParams.width = 0;
        } else {
            // For example, with a full width of 200px, a max of 500 and a value of -250, the bar
            // is 200 × 0.5 = 100px wide. The value that equals the max gets the full width.
            layoutParams.width = (int) (widthFull * ratio(max, Math.abs(kValue)));
        }
        ratioView.setLayoutParams(layoutParams);
    }

    private double ratio(Double max, Double v) {
        if (max == null || v == null) {
            return 0;
        }
        return Math.abs(v / max);
    }

    /**
     * This starts from 0, so an empty list or a list of only zeros yields 0. Null and infinite
     * entries are skipped, and NaN never passes the greater-than test.
     */
    private double maxAbsValue(List<Double> valuesList) {
        double max = 0;
        for (int i = 0; i < valuesList.size(); i++) {
            if (valuesList.get(i) != null && !valuesList.get(i).isInfinite() && Math.abs(valuesList.get(i)) > max) {
                max = Math.abs(valuesList.get(i));
            }
        }
        return max;
    }
}
