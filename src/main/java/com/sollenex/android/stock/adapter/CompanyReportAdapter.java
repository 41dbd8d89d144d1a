/*
 * Drives a scrollable table of upcoming company report disclosures with four columns: name and
 * symbol, days remaining, expected disclosure date and report period. The constructor fixes column
 * widths from the screen width, and getColumnWidth serves them by column. bindCellContent and
 * bindHeaderText fill cells and headers from the report list, the current sort column and order,
 * and the selected board code. setSort and setBoard only store new values, which appear the next
 * time the table is bound.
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
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.model.CompanyReportDetailBean;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stock.view.scrollabletable.holder.HeaderViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyReportAdapter extends ScrollableTableAdapter<RecyclerView.ViewHolder, CompanyReportAdapter.CompanyReportViewHolder> {
    /**
     * These labels also set the column count; bindHeaderText replaces the name column's label with
     * the board's display name.
     */
    private final String[] headers = {"名称", "剩余天数", "预披露日期", "报告期"};
    private final int padding;
    private int[] columnWidths = new int[4];
    private List<CompanyReportDetailBean> reports;
    private int sortColumn;
    private String sortOrder;
    private String board;
    /**
     * Maps board codes to the display names shown in the name column header.
     */
    private Map<String, String> boardNames;

    public CompanyReportAdapter(List<CompanyReportDetailBean> details, int sortColumn, String sortOrder, String board) {
        super();
        reports = details;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.board = board;
        initBoardNames();

        padding = (int) DensityUtil.dp(16);
        columnWidths[0] = (int) DensityUtil.dp(70);
        int screenWidth = DensityUtil.screenWidth(ThemeManager.getInstance().getContext());
        // 其余三列按 7:10:9 分配剩余宽度
        int remainWidth = screenWidth - columnWidths[0] - 2 * padding;
        columnWidths[1] = 7 * remainWidth / 26;
        columnWidths[2] = 10 * remainWidth / 26;
        columnWidths[3] = 9 * remainWidth / 26;

        // This is added after the split because remainWidth already subtracted this padding;
        // adding it earlier would take it off the other columns again. It matches the left inset
        // set on the name header.
        columnWidths[0] += padding;
    }

    private void initBoardNames() {
        boardNames = new HashMap<>();
        boardNames.put("sh_sz", "全部");
        boardNames.put("sha", "沪市A股");
        boardNames.put("sza", "深市A股");
        boardNames.put("zxb", "中小板");
        boardNames.put("cyb", "创业板");
    }

    @Override
    public int getColumnWidth(int row, int column) {
        return columnWidths[column];
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public CompanyReportViewHolder newCellHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.company_report_calendar_item, parent, false);
        return new CompanyReportViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.company_report_calendar_header_item, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void bindCellContent(CompanyReportViewHolder holder, int row, int column) {
        // Layout is reset on every bind, before the data check, because holders are recycled
        // across columns. The name column shows the symbol line and left-aligns; other columns
        // hide it and right-align. The cast requires the text view to sit inside a LinearLayout.
        if (column == getNameColumn()) {
            holder.secondaryText.setVisibility(View.VISIBLE);
            holder.primaryText.setTypeface(2);
            ((LinearLayout.LayoutParams) holder.primaryText.getLayoutParams()).gravity = Gravity.LEFT | Gravity
                    .CENTER_VERTICAL;
        } else {
            holder.secondaryText.setVisibility(View.GONE);
            holder.primaryText.setTypeface(1);
            ((LinearLayout.LayoutParams) holder.primaryText.getLayoutParams()).gravity = Gravity.RIGHT | Gravity
                    .CENTER_VERTICAL;
        }
        if (reports.size() < row) return;
        CompanyReportDetailBean detail = reports.get(row);
        // Columns are matched as offsets from getNameColumn(), in the same order as the headers
        // array.
        if (column == getNameColumn()) {
            holder.primaryText.setText(detail.getName());
            holder.secondaryText.setText(detail.getSymbol());
        } else if (column == getNameColumn() + 1) {
            holder.primaryText.setText(String.valueOf(detail.getRemainDay()));
        } else if (column == getNameColumn() + 2) {
            holder.primaryText.setText(DateUtil.formatDate(detail.getAppointmentDate(), "yyyy-MM-dd"));
        } else if (column == getNameColumn() + 3) {
            holder.primaryText.setText(detail.getReportAnnual());
        }

        // Only the remaining-days column gets the fixed blue. All other columns get the theme's
        // primary text color, reapplied so a recycled view loses an earlier color.
        if (column == getNameColumn() + 1) {
            holder.primaryText.setTextColor(holder.primaryText.getContext().getResources().getColor(R.color.blu_level3));
        } else {
            int color = DensityUtil.themeColor(R.attr.attr_text_level1_color, holder.primaryText.getContext());
            holder.primaryText.setTextColor(color);
        }

    }

    @Override
    public void bindHeaderText(RecyclerView.ViewHolder holder, int position) {
        TextView tv = (TextView) holder.itemView;
        // The name header shows the current board's display name with a down-arrow icon and never
        // a sort icon. Other headers show a sort icon only on the sort column.
        if (position == getNameColumn()) {
            tv.setText(boardNames.get(board));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_new, 0);
        } else {
            tv.setText(headers[position]);
            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            if (position == sortColumn) {
                applySortIcon(sortOrder, tv);
            } else {
                // An empty order falls through to the neutral icon, clearing any arrow left on a
                // recycled header.
                applySortIcon("", tv);
            }
        }
        if (position == getNameColumn()) {
            tv.setPadding(padding, 0, 0, 0);
        }
    }

    private void applySortIcon(String sortOrder, TextView tv) {
        int resId;
        // Switching on a null String throws NullPointerException, so sortOrder must be non-null;
        // any value other than desc or asc gives the neutral icon.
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

    public void setSort(int column, String order) {
        this.sortColumn = column;
        this.sortOrder = order;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    class CompanyReportViewHolder extends RecyclerView.ViewHolder {

        DINTextView primaryText;
        TextView secondaryText;

        public CompanyReportViewHolder(View itemView) {
            super(itemView);
            primaryText = itemView.findViewById(R.id.item_text1);
            secondaryText = itemView.findViewById(R.id.item_text2);
        }
    }
}
