/*
 * Supplies an eight-column scrollable table of margin-trading data: a fixed-width name column with
 * name, symbol and market tag, then price, change percent and six short-selling figures. The table
 * asks getItemViewType for a cell kind, createBodyCell inflates either the two-line name layout or
 * a single TextView, and bindBodyCell fills one cell from the MarginInfo at that row. Header cells
 * show the column title plus a sort arrow taken from sortColumn and sortOrder. setSortState only
 * stores new values, so headers change on their next bind.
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
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.MarginInfo;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.holder.HeaderViewHolder;

import java.util.ArrayList;

public class MarginTradingTableAdapter extends ScrollableTableAdapter<HeaderViewHolder, MarginTradingTableAdapter.MarginTradingItemHolder> {

    /**
     * View-type codes returned by getItemViewType and checked in createBodyCell: 1 for the name
     * cell, 2 for every other body cell.
     */
    private final int itemViewType = 1;
    private final int normalViewType = 2;

    private ArrayList<MarginInfo> marginInfos;
    private StockColorScheme colorHelper;
    /**
     * Header titles indexed by column; the array length is the column count, so adding a title
     * adds a column that bindBodyCell must also handle.
     */
    private final String[] columnTitles = new String[]{"名称/代码", "最新价", "涨跌幅", "做空保证金率", "维持保证金率", "隔夜保证金率", "卖空费率", "卖空池剩余"};
    /**
     * Pixel widths for three groups: the name column, columns 1 and 2, and columns 3 to 7, which
     * are 10 dp wider than columns 1 and 2.
     */
    private final int[] columnWidths = new int[3];
    private final int horizontalPadding;
    /**
     * Column index and order string that decide which header shows an up or down arrow; every
     * other header shows the neutral arrow.
     */
    private int sortColumn;
    private String sortOrder;

    public MarginTradingTableAdapter(ArrayList<MarginInfo> marginInfos, int sortColumn, String sortOrder) {
        this.marginInfos = marginInfos;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        colorHelper = StockColorScheme.getInstance();
        horizontalPadding = (int) DensityUtil.dpToPx(16);
        int screenWidth = DensityUtil.getScreenWidth(ThemeManager.getInstance().getContext());
        // With a screen 1080 px wide and 3 px per dp, the name column is 48 + 426 = 474 px,
        // columns 1 and 2 are (1080 - 474) / 2 = 303 px each, and columns 3 to 7 are 303 + 30 =
        // 333 px, so the first three columns exactly fill the screen.
        columnWidths[0] = horizontalPadding + (int) DensityUtil.dpToPx(142);
        columnWidths[1] = (screenWidth - columnWidths[0]) / 2;
        columnWidths[2] = (int) (columnWidths[1] + DensityUtil.dpToPx(10));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return marginInfos == null ? 0 : marginInfos.size();
    }

    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // Columns 1 and 2 take the middle width, and every column past 2 takes the widest.
        if (column == getNameColumnIndex()) {
            return columnWidths[0];
        } else if (column > 2) {
            return columnWidths[2];
        } else {
            return columnWidths[1];
        }
    }

    @Override
    public HeaderViewHolder createHeaderCell(ViewGroup parent, int column) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void bindHeaderCell(HeaderViewHolder holder, int column) {
        if (holder.itemView instanceof TextView) {
            TextView headerView = (TextView) holder.itemView;
            headerView.setText(columnTitles[column]);
            // Every header gets some indicator, the neutral arrow when unsorted, so a recycled
            // header never keeps an arrow from another column.
            if (column == sortColumn) {
                applySortIndicator(sortOrder, headerView);
            } else {
                applySortIndicator("", headerView);
            }

            // Header padding and gravity match the body cells: the name column is padded and
            // aligned left, the value columns right.
            if (column == getNameColumnIndex()) {
                headerView.setPadding(horizontalPadding, 0, 0, 0);
                headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                headerView.setPadding(0, 0, horizontalPadding, 0);
                headerView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * sortOrder must not be null, because a switch on a null String throws NullPointerException;
     * only "asc" and "desc" pick a direction, and any other value, including the empty string,
     * gives the neutral arrow.
     */
    private void applySortIndicator(@NonNull String sortOrder, TextView headerView) {
        int resId;
        switch (sortOrder) {
            case "asc":
                resId = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                resId = R.drawable.arrow_down_sort_new;
                break;
            default:
                resId = R.drawable.arrow_no_sort_new;
        }
        headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    @Override
    public MarginTradingItemHolder createBodyCell(ViewGroup parent, int viewType) {
        // Each inflated view must reach the matching holder constructor: the name layout is typed
        // as View, so the View overload looks up the name and symbol views, while the cast
        // TextView selects the TextView overload and becomes valueText.
        if (viewType == itemViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_item, parent, false);
            view.setPadding(horizontalPadding, 0, 0, 0);
            return new MarginTradingItemHolder(view);
        } else {
            TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_item_normal, parent, false);
            textView.setPadding(0, 0, horizontalPadding, 0);
            return new MarginTradingItemHolder(textView);
        }
    }

    @Override
    public void bindBodyCell(MarginTradingItemHolder holder, int row, int column) {
        // A row past the list end returns at once and leaves the cell as it was.
        if (row >= marginInfos.size()) {
            return;
        }
        MarginInfo marginInfo = marginInfos.get(row);
        if (column == getNameColumnIndex()) {
            holder.nameText.setText(marginInfo.getName());
            holder.symbolText.setText(marginInfo.getSymbol());
            // Without HK level-2 privilege, a delayed quote gets a suffix after the symbol;
            // otherwise the bare symbol is shown.
            if (!PrivilegeManager.getInstance().isHkLv2Enabled()) {
                if (marginInfo.isDelay()) {
                    holder.symbolText.setText(String.format("%s 延时", marginInfo.getSymbol()));
                } else {
                    holder.symbolText.setText(marginInfo.getSymbol());
                }
            } else {
                holder.symbolText.setText(marginInfo.getSymbol());
            }
            // Zero clears the tag, so a recycled name cell for a stock that is neither US nor HK
            // loses the tag of its previous row.
            int resId = 0;
            if (PriceFormatter.isUsType(marginInfo.getType())) {
                resId = R.drawable.tag_us;
            } else if (PriceFormatter.isHkType(marginInfo.getType())) {
                resId = R.drawable.tag_hk;
            }
            holder.symbolText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        } else {
            // Offsets from the name column: 1 price, 2 change percent, 3 to 6 the short margin and
            // fee rates printed with a percent sign, 7 the remaining short pool as money.
            if (column == getNameColumnIndex() + 1) {
                holder.valueText.setText(String.format("%.2f", marginInfo.getCurrent()));
            } else if (column == getNameColumnIndex() + 2) {
                // The placeholder stays unless the percent string parses as a double; a parse
                // failure is swallowed and keeps it.
                holder.valueText.setText("--");
                if (!TextUtils.isEmpty(marginInfo.getPercent())) {
                    try {
                        double pct = Double.valueOf(marginInfo.getPercent());
                        holder.valueText.setText(NumberFormatter.formatSignedPercent(pct, 2));
                    } catch (Exception ignore) {
                    }
                }
            } else if (column == getNameColumnIndex() + 3) {
                holder.valueText.setText(String.format("%.2f%%", marginInfo.getShortMargin()));
            } else if (column == getNameColumnIndex() + 4) {
                holder.valueText.setText(String.format("%.2f%%", marginInfo.getShortMaintenanceMargin()));
            } else if (column == getNameColumnIndex() + 5) {
                holder.valueText.setText(String.format("%.2f%%", marginInfo.getShortOvernightMargin()));
            } else if (column == getNameColumnIndex() + 6) {
                holder.valueText.setText(String.format("%.2f%%", marginInfo.getShortFeeRate()));
            } else if (column == getNameColumnIndex() + 7) {
                holder.valueText.setText(NumberFormatter.formatMoney(marginInfo.getShortAvailable()));
            }
            // Price and percent are colored by the sign of chg. A percent shown as "--" and all
            // other columns use the colour for 0.
            if (column == getNameColumnIndex() + 1) {
                holder.valueText.setTextColor(colorHelper.getChangeColor(marginInfo.getChg()));
            } else if (column == getNameColumnIndex() + 2) {
                // This text test relies on the percent text having been set earlier in this same
                // call.
                if (TextUtils.equals(holder.valueText.getText(), "--")) {
                    holder.valueText.setTextColor(colorHelper.getChangeColor(0.0));
                } else {
                    holder.valueText.setTextColor(colorHelper.getChangeColor(marginInfo.getChg()));
                }
            } else {
                holder.valueText.setTextColor(colorHelper.getChangeColor(0.0));
            }
        }
    }

    /**
     * 名称列用holder1，其他用holder2
     */
    @Override
    public int getItemViewType(int row, int column) {
        if (row == getHeaderRow()) {
            return super.getItemViewType(row, column);
        }
        if (column == getNameColumnIndex()) {
            return itemViewType;
        } else {
            return normalViewType;
        }
    }

    public void setSortState(int orderBy, String orderDir) {
        sortColumn = orderBy;
        sortOrder = orderDir;
    }

    /**
     * Holds either the name and symbol views or a single valueText; the fields of the other kind
     * stay null, so bindBodyCell must only touch those matching the cell's view type.
     */
    class MarginTradingItemHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        DINTextView symbolText;
        TextView valueText;

        MarginTradingItemHolder(TextView textView) {
            super(textView);
            valueText = textView;
        }

        MarginTradingItemHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.item_text1);
            symbolText = (DINTextView) itemView.findViewById(R.id.item_text2);

        }
    }

}
