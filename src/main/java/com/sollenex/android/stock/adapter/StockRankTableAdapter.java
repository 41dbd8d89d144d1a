/*
 * Fills a stock ranking table: column 0 shows each quote's name and symbol with a market tag, and
 * every other column shows one quote field chosen by the key that columnKeys holds for that column
 * index. The scrollable-table base class calls the count and width methods, then the create and
 * bind methods for each cell. bindItemViewHolder first switches the holder between its name layout
 * and its value layout, then bindQuoteCell writes the text, icon and colour. Sort state
 * (sortColumnIndex, sortOrder) is shared: updateSortOrder changes it for a given column, and
 * bindHeaderViewHolder draws the arrow from it, so headers must be rebound before a new arrow
 * shows. The rise/fall icon style comes from a saved colour-scheme preference that the constructor
 * reads once.
 */
package com.sollenex.android.stock.adapter;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.AutoAdjustSizeTextView;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

/***
 * 股票排名表格
 */
public class StockRankTableAdapter extends
        ScrollableTableAdapter<StockRankTableAdapter.HeaderViewHolder, StockRankTableAdapter.ItemViewHolder> {

    /**
     * Width of each scrollable column; pe_ttm cells add 10dp to it in getCellWidth.
     */
    private int columnWidth;
    private int firstColumnWidth;
    private StockColorScheme colorHelper;
    /**
     * Theme text colour for cells without change colouring; it starts at -1, and bindQuoteCell
     * looks it up from the theme whenever the stored value is zero or below.
     */
    private int defaultTextColor;
    private List<StockQuote> quotes;
    private List<String> columnTitles;
    /**
     * Maps a column index to the quote field key that bindQuoteCell and getCellWidth switch on,
     * such as "current" or "pe_ttm".
     */
    private SparseArray<String> columnKeys;
    /**
     * Column indexes listed here get no sort arrow in the header, and updateSortOrder leaves them
     * unchanged.
     */
    private int[] sortableColumns;
    private int sortColumnIndex;
    /**
     * Either "asc", "desc" or some other value, which shows the neutral arrow; it applies only to
     * sortColumnIndex.
     */
    private String sortOrder;
    /**
     * True only when the saved colour preference equals the red-up-green-down value; it selects
     * the icon set in setTrendIcon.
     */
    private boolean redUpGreenDown;
    private final String descOrder; //降序
    /**
     * Shown for empty text, turnover text that cannot be parsed, and P/E or P/B values of zero.
     */
    private final String placeholderText = "--"; // 占位符

    public StockRankTableAdapter(List<StockQuote> quotes, List<String> columnTitles,
            SparseArray<String> columnKeys, int[] sortableColumns, int sortColumnIndex,
            String sortOrder) {
        defaultTextColor = -1;
        this.sortOrder = "";
        this.descOrder = "desc";
        this.quotes = quotes;
        this.columnTitles = columnTitles;
        this.columnKeys = columnKeys;
        this.colorHelper = StockColorScheme.getInstance();
        this.sortableColumns = sortableColumns;
        this.sortColumnIndex = sortColumnIndex;
        this.sortOrder = sortOrder;
        // Reads the stored colour scheme and falls back to the red-down-green-up value when
        // nothing is saved, so redUpGreenDown defaults to false.
        String colorScheme = PreferenceManager
                .getDefaultSharedPreferences(ThemeManager.getInstance().getContext())
                .getString(
                        ThemeManager.getInstance().getContext().getString(R.string.key_stock_color),
                        ThemeManager.getInstance().getContext()
                                .getString(R.string.value_red_down_green_up));
        this.redUpGreenDown = ThemeManager.getInstance().getContext().getString(
                R.string.value_red_up_green_down).equals(colorScheme);
        // Null lists become empty, so getRowCount and getColumnCount return 0 instead of failing.
        if (this.columnTitles == null) {
            this.columnTitles = new ArrayList<String>();
        }
        if (this.quotes == null) {
            this.quotes = new ArrayList<StockQuote>();
        }
        // Widths come from the smaller screen dimension: for 1080 by 1920 pixels the first column
        // gets 1080*2/5 = 432 and each other column gets (1080-432)/2 = 324, so the name column
        // plus two value columns fill 1080.
        int min = Math.min(
                DensityUtil.getScreenWidth(ThemeManager.getInstance().getContext()),
                DensityUtil.getScreenHeight(ThemeManager.getInstance().getContext()));
        this.firstColumnWidth = (min * 2) / 5;
        this.columnWidth = (min - this.firstColumnWidth) / 2;
    }

    @Override
    public int getRowCount() {
        return quotes.size();
    }

    @Override
    public int getColumnCount() {
        return columnTitles.size();
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stock_rank_table_item, parent, false));
    }

    @Override
    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stock_rank_table_header, parent, false));
    }

    @Override
    public void bindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // Returns without binding when position is greater than the number of titles.
        if (this.columnTitles.size() < position) {
            return;
        }
        holder.textView.setText(this.columnTitles.get(position));
        // The column at getFixedColumnCount() gets gravity 19 and a left margin of the right
        // padding minus the left padding. Every other column gets gravity 21 and the layout's
        // original margin back, which a recycled holder needs if it was last bound to that column.
        if (position == getFixedColumnCount()) {
            holder.textView.setGravity(19);
            ((RelativeLayout.LayoutParams) holder.textView.getLayoutParams()).leftMargin =
                    ResourceUtils.getDimensionPixelSize(R.dimen.stock_rank_table_item_right_padding)
                            - ResourceUtils
                            .getDimensionPixelSize(R.dimen.stock_rank_table_item_left_padding);
        } else {
            holder.textView.setGravity(21);
            ((RelativeLayout.LayoutParams) holder.textView.getLayoutParams()).leftMargin =
                    holder.defaultLeftMargin;
        }
        // Checks whether position appears in sortableColumns; the loop stops at the first match.
        boolean isCurrentColumnSortable = false;
        if (this.sortableColumns != null) {
            for (int co : this.sortableColumns) {
                if (co == position) {
                    isCurrentColumnSortable = true;
                } else {
                    isCurrentColumnSortable = false;
                }
                if (isCurrentColumnSortable) {
                    break;
                }
            }
        }
        // Listed columns show no arrow, the current sort column shows the arrow for sortOrder, and
        // the rest show the neutral arrow that setSortIcon picks for an empty order.
        if (isCurrentColumnSortable) {
            clearSortIcon(holder.textView);
        } else if (position == this.sortColumnIndex) {
            setSortIcon(this.sortOrder, holder.textView);
        } else {
            setSortIcon("", holder.textView);
        }
    }

    @Override
    public void bindItemViewHolder(ItemViewHolder holder, int row, int column) {
        // Rows past the end of quotes are left unbound.
        if (this.quotes.size() <= row) {
            return;
        }
        // Resetting visibility first also hides valueImage, so a recycled holder that showed a
        // trend icon shows text again unless the increment case turns the icon back on.
        holder.showFirstColumn(column);
        bindQuoteCell(holder, this.quotes.get(row), column);
    }

    /**
     * A null exchange, or any code other than these three, returns false because the literals call
     * equals.
     */
    private boolean isCnMarket(String exchange) {
        return "CN".equals(exchange) || "SH".equals(exchange) || "SZ".equals(exchange);
    }

    private void bindQuoteCell(ItemViewHolder holder, StockQuote quote, int column) {
        // A layout without the value text view is left unbound.
        if (holder.valueText == null) {
            return;
        }
        if (column == 0) {
            holder.primaryText.setText(quote.getName());
            holder.secondaryText.setText(quote.getSymbol());
            // The market tag is chosen from the quote type; the else branch removes a tag left
            // over on a recycled holder.
            if (PriceFormatter.isUsMarket(quote.getType())) {
                holder.secondaryText
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
            } else if (PriceFormatter.isHkMarket(quote.getType())) {
                holder.secondaryText
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            } else {
                holder.secondaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else if (this.columnKeys != null
                && this.columnKeys.size() > getFixedColumnCount() + column) {
            // This branch runs only when columnKeys is non-null and has more entries than
            // getFixedColumnCount() + column; the key is then read at the plain column index.
            String key = this.columnKeys.get(column);
            switch (key) {
                case "name":
                    setTextOrDash(holder.valueText, quote.getName());
                    break;
                case "current":
                    holder.valueText.setText(
                            PriceFormatter.formatPrice(quote.getTickSize(), quote.getCurrent()));
                    break;
                case "percent":
                    // Status 2 shows the suspension text instead of a percentage, and after the
                    // switch that text is still coloured from getPercent().
                    if (quote.getStatus() == 2) {
                        holder.valueText
                                .setText(holder.valueText.getContext()
                                        .getString(R.string.deal_status_suspension));
                        break;
                    }
                    setPercentText(holder.valueText, quote.getPercent());
                    break;
                case "increment":
                    setTrendIcon(holder, quote.getIncrement());
                    break;
                case "pe_ttm":
                    // A negative trailing P/E shows 亏损 (loss); a value of zero goes to
                    // setPriceText, which shows the placeholder.
                    double dSprit = quote.getPeTtm();
                    if (dSprit >= 0.0d) {
                        setPriceText(holder.valueText, dSprit);
                        break;
                    }
                    holder.valueText.setText("亏损");
                    break;
                case "pb":
                    setPriceText(holder.valueText, quote.getPb());
                    break;
                case "percent5m":
                    setPercentText(holder.valueText, quote.getPercent5m());
                    break;
                case "volume_ratio":
                    holder.valueText.setText(
                            NumberUtils.formatNumber(Double.valueOf(quote.getVolumeRatio())));
                    break;
                case "turnover_rate":
                    // Turnover arrives as text: empty text shows "--", text that already holds a
                    // percent sign is shown as is, and a number such as "3.456" is formatted to
                    // "3.46%". A parse failure also shows "--".
                    try {
                        String turnoverText = quote.getTurnoverRate();
                        if (TextUtils.isEmpty(turnoverText)) {
                            holder.valueText.setText(this.placeholderText);
                            break;
                        } else if (turnoverText.contains("%")) {
                            holder.valueText.setText(turnoverText);
                            break;
                        } else {
                            double turnoverRate = Double.parseDouble(turnoverText);
                            holder.valueText.setText(
                                    String.format("%.2f%%", new Object[]{Double.valueOf
                                            (turnoverRate)}));
                            break;
                        }
                    } catch (Exception e) {
                        // 转换失败则显示占位符
                        holder.valueText.setText(this.placeholderText);
                        break;
                    }
                case "amplitude":
                    holder.valueText.setText(
                            String.format("%.2f%%", new Object[]{Double.valueOf(quote
                                    .getAmplitude())}));
                    break;
                case "float_market_capital":
                    setTextOrDash(holder.valueText, DensityUtil2.format(quote
                            .getFloatMarketCapital()));
                    break;
                case "market_capital":
                    setTextOrDash(holder.valueText, DensityUtil2.format(quote.getMarketCapital
                            ()));
                    break;
                case "amount":
                    setTextOrDash(holder.valueText, DensityUtil2.format(quote.getAmount()));
                    break;
                case "volume":
                    // Volumes on CN, SH or SZ with a positive lot size are divided into lots, so
                    // 250000 with lot size 100 gives 2500.0 before formatting; other markets
                    // divide by 1.
                    int lotSize = 1;
                    String exchange = quote.getExchange();
                    if (isCnMarket(exchange) && quote.getLotSize() > 0) {
                        lotSize = quote.getLotSize();
                    }
                    holder.valueText
                            .setText(DensityUtil2.format(quote.getVolume() / ((double) lotSize)));
                    break;
            }
            // current and percent are both coloured by the sign of getPercent(), percent5m by its
            // own value, and every other key by the theme text colour.
            if ("current".equals(key) || "percent".equals(key)) {
                holder.valueText.setTextColor(this.colorHelper.getChangeColor(quote.getPercent()));
            } else if ("percent5m".equals(key)) {
                holder.valueText.setTextColor(this.colorHelper.getChangeColor(quote
                        .getPercent5m()));
            } else {
                if (this.defaultTextColor <= 0) {
                    this.defaultTextColor = DensityUtil.getThemeAttrColor(R.attr
                            .attr_text_level1_color, holder.valueText.getContext());
                }
                holder.valueText.setTextColor(this.defaultTextColor);
            }
        }
    }

    private void setTextOrDash(TextView textView, String text) {
        // Null or empty text shows the placeholder.
        if (TextUtils.isEmpty(text)) {
            textView.setText(this.placeholderText);
        } else {
            textView.setText(text);
        }
    }

    private void setPriceText(TextView textView, double price) {
        // Exactly zero is treated as missing and shows "--"; any other value, negatives included,
        // goes through NumberUtils.formatNumber.
        if (price == 0.0d) {
            textView.setText(this.placeholderText);
        } else {
            textView.setText(NumberUtils.formatNumber(Double.valueOf(price)));
        }
    }

    private void setPercentText(TextView textView, double percent) {
        // Zero prints without a sign as "0.00%" and other values carry one, so 1.234 gives
        // "+1.23%" and -0.5 gives "-0.50%".
        if (percent == 0.0d) {
            textView.setText(String.format("%.2f%%", new Object[]{Double.valueOf(percent)}));
        } else {
            textView.setText(String.format("%+.2f%%", new Object[]{Double.valueOf(percent)}));
        }
    }

    private void setTrendIcon(ItemViewHolder holder, int increment) {
        // Swaps the cell from text to icon; showFirstColumn reverses this on the next bind.
        holder.valueText.setVisibility(View.GONE);
        holder.valueImage.setVisibility(View.VISIBLE);
        // With red-up-green-down, a rise shows the red up icon and a fall the green down icon;
        // otherwise a rise shows green up and a fall red down. Zero shows the flat icon in both
        // schemes.
        if (this.redUpGreenDown) {
            if (increment > 0) {
                holder.valueImage.setImageResource(R.drawable.stock_red_up);
            } else if (increment < 0) {
                holder.valueImage.setImageResource(R.drawable.stock_green_down);
            } else {
                holder.valueImage.setImageResource(R.drawable.stock_smooth);
            }
        } else if (increment > 0) {
            holder.valueImage.setImageResource(R.drawable.stock_green_up);
        } else if (increment < 0) {
            holder.valueImage.setImageResource(R.drawable.stock_red_down);
        } else {
            holder.valueImage.setImageResource(R.drawable.stock_smooth);
        }
    }

    /**
     * Returns the order for columnIndex. A listed column keeps both the current order and the sort
     * column. The current column flips desc to asc and asc to desc, while any other stored order,
     * or a new column, starts at desc. For example, if column 3 is sorted desc, calls for 3, 3 and
     * then 4 return asc, desc and desc.
     */
    public String updateSortOrder(int columnIndex) {
        boolean nonSortable = false;
        if (this.sortableColumns != null) {
            for (int sc : this.sortableColumns) {
                if (sc == columnIndex) {
                    nonSortable = true;
                    break;
                }
            }
        }
        if (nonSortable) {
            return this.sortOrder;
        }
        if (this.sortColumnIndex == columnIndex) {
            if ("desc".equals(this.sortOrder)) {
                this.sortOrder = "asc";
            } else if ("asc".equals(this.sortOrder)) {
                this.sortOrder = "desc";
            } else {
                this.sortOrder = this.descOrder;
            }
        } else {
            this.sortOrder = this.descOrder;
        }
        // Recorded only after the order is chosen, so the comparison above still sees the previous
        // column.
        this.sortColumnIndex = columnIndex;
        return this.sortOrder;
    }

    private void setSortIcon(String sortOrder, TextView headTextView) {
        int resourceId;
        // asc gives the up arrow, desc the down arrow and anything else the neutral arrow, drawn
        // to the right of the header text.
        switch (sortOrder) {
            case "asc":
                resourceId = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                resourceId = R.drawable.arrow_down_sort_new;
                break;
            default:
                resourceId = R.drawable.arrow_no_sort_new;
                break;
        }
        headTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, ViewUtil
                .getDrawable(ResourceUtils.getResources(), resourceId), null);
    }

    private void clearSortIcon(TextView headTextView) {
        headTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * y is the column index here and columnKeys is read before any check, so it must be non-null.
     * Column 0 gets firstColumnWidth, and a pe_ttm column is 10dp wider than the rest.
     */
    @Override
    public int getCellWidth(int x, int y) {
        String key = this.columnKeys.get(y);
        if (y == 0) {
            return this.firstColumnWidth;
        }
        if ("pe_ttm".equals(key)) {
            return this.columnWidth + ((int) DensityUtil.dpToPx(10.0f));
        }
        return this.columnWidth;
    }

    /**
     * Header cell holder; it keeps the layout's own left margin so bindHeaderViewHolder can
     * restore it.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        AutoAdjustSizeTextView textView;
        int defaultLeftMargin;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.textView = (AutoAdjustSizeTextView) itemView.findViewById(R.id
                    .table_item_text);
            // Bounds the auto-sized header text between 13dp and 14dp.
            this.textView.setMaxTextSize(DensityUtil.dpToPx(14.0f));
            this.textView.setMinTextSize(DensityUtil.dpToPx(13.0f));
            this.defaultLeftMargin =
                    ((RelativeLayout.LayoutParams) this.textView.getLayoutParams()).leftMargin;
            // The text view is also stored as the item view's tag.
            itemView.setTag(this.textView);
        }
    }

    /**
     * Body cell holder with both layouts: the name/symbol block for column 0, and the value
     * container with text and trend icon for the other columns.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout firstColumn;
        TextView primaryText;
        TextView secondaryText;
        FrameLayout contentContainer;
        TextView valueText;
        ImageView valueImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.primaryText = (TextView) itemView.findViewById(R.id
                    .table_item_first_column_text1);
            this.secondaryText = (TextView) itemView.findViewById(R.id
                    .table_item_first_column_text2);
            this.firstColumn = (LinearLayout) itemView.findViewById(R.id
                    .table_item_first_column);
            this.contentContainer = (FrameLayout) itemView.findViewById(R.id.table_item_content);
            this.valueText = (TextView) itemView.findViewById(R.id.table_item_text);
            this.valueImage = (ImageView) itemView.findViewById(R.id.table_item_image);
        }

        /**
         * Column 0 shows only the name block; other columns show the value container with the text
         * visible and the icon hidden, which setTrendIcon may reverse.
         */
        public void showFirstColumn(int column) {
            if (column == 0) {
                this.valueText.setVisibility(View.GONE);
                this.valueImage.setVisibility(View.GONE);
                this.contentContainer.setVisibility(View.GONE);
                this.firstColumn.setVisibility(View.VISIBLE);
                return;
            }
            this.valueText.setVisibility(View.VISIBLE);
            this.valueImage.setVisibility(View.GONE);
            this.contentContainer.setVisibility(View.VISIBLE);
            this.firstColumn.setVisibility(View.GONE);
        }
    }
}
