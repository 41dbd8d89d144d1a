/*
 * Supplies a scrollable table of stocks near daily price limits, in one of three layouts picked by
 * the type string: "extra_type_down" and the default each give eight columns, and
 * "extra_type_last_top" gives five. The constructor fixes the header titles from string resources
 * for that type, and bindBodyCell uses the same type to choose which bean field each column shows.
 * Cells go through getItemViewType, which picks the name cell or a plain value cell, then
 * createBodyCell, which inflates it, then bindBodyCell, which fills it and writes "--" for any
 * missing value. setSortState stores the sort state that bindHeaderCell reads.
 */
package com.sollenex.android.stock.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.model.UpDownBreakStockBean;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.holder.HeaderViewHolder;

import java.util.ArrayList;

public class UpDownBreakTableAdapter extends ScrollableTableAdapter<HeaderViewHolder, UpDownBreakTableAdapter.UpDownBreakItemHolder> {

    /**
     * View-type codes shared by getItemViewType and createBodyCell: 1 for the name cell, 2 for
     * value cells.
     */
    private final int itemViewType = 1;
    private final int normalViewType = 2;

    private ArrayList<UpDownBreakStockBean> stocks;
    private StockColorScheme colorHelper;
    private final String[] columnTitles;
    /**
     * Only two widths: one for the name column and one shared by every other column.
     */
    private final int[] columnWidths = new int[2];
    /**
     * Name cells are padded 16 dp on the left; value cells and non-name headers are padded 10 dp
     * on the right.
     */
    private final int leftPadding;
    private final int rightPadding;
    private int sortColumn;
    private String sortOrder;
    private FragmentActivity activity;
    /**
     * Layout key compared with equals throughout; it must not be null, since the constructor calls
     * equals on it.
     */
    private final String type;

    public UpDownBreakTableAdapter(FragmentActivity activity, ArrayList<UpDownBreakStockBean> stockBeans, int sortColumn, String sortOrder, String type) {
        this.activity = activity;
        this.stocks = stockBeans;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.type = type;
        colorHelper = StockColorScheme.getInstance();
        leftPadding = (int) DensityUtil.dpToPx(16);
        rightPadding = (int) DensityUtil.dpToPx(10);
        int screenWidth = DensityUtil.getScreenWidth(ThemeManager.getInstance().getContext());
        // With a screen 1080 px wide and 3 px per dp, the name column is 48 + 426 = 474 px and
        // every other column is (1080 - 474) / 2 = 303 px, so the name column plus two value
        // columns fill the screen.
        columnWidths[0] = leftPadding + (int) DensityUtil.dpToPx(142);
        columnWidths[1] = (screenWidth - columnWidths[0]) / 2;
        // Any type other than the two checked here gets the eight limit-up columns.
        if (this.type.equals("extra_type_down")) {
            columnTitles = new String[]{this.activity.getString(R.string.market_stock_name),
                    this.activity.getString(R.string.current_price), this.activity.getString(R.string.stock_change_percentage),
                    this.activity.getString(R.string.market_down_time), this.activity.getString(R.string.market_break_rule),
                    this.activity.getString(R.string.market_stop_ratio), this.activity.getString(R.string.market_open_times),
                    this.activity.getString(R.string.market_open_time)};
        } else if (this.type.equals("extra_type_last_top")) {
            columnTitles = new String[]{this.activity.getString(R.string.market_stock_name),
                    this.activity.getString(R.string.current_price),
                    this.activity.getString(R.string.stock_change_percentage),
                    this.activity.getString(R.string.market_break_rule), this.activity.getString(R.string.market_open_change)};
        } else {
            columnTitles = new String[]{this.activity.getString(R.string.market_stock_name), this.activity.getString(R.string.current_price),
                    this.activity.getString(R.string.stock_change_percentage), this.activity.getString(R.string.market_up_time),
                    this.activity.getString(R.string.market_break_rule), this.activity.getString(R.string.market_stop_ratio),
                    this.activity.getString(R.string.market_break_times), this.activity.getString(R.string.market_break_time)};
        }
    }

    @Override
    public int getItemCount() {
        return stocks == null ? 0 : stocks.size();
    }

    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    @Override
    public int getColumnWidth(int row, int column) {
        if (column == getNameColumnIndex()) {
            return columnWidths[0];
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
            // Column 0 gets no drawable at all unless it is the sort column, while other unsorted
            // columns get the neutral arrow.
            if (column == sortColumn) {
                applySortIndicator(sortOrder, headerView);
            } else if (column == 0) {
                headerView.setCompoundDrawables(null, null, null, null);
                headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                applySortIndicator("", headerView);

            }

            // Header padding and gravity mirror the body cells, so titles line up with the text
            // beneath them.
            if (column == getNameColumnIndex()) {
                headerView.setPadding(leftPadding, 0, 0, 0);
                headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                headerView.setPadding(0, 0, rightPadding, 0);
                headerView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * 添加排序指示图标
     */
    private void applySortIndicator(@NonNull String sortOrder, TextView headerView) {
        // sortOrder must not be null, since a switch on a null String throws NullPointerException;
        // "asc" gives the up arrow, "desc" the down arrow, and anything else the neutral arrow,
        // placed right of the title.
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
    public UpDownBreakItemHolder createBodyCell(ViewGroup parent, int viewType) {
        // The name layout is typed as View so it reaches the View constructor that finds the name,
        // symbol and tag views; the AutoAdjustSizeTextView selects the other constructor and
        // becomes valueText.
        if (viewType == itemViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.up_down_break_table_item, parent, false);
            view.setPadding(leftPadding, 0, 0, 0);
            return new UpDownBreakItemHolder(view);
        } else {
            AutoAdjustSizeTextView textView = (AutoAdjustSizeTextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hs_big_deal_item_normal, parent, false);
            textView.setPadding(0, 0, rightPadding, 0);
            return new UpDownBreakItemHolder(textView);
        }
    }

    @Override
    public void bindBodyCell(UpDownBreakItemHolder holder, int row, int column) {
        // A row past the list end returns at once and leaves the cell unchanged.
        if (row >= stocks.size()) {
            return;
        }
        UpDownBreakStockBean stock = stocks.get(row);
        if (column == getNameColumnIndex()) {
            // A null or empty name or symbol shows "--".
            holder.nameText.setText(TextUtils.isEmpty(stock.getName()) ? "--" : stock.getName());
            holder.symbolText.setText(TextUtils.isEmpty(stock.getSymbol()) ? "--" : stock.getSymbol());
            // The tag shows when either flag is set; when both are set the limit-up icon wins
            // because it is tested first.
            holder.limitTagView.setVisibility((stock.isKeep_limit_up() | stock.isKeep_limit_down()) ? View.VISIBLE : View.GONE);
            if (stock.isKeep_limit_up()) {
                holder.limitTagView.setImageResource(colorHelper.getUpLimitIcon());
            } else if (stock.isKeep_limit_down()) {
                holder.limitTagView.setImageResource(colorHelper.getDownLimitIcon());
            }

        } else {
            // Offset 1 is price and 2 is change percent; later offsets depend on type.
            if (column == getNameColumnIndex() + 1) {
                holder.valueText.setText(stock.getCurrent() == null ? "--" : String.format("%.2f", stock.getCurrent()));
            } else if (column == getNameColumnIndex() + 2) {
                // A null percent shows "--" whatever the formatter returns.
                String percent = NumberFormatter.formatSignedPercentBoxed(stock.getPercent(), 2);
                holder.valueText.setText(stock.getPercent() == null ? "--" : percent);
            } else if (column == getNameColumnIndex() + 3) {
                // Offset 3 is the limit-down time for the down layout, the last limit-up day for
                // the last-top layout, and the limit-up time otherwise.
                if (type.equals("extra_type_down")) {
                    holder.valueText.setText(stock.getLimit_down_time() == null ? "--" : DateUtil.formatTimestamp(stock.getLimit_down_time()));
                } else if (type.equals("extra_type_last_top")) {
                    holder.valueText.setText(TextUtils.isEmpty(stock.getLast_limit_up_day()) ? "--" : stock.getLast_limit_up_day());
                } else {
                    holder.valueText.setText(stock.getLimit_up_time() == null ? "--" : DateUtil.formatTimestamp(stock.getLimit_up_time()));
                }
            } else if (column == getNameColumnIndex() + 4) {
                // For the last-top layout offset 4 is the open percent with a plus for positive
                // values: 3.456 gives "+3.46%", -1.2 gives "-1.20%", and 0 gives "0.00%" with no
                // sign. Other layouts show the last limit-up day here.
                if (type.equals("extra_type_last_top")) {
                    if (stock.getOpen_percent() == null) {
                        holder.valueText.setText("--");
                    } else {
                        String openPercent = String.format("%.2f%%", stock.getOpen_percent());
                        holder.valueText.setText(stock.getOpen_percent() > 0 ? "+" + openPercent : openPercent);
                    }
                } else {
                    holder.valueText.setText(TextUtils.isEmpty(stock.getLast_limit_up_day()) ? "--" : stock.getLast_limit_up_day());
                }
            } else if (column == getNameColumnIndex() + 5) {
                // Offsets 5 to 7 exist only in the eight-column layouts, since the last-top layout
                // has five columns.
                holder.valueText.setText(stock.getSeal_percent() == null ? "--" : String.format("%.2f%%", stock.getSeal_percent()));
            } else if (column == getNameColumnIndex() + 6) {
                // Offsets 6 and 7 show the count and time of limit-down events for the down layout
                // and of limit-up events otherwise.
                if (type.equals("extra_type_down")) {
                    holder.valueText.setText(stock.getOnce_limit_down_count() == null ? "--" : String.valueOf(stock.getOnce_limit_down_count()));
                } else {
                    holder.valueText.setText(stock.getOnce_limit_up_count() == null ? "--" : String.valueOf(stock.getOnce_limit_up_count()));
                }
            } else if (column == getNameColumnIndex() + 7) {
                if (type.equals("extra_type_down")) {
                    holder.valueText.setText(stock.getOnce_limit_down_time() == null ? "--" : DateUtil.formatTimestamp(stock.getOnce_limit_down_time()));
                } else {
                    holder.valueText.setText(stock.getOnce_limit_up_time() == null ? "--" : DateUtil.formatTimestamp(stock.getOnce_limit_up_time()));
                }
            }
            // Price is coloured from the percent value, with 0 when percent is null, and uses the
            // flat colour when price itself is null.
            if (column == getNameColumnIndex() + 1) {
                if (stock.getCurrent() == null) {
                    holder.valueText.setTextColor(colorHelper.getFlatColor());
                } else {
                    holder.valueText.setTextColor(colorHelper.getChangeColor(stock.getPercent() != null ? stock.getPercent() : 0));
                }
            } else if (column == getNameColumnIndex() + 2) {
                if (stock.getPercent() == null) {
                    holder.valueText.setTextColor(colorHelper.getFlatColor());
                } else {
                    holder.valueText.setTextColor(colorHelper.getChangeColor(stock.getPercent()));
                }
            } else if (column == getNameColumnIndex() + 4) {
                // Only the last-top open percent gets a change colour at offset 4; the day string
                // in other layouts stays flat.
                if (type.equals("extra_type_last_top")) {
                    if (stock.getOpen_percent() == null) {
                        holder.valueText.setTextColor(colorHelper.getFlatColor());
                    } else {
                        holder.valueText.setTextColor(colorHelper.getChangeColor(stock.getOpen_percent()));
                    }
                } else {
                    holder.valueText.setTextColor(colorHelper.getFlatColor());
                }
            } else {
                // Every remaining column uses the flat colour.
                holder.valueText.setTextColor(colorHelper.getFlatColor());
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
        // An orderBy of 0 is ignored and the previous sort state is kept.
        if (orderBy == 0) {
            return;
        }
        sortColumn = orderBy;
        sortOrder = orderDir;
    }

    /**
     * Holds either the name, symbol and tag views or a single valueText; the fields of the other
     * kind stay null, so bindBodyCell must only use those matching the cell's view type.
     */
    class UpDownBreakItemHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        DINTextView symbolText;
        ImageView limitTagView;
        AutoAdjustSizeTextView valueText;

        UpDownBreakItemHolder(AutoAdjustSizeTextView textView) {
            super(textView);
            valueText = textView;
        }

        UpDownBreakItemHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.up_down_break_name);
            symbolText = (DINTextView) itemView.findViewById(R.id.up_down_break_symbol);
            limitTagView = (ImageView) itemView.findViewById(R.id.up_down_break_limit_tag);
        }

    }

}
