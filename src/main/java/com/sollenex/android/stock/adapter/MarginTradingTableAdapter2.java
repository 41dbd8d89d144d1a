/*
 * Supplies a scrollable table of margin-trading data, with one row per MarginInfo and six columns:
 * a name-and-symbol cell, then price, percent change and three margin rates. The constructor fixes
 * the column widths from the screen width. getCellViewType and createItemHolder pair the first
 * column with a two-line layout and every other column with a single text view. bindItem fills a
 * cell from its row's MarginInfo according to the column index. Header cells show a title and a
 * sort arrow taken from sortColumn and sortOrder, which setSortState replaces.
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

public class MarginTradingTableAdapter2 extends ScrollableTableAdapter {

    /**
     * getColumnCount uses this array's length, so adding a title adds a column that bindItem must
     * also handle.
     */
    private final String[] titles = {"名称/代码", "最新价", "涨跌幅", "做多保证金率", "维持保证金率", "隔夜保证金率"};
    private ArrayList<MarginInfo> marginInfos;
    private StockColorScheme colorHelper;
    /**
     * Holds three widths: the first column, the two columns after it, and the wider margin-rate
     * columns.
     */
    private final int[] columnWidths = new int[3];
    private final int padding;
    private final int viewTypeItem = 1;
    private final int viewTypeNormal = 2;
    private int sortColumn;
    private String sortOrder;

    public MarginTradingTableAdapter2(ArrayList<MarginInfo> marginInfos,int sortColumn,String sortOrder) {
        this.marginInfos = marginInfos;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;

        colorHelper = StockColorScheme.getInstance();

        padding = (int) DensityUtil.dpToPx(16f);

        // Example at density 3 on a 1080 px screen: padding is 48, the first column is 142*3+48 =
        // 474, and the next two are (1080-474)/2 = 303 each, so the first three fill the screen.
        // Later columns are 303+30 = 333.
        int screenWidth = DensityUtil.getScreenWidth(ThemeManager.getInstance().getContext());
        columnWidths[0] = (int) DensityUtil.dpToPx(142f)+padding;
        columnWidths[1] = (screenWidth-columnWidths[0])/2;
        columnWidths[2] = (int)(columnWidths[1]+DensityUtil.dpToPx(10f));

    }

    @Override
    public int getColumnWidth(int section, int position) {
        if (position == getFirstColumn()) {
            return columnWidths[0];
        } else if(position > 2) {
            return columnWidths[2];
        }else {
            return columnWidths[1];
        }
    }

    @Override
    public int getCellViewType(int section, int position) {
        // Header cells defer to the base class for their view type.
        if (section == getHeaderRow()) {
            return super.getCellViewType(section, position);
        }

        if (position == getFirstColumn()) {
            return viewTypeItem;
        } else {
            return viewTypeNormal;
        }
    }

    @Override
    public int getRowCount() {
        return marginInfos == null ? 0 : marginInfos.size();
    }

    @Override
    public int getColumnCount() {
        return titles.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent,viewType);
    }

    public HeaderViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    public MarginTableViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The static type of view picks the constructor. The first-column branch passes a View and
        // fills primaryText and secondaryText; the other branch passes a TextView and fills only
        // plainText, so bindItem must read the fields that match the cell's column.
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hk_margin_trading_table_item, parent, false);
            // First-column cells pad on the left and value cells on the right, matching the left
            // and right alignment that bindHeader gives the headers.
            view.setPadding(padding,0,0,0);
            return new MarginTableViewHolder(view);
        } else {
            TextView view = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hk_margin_trading_table_item_normal, parent, false);
            view.setPadding(0,0,padding,0);
            return new MarginTableViewHolder(view);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindHeader((HeaderViewHolder) holder,position);

    }

    public void bindHeader(HeaderViewHolder holder,int position) {
        // Headers whose inflated root is not a TextView are left unbound.
        if (holder.itemView instanceof TextView) {
            TextView view = (TextView) holder.itemView;
            view.setText(titles[position]);
            if (position == sortColumn) {
                applySortIcon(sortOrder, view);
            } else {
                // An empty order falls to the default case and shows the neutral arrow on unsorted
                // columns.
                applySortIcon("", view);
            }
            if (position == getFirstColumn()) {
                view.setPadding(padding, 0, 0, 0);
                view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                view.setPadding(0, 0, padding, 0);
                view.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
        }
    }

    private void applySortIcon(String order, TextView view) {
        int iconResId;
        // A switch on a null String throws NullPointerException, so sortOrder must not be null.
        // Any value other than asc or desc shows the unsorted icon.
        switch (order) {
            case "asc":
                iconResId = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                iconResId = R.drawable.arrow_down_sort_new;
                break;
            default:
                iconResId = R.drawable.arrow_no_sort_new;
                break;
        }

        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
    }

    @Override
    public void onBindCellViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        bindItem((MarginTableViewHolder)holder,section,position);
    }

    public void bindItem(MarginTableViewHolder holder,int section,int position) {
        // section is the row index into marginInfos; rows the table asks for beyond the list are
        // left unbound.
        if(section >= marginInfos.size()){
            return;
        }
        MarginInfo marginInfo = marginInfos.get(section);
        if(position == getFirstColumn()){
            holder.primaryText.setText(marginInfo.getName());
            holder.secondaryText.setText(marginInfo.getSymbol());
            // The delay suffix is added only when isHkLv2Enabled is false and the row is delayed;
            // otherwise the plain symbol is shown.
            if (!PrivilegeManager.getInstance().isHkLv2Enabled()){
                if(marginInfo.isDelay()){
                    holder.secondaryText.setText(String.format("%s 延时",marginInfo.getSymbol()));
                }else{
                    holder.secondaryText.setText(marginInfo.getSymbol());
                }
            }else{
                holder.secondaryText.setText(marginInfo.getSymbol());
            }
            int drawableId = 0;
            // US stocks get one tag icon and HK stocks another. Any other type gets 0, which
            // clears a drawable left over from a recycled cell.
            if (PriceFormatter.isUsStock(marginInfo.getType())) {
                drawableId = R.drawable.tag_us;
            } else if (PriceFormatter.isHkStock(marginInfo.getType())) {
                drawableId = R.drawable.tag_hk;
            } else {
                drawableId = 0;
            }
            holder.secondaryText.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        }else {
            boolean hasPercent = false;
            if(position == getFirstColumn()+1){
                // Plain %.2f formatting, so a price of 12.3 shows as 12.30, with no currency or
                // sign.
                holder.plainText.setText(String.format("%.2f", marginInfo.getCurrent()));
            }else if(position == getFirstColumn()+2){
                holder.plainText.setText("--");
                if (!TextUtils.isEmpty(marginInfo.getPercent())) {
                    try {
                        // On success, formatPercent gets the parsed number with two decimals.
                        // hasPercent records the success so the coloring step can tell a real
                        // value from the placeholder.
                        final double percent = Double.valueOf(marginInfo.getPercent());
                        holder.plainText.setText(NumberFormatter.formatPercent(percent,2));
                        hasPercent = true;
                    }catch (Exception e){// 非数字时保留 "--"
                    }
                }
            }else if(position == getFirstColumn()+3){
                // Margin rates get a literal percent sign but are not scaled, so 25 shows as
                // 25.00% and 0.25 as 0.25%.
                holder.plainText.setText(String.format("%.2f%%", marginInfo.getLongInitialMargin()));
            }else if(position == getFirstColumn()+4){
                holder.plainText.setText(String.format("%.2f%%", marginInfo.getLongMaintenanceMargin()));
            }else if(position == getFirstColumn()+5){
                holder.plainText.setText(String.format("%.2f%%", marginInfo.getOvernightMargin()));
            }
            int color = 0;
            // The price and percent columns are colored by the row's chg value; the margin-rate
            // columns always get the color for zero.
            if(position == getFirstColumn()+1){
                color = colorHelper.getChangeColor(marginInfo.getChg());
                holder.plainText.setTextColor(color);
            }else if(position == getFirstColumn()+2){
                // A missing or non-numeric percent gets the neutral color, matching its "--" text.
                if (!hasPercent) {
                    color = colorHelper.getChangeColor(0);
                } else {
                    color = colorHelper.getChangeColor(marginInfo.getChg());
                }
                holder.plainText.setTextColor(color);
            }else{
                color = colorHelper.getChangeColor(0);
                holder.plainText.setTextColor(color);
            }
        }
    }

    class MarginTableViewHolder extends RecyclerView.ViewHolder {

        TextView primaryText;
        DINTextView secondaryText;
        TextView plainText;

        public MarginTableViewHolder(@NonNull View itemView) {
            super(itemView);
            primaryText = itemView.findViewById(R.id.item_text1);
            secondaryText = itemView.findViewById(R.id.item_text2);
        }

        public MarginTableViewHolder(TextView view) {
            super(view);
            plainText = view;
        }


    }

    /**
     * Only stores the new state; the arrows change the next time headers are bound.
     */
    public void setSortState(int sortColumn,String sortOrder){
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }
}
