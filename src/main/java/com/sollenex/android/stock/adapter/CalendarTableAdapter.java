/*
 * Shows a list of new stock listings as a scrollable table with a fixed header row and four
 * columns: name and code, offer price, entry fee and subscription end date. The constructor works
 * out the column widths once from the screen width. getItemViewType gives the name column its own
 * view type. createItemViewHolder uses that type to choose a layout, and bindItem fills each cell
 * by its column's offset from the name column.
 */
package com.sollenex.android.stock.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.model.NewStock;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.TableViewHolders.HeaderViewHolder;

import java.util.ArrayList;

public class CalendarTableAdapter extends ScrollableTableAdapter {

    /**
     * Column titles in display order. Their count sets getColumnCount and bindHeader looks each
     * one up by column index, so adding a column needs a title here and a matching branch in
     * bindItem.
     */
    private final String[] headerTitles = new String[]{
            "名称/代码",
            "招股价",
            "入场费",
            "认购截止"
    };

    private ArrayList<NewStock> stocks;

    /**
     * Body cell view types: the name column gets a two-view layout and every other column a single
     * DINTextView.
     */
    private final int nameColumnType = 1;
    private final int otherColumnType = 2;

    /**
     * Index 0 is the name column width; index 1 is the width shared by each of the other three
     * columns.
     */
    private final int[] columnWidths = new int[2];

    private final int cellPadding;

    public CalendarTableAdapter(ArrayList<NewStock> stockList) {
        this.stocks = stockList;

        this.cellPadding = (int) DensityUtil.dp2px(16);
        final int width = DensityUtil.getScreenWidth(ThemeManager.getInstance().getContext());

        // The name column takes 130dp plus the cell padding, and the rest of the screen is split
        // evenly among the three value columns. On a 1080px screen at 3x density the padding is
        // 48, the name column 390 + 48 = 438 and each other column (1080 - 438) / 3 = 214, with
        // integer division dropping any remainder.
        columnWidths[0] = (int) DensityUtil.dp2px(130) + cellPadding;
        columnWidths[1] = (width - columnWidths[0]) / 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_new_stock_calendar_table_head_item, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        bindHeader((HeaderViewHolder) holder, column);
    }

    public void bindHeader(HeaderViewHolder holder, int column) {
        if (holder.itemView instanceof TextView) {
            TextView itemView = (TextView) holder.itemView;

            itemView.setText(headerTitles[column]);

            // The name column is left-aligned with left padding and value columns are
            // right-aligned with right padding, matching the padding given to body cells in
            // createItemViewHolder.
            if (column == getNameColumn()) {
                itemView.setPadding(cellPadding, 0, 0, 0);
                itemView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                // 右对齐
                itemView.setPadding(0, 0, cellPadding, 0);
                itemView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CalendarItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The overload chosen depends on the variable's static type. The View-typed branch calls
        // the constructor that sets nameView and codeView, and the DINTextView-typed branch below
        // calls the one that sets valueView.
        if (viewType == nameColumnType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_item, parent, false);
            view.setPadding(cellPadding, 0, 0, 0);
            return new CalendarItemViewHolder(view);
        } else {
            // The inflated root must be a DINTextView for this cast to succeed.
            DINTextView view = (DINTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_new_stock_calendar_table_item_normal, parent, false);
            view.setPadding(0, 0, cellPadding, 0);
            return new CalendarItemViewHolder(view);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindItem((CalendarItemViewHolder)holder, row, column);
    }

    public void bindItem(CalendarItemViewHolder holder, int row, int column) {
        // Rows past the end of the list are left unbound.
        if (row >= stocks.size()) {
            return;
        }

        NewStock stock = stocks.get(row);
        // Columns are matched as offsets from getNameColumn: +1 is the offer price, +2 the entry
        // fee and +3 the subscription end date.
        if (column == getNameColumn()) {
            holder.nameView.setText(stock.getName());
            holder.codeView.setText(stock.getSymbol());
            holder.codeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk,0,0,0);

        } else if (column == getNameColumn() + 1) {
            // Both bounds are compared after rounding to two decimals. A range of 3.2 to 3.20
            // shows "3.20" on one 17sp line, while 3.0 to 3.5 shows "3.00" above "～3.50" on two
            // 14sp lines.
            String minPriceStr = String.format("%.2f",stock.getIsspriceMin());
            String maxPriceStr = String.format("%.2f", stock.getIsspriceMax());
            if (TextUtils.equals(minPriceStr, maxPriceStr)) {
                holder.valueView.setSingleLine(true);
                holder.valueView.setTextSize(17);
                holder.valueView.setText(minPriceStr);
            } else {
                holder.valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                holder.valueView.setSingleLine(false);
                holder.valueView.setTextSize(14);
                holder.valueView.setText(minPriceStr + "\n" + "～" + maxPriceStr);
            }

        } else if (column == getNameColumn() + 2) {
            double lotAmount = stock.getLotwinAmount();
            // The cast truncates toward zero, so 3030.75 shows as "3030".
            holder.valueView.setText(String.valueOf((int)lotAmount));
        } else if (column == getNameColumn() + 3) {
            holder.valueView.setText(DateUtil.formatDate(stock.getApplyEndDate()));
        }

    }

    @Override
    public int getCellWidth(int row, int column) {
        // Every column other than the name column gets the same width, whatever the row.
        if (column == getNameColumn()) {
            return columnWidths[0];
        } else {
            return columnWidths[1];
        }
    }

    @Override
    public int getRowCount() {
        if (this.stocks == null) {
            return 0;
        }
        return stocks.size();
    }

    @Override
    public int getColumnCount() {
        return headerTitles.length;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // The header row keeps the superclass type. Body cells return 1 for the name column and 2
        // otherwise, and createItemViewHolder uses that value to pick the layout.
        if (row == getHeaderRow()) {
            return super.getItemViewType(row, column);
        }

        if (column == getNameColumn()) {
            return nameColumnType;
        } else {
            return otherColumnType;
        }
    }

    /**
     * Holds either the name and code views or the single value view, depending on which
     * constructor built it. The fields the other constructor would set stay null, so bindItem must
     * only touch the ones that match the column.
     */
    class CalendarItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        DINTextView codeView;
        DINTextView valueView;

        public CalendarItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.nameView = itemView.findViewById(R.id.item_text1);
            this.codeView = itemView.findViewById(R.id.item_text2);
        }

        public CalendarItemViewHolder(DINTextView view) {
            super(view);
            this.valueView = view;
        }
    }

}
