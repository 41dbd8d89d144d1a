/*
 * Feeds a horizontally scrollable table of earnings forecast rows: a fixed name column with
 * company name and symbol, then announcement date, forecast type, forecast net profit range and
 * net profit change range. All data cells share one layout and ForecastViewHolder, and binding
 * switches between its name-and-symbol group and its single value text depending on the column.
 * Column widths are computed once in the constructor from the screen width and read back by
 * getColumnWidth whenever headers and cells are bound. The sort column and order only choose which
 * header shows an up, down or neutral arrow.
 */
package com.sollenex.android.stock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.stock.model.CompanyReportDetailBean;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.TableViewHolders.HeaderViewHolder;

import java.util.List;

/**
 * 业绩预测 表格视图
 *
 */

public class ForecastTableAdapter extends ScrollableTableAdapter {

    private List<CompanyReportDetailBean> items;
    private final String[] headers = new String[]{"名称", "公告日期", "预告类型", "预告净利润", "净利润变动幅度"};
    /**
     * One width per header, so getColumnWidth can index by column directly.
     */
    private final int[] columnWidths = new int[5];
    private final String emptyText = "--";
    private final int padding;
    /**
     * 当前排序列及排序方式
     */
    private int sortColumn;
    private String sortOrder;


    public ForecastTableAdapter(List<CompanyReportDetailBean> items,int sortColumn,String sortOrder) {
        this.items = items;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        padding = (int) DensityUtil.dpToPx(16f);
        //按比例分配列宽 公告日期:预告类型:预告净利润:净利润变动幅度 = 1:.85:1.2:1.4  首列固定70
        columnWidths[0] = (int) DensityUtil.dpToPx(70f);
        // Example on a 1080-px-wide screen where 1dp is 3px: padding 48, name column 210, total
        // 774; the date column is 77400 / 290 = 266, then 226, 319 and 372 with integer division,
        // and the padding additions make the first and last 258 and 420.
        int total = DensityUtil.getScreenWidth(ThemeManager.getInstance().getContext()) - columnWidths[0]  - 2 * padding;
        columnWidths[1] = 100 * total / 290;
        columnWidths[2] = 85 * columnWidths[1] / 100;
        columnWidths[3] = 120 * columnWidths[1] / 100;
        columnWidths[4] = 140 * columnWidths[1] / 100;

        // total already excluded two paddings, so adding them back here widens only the outer
        // columns, giving the name column left space and the last column right space; in the
        // example the five columns add up to 1489 px.
        columnWidths[0] += padding;//加padding
        columnWidths[4] += padding;//加padding
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // Valid only for columns 0 to 4; the row argument is not used.
        return columnWidths[column];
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
        TextView textView = (TextView) holder.itemView;
        //首列不显示排序图标
        if (columnPosition == getFixedColumnCount()) {
            textView.setText(headers[columnPosition]);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            textView.setText(headers[columnPosition]);
            textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            // Only the current sort column shows the order's arrow; other data columns get the
            // neutral one.
            if (columnPosition == sortColumn) {
                applySortIcon(sortOrder, textView);
            } else {
                applySortIcon("", textView);
            }
        }

        // Set for every column since a recycled header may carry padding from the first or last
        // column.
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

    private void applySortIcon(String order, TextView view) {
        int resId = 0;
        // "asc" gives the up arrow, "desc" the down arrow, and any other string, including the
        // empty string for unsorted columns, the neutral arrow.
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
        // Every data cell uses the same layout whatever columnType is.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.company_report_table_item, parent, false);
        return new ForecastViewHolder(view);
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
        // The name column shows the name-and-symbol group and hides the value text; other columns
        // do the reverse, which recycled holders need since they move between columns.
        if (columnPosition == getFixedColumnCount()) {
            if (holder instanceof ForecastViewHolder) {
                ((ForecastViewHolder) holder).nameText.setText(item.getName());
                ((ForecastViewHolder) holder).codeText.setText(item.getSymbol());
                ((ForecastViewHolder) holder).valueText.setVisibility(View.GONE);
                ((ForecastViewHolder) holder).headerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            ForecastViewHolder itemViewHolder = ((ForecastViewHolder) holder);
            TextView textView = itemViewHolder.valueText;
            itemViewHolder.valueText.setVisibility(View.VISIBLE);
            itemViewHolder.headerLayout.setVisibility(View.GONE);
            if (columnPosition == getFixedColumnCount() + 1) {
                textView.setText(DateUtil.formatDate(item.getReportDate(), "yyyy-MM-dd"));
            } else if (columnPosition == getFixedColumnCount() + 2) {
                // A null report type gives an empty cell, since TextView shows null text as empty.
                textView.setText(item.getReportType());
            } else if (columnPosition == getFixedColumnCount() + 3) {
                // A range is shown only when both ends are present, otherwise "--"; each end is
                // formatted to two places by PriceFormatter and joined with a tilde, and the
                // change column puts a percent sign after each end.
                if (item.getProfitFloor() == null || item.getProfitCeil() == null) {
                    textView.setText(emptyText);
                } else {
                    textView.setText(String.format("%s~%s", PriceFormatter.formatPrice(item.getProfitFloor(), 2), PriceFormatter.formatPrice(item.getProfitCeil(), 2)));
                }
            } else if (columnPosition == getFixedColumnCount() + 4) {
                if (item.getProfitPercentFloor() == null || item.getProfitPercentCeil() == null) {
                    textView.setText(emptyText);
                } else {
                    textView.setText(String.format("%s%%~%s%%", PriceFormatter.formatPrice(item.getProfitPercentFloor(), 2), PriceFormatter.formatPrice(item.getProfitPercentCeil(), 2)));
                }
            }

            // Only the last column gets right padding; the rest are reset to none.
            if (columnPosition == getFixedColumnCount() + 4) {
                textView.setPadding(0, 0, padding, 0);
            } else {
                textView.setPadding(0, 0, 0, 0);
            }
        }

        //调整width
        if (holder.itemView.getWidth() != getColumnWidth(getColumnWidths(), columnPosition)) {
            holder.itemView.getLayoutParams().width = getColumnWidth(getColumnWidths(), columnPosition);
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
     * One holder for all data cells: name and symbol texts inside headerLayout for the name
     * column, valueText for the others.
     */
    class ForecastViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView codeText;
        TextView valueText;
        LinearLayout headerLayout;
        public ForecastViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.item_text1);
            this.codeText = itemView.findViewById(R.id.item_text2);
            this.valueText = itemView.findViewById(R.id.item_text);
            this.headerLayout = itemView.findViewById(R.id.header_item_layout);
        }
    }
}
