/*
 * Drives a scrollable industry table: a header row of column titles with sort arrows, and body
 * cells formatted per column from IndustryItem fields. The column list passed in fixes both the
 * column count and which formatter each column uses. Its size also picks one of two width layouts,
 * computed once from the screen width in the constructor. The ScrollableTableAdapter base calls
 * the create and bind hooks, which forward to the header and cell helpers here. setSortState only
 * records which column and direction the header marks.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;

import java.util.List;
import java.util.Map;

public class IndustryTableAdapter extends ScrollableTableAdapter {
    private Context context;

    private List<IndustryItem> items;



    /**
     * The column whose header shows the asc or desc arrow. Other columns that are not highlight
     * columns get the neutral arrow.
     */
    private int sortColumn;

    /**
     * Columns whose headers show no sort icon at all. May be null, which means no such columns.
     */
    private int[] highlightColumns;

    private String sortOrder;

    /**
     * Each entry pairs a column index with a key such as name or percent. The key picks both the
     * header label and the cell formatter.
     */
    private List<Map.Entry<Integer, String>> columnTitles;


    private StockColorScheme colorHelper;

    /**
     * 12dp of horizontal padding, applied on the leading side of the left column and on the
     * trailing side of every other column.
     */
    private final int cellPadding;

    public IndustryTableAdapter(
            List<IndustryItem> items,
            int sortColumn,
            int[] highlightColumns,
            String sortOrder,
            List<Map.Entry<Integer, String>> columnTitles,
            Context context) {
        this.context = context;
        this.items = items;
        this.sortColumn = sortColumn;
        this.highlightColumns = highlightColumns;
        this.sortOrder = sortOrder;
        this.columnTitles = columnTitles;
        this.colorHelper = StockColorScheme.getInstance();
        cellPadding = (int) DensityUtil.dpToPx(12);

        int screenWidth = DensityUtil.getScreenWidth(ThemeManager.getInstance().getContext());

        // With nine columns, the left column is wider and the rest share the remaining width
        // equally. On a 1080px screen, column 0 is 1080/4+40 = 310 and every other column is
        // (1080-310)/3 = 256, so three of them fit beside it.
        if (columnTitles.size() == 9) {
            //第一列加宽,其他均分
            columnWidths[0] = screenWidth / 4 + 40;
            columnWidths[1] = (screenWidth - columnWidths[0]) / 3;
        } else {
            // For any other column count, on a 1080px screen: slot 2 is (1080-(216+40))/3 = 274,
            // slot 1 is (1080-274)/2 = 403, and the left column reuses 403.
            columnWidths[2] = (screenWidth - (screenWidth / 5 + 40)) / 3;
            columnWidths[1] = (screenWidth - columnWidths[2]) / 2;
            columnWidths[0] = columnWidths[1];
        }

    }

    @Override
    public int getColumnWidth(int row, int column) {
        // Width depends only on the column, never on the row. Each branch reads the slots filled
        // by the matching branch of the constructor.
        if (columnTitles.size() == 9) {
            if (column == getLeftColumnIndex()) {
                return columnWidths[0];
            }
            return columnWidths[1];
        } else {
            if (column == getLeftColumnIndex()) {
                return columnWidths[0];
            } else if (column == getLeftColumnIndex() + 2) {
                return columnWidths[1];
            }
            return columnWidths[2];
        }
    }

    /**
     * Declared after the constructor, but like every field initializer it runs before the
     * constructor body, so the constructor can fill it.
     */
    private final int[] columnWidths = new int[3];

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createCellViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindCell((TextCellViewHolder) holder, row, column);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        bindHeaderCell((TextCellViewHolder) holder, column);
    }

    public TextCellViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        return new TextCellViewHolder(itemView);
    }

    public void bindHeaderCell(TextCellViewHolder cellViewHolder, int column) {
        if (cellViewHolder.itemView instanceof TextView) {
            TextView textView = (TextView) cellViewHolder.itemView;
            // The label comes from the list entry at this position, whereas body cells search for
            // the entry whose key equals the column.
            textView.setText(getDisplayName(columnTitles.get(column).getValue()));
            if (column == getLeftColumnIndex()) {
                textView.setPadding(cellPadding, 0, 0, 0);
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                textView.setPadding(0, 0, cellPadding, 0);
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }

            // Resizes the header cell to its computed width whenever the recycled view's current
            // width differs. A view not yet laid out reports 0, so it is resized too.
            if (cellViewHolder.itemView.getWidth() != getColumnWidth(getHeaderRowIndex(), column)) {
                cellViewHolder.itemView.getLayoutParams().width = getColumnWidth(getHeaderRowIndex(), column);
            }

            boolean isHighlightColumn = false;
            // Stops at the first match, so isHighlightColumn ends true only if some entry equals
            // this column.
            if (highlightColumns != null) {
                for (int i : highlightColumns) {
                    isHighlightColumn = i == column ? true : false;
                    if (isHighlightColumn) {
                        break;
                    }
                }
            }
            // A highlight column shows no icon even if it is the sort column. Otherwise the sort
            // column shows its direction and every other column shows the neutral arrow.
            if (isHighlightColumn) {
                clearSortIcon(cellViewHolder.textView);
            } else if (column == sortColumn) {
                setSortIcon(sortOrder, cellViewHolder.textView);
            } else {
                setSortIcon("", cellViewHolder.textView);
            }
        }
    }

    @NonNull
    private String getDisplayName(String key) {
        switch (key) {
            case "name":
                return "名称";
            case "percent":
                return "涨跌幅";
            case "top_stock_name":
                return "领涨股";
            case "volume_ratio":
                return "量比";
            case "rise_count":
                return "涨跌家数";
            case "percent5m":
                return "涨速";
            case "insuboutl":
                return "主力净流入";
            case "turnover_rate":
                return "换手率";
            case "percent5d":
                return "5日涨幅";
            default:
                return "";
        }
    }

    /**
     * 设置排序图标
     */
    private void setSortIcon(String sortOrder, TextView textView) {
        int resource;
        // Any value other than asc or desc, including the empty string used for unsorted columns,
        // selects the neutral arrow. sortOrder must not be null, because the switch throws on
        // null.
        switch (sortOrder) {
            case "asc":
                resource = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                resource = R.drawable.arrow_down_sort_new;
                break;
            default:
                resource = R.drawable.arrow_no_sort_new;
                break;
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);

    }

    private void clearSortIcon(TextView textView) {
        // Passing 0 for every side removes all compound drawables, so no arrow is drawn.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }


    public TextCellViewHolder createCellViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_center_industry_table_item, parent, false);
        return new TextCellViewHolder(itemView);
    }

    private final String emptyValue = "--";

    public void bindCell(TextCellViewHolder cellViewHolder, int row, int column) {
        // Rows beyond the item list are skipped, and the recycled cell keeps its old text.
        if (row >= items.size()) {
            return;
        }
        IndustryItem item = items.get(row);

        TextView textView = cellViewHolder.textView;
        // Uses the same alignment and padding rule as the header, so values line up under their
        // titles.
        if (column == getLeftColumnIndex()) {
            textView.setPadding(cellPadding, 0, 0, 0);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            textView.setPadding(0, 0, cellPadding, 0);
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        CharSequence text = formatCell(item, column);
        textView.setText(text);
        //默认字体颜色
        if (!(text instanceof ForegroundColorSpan)) {
            textView.setTextColor(DensityUtil.getThemeColor(R.attr.attr_text_level1_color, textView.getContext()));
        }
    }

    /**
     * 获取列对应的 key
     *
     * @param column 列
     * @return String columnKey
     */
    @NonNull
    private String getColumnKey(int column) {
        // Linear search by entry key. A column with no matching entry yields the empty key, which
        // formatCell turns into an empty cell.
        for (Map.Entry<Integer, String> entry : columnTitles) {
            if (entry.getKey() == column) {
                return entry.getValue();
            }
        }
        return "";
    }

    /**
     * The second argument is the column index passed by bindCell. It is used only to look up the
     * column key.
     */
    public CharSequence formatCell(IndustryItem hkStockItem, int row) {
        SpannableString stringBuilder;
        switch (getColumnKey(row)) {
            case "name":
                return hkStockItem.getIndName();
            case "insuboutl":
                // The color is computed even for a null value: getPercentColor treats null as zero
                // and returns the plain level-one text color.
                ForegroundColorSpan span = new ForegroundColorSpan(getPercentColor(hkStockItem.getInsuboutl()));
                String percent = hkStockItem.getInsuboutl() == null ? emptyValue :
                        NumberFormatter.formatMoneyNullable(hkStockItem.getInsuboutl());
                stringBuilder = new SpannableString(percent);
                // Strings of eight or more characters are drawn at 80% size so large amounts fit
                // the column.
                if (percent.length() >= 8) {
                    stringBuilder.setSpan(new RelativeSizeSpan(0.8f), 0, percent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                stringBuilder.setSpan(span, 0, percent.length(), 0x12);
                return stringBuilder;
            case "percent":
                ForegroundColorSpan span1 = new ForegroundColorSpan(getPercentColor(hkStockItem.getPercent()));
                String format = hkStockItem.getPercent() == null ? emptyValue :
                        NumberFormatter.formatSignedPercentBoxed(hkStockItem.getPercent(), 2);
                stringBuilder = new SpannableString(format);
                stringBuilder.setSpan(span1, 0, format.length(), 0x12);
                return stringBuilder;
            case "top_stock_name":
                return hkStockItem.getTopStockName();
            case "rise_count":
                // Joins the rise, flat and fall counts with slashes and draws them all at 80%
                // size. The colors come from passing 1, 0 and -1 to the change scheme. For 12
                // rising, 3 flat and 20 falling, the text is 12/3/20: the rise color covers [0,2),
                // the flat color [3,4) and the fall color [5,7), with the +1 and +2 offsets
                // skipping each slash.
                String count = hkStockItem.getRiseCount() + "" + '/' + hkStockItem.getFlatCount() +
                        "" + '/' + hkStockItem.getFallCount();
                stringBuilder = new SpannableString(count);
                stringBuilder.setSpan(new RelativeSizeSpan(0.8f), 0, count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                String rice = "" + hkStockItem.getRiseCount();
                String flat = "" + hkStockItem.getFlatCount();
                String fall = "" + hkStockItem.getFallCount();
                //1
                stringBuilder.setSpan(new ForegroundColorSpan(colorHelper.getChangeColor(1d)), 0, rice.length(), 18);
                //0
                stringBuilder.setSpan(new ForegroundColorSpan(colorHelper.getChangeColor(0d)), rice.length() + 1, (rice + flat).length() + 1, 0x12);
                //-1
                stringBuilder.setSpan(new ForegroundColorSpan(colorHelper.getChangeColor(-1d)), (rice + flat).length() + 2, (rice + flat + fall).length() + 2, 0x12);
                return stringBuilder;
            case "turnover_rate":
                // Shows turnover as the raw value followed by a percent sign, without rounding.
                return hkStockItem.getTurnoverRate() == null ? emptyValue :
                        hkStockItem.getTurnoverRate() + "%";
            case "percent5d":
                // The five-day and five-minute changes return the plain placeholder when missing.
                // The percent column, by contrast, still wraps its placeholder in a color span.
                if (hkStockItem.getPercentFive() == null) {
                    return emptyValue;
                }

                span1 = new ForegroundColorSpan(getPercentColor(hkStockItem.getPercentFive()));
                format = NumberFormatter.formatSignedPercentBoxed(hkStockItem.getPercentFive(), 2);
                stringBuilder = new SpannableString(format);
                stringBuilder.setSpan(span1, 0, format.length(), 0x12);
                return stringBuilder;
            case "percent5m":
                if (hkStockItem.getPercent5m() == null) {
                    return emptyValue;
                }
                span1 = new ForegroundColorSpan(getPercentColor(hkStockItem.getPercent5m()));
                format = NumberFormatter.formatSignedPercentBoxed(hkStockItem.getPercent5m(), 2);
                stringBuilder = new SpannableString(format);
                stringBuilder.setSpan(span1, 0, format.length(), 0x12);
                return stringBuilder;
            case "volume_ratio":
                Double volumeRatio = hkStockItem.getVolumeRatio();
                if (volumeRatio == null) {
                    return emptyValue;
                }
                // Formats with two decimals in the default locale, so 1.236 becomes 1.24.
                return String.format("%.2f", volumeRatio);
            default:
                return "";

        }
    }

    private int getPercentColor(Double percent) {
        // Null and exact zero both map to the theme's level-one text color. Any other value gets
        // the scheme's change color.
        if (percent == null) {
            percent = 0d;
        }

        if (percent == 0d) {
            return DensityUtil.getThemeColor(R.attr.attr_text_level1_color, context);
        }
        return this.colorHelper.getChangeColor(percent);
    }

    @Override
    public int getRowCount() {
        // The row count follows the item list, and a null list gives an empty body.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getColumnCount() {
        // The column count follows the title list, which also chose the width layout in the
        // constructor.
        return columnTitles.size();
    }

    class TextCellViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public TextCellViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root of each inflated layout is cast straight to TextView, so both the header
            // and the body layout need a TextView root.
            textView = (TextView) itemView;
        }
    }

    /**
     * Only records the state. Header icons change the next time header cells are bound.
     */
    public void setSortState(int sortColumn, String sortOrder) {
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }
}
