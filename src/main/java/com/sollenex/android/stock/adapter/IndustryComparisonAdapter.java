/*
 * Lists companies in an industry comparison: each row shows a two-digit rank, the name, a
 * horizontal bar scaled by the item's ratio, and the indicator value that symbol selects. Rows
 * accumulate through addItems and are drawn by getView, which reuses row views through a tagged
 * holder and delegates value lookup and formatting to IndustryComparisonUtil. When sourceType is
 * "type_new_industry_compare", the current stock's row is drawn in a highlight colour; otherwise
 * the bar colour depends on the value's sign. Tapping a row that has a symbol opens that stock's
 * detail screen.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.stock.IndustryCompareData;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;

public class IndustryComparisonAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Indicator key passed to IndustryComparisonUtil to pick and format each row's value.
     */
    private String symbol;
    /**
     * Full bar width in pixels, reached when an item's ratio is 1.
     */
    private int ratioWidth;
    private final String sourceType;
    private List<IndustryCompareData> items = new ArrayList<>();

    private static class IndustryComparisonViewHolder {
        public IndustryComparisonViewHolder(View convertView) {
            rankView = (TextView) convertView.findViewById(R.id.rank);
            stockNameView = (TextView) convertView.findViewById(R.id.stock_name);
            ratioView = convertView.findViewById(R.id.ratio_view);
            valueView = (TextView) convertView.findViewById(R.id.value);
        }

        TextView rankView;
        TextView stockNameView;
        View ratioView;
        TextView valueView;
    }

    public IndustryComparisonAdapter(Context context, String symbol, String sourceType) {
        this.context = context;
        this.symbol = symbol;

        ratioWidth = DensityUtil.getDimensionPixelSize(context, R.dimen.industry_comparison_ratio_view_width);
        this.sourceType = sourceType;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate rows; a null list is ignored and
     * no refresh is sent.
     */
    public void addItems(List<IndustryCompareData> list) {
        if (list == null) {
            return;
        }

        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < items.size())
            return items.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndustryComparisonViewHolder viewHolder;
        // The holder is stored as the view's tag, so a recycled view skips the findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.stock_list_item_industry_comparison,
                    parent, false);
            viewHolder = new IndustryComparisonViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (IndustryComparisonViewHolder) convertView.getTag();
        }
        final IndustryCompareData item = (IndustryCompareData) getItem(position);

        viewHolder.rankView.setText(IndustryComparisonUtil.formatTwoDigits(item.getRank()));
        viewHolder.stockNameView.setText(item.getName());

        Double value = IndustryComparisonUtil.getIndicatorValue(symbol, item);

        viewHolder.valueView.setText(IndustryComparisonUtil.formatIndicatorValue(symbol, value));
        ViewGroup.LayoutParams layoutParams = viewHolder.ratioView.getLayoutParams();
        // For example, ratioWidth 300px and ratio 0.5 give a 150px bar, while ratio 0.002 gives
        // 0.6, which truncates to 0.
        int width = (int) (ratioWidth * item.getRatio());
        // A non-zero value keeps at least a 1px bar
        if (value != null && value != 0 && width <= 1) {
            layoutParams.width = 1;
        } else {
            layoutParams.width = width;
        }
        viewHolder.ratioView.setLayoutParams(layoutParams);
        // Colours are reset on each bind because a recycled view may still carry another row's
        // highlight colours.
        viewHolder.rankView.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, context.getTheme()));
        viewHolder.stockNameView.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, context.getTheme()));
        viewHolder.valueView.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, context.getTheme()));

        if (item.isCurrentStock() && TextUtils.equals(sourceType, "type_new_industry_compare")) {
            if (sourceType != null && !TextUtils.isEmpty(sourceType) && TextUtils.equals(sourceType, "type_new_industry_compare")) {
                viewHolder.ratioView.setBackgroundColor(ViewUtil.getColor(context, R.color.colorFF6D00));
                viewHolder.rankView.setTextColor(ResourceUtils.getColor(R.color.colorFF6D00));
                viewHolder.stockNameView.setTextColor(ResourceUtils.getColor(R.color.colorFF6D00));
                viewHolder.valueView.setTextColor(ResourceUtils.getColor(R.color.colorFF6D00));
            }
        } else {
            // Zero or negative values draw a gray bar; positive or missing values draw a blue one.
            if (value != null && value <= 0) {
                viewHolder.ratioView.setBackgroundColor(
                        ResourceUtils.getThemeColor(R.attr.attr_primary_gray, context.getTheme()));
            } else {
                viewHolder.ratioView.setBackgroundColor(ViewUtil.getColor(context, R.color.primary_blue));
            }
        }

        // The listener is replaced or cleared on every bind, so a recycled row never opens the
        // previous row's stock.
        if (convertView != null && !TextUtils.isEmpty(item.getSymbol())) {
            convertView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    StockDetailActivity.start(context, new Stock(item.getSymbol()));
                }
            });
        } else if (convertView != null) {
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
}
