/*
 * Lists stock quote names for a chart screen and tracks one selected row. setSelectedIndex and
 * moveSelection both update the shared selectedIndex and trigger a redraw. getView then draws that
 * row bold in the primary blue, and every other row in the theme's secondary text color.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.stock.model.StockQuote;

import java.util.List;

public class BigChartStockAdapter extends BaseAdapter {
    private final List<StockQuote> quotes;
    private Context context;
    private int selectedIndex;
    private int normalColor;
    private int selectedColor;

    public BigChartStockAdapter(Context context, List<StockQuote> stockQuotes) {
        this.context = context;
        this.quotes = stockQuotes;
        // The context is cast to Activity to resolve the theme color, so the adapter must be built
        // with an Activity; any other Context throws ClassCastException here.
        normalColor = ResourceUtils.getColorFromTheme(R.attr.attr_text_level2_color, (Activity) context);
        selectedColor = ResourceUtils.getColor(R.color.primary_blue);
    }

    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * 按偏移量移动选中项，越界时循环到另一端
     *
     * @return 新的索引
     */
    public int moveSelection(int direction) {
        // Wrapping resets to the far end instead of taking a modulus. With 5 quotes, index 4 plus
        // 1 gives 0 and index 0 minus 1 gives 4, but index 1 minus 3 gives -2, which becomes 4.
        // With an empty list, a step of -1 leaves the index at -1.
        if (direction != 0) {
            selectedIndex += direction;
            if (selectedIndex < 0) {
                selectedIndex = quotes.size() - 1;
            }
            if (selectedIndex > quotes.size() - 1) {
                selectedIndex = 0;
            }
            // Goes through setSelectedIndex so the list is also notified and redrawn.
            setSelectedIndex(selectedIndex);
        }
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return quotes == null ? 0 : quotes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockQuote quote = quotes.get(position);
        TextView itemView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.item_big_chart_stock_list, parent, false);
        itemView.setText(quote.name);
        boolean selected = selectedIndex == position;
        itemView.setTextColor(selected ? selectedColor : normalColor);
        if (selected) {
            itemView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            itemView.setTypeface(Typeface.DEFAULT);
        }

        return itemView;
    }
}
