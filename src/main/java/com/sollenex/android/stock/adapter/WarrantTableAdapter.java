/*
 * Drives a scrollable table of warrant quotes with a fixed name column and seventeen value
 * columns. The header labels set the column count. getItemViewType splits cells into a
 * name-and-code layout and a single TextView layout, and newCellHolder picks the matching
 * WarrantViewHolder constructor. bindCellContent formats each value column from the WarrantInfo at
 * that row and colors the price columns by the sign of the change. bindHeaderText marks the
 * current sort column, and setSort only stores the new sort until the headers are bound again.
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
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.WarrantInfo;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.holder.HeaderViewHolder;

import java.util.ArrayList;

public class WarrantTableAdapter extends ScrollableTableAdapter<HeaderViewHolder, WarrantTableAdapter.WarrantViewHolder> {
    /**
     * Eighteen labels, one per column; their order must match the column offsets used in
     * bindCellContent.
     */
    private final String[] headerLabels = {"名称/代码", "最新价", "涨跌幅", "涨跌额", "成交量",
            "成交额", "到期日", "行权价", "街货比", "溢价", "价内/价外", "引伸波幅",
            "有效杠杆", "回收价", "距回收率", "杠杆比率", "换股比率", "对冲值"};
    private final int paddingStart;
    private final int viewTypeFixed = 1;
    private final int viewTypeScrollable = 2;
    /**
     * Only two widths are kept: index 0 for the name column, and index 1 shared by every other
     * column.
     */
    private final int[] columnWidths = new int[2];
    private ArrayList<WarrantInfo> warrants;
    private int sortColumn;
    private String sortOrder;
    private StockColorScheme colorHelper;

    public WarrantTableAdapter(ArrayList<WarrantInfo> warrants, int sortColumn, String sortOrder) {
        super();
        this.warrants = warrants;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        colorHelper = StockColorScheme.getInstance();
        paddingStart = (int) DensityUtil.dp(16);
        int screenWidth = DensityUtil.screenWidth(ThemeManager.getInstance().getContext());
        // 名称列固定宽度，其余列各占剩余宽度的一半
        columnWidths[0] = ((int) DensityUtil.dp(150.0F) + paddingStart);
        // Example: on a 1080 px screen with a 498 px name column, each value column is (1080 -
        // 498) / 2 = 291 px, so two value columns fill the rest of the screen.
        columnWidths[1] = (screenWidth - columnWidths[0]) / 2;
    }

    @Override
    public HeaderViewHolder newHeaderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void bindHeaderText(HeaderViewHolder holder, int position) {
        // The header is bound only when the inflated root is a TextView; any other root is left as
        // inflated.
        if (holder.itemView instanceof TextView) {
            final TextView tv = (TextView) holder.itemView;
            tv.setText(headerLabels[position]);
            if (position == sortColumn) {
                applySortIcon(sortOrder, tv);
            } else {
                applySortIcon("", tv);
            }
            // Padding and gravity are set on both branches so a recycled header never keeps the
            // name column's left inset or alignment.
            if (position == getNameColumn()) {
                tv.setPadding(paddingStart, 0, 0, 0);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                tv.setPadding(0, 0, paddingStart, 0);
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    private void applySortIcon(String sortOrder, TextView tv) {
        int resId;
        // Switching on a null String throws NullPointerException, so the stored sortOrder must be
        // non-null; unknown values give the neutral icon.
        switch (sortOrder) {
            case "desc":
                resId = R.drawable.arrow_down_sort_new;
                break;
            case "asc":
                resId = R.drawable.arrow_up_sort_new;
                break;
            default:
                resId = R.drawable.arrow_no_sort_new;
                break;
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    @Override
    public WarrantViewHolder newCellHolder(ViewGroup parent, int viewType) {
        // The fixed layout holds the name and code views and gets left padding. The value layout's
        // root is a TextView with right padding, mirroring the header insets.
        if (viewType == viewTypeFixed) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hk_margin_trading_table_item, parent, false);
            view.setPadding(paddingStart, 0, 0, 0);
            return new WarrantViewHolder(view);
        } else {
            TextView tv = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hk_margin_trading_table_item_normal, parent, false);
            tv.setPadding(0, 0, paddingStart, 0);
            // Overload resolution goes by static type. Here tv is declared TextView, so this call
            // picks the constructor that sets valueText, while the View-typed call above gets the
            // one that finds nameText and codeText.
            return new WarrantViewHolder(tv);
        }
    }

    @Override
    public void bindCellContent(WarrantViewHolder holder, int row, int column) {
        // Rows past the end of the list are left unbound.
        if (row >= warrants.size()) {
            return;
        }

        WarrantInfo data = warrants.get(row);
        if (column == getNameColumn()) {
            holder.nameText.setText(data.getName());
            holder.codeText.setText(data.getSymbol());
            // Without the HK level-2 privilege, a delayed quote gets a delay marker appended to
            // its symbol; with the privilege, the bare symbol is shown.
            if (PrivilegeManager.getInstance().isHkLv2Enabled()) {
                holder.codeText.setText(data.getSymbol());
            } else {
                if (data.isDelay()) {
                    holder.codeText.setText(String.format("%s 延时", data.getSymbol()));
                } else {
                    holder.codeText.setText(data.getSymbol());
                }
            }
            // Every name cell carries the HK tag icon to the left of the code.
            holder.codeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
        } else {
            TextView cellText = holder.valueText;
            // Value columns are offsets from getNameColumn(). Each one uses its own formatter and
            // precision, and a zero delta shows as --.
            if (column == getNameColumn() + 1) {
                cellText.setText(PriceFormatter.formatPrice(3.0, data.getCurrent()));
            } else if (column == getNameColumn() + 2) {
                cellText.setText(NumberFormatter.formatChangePercent(data.getPercent(), 2));
            } else if (column == getNameColumn() + 3) {
                cellText.setText(PriceFormatter.formatPrice(3.0, data.getChg()));
            } else if (column == getNameColumn() + 4) {
                cellText.setText(NumberFormatter.formatLargeNumber(data.getVolume()));
            } else if (column == getNameColumn() + 5) {
                cellText.setText(NumberFormatter.formatLargeNumber(data.getAmount()));
            } else if (column == getNameColumn() + 6) {
                cellText.setText(DateUtil.formatShortDate(data.getExpirationDate()));
            } else if (column == getNameColumn() + 7) {
                cellText.setText(PriceFormatter.formatNumber(3.0, data.getStrikePrice()));
            } else if (column == getNameColumn() + 8) {
                cellText.setText(NumberFormatter.formatPercent(data.getOutstandingRatio(), 2));
            } else if (column == getNameColumn() + 9) {
                cellText.setText(NumberFormatter.formatPercent(data.getPremiumRate(), 2));
            } else if (column == getNameColumn() + 10) {
                cellText.setText(NumberFormatter.formatPercent(data.getMoneyness(), 2));
            } else if (column == getNameColumn() + 11) {
                cellText.setText(NumberFormatter.formatPercent(data.getImpliedVolatility(), 2));
            } else if (column == getNameColumn() + 12) {
                cellText.setText(PriceFormatter.formatNumber(0.0, data.getEffectiveGearing()));
            } else if (column == getNameColumn() + 13) {
                cellText.setText(PriceFormatter.formatNumber(3.0, data.getCallPrice()));
            } else if (column == getNameColumn() + 14) {
                cellText.setText(NumberFormatter.formatPercent(data.getDistanceCallRate(), 2));
            } else if (column == getNameColumn() + 15) {
                cellText.setText(PriceFormatter.formatNumber(0.0, data.getGearingRatio()));
            } else if (column == getNameColumn() + 16) {
                cellText.setText(PriceFormatter.formatNumber(0.0, data.getConversionRatio()));
            } else if (column == getNameColumn() + 17) {
                cellText.setText(String.valueOf(data.getDelta() == 0.0 ? "--" : data.getDelta()));
            }
            // Latest price, change percent and change amount are all colored by the sign of the
            // change amount. Other columns take the color the scheme returns for zero, which also
            // resets recycled views.
            if (column == getNameColumn() + 1 || column == getNameColumn() + 2 || column == getNameColumn() + 3) {
                cellText.setTextColor(colorHelper.getChangeColor(data.getChg()));
            } else {
                cellText.setTextColor(colorHelper.getChangeColor(.0));
            }
        }
    }

    @Override
    public int getColumnWidth(int row, int column) {
        if (column == getNameColumn()) return columnWidths[0];
        else return columnWidths[1];
    }

    @Override
    public int getItemCount() {
        return warrants == null ? 0 : warrants.size();
    }

    @Override
    public int getColumnCount() {
        return headerLabels.length;
    }

    @Override
    public int getItemViewType(int row, int column) {
        if (row == getHeaderRow()) {
            return super.getItemViewType(row, column);
        }
        if (column == getNameColumn()) {
            return viewTypeFixed;
        } else {
            return viewTypeScrollable;
        }
    }

    public void setSort(int column, String order) {
        this.sortColumn = column;
        this.sortOrder = order;
    }

    /**
     * Each holder fills only the fields set by its own constructor. Name cells have nameText and
     * codeText, value cells have only valueText, and the remaining fields stay null.
     */
    class WarrantViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        DINTextView codeText;
        TextView valueText;

        public WarrantViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.item_text1);
            this.codeText = itemView.findViewById(R.id.item_text2);
        }

        public WarrantViewHolder(TextView itemView) {
            super(itemView);
            this.valueText = itemView;
        }
    }
}
