/*
 * Feeds a horizontally scrollable table of company financial report rows: a fixed name column
 * holding company name and symbol, then report date, revenue, revenue growth, net profit, profit
 * growth, earnings per share, net assets per share and return on equity. Column widths are
 * computed once in the constructor from the screen width and returned per column by
 * getColumnWidth, which both bind methods use to resize recycled cells. The sort column and order
 * come from the constructor or setSortState and only decide which header gets an up, down or
 * neutral arrow when headers are next bound; rows are shown in list order. Cells are created with
 * one of two view types chosen by column in getItemViewType.
 */
package com.sollenex.android.stock.adapter;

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
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.model.CompanyReportDetailBean;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.TableViewHolders.HeaderViewHolder;

import java.util.List;

/**
 * 公司财报数据 表格视图
 *
 */

public class FinancialTableAdapter extends ScrollableTableAdapter {

    private List<CompanyReportDetailBean> items;
    /**
     * Header labels in column order; its length is the table's column count, and the data columns
     * in onBindItemViewHolder follow the same order.
     */
    private final String[] headers = new String[]{"名称", "公告日期", "营业收入", "营收同比", "净利润", "净利润同比", "每股收益", "每股净资产", "净资产收益率"};
    /**
     * Index 0 is the name column, 1 the date column, 2 the width shared by the middle data columns
     * and 3 the base width of the last column.
     */
    private final int[] columnWidths = new int[4];
    /**
     * Shown in place of any null numeric value.
     */
    private final String emptyText = "--";
    private final int padding;
    /**
     * View type values returned by getItemViewType: 1 for name column cells and 0 for all the
     * rest.
     */
    private final int calendarViewType = 1;
    private final int forecastViewType = 0;
    private StockColorScheme formatter;
    /**
     * 当前排序列及排序方式
     */
    private int sortColumn;
    private String sortOrder;

    public FinancialTableAdapter(List<CompanyReportDetailBean> items,int sortColumn,String sortOrder) {
        this.items = items;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        // Used as the outer left space of the name column and the outer right space of the last
        // column.
        padding = (int) DensityUtil.dpToPx(16f);
        //按比例分配列宽 公告日期:中间列:最后一列 = 1:.9:1.1  首列固定70
        columnWidths[0] = (int) DensityUtil.dpToPx(70f);
        // Example on a 1080-px-wide screen where 1dp is 3px: padding is 48 and the name column
        // 210, so total is 1080 - 210 - 96 = 774, giving 276, 248 and 303 with integer division,
        // and the name column ends at 258.
        int total = DensityUtil.getScreenWidth(ThemeManager.getInstance().getContext()) - columnWidths[0]  - 2 * padding;
        columnWidths[1] = 100 * total / 280;
        columnWidths[2] = 90 * columnWidths[1] / 100;
        columnWidths[3] = 110 * columnWidths[1] / 100;
        // Both paddings were already taken out of total, so adding one here only widens the name
        // column.
        columnWidths[0] += padding;
        formatter = StockColorScheme.getInstance();
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // The row argument is not used. Columns 0 to 2 read the array directly, the last column
        // gets the wider base plus padding, and columns 3 to 7 reuse the middle width; in the
        // example above the nine columns add up to 2373 px, well past the screen width.
        if(column <=2){
            return columnWidths[column];
        }else if(column == headers.length -1){//最后一列 加padding
            return columnWidths[3] + padding;
        }else{
            return columnWidths[2];
        }
    }

    public int getSortColumn() {
        return sortColumn;
    }

    /**
     * 设置排序状态
     * @param currentSortColumnPosition 排序列
     * @param sortOrder 排序方式
     */
    public void setSortState(int currentSortColumnPosition, String sortOrder) {
        // Takes effect the next time headers are bound; nothing here redraws them.
        this.sortColumn = currentSortColumnPosition;
        this.sortOrder  = sortOrder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int columnType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.company_report_calendar_header_item, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int columnPosition) {
        // Header cells are inflated from a layout whose root is cast to TextView.
        TextView textView = (TextView) holder.itemView;
        //首列不显示排序图标
        if (columnPosition == getFixedColumnCount()) {
            textView.setText(headers[columnPosition]);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            textView.setText(headers[columnPosition]);
            textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            // Only the current sort column shows the order's arrow; every other data column gets
            // the neutral arrow, so rebinding after setSortState moves the icon.
            if (columnPosition == sortColumn) {
                applySortIcon(sortOrder, textView);
            } else {
                applySortIcon("", textView);
            }
        }

        // Padding is set for every column because a recycled header cell may have been bound to
        // the first or last column before.
        if (columnPosition == getFixedColumnCount()) {
            textView.setPadding(padding, 0, 0, 0);
        } else if (columnPosition == getColumnCount() - 1) {
            textView.setPadding(0, 0, padding, 0);
        } else {
            textView.setPadding(0, 0, 0, 0);
        }

        //调整width
        if (holder.itemView.getWidth() != getColumnWidth(getColumnWidths(), columnPosition)) {
            holder.itemView.getLayoutParams().width = getColumnWidth(getColumnWidths(), columnPosition);
        }
    }

    /**
     * "asc" shows the up arrow, "desc" the down arrow, and any other string, including the empty
     * string passed for unsorted columns, the neutral arrow, always as the right-hand drawable.
     */
    private void applySortIcon(String order, TextView view) {
        int resId = 0;
        switch (order) {
            case "asc":
                resId = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                resId = R.drawable.arrow_down_sort_new;
                break;
            default:
                resId = R.drawable.arrow_no_sort_new;
                break;
        }
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int columnType) {
        // Type 0 cells hold a single value and reuse HeaderViewHolder; type 1 cells are the name
        // column, with two text views for name and symbol.
        if (columnType == forecastViewType) {
            //非首列的数据单元格
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.company_report_forecast_item, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.company_report_calendar_item, parent, false);
            return new FinancialViewHolder(view);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int rowPosition, int columnPosition) {
        // Rows past the end of the list are left unbound.
        if (items.size() <= rowPosition) {
            return;
        }
        CompanyReportDetailBean item = items.get(rowPosition);
        if (item == null) {
            return;
        }
        // The name column is written only when the holder is a FinancialViewHolder, which matches
        // type 1 from getItemViewType.
        if (columnPosition == getFixedColumnCount()) {
            if (holder instanceof FinancialViewHolder) {
                FinancialViewHolder itemViewHolder = (FinancialViewHolder) holder;
                itemViewHolder.nameText.setText(item.getName());
                itemViewHolder.codeText.setText(item.getSymbol());
            }
        } else {
            TextView textView = (TextView) (holder.itemView);
            // Each data column is found by its offset from the fixed column count, in the order of
            // the headers array; null values show "--", and growth and return figures get a
            // trailing percent sign.
            if (columnPosition == getFixedColumnCount() + 1) {
                textView.setText(DateUtil.formatDate(item.getReportDate(), "yyyy-MM-dd"));
            } else if (columnPosition == getFixedColumnCount() + 2) {
                if (item.getRevenue() == null) {
                    textView.setText(emptyText);
                } else {
                    textView.setText(PriceFormatter.formatPrice(item.getRevenue(), 2));
                }
            } else if (columnPosition == getFixedColumnCount() + 3) {
                if (item.getRevenueYoy() == null) {
                    textView.setText(emptyText);
                } else {
                    textView.setText(NumberUtils.formatNumber(item.getRevenueYoy()) + "%");
                }
            } else if (columnPosition == getFixedColumnCount() + 4) {
                if (item.getProfit() == null) {
                    textView.setText(emptyText);
                } else {
                    textView.setText(PriceFormatter.formatPrice(item.getProfit(), 2));
                }
            } else if (columnPosition == getFixedColumnCount() + 5) {
                if (item.getProfitYoy() == null) {
                    textView.setText(emptyText);
                } else {
                    textView.setText(NumberUtils.formatNumber(item.getProfitYoy()) + "%");
                }
            } else if (columnPosition == getFixedColumnCount() + 6) {
                if (item.getEps() == null) {
                    textView.setText(emptyText);
                } else {
                    textView.setText(NumberUtils.formatNumber(item.getEps()));
                }
            } else if (columnPosition == getFixedColumnCount() + 7) {
                if (item.getAssetPs() == null) {
                    textView.setText(emptyText);
                } else {
                    textView.setText(NumberUtils.formatNumber(item.getAssetPs()));
                }
            } else if (columnPosition == getFixedColumnCount() + 8) {
                if (item.getRoe() == null) {
                    textView.setText(emptyText);
                } else {
                    textView.setText(NumberUtils.formatNumber(item.getRoe()) + "%");
                }
            }

            if (columnPosition == getColumnCount() - 1) {
                textView.setPadding(0, 0, padding, 0);
            } else {
                textView.setPadding(0, 0, 0, 0);
            }

            // Growth columns are colored by getChangeColor with a null value treated as 0; every
            // other column is reset to the theme's primary text color so a recycled cell does not
            // keep a growth color.
            if (columnPosition == getFixedColumnCount() + 3) {
                Double value = item.getRevenueYoy();
                value = value == null ? 0 : value;
                textView.setTextColor(formatter.getChangeColor(value));
            } else if (columnPosition == getFixedColumnCount() + 5) {
                Double value = item.getProfitYoy();
                value = value == null ? 0 : value;
                textView.setTextColor(formatter.getChangeColor(value));
            }else{
                //重置textview的颜色
                textView.setTextColor(DensityUtil.resolveAttrColor(R.attr.attr_text_level1_color,textView.getContext()));
            }
        }

        //调整width
        if (holder.itemView.getWidth() != getColumnWidth(getColumnWidths(), columnPosition)) {
            holder.itemView.getLayoutParams().width = getColumnWidth(getColumnWidths(), columnPosition);
        }
    }

    @Override
    public int getItemViewType(int row, int column) {
        if (column == getFixedColumnCount()) {
            return calendarViewType;
        } else {
            return forecastViewType;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    /**
     * Holder for the name column, with the company name and symbol in two text views.
     */
    class FinancialViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView codeText;
        public FinancialViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.item_text1);
            this.codeText = itemView.findViewById(R.id.item_text2);
        }
    }
}
