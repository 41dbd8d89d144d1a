/*
 * Drives a horizontally scrolling table of list rows: column 0 shows each row's name, symbol and
 * tag labels, and columns 1 to 4 show percent change, net buy, traded amount and float market
 * capital. Header clicks only update the public sortColumn and sortDirection fields and the arrow
 * icons; the hosting fragment reads those fields, reorders the same list this adapter holds, and
 * refreshes the table. A row click opens the detail screen with every row's stock, so the user can
 * page through the list from there.
 */
package com.sollenex.android.stock.winnerslist.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppContext;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.ScreenUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.LongHuListDetailActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.holder.HeaderViewHolder;
import com.sollenex.android.stock.winnerslist.bean.WinnerListSymbolData;

import java.util.ArrayList;
import java.util.List;

public class WinnerListAdapter extends ScrollableTableAdapter {

    private Context context;

    /**
     * Held by reference, not copied, so changes the caller makes to this list (clear, addAll,
     * sort) show up on the next bind. Row indexes from the table index it directly.
     */
    private List<WinnerListSymbolData> dataList;

    /**
     * One title per sortable column, in the same order as sortColumn values 0 to 3 and table
     * columns 1 to 4.
     */
    private String[] sortTitles = {"涨跌幅", "净买入", "总成交额", "流通市值"};

    /**
     * Reused scratch lists, cleared and refilled on each row click.
     */
    private ArrayList<String> symbols = new ArrayList<>();

    private ArrayList<String> names = new ArrayList<>();

    private final int TYPE_HEAD = 0;

    private final int TYPE_ITEM = 1;


    /**
     * Read once, when the adapter is built; every column width is scaled from it.
     */
    private float screenWidth = ScreenUtil.getScreenWidth(AppContext.getInstance().getContext());

    /**
     * Zero-based index into sortTitles, so table column N maps to sortColumn N - 1. The fragment
     * reads it when choosing a sort order.
     */
    public int sortColumn = 0;

    /**
     * -1 means descending (down arrow) and 1 means ascending (up arrow); a newly chosen column
     * always starts at -1.
     */
    public int sortDirection = -1;

    private StockColorScheme colorHelper = StockColorScheme.getInstance();

    public WinnerListAdapter(Context context, List<WinnerListSymbolData> dataList) {
        this.context = context;
        this.dataList = dataList;

    }

    /**
     * Example: with sortColumn 0, clicking table column 2 sets sortColumn 1 and direction -1;
     * clicking column 2 again flips it to 1. The data itself is not reordered here.
     */
    public void onHeaderClick(int columnNumber) {
        int col = columnNumber - 1;

        if (col == sortColumn) {
            sortDirection = toggleDirection(sortDirection);
        } else {
            sortColumn = col;
            sortDirection = -1;
        }
    }


    /**
     * Copies the symbol and name of every row, not only the clicked one, into Stock objects at
     * matching positions. Passing the whole list plus the clicked stock lets the detail screen
     * know its neighbours. The ArrayList extra needs Stock to be Parcelable, and the single stock
     * extra is built from the clicked row's name and symbol.
     */
    public void onRowClick(int rowNumber) {
        WinnerListSymbolData detailData = dataList.get(rowNumber);
        symbols.clear();
        names.clear();
        for (int i = 0; i < dataList.size(); i++) {
            symbols.add(dataList.get(i).getSymbol());
            names.add(dataList.get(i).getName());
        }
        ArrayList<Stock> stockList = new ArrayList<>();
        for (int i = 0; i < symbols.size(); i++) {
            Stock stock = new Stock();
            stock.setSymbol(symbols.get(i));
            stockList.add(stock);
        }
        // Relies on names and symbols having the same length and order, which the first loop
        // guarantees.
        for (int i = 0; i < names.size(); i++) {
            stockList.get(i).setName(names.get(i));
        }

        Intent intent = new Intent(context, LongHuListDetailActivity.class);
        intent.putParcelableArrayListExtra("extra_stock_list", stockList);
        intent.putExtra("extra_stock", new Stock(detailData.getName(), detailData.getSymbol()));
        context.startActivity(intent);
    }


    @Override
    public int getItemType(int row, int column) {
        // Only the fixed column gets TYPE_ITEM and the name/symbol holder; every other column is
        // treated as a value cell.
        if (column == getFixedColumnIndex()) {
            return TYPE_ITEM;
        } else {
            return TYPE_HEAD;
        }
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // Widths are scaled from a 375-wide design
        int columnWidth;
        if (column == 0) {
            // Example: on a 750-wide screen the factor is 2, so columns 0 to 4 get 230, 150, 184,
            // 176 and 180; the int cast truncates any fraction. The design widths add up to 460,
            // more than 375, so the table is wider than the screen.
            columnWidth = (int) ((screenWidth / 375d) * 115);
        } else if (column == 1) {
            columnWidth = (int) ((screenWidth / 375d) * 75);
        } else if (column == 2) {
            columnWidth = (int) ((screenWidth / 375d) * 92);
        } else if (column == 3) {
            columnWidth = (int) ((screenWidth / 375d) * 88);
        } else {
            columnWidth = (int) ((screenWidth / 375d) * 90);
        }
        return columnWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_winners_head_item, parent, false);
            return new HeaderViewHolder(layout);
        } else {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_selector_result_head_head, parent, false);
            return new HeaderViewHolder(layout);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        // Only value columns get a title and sort arrow. Table column N reads sortTitles[N - 1],
        // so column 0 must be the fixed one here.
        if (getItemType(0, column) == TYPE_HEAD) {
            ((TextView) holder.itemView.findViewById(R.id.tv_item)).setText(sortTitles[column - 1]);

            setSortIcon(((TextView) holder.itemView.findViewById(R.id.tv_item)), column);

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Value cells use a plain layout whose root view is cast to DINTextView in
        // onBindViewHolder; the fixed column gets SymbolViewHolder.
        if (viewType == TYPE_HEAD) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_winners_item_1, parent, false);
            return new HeaderViewHolder(layout);
        } else {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_winners_item_0, parent, false);
            return new SymbolViewHolder(layout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {

        WinnerListSymbolData dataItem = dataList.get(row);

        switch (getItemType(row, column)) {
            case TYPE_HEAD:
                DINTextView dinTextView = (DINTextView) holder.itemView;
                if (column == 1) {
                    // Only percent change and net buy are colored, using a color that colorHelper
                    // picks from the value; columns 3 and 4 keep the layout's color.
                    dinTextView.setTextColor(colorHelper.getColor(dataItem.getPercent()));
                    dinTextView.setText(NumberFormatter.formatPercent(dataItem.getPercent(), 2));
                } else if (column == 2) {
                    dinTextView.setTextColor(colorHelper.getColor(dataItem.getNetBuy()));
                    dinTextView.setText(NumberFormatter.formatAmount(dataItem.getNetBuy()));
                } else if (column == 3) {
                    dinTextView.setText(NumberFormatter.formatAmount(dataItem.getTransAmt()));
                } else if (column == 4) {
                    dinTextView.setText(NumberFormatter.formatAmount(dataItem.getFloatMarketCapital()));
                }
                break;
            case TYPE_ITEM:
                SymbolViewHolder symbolViewHolder = (SymbolViewHolder) holder;
                symbolViewHolder.bind(dataItem);
                break;
            default:
                break;
        }
    }

    @Override
    public int getRowCount() {
        return dataList.size();
    }

    @Override
    public int getColumnCount() {
        // The four sortable value columns plus the fixed name column make 5.
        return sortTitles.length + 1;
    }


    private class SymbolViewHolder extends RecyclerView.ViewHolder {

        private View itemView;

        private TextView nameView, nameStatusView;

        private TextView symbolView, symbolStatusView;

        public SymbolViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            nameView = itemView.findViewById(R.id.tv_name);
            nameStatusView = itemView.findViewById(R.id.tv_name_status);

            symbolView = itemView.findViewById(R.id.tv_symbol);
            symbolStatusView = itemView.findViewById(R.id.tv_symbol_status);


        }

        /**
         * codeTag 1 shows the name badge. branchTag 2 shows the label "机构" and branchTag 3 shows
         * "游资". Any other tag hides its view, which also clears state left over from a recycled
         * row.
         */
        public void bind(WinnerListSymbolData symbol) {
            nameView.setText(symbol.getName());
            symbolView.setText(symbol.getSymbol());

            if (symbol.getCodeTag() == 1) {
                nameStatusView.setVisibility(View.VISIBLE);
            } else {
                nameStatusView.setVisibility(View.GONE);
            }

            if (symbol.getBranchTag() == 2) {
                symbolStatusView.setVisibility(View.VISIBLE);
                symbolStatusView.setText("机构");

            } else if (symbol.getBranchTag() == 3) {
                symbolStatusView.setVisibility(View.VISIBLE);
                symbolStatusView.setText("游资");
            } else {
                symbolStatusView.setVisibility(View.GONE);
            }


        }
    }


    /**
     * Only the column currently being sorted gets a directional arrow; a direction other than -1
     * or 1 keeps the neutral arrow.
     */
    private void setSortIcon(TextView textView, int column) {
        int resId = R.drawable.arrow_no_sort_new;
        if (column - 1 == sortColumn) {
            if (sortDirection == -1) {
                // down
                resId = R.drawable.arrow_down_sort_new;
            } else if (sortDirection == 1) {
                // up
                resId = R.drawable.arrow_up_sort_new;
            }
        }

        // The icon goes in the right-hand drawable slot, after the title text.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    /**
     * Negative values become 1, and zero or positive values become -1.
     */
    private int toggleDirection(int sortType) {
        if (sortType < 0) {
            return 1;
        } else {
            return -1;
        }
    }


}
