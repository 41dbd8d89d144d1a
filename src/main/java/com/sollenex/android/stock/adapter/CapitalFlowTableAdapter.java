/*
 * Adapts a stock's daily capital-flow history into a scrollable table with a fixed header row of
 * seven titles and one row per history item. The base table calls getItemViewType, the create
 * methods and the bind methods. Here the date column and the value columns get different view
 * types, layouts and holder fields, so a cell is always bound through the holder field that
 * matches its type. Column widths are worked out once in the constructor. Value cells are coloured
 * by sign from the shared StockColorScheme, and the close price is formatted with the quote's tick
 * size.
 */
package com.sollenex.android.stock.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.model.CapitalHistoryItem;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.holder.HeaderViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CapitalFlowTableAdapter extends ScrollableTableAdapter {
    private final String[] headerTitles = new String[] {"日期", "收盘价", "涨跌幅", "总资金净流入", "大单净流入", "中单净流入", "小单净流入"};
    private final int paddingLeft;
    private final int paddingRight;
    private final int[] columnWidths = new int[2];//只有2种宽度，日期和其他
    /**
     * Each item's millisecond timestamp is shown as an eight-digit year-month-day string in the
     * device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * These view-type codes pick the layout in createCellHolder, and with it which CellViewHolder
     * field gets filled: typeNormal for the date column, typeBig for every value column.
     */
    private final int typeNormal = 1, typeBig = 2;

    private StockQuote quote;
    private List<CapitalHistoryItem> history;
    private StockColorScheme colorConfig;

    /**
     * Both history and quote are used directly in bindCellValue, so quote must be non-null
     * whenever the close column is bound.
     */
    public CapitalFlowTableAdapter(StockQuote quote, List<CapitalHistoryItem> history) {
        this.history = history;
        this.quote = quote;
        colorConfig = StockColorScheme.getInstance();
        paddingLeft = (int) DensityUtil.dpToPx(16.0F);
        paddingRight = (int) DensityUtil.dpToPx(10.0F);
        // The theme's screen width is in dp and converted to px here. For example, a 360dp screen
        // at density 2 gives 720px, a date column of 160 + 32 = 192px, and value columns of (720 -
        // 192) / 3 = 176px each, so three value columns fit beside the date and the rest scroll.
        int screenWidth = DensityUtil.dpToPxInt(ThemeManager.getInstance().getScreenWidth());
        columnWidths[0] = (int) DensityUtil.dpToPx(80.0F) + paddingLeft;
        columnWidths[1] = (screenWidth - columnWidths[0])/3;
    }

    @Override
    public int getColumnWidth(int rowPos, int colPos) {
        // The row is ignored, so header and data cells in the same column always share one width.
        if (colPos == getFirstColumn()) {
            return columnWidths[0];
        } else {
            return columnWidths[1];
        }
    }

    @Override
    public int getRowCount() {
        // A null history gives a table with only the header row.
        return history == null ? 0 : history.size();
    }

    @Override
    public int getColumnCount() {
        return headerTitles.length;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return inflateHeaderHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder createCellViewHolder(ViewGroup parent, int viewType) {
        return createCellHolder(parent, viewType);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int position) {
        bindHeaderText((HeaderViewHolder) holder, position);
    }

    @Override
    public void bindCell(RecyclerView.ViewHolder holder, int orientation, int position) {
        bindCellValue((CellViewHolder) holder, orientation, position);
    }

    @Override
    public int getItemViewType(int row, int column) {
        // The header row keeps the base class's view type so header cells go to
        // createHeaderViewHolder; only data rows are split into date and value types.
        if (row == getHeaderRow()) {
            return super.getItemViewType(row, column);
        } else {
            if (column == getFirstColumn()) {
                return typeNormal;
            } else {
                return typeBig;
            }
        }
    }

    public HeaderViewHolder inflateHeaderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_capital_flow_list_table_head_item, parent, false);
        return new HeaderViewHolder(view);
    }

    public void bindHeaderText(HeaderViewHolder holder, int column) {
        if (holder.itemView instanceof TextView) {
            final TextView textView = (TextView) holder.itemView;
            textView.setText(headerTitles[column]);
            // The padding and gravity match the cell padding set in createCellHolder, so each
            // title lines up with the column below it: left-aligned with 16dp padding for the
            // date, right-aligned with 10dp padding for the values.
            if (column == getFirstColumn()) {
                textView.setPadding(paddingLeft, 0, 0, 0);
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                textView.setPadding(0, 0, paddingRight, 0);
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    public CellViewHolder createCellHolder(ViewGroup parent, int viewType) {
        // The constructor that runs is chosen by the declared type of the argument. The plain View
        // here selects the constructor that looks up dateView, and the AutoAdjustSizeTextView
        // below selects the one that sets valueView. Changing either declared type would leave the
        // other field null.
        if (viewType == typeNormal) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_capital_flow_list_table_normal, parent, false);
            view.setPadding(paddingLeft , 0, 0, 0);
            return new CellViewHolder(view);
        } else {
            AutoAdjustSizeTextView textView = (AutoAdjustSizeTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_big_deal_item_normal, parent, false);
            textView.setPadding(0, 0, paddingRight, 0);
            return new CellViewHolder(textView);
        }
    }

    /**
     * The second argument is used as the row index into history. A row at or past history.size()
     * is skipped.
     */
    public void bindCellValue(CellViewHolder holder, int row, int column) {
        if (row >= history.size()) {
            return;
        }
        final CapitalHistoryItem item = history.get(row);
        // All seven values are read on every call, even though only the one for the requested
        // column is shown.
        final String dateStr = dateFormat.format(new Date(item.getTimestamp()));
        final double close = item.getClose();
        final double chg = item.getPercent();
        final double totalBalance = item.getAmount();
        final double big = item.getLarge();
        final double middle = item.getMedium();
        final double small = item.getSmall();
        // The offsets from the first column follow the order of headerTitles: date, close, change,
        // total net inflow, then large, medium and small order inflow.
        if (column == getFirstColumn()) {
            holder.dateView.setText(dateStr);
        } else if (column == getFirstColumn() + 1) {
            //收盘价
            if (close != 0) {
                holder.valueView.setText(PriceFormatter.formatPrice(quote.tickSize, close));
                if (chg != 0) {
                    holder.valueView.setTextColor(chg > 0 ? colorConfig.getUpColor() : colorConfig.getDownColor());
                } else {
                    holder.valueView.setTextColor(colorConfig.getFlatColor());
                }
            } else {
                holder.valueView.setText("");
                holder.valueView.setTextColor(colorConfig.getFlatColor());
            }
        } else if (column == getFirstColumn() + 2) {
            //涨跌幅
            holder.valueView.setText(NumberFormatter.formatSignedPercent(chg, 2));
            if (chg != 0) {
                holder.valueView.setTextColor(chg > 0 ? colorConfig.getUpColor() : colorConfig.getDownColor());
            } else {
                holder.valueView.setTextColor(colorConfig.getFlatColor());
            }
        } else if (column == getFirstColumn() + 3) {
            //总数
            holder.valueView.setText(NumberFormatter.formatMoney(totalBalance));
            if (totalBalance != 0) {
                holder.valueView.setTextColor(totalBalance > 0 ? colorConfig.getUpColor() : colorConfig.getDownColor());
            } else {
                holder.valueView.setTextColor(colorConfig.getFlatColor());
            }
        } else if (column == getFirstColumn() + 4) {
            //大单
            holder.valueView.setText(NumberFormatter.formatMoney(big));
            if (big != 0) {
                holder.valueView.setTextColor(big > 0 ? colorConfig.getUpColor() : colorConfig.getDownColor());
            } else {
                holder.valueView.setTextColor(colorConfig.getFlatColor());
            }
        } else if (column == getFirstColumn() + 5) {
            //中单
            holder.valueView.setText(NumberFormatter.formatMoney(middle));
            if (middle != 0) {
                holder.valueView.setTextColor(middle > 0 ? colorConfig.getUpColor() : colorConfig.getDownColor());
            } else {
                holder.valueView.setTextColor(colorConfig.getFlatColor());
            }
        } else if (column == getFirstColumn() + 6) {
            //小单
            holder.valueView.setText(NumberFormatter.formatMoney(small));
            if (small != 0) {
                holder.valueView.setTextColor(small > 0 ? colorConfig.getUpColor() : colorConfig.getDownColor());
            } else {
                holder.valueView.setTextColor(colorConfig.getFlatColor());
            }
        }
    }

    /**
     * Each holder fills only one of its two fields; the other stays null. A holder must therefore
     * only be bound to the column kind its view type was created for.
     */
    class CellViewHolder extends RecyclerView.ViewHolder {
        public CellViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = (AutoAdjustSizeTextView) itemView.findViewById(R.id.stock_capital_flow_list_table_date);
        }

        public CellViewHolder(AutoAdjustSizeTextView textView) {
            super(textView);
            valueView = textView;
        }

        AutoAdjustSizeTextView dateView;
        AutoAdjustSizeTextView valueView;
    }
}
