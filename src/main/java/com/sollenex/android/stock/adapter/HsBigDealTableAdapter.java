/*
 * Feeds a scrollable table of big-deal trade rows: one header row of six titles, then per row a
 * name and symbol column, four numeric columns and a two-line buyer/seller branch column. For each
 * cell the table asks getItemViewType for a type. inflateCellHolder then picks a layout and holder
 * constructor for that type, and bindCell reads the row's item and fills only the views that
 * holder set. Column widths are computed once in the constructor from the screen width. The sort
 * column and order are kept in fields that bindHeaderCell reads to choose arrow icons;
 * setSortState changes them, and headers show the change when they are rebound.
 */
package com.sollenex.android.stock.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.model.HSBigDealBean;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.holder.HeaderViewHolder;

import java.util.ArrayList;

public class HsBigDealTableAdapter extends ScrollableTableAdapter {

    /**
     * View-type codes returned by getItemViewType and matched in inflateCellHolder; header cells
     * use the supertype's type instead.
     */
    private final int typeNameColumn = 1;
    private final int typeDataColumn = 2;
    private final int typeSpecialColumn = 3;

    /**
     * Header texts indexed by column; their count is also the table's column count.
     */
    private final String[] headerTitles = new String[]{"名称", "收盘价", "成交价", "成交额", "溢价率", "买方营业部/卖方营业部"};
    /**
     * Three widths: the fixed name column, each ordinary data column, and the branch column.
     */
    private final int[] columnWidths = new int[3];
    private StockColorScheme colorHelper;
    private ArrayList<HSBigDealBean.ItemsBean> items;
    /**
     * Column whose header shows the asc or desc arrow; sortOrder is "asc", "desc" or any other
     * string, which shows the neutral arrow.
     */
    private int sortColumn;
    private String sortOrder;
    private final int leftPadding;
    private final int rightPadding;

    /**
     * The list is stored as given, so changes to it show on the next rebind; a null list makes
     * getRowCount report zero.
     */
    public HsBigDealTableAdapter(ArrayList<HSBigDealBean.ItemsBean> items, int sortColumn, String sortOrder) {
        super();
        this.items = items;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.colorHelper = StockColorScheme.getInstance();
        this.leftPadding = (int) DensityUtil.dp2px(16.0F);
        this.rightPadding = (int) DensityUtil.dp2px(10.0F);
        int screenWidth = DensityUtil.getScreenWidth(ThemeManager.getInstance().getContext());
        columnWidths[0] = (int) DensityUtil.dp2px(80.0F) + leftPadding;
        // The rest of the screen width is split evenly among four data columns, with the remainder
        // dropped by integer division. For example, on a 1080px screen at 3x density column 0 is
        // 240+48=288px and each data column is (1080-288)/4=198px. The fixed 200dp branch column
        // therefore extends the table past the screen width.
        columnWidths[1] = (screenWidth - columnWidths[0]) / 4;
        columnWidths[2] = (int) DensityUtil.dp2px(200.0F);
    }

    @Override
    public int getRowCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return headerTitles.length;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Header cells keep the base type so they reach onCreateHeaderViewHolder; body cells are
        // split into name, branch (literal column 5) and ordinary data types.
        if (row == getHeaderRow()) {
            return super.getItemViewType(row, column);
        } else if (column == getFixedColumn()) {
            return typeNameColumn;
        } else if (column == 5) {
            return typeSpecialColumn;
        }
        return typeDataColumn;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return inflateHeaderHolder(parent, headerType);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        bindHeaderCell((HeaderViewHolder) holder, column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int cellType) {
        return inflateCellHolder(parent, cellType);
    }

    @Override
    public void onBindCellViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindCell((HsBigDealViewHolder) holder, row, column);
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // Widths must agree with the type split in getItemViewType: the fixed column and column 5
        // get their own widths, and all others share the even split.
        if (column == getFixedColumn()) {
            return columnWidths[0];
        } else if (column == 5) {
            return columnWidths[2];
        }
        return columnWidths[1];
    }

    public HeaderViewHolder inflateHeaderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * The parameter is a column index, since it indexes headerTitles. The sorted column gets its
     * order's arrow, columns 0 and 5 get no icon, and every other column gets the neutral arrow.
     */
    public void bindHeaderCell(HeaderViewHolder holder, int row) {
        if (holder.itemView instanceof TextView) {
            TextView headerView = (TextView) holder.itemView;
            headerView.setText(headerTitles[row]);

            if (row == this.sortColumn) {
                applySortIcon(sortOrder, headerView);
            } else if (row == 0 | row == 5) {
                // 非排序列，不展示任何图标
                headerView.setCompoundDrawables(null, null, null, null);
                headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                applySortIcon("",headerView);
            }
            // Padding and gravity mirror the body cells: the fixed column is left-aligned with
            // leftPadding like the name cell, and the rest are right-aligned with rightPadding.
            if (row == getFixedColumn()) {
                headerView.setPadding(leftPadding, 0, 0, 0);
                headerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                headerView.setPadding(0, 0, rightPadding, 0);
                headerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
        }
    }

    /**
     * The icon goes on the right side with its intrinsic bounds; any unknown order, including the
     * empty string, gives the no-sort arrow.
     */
    private void applySortIcon(String order, TextView headerView) {
        int arrowIconRes;
        switch (order) {
            case "asc":
                arrowIconRes = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                arrowIconRes = R.drawable.arrow_down_sort_new;
                break;
            default:
                arrowIconRes = R.drawable.arrow_no_sort_new;
                break;
        }
        headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowIconRes, 0);
    }

    /**
     * Each layout's root class selects the holder constructor by static overload. The name layout
     * goes through the View constructor, the branch layout is cast to FrameLayout, and the data
     * layout to AutoAdjustSizeTextView. If a layout's root class changed, the cast would fail.
     */
    public HsBigDealViewHolder inflateCellHolder(ViewGroup parent, int cellType) {
        if (cellType == typeNameColumn) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_big_deal_table_item, parent, false);
            view.setPadding(leftPadding, 0, 0, 0);
            return new HsBigDealViewHolder(view);
        } else if (cellType == typeSpecialColumn) {
            FrameLayout view = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_big_deal_table_item_special, parent, false);
            view.setPadding(0, 0, rightPadding, 0);
            return new HsBigDealViewHolder(view);
        } else {
            AutoAdjustSizeTextView view = (AutoAdjustSizeTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_big_deal_item_normal, parent, false);
            view.setPadding(0, 0, rightPadding, 0);
            return new HsBigDealViewHolder(view);
        }
    }

    /**
     * Rows past the list end are skipped. Data columns are located relative to the fixed column:
     * +1 is the close price and +2 the trade price, both formatted with the item's tick size. +3
     * is the amount via formatWanYi, +4 the premium as a percent with two decimals, and +5 the
     * buyer and seller branch names.
     */
    public void bindCell(HsBigDealViewHolder holder, int row, int column) {
        if (row >= items.size()) {
            return;
        }
        HSBigDealBean.ItemsBean item = items.get(row);
        if (column == getFixedColumn()) {
            // A null or empty name or symbol shows "--".
            holder.nameView.setText(TextUtils.isEmpty(item.getName()) ? "--" : item.getName());
            holder.symbolView.setText(TextUtils.isEmpty(item.getSymbol()) ? "--" : item.getSymbol());
        } else {
            if (column == getFixedColumn() + 1) {
                holder.valueView.setText(PriceFormatter.formatPrice(item.getTick_size(), item.getClose()));
            } else if (column == getFixedColumn() + 2) {
                holder.valueView.setText(PriceFormatter.formatPrice(item.getTick_size(), item.getTrans_price()));
            } else if (column == getFixedColumn() + 3) {
                holder.valueView.setText(NumberFormatter.formatWanYi(item.getAmount()));
            } else if (column == getFixedColumn() + 4) {
                holder.valueView.setText(NumberFormatter.formatPercentBoxed(item.getPremium(), 2));
            } else if (column == getFixedColumn() + 5) {
                holder.text1View.setText(item.getBuyBranchName());
                holder.text2View.setText(item.getSellBranchName());
            }
            // Colour is set on every bind because holders are reused across rows. The premium
            // takes the change colour of its value, or the flat colour when null. The buyer line
            // uses the up colour, the seller line the down colour, and other columns the flat
            // colour.
            if (column == getFixedColumn() + 4) {
                holder.valueView.setTextColor(item.getPremium() == null ? colorHelper.getFlatColor() : colorHelper.getChangeColor(item.getPremium().doubleValue()));
            } else if (column == getFixedColumn() + 5) {
                holder.text1View.setTextColor(colorHelper.getUpColor());
                holder.text2View.setTextColor(colorHelper.getDownColor());
            } else {
                holder.valueView.setTextColor(colorHelper.getFlatColor());
            }
        }
    }

    /**
     * Only records the state; the caller must rebind headers to show it. Requests for columns 0 or
     * 5 are ignored, keeping the previous sort.
     */
    public void setSortState(int column, String order) {
        if (column == 0 | column == 5) {
            // 名称列和营业部列不能排序
            return;
        }
        this.sortColumn = column;
        this.sortOrder = order;
    }

    /**
     * Matches the columns that setSortState rejects.
     */
    public boolean isSortable(int column) {
        return !(column == 0 | column == 5);
    }

    public boolean isUnsortable(int column) { return !isSortable(column); }

    /**
     * One holder class serves all three cell types. Each constructor fills only the fields its
     * layout provides and leaves the others null, so bindCell must only touch the fields that
     * match the cell's type.
     */
    class HsBigDealViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        DINTextView symbolView;

        AutoAdjustSizeTextView valueView;

        AutoAdjustSizeTextView text1View;
        AutoAdjustSizeTextView text2View;



        /**
         * Used for the name layout, which holds the name and symbol views found by id.
         */
        public HsBigDealViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.hs_big_deal_name);
            symbolView = itemView.findViewById(R.id.hs_big_deal_symbol);
        }

        public HsBigDealViewHolder(AutoAdjustSizeTextView itemView) {
            super(itemView);
            valueView = itemView;
        }

        public HsBigDealViewHolder(FrameLayout itemView) {
            super(itemView);

            text1View = itemView.findViewById(R.id.hs_big_deal_text1);
            text2View = itemView.findViewById(R.id.hs_big_deal_text2);
        }
    }

}
