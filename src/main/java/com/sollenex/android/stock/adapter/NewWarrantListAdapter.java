/*
 * Binds WarrantInfo records to rows of a horizontally scrollable warrant list with seventeen
 * fixed-width columns. The columns run from price and change through volume, expiry and strike to
 * warrant ratios and delta. getView reads the list supplied by setItems and recycles rows through
 * WarrantViewHolder tags. It moves each row's column strip to the single offset stored by
 * setScrollPosition so the rows scroll together. Each row shows the HK market tag and applies its
 * own per-column formatter, with dashes for some missing values.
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
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.model.WarrantInfo;

import java.util.ArrayList;

public class NewWarrantListAdapter extends BaseAdapter {

    /**
     * Assigned by setItems; getCount treats null and empty alike as zero rows.
     */
    private ArrayList<WarrantInfo> items;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Pixel offset shared by all rows' column strips, applied in getView; it is 0 until set.
     */
    private int scrollPosition;

    public NewWarrantListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for a null or empty list; otherwise ArrayList.get is called directly, so an
        // out-of-range position throws.
        return items != null && items.size() > 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // An in-range position yields the item's hashCode, a negative position yields itself, and
        // a position past the end yields 0.
        if (items != null && items.size() > position) {
            return (position >= 0 && position < items.size()) ? items.get(position).hashCode() : position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All seventeen text views and their seventeen column layouts are looked up once per
        // inflated row and stored in the holder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.new_warrrant_list_item, parent, false);
            WarrantViewHolder holder = new WarrantViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.stockName);
            holder.code = (TextView) convertView.findViewById(R.id.stockCode);
            holder.currentText = (TextView) convertView.findViewById(R.id.current_tv);
            holder.percentageText = (TextView) convertView.findViewById(R.id.percentage_tv);
            holder.changeText = (TextView) convertView.findViewById(R.id.change_tv);
            holder.yearPercentText = (TextView) convertView.findViewById(R.id.year_percent_tv);
            holder.amountText = (TextView) convertView.findViewById(R.id.amount_tv);
            holder.turnoverRateText = (TextView) convertView.findViewById(R.id.turnover_rate_tv);
            holder.amplitudeText = (TextView) convertView.findViewById(R.id.amplitude_tv);
            // Views with ids item9 to item18 are tied to their values only through the holder
            // field names they are stored in.
            holder.outstandingRatioText = (TextView) convertView.findViewById(R.id.item9);
            holder.premiumRateText = (TextView) convertView.findViewById(R.id.item10);
            holder.moneynessText = (TextView) convertView.findViewById(R.id.item11);
            holder.impliedVolatilityText = (TextView) convertView.findViewById(R.id.item12);
            holder.effectiveGearingText = (TextView) convertView.findViewById(R.id.item13);
            holder.callPriceText = (TextView) convertView.findViewById(R.id.item14);
            holder.distanceCallRateText = (TextView) convertView.findViewById(R.id.item15);
            holder.gearingRatioText = (TextView) convertView.findViewById(R.id.item16);
            holder.conversionRatioText = (TextView) convertView.findViewById(R.id.item17);
            holder.deltaText = (TextView) convertView.findViewById(R.id.item18);

            holder.currentLayout = (LinearLayout) convertView.findViewById(R.id.current_ll);
            holder.percentageLayout = (LinearLayout) convertView.findViewById(R.id.percentage_ll);
            holder.changeLayout = (LinearLayout) convertView.findViewById(R.id.change_ll);
            holder.yearPercentLayout = (LinearLayout) convertView.findViewById(R.id.year_percent_ll);
            holder.amountLayout = (LinearLayout) convertView.findViewById(R.id.amount_ll);
            holder.turnoverRateLayout = (LinearLayout) convertView.findViewById(R.id.turnover_rate_ll);
            holder.amplitudeLayout = (LinearLayout) convertView.findViewById(R.id.amplitude_ll);
            holder.outstandingRatioLayout = (LinearLayout) convertView.findViewById(R.id.item9_ll);
            holder.premiumRateLayout = (LinearLayout) convertView.findViewById(R.id.item10_ll);
            holder.moneynessLayout = (LinearLayout) convertView.findViewById(R.id.item11_ll);
            holder.impliedVolatilityLayout = (LinearLayout) convertView.findViewById(R.id.item12_ll);
            holder.effectiveGearingLayout = (LinearLayout) convertView.findViewById(R.id.item13_ll);
            holder.callPriceLayout = (LinearLayout) convertView.findViewById(R.id.item14_ll);
            holder.distanceCallRateLayout = (LinearLayout) convertView.findViewById(R.id.item15_ll);
            holder.gearingRatioLayout = (LinearLayout) convertView.findViewById(R.id.item16_ll);
            holder.conversionRatioLayout = (LinearLayout) convertView.findViewById(R.id.item17_ll);
            holder.deltaLayout = (LinearLayout) convertView.findViewById(R.id.item18_ll);
            convertView.setTag(holder);
        }

        WarrantViewHolder holder = (WarrantViewHolder) convertView.getTag();

        float screenWidth = DensityUtil.getScreenWidth(context);
        float margin = DensityUtil.dp2px(150.0F);
        // The margin here is 150 dp: with a screen width of 1080 and dp2px giving 450, each column
        // gets (1080 - 450) / 2 = 315 px.
        int w = (int) ((screenWidth - margin) / 2);
        holder.currentLayout.getLayoutParams().width = w;
        holder.percentageLayout.getLayoutParams().width = w;
        holder.changeLayout.getLayoutParams().width = w;
        holder.yearPercentLayout.getLayoutParams().width = w;
        holder.amountLayout.getLayoutParams().width = w;
        holder.turnoverRateLayout.getLayoutParams().width = w;
        holder.amplitudeLayout.getLayoutParams().width = w;
        holder.outstandingRatioLayout.getLayoutParams().width = w;
        holder.premiumRateLayout.getLayoutParams().width = w;
        holder.moneynessLayout.getLayoutParams().width = w;
        holder.impliedVolatilityLayout.getLayoutParams().width = w;
        holder.effectiveGearingLayout.getLayoutParams().width = w;
        holder.callPriceLayout.getLayoutParams().width = w;
        holder.distanceCallRateLayout.getLayoutParams().width = w;
        holder.gearingRatioLayout.getLayoutParams().width = w;
        holder.conversionRatioLayout.getLayoutParams().width = w;
        holder.deltaLayout.getLayoutParams().width = w;

        WarrantInfo item = items.get(position);
        holder.name.setText(item.getName());

        // A delayed item gets the " 延时" suffix only while the HK Lv2 privilege is off.
        if (!PrivilegeManager.getInstance().isHkLv2Enabled()) {
            if (item.isDelay()) {
                holder.code.setText(String.format("%s 延时", item.getSymbol()));
            } else {
                holder.code.setText(item.getSymbol());
            }
        } else {
            holder.code.setText(item.getSymbol());
        }

        // The HK tag is set for every item regardless of its type.
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.tag_hk);
        holder.code.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        holder.code.setCompoundDrawablePadding(10);

        // Price and change both go through formatPriceFixed with 3.0. Price, percent and change
        // are all coloured by the item's change value.
        holder.currentText.setText(PriceFormatter.formatPriceFixed(3.0, item.getCurrent()));
        holder.currentText.setTextColor(StockColorScheme.getInstance().getChangeColor(item.getChg()));

        holder.percentageText.setTextColor(StockColorScheme.getInstance().getChangeColor(item.getChg()));
        // No "--" fallback is applied here; the percent goes to formatSignedPercent as it is.
        holder.percentageText.setText(NumberFormatter.formatSignedPercent(item.getPercent(), 2));
        holder.changeText.setText(PriceFormatter.formatPriceFixed(3.0, item.getChg()));
        holder.changeText.setTextColor(StockColorScheme.getInstance().getChangeColor(item.getChg()));

        // Volume is shown in the yearPercentText view and the expiry date in turnoverRateText, so
        // the holder names differ from the values shown.
        holder.yearPercentText.setText(NumberFormatter.formatMoney(item.getVolume()));
        holder.amountText.setText(NumberFormatter.formatMoney(item.getAmount()));
        holder.turnoverRateText.setText(DateUtil.formatDate(item.getExpirationDate()));

        // Strike and call price pass 3.0 to formatValue, while effective gearing, gearing ratio
        // and conversion ratio pass 0.0.
        holder.amplitudeText.setText(PriceFormatter.formatValue(3.0, item.getStrikePrice()));


        // These ratios and the distance-to-call rate use formatPercentOrDash with two decimals, so
        // that helper decides when a dash appears.
        holder.outstandingRatioText.setText(NumberFormatter.formatPercentOrDash(item.getOutstandingRatio(), 2));
        holder.premiumRateText.setText(NumberFormatter.formatPercentOrDash(item.getPremiumRate(), 2));
        holder.moneynessText.setText(NumberFormatter.formatPercentOrDash(item.getMoneyness(), 2));

        holder.impliedVolatilityText.setText(NumberFormatter.formatPercentOrDash(item.getImpliedVolatility(), 2));

        double effectiveGearing = item.getEffectiveGearing();
        holder.effectiveGearingText.setText(PriceFormatter.formatValue(0.0, effectiveGearing));

        double callPrice = item.getCallPrice();
        holder.callPriceText.setText(PriceFormatter.formatValue(3.0, callPrice));

        double distanceCallRate = item.getDistanceCallRate();
        holder.distanceCallRateText.setText(NumberFormatter.formatPercentOrDash(distanceCallRate, 2));

        holder.gearingRatioText.setText(PriceFormatter.formatValue(0.0, item.getGearingRatio()));
        holder.conversionRatioText.setText(PriceFormatter.formatValue(0.0, item.getConversionRatio()));
        // A delta of exactly 0.0 shows "--", so a real zero delta also reads as missing. Any other
        // value is printed unrounded by Double.toString: 0.4567 shows as "0.4567".
        holder.deltaText.setText(String.valueOf(item.getDelta() == 0.0 ? "--" : (Object) Double.valueOf(item.getDelta())));


        // Relies on the row layout's child order to find the scrolled strip: the second child of
        // the root, then that child's second child.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) convertView).getChildAt(1);
        View gridView = viewGroup.getChildAt(1);

        // Resets a recycled row that still has the offset of the position it last showed.
        if (gridView.getScrollX() != scrollPosition) {
            gridView.scrollTo(scrollPosition, 0);
        }

        return convertView;
    }

    /**
     * Stores the offset only; visible rows move when they are next bound.
     */
    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    /**
     * Keeps the caller's list by reference and does not notify observers.
     */
    public void setItems(ArrayList<WarrantInfo> m) {
        items = m;
    }

    /**
     * 我们现在只有一种列表项类型
     */
    @Override
    public int getViewTypeCount() {
        // One view type means each recycled convertView holds a WarrantViewHolder, which getView
        // casts without checking.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Declares ids stable; getItemId takes them from each item's hashCode.
        return true;
    }

    /**
     * Holds the seventeen column layouts, whose widths are reset on every bind, and the text views
     * that receive the formatted values.
     */
    private class WarrantViewHolder {
        TextView name;
        TextView code;
        LinearLayout currentLayout;
        LinearLayout percentageLayout;
        LinearLayout changeLayout;
        LinearLayout yearPercentLayout;
        LinearLayout amountLayout;
        LinearLayout turnoverRateLayout;
        LinearLayout amplitudeLayout;
        LinearLayout outstandingRatioLayout;
        LinearLayout premiumRateLayout;
        LinearLayout moneynessLayout;
        LinearLayout impliedVolatilityLayout;
        LinearLayout effectiveGearingLayout;
        LinearLayout callPriceLayout;
        LinearLayout distanceCallRateLayout;
        LinearLayout gearingRatioLayout;
        LinearLayout conversionRatioLayout;
        LinearLayout deltaLayout;

        TextView currentText;
        TextView percentageText;
        TextView changeText;
        TextView yearPercentText;
        TextView amountText;
        TextView turnoverRateText;
        TextView amplitudeText;
        TextView outstandingRatioText;
        TextView premiumRateText;
        TextView moneynessText;
        TextView impliedVolatilityText;
        TextView effectiveGearingText;
        TextView callPriceText;
        TextView distanceCallRateText;
        TextView gearingRatioText;
        TextView conversionRatioText;
        TextView deltaText;
    }
}
