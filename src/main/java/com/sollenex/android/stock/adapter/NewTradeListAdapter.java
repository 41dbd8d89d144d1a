/*
 * Binds MarginInfo records to rows of a horizontally scrollable list of short-side figures with
 * seven fixed-width columns. The columns are price, signed change percent, three short margin
 * rates, the short fee rate and the short available amount. getView reads the list supplied by
 * setItems and recycles rows through TradeViewHolder tags. It also moves each row's column strip
 * to the one offset stored by setScrollPosition, so every row scrolls in step.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.MarginInfo;

import java.util.ArrayList;

public class NewTradeListAdapter extends BaseAdapter {

    /**
     * Set by setItems. A null list gives a count of 0, but getView still indexes it directly.
     */
    private ArrayList<MarginInfo> items;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Pixel offset that getView applies to each bound row's column strip; it starts at 0.
     */
    private int scrollPosition;

    public NewTradeListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for a null or empty list; for a non-empty list, an out-of-range position throws
        // from ArrayList.get.
        return items != null && items.size() > 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the items' hashCode values for in-range positions. A negative position returns
        // itself and any position past the end returns 0.
        if (items != null && items.size() > position) {
            return (position >= 0 && position < items.size()) ? items.get(position).hashCode() : position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views are cached in a holder only when the list has no row
        // to recycle.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.new_trade_list_item, parent, false);
            TradeViewHolder holder = new TradeViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.stockName);
            holder.code = (TextView) convertView.findViewById(R.id.stockCode);
            holder.currentText = (TextView) convertView.findViewById(R.id.current_tv);
            holder.percentageText = (TextView) convertView.findViewById(R.id.percentage_tv);
            holder.changeText = (TextView) convertView.findViewById(R.id.change_tv);
            holder.yearPercentText = (TextView) convertView.findViewById(R.id.year_percent_tv);
            holder.amountText = (TextView) convertView.findViewById(R.id.amount_tv);
            holder.turnoverRateText = (TextView) convertView.findViewById(R.id.turnover_rate_tv);
            holder.amplitudeText = (TextView) convertView.findViewById(R.id.amplitude_tv);

            holder.currentLayout = (LinearLayout) convertView.findViewById(R.id.current_ll);
            holder.percentageLayout = (LinearLayout) convertView.findViewById(R.id.percentage_ll);
            holder.changeLayout = (LinearLayout) convertView.findViewById(R.id.change_ll);
            holder.yearPercentLayout = (LinearLayout) convertView.findViewById(R.id.year_percent_ll);
            holder.amountLayout = (LinearLayout) convertView.findViewById(R.id.amount_ll);
            holder.turnoverRateLayout = (LinearLayout) convertView.findViewById(R.id.turnover_rate_ll);
            holder.amplitudeLayout = (LinearLayout) convertView.findViewById(R.id.amplitude_ll);
            convertView.setTag(holder);
        }

        TradeViewHolder holder = (TradeViewHolder) convertView.getTag();

        float screenWidth = DensityUtil.getScreenWidth(context);
        float margin = DensityUtil.dp2px(142.0F);
        // Seven columns each get half of the screen width left after 142 dp: a width of 1080 with
        // dp2px giving 426 yields (1080 - 426) / 2 = 327 px per column.
        int w = (int) ((screenWidth - margin) / 2);
        holder.currentLayout.getLayoutParams().width = w;
        holder.percentageLayout.getLayoutParams().width = w;
        holder.changeLayout.getLayoutParams().width = w;
        holder.yearPercentLayout.getLayoutParams().width = w;
        holder.amountLayout.getLayoutParams().width = w;
        holder.turnoverRateLayout.getLayoutParams().width = w;
        holder.amplitudeLayout.getLayoutParams().width = w;

        MarginInfo item = items.get(position);
        holder.name.setText(item.getName());

        // The " 延时" suffix is added only when the HK Lv2 privilege is off and the item reports a
        // delay.
        if (!PrivilegeManager.getInstance().isHkLv2Enabled()) {
            if (item.isDelay()) {
                holder.code.setText(String.format("%s 延时", item.getSymbol()));
            } else {
                holder.code.setText(item.getSymbol());
            }
        } else {
            holder.code.setText(item.getSymbol());
        }

        Drawable drawable = null;
        if (PriceFormatter.isUsMarket(item.getType())) {
            drawable = ResourceUtils.getDrawable(R.drawable.tag_us);
        } else if (PriceFormatter.isHkMarket(item.getType())) {
            drawable = ResourceUtils.getDrawable(R.drawable.tag_hk);
        }
        // Non-US, non-HK items pass a null drawable, removing a tag a recycled row may still show.
        holder.code.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        holder.code.setCompoundDrawablePadding(10);

        holder.currentText.setText(String.format("%.2f", item.getCurrent()));
        holder.currentText.setTextColor(StockColorScheme.getInstance().getChangeColor(item.getChg()));

        String percent;
        // A null percent prints "--" coloured as zero change; otherwise the percent is coloured by
        // the item's change.
        if (item.getPercent() == null) {
            percent = "--";
            holder.percentageText.setTextColor(StockColorScheme.getInstance().getChangeColor(0.0));
        } else {
            percent = NumberFormatter.formatSignedPercent(Double.valueOf(item.getPercent()), 2);
            holder.percentageText.setTextColor(StockColorScheme.getInstance().getChangeColor(item.getChg()));
        }

        holder.percentageText.setText(percent);
        // The short rates are printed as stored with two decimals and a percent sign, so 12.5
        // shows as "12.50%".
        holder.changeText.setText(String.format("%.2f%%", item.getShortMargin()));
        holder.yearPercentText.setText(String.format("%.2f%%", item.getShortMaintenanceMargin()));
        holder.amountText.setText(String.format("%.2f%%", item.getShortOvernightMargin()));
        holder.turnoverRateText.setText(String.format("%.2f%%", item.getShortFeeRate()));
        // The available amount is the only column formatted by formatMoney rather than as a
        // percent.
        holder.amplitudeText.setText(NumberFormatter.formatMoney(item.getShortAvailable()));

        // Finds the scrolled strip by position in the row layout: the second child of the root,
        // then its second child. Reordering the layout breaks this lookup.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) convertView).getChildAt(1);
        View gridView = viewGroup.getChildAt(1);

        // Without this reset, a recycled row would keep the scroll offset of the position it last
        // showed.
        if (gridView.getScrollX() != scrollPosition) {
            gridView.scrollTo(scrollPosition, 0);
        }

        return convertView;
    }

    /**
     * Rows take the new offset only when getView next binds them.
     */
    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public void setItems(ArrayList<MarginInfo> m) {
        // Stores the list by reference without notifying observers; the caller must trigger a
        // redraw.
        items = m;
    }

    /**
     * 我们现在只有一种列表项类型
     */
    @Override
    public int getViewTypeCount() {
        // A single view type guarantees that the tag of any convertView is a TradeViewHolder.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Declares ids stable; getItemId derives them from each item's hashCode.
        return true;
    }

    /**
     * Caches the lookups of one inflated row so that later binds only set values and widths.
     */
    private class TradeViewHolder {
        TextView name;
        TextView code;
        LinearLayout currentLayout;
        LinearLayout percentageLayout;
        LinearLayout changeLayout;
        LinearLayout yearPercentLayout;
        LinearLayout amountLayout;
        LinearLayout turnoverRateLayout;
        LinearLayout amplitudeLayout;

        TextView currentText;
        TextView percentageText;
        TextView changeText;
        TextView yearPercentText;
        TextView amountText;
        TextView turnoverRateText;
        TextView amplitudeText;
    }
}
