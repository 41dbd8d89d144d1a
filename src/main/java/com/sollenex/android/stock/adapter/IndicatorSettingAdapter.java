/*
 * Feeds the indicator-settings list, where each row shows an indicator's name, an optional market
 * suffix, an enable switch and an explain icon. The caller supplies the list through setItems, and
 * the adapter edits it in place. The switch listener toggles each item's enable flag, and
 * swapItems and add reorder or insert items and then redraw. The type given at construction
 * decides, through isWenIndicator, which keys get the alternative explain icon. Row touches go to
 * the switch and the icon, not to the rows themselves.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.stock.KLineSettingExplainActivity;
import com.sollenex.android.stockchart.model.IndicatorSettingItem;

import java.util.List;

public class IndicatorSettingAdapter extends BaseAdapter implements com.nhaarman.listviewanimations.util.Insertable<IndicatorSettingItem>, com.nhaarman.listviewanimations.util.Swappable {
    /**
     * setItems stores the caller's list itself, so toggles, swaps and inserts change that list.
     * setItems does not redraw, so the list refreshes only when it next binds.
     */
    private List<IndicatorSettingItem> items;
    private LayoutInflater inflater;
    private Activity activity = null;
    /**
     * Only 0 and 1 choose icon sets in isWenIndicator; any other value leaves every row with the
     * default icon.
     */
    private int type = 0;

    public IndicatorSettingAdapter(Activity activity, int type){
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.type = type;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (items != null && items.size() > 0) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        // Ids come from each item's hashCode, and hasStableIds returns true, so an item keeps its
        // id when swapItems moves it. Positions past the end get 0.
        if (items != null && items.size() > position) {
            if (position >= 0 && position < items.size())
                return items.get(position).hashCode();
            else return position;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are looked up once per inflated row and cached in the tag, and later calls reuse
        // that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stock_kline_setting_item, parent, false);
            IndicatorViewHolder holder = new IndicatorViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.descView = (TextView) convertView.findViewById(R.id.des);
            holder.switchButton = (SwitchButton) convertView.findViewById(R.id.enable);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.explainIcon = (ImageView) convertView.findViewById(R.id.explain);
            convertView.setTag(holder);
        }

        IndicatorViewHolder holder = (IndicatorViewHolder) convertView.getTag();
        // Text, visibility and listeners below are set on every bind, because a recycled row may
        // carry state from another item.
        final IndicatorSettingItem item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.descView.setText(getMarketSuffix(item.getName()));
        String key = item.getKey();
        // For the MA key, the shown name comes from a string resource instead of the item's name.
        if(key.equals("MA")){
            holder.nameView.setText(ThemeManager.getInstance().getContext().getString(R.string.label_primary_chart_kline_average));
        }

        if(key.equals("成交量")){
            // INVISIBLE rather than GONE keeps the switch's space, so this row lines up with the
            // others.
            holder.switchButton.setVisibility(View.INVISIBLE);
        }else{
            holder.switchButton.setVisibility(View.VISIBLE);
            holder.switchButton.setCheckedImmediately(item.isEnable());
            holder.switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch's checked state at click time is copied into the item and
                    // reported with the item's key.
                    boolean state = ((SwitchButton)v).isChecked();
                    item.setEnable(state);
                    TrackEvent trackEvent = new TrackEvent(1607, 2);
                    trackEvent.addProperty("state", state?"open":"close");
                    trackEvent.addProperty("name", item.getKey());
                    EventTracker.track(trackEvent);
                }
            });
        }

        if (isWenIndicator(key)) {
            holder.explainIcon.setImageResource(DensityUtil.getAttrResId(R.attr.attr_kline_setting_wen_icon, activity
                    .getTheme()));
        } else {
            holder.explainIcon.setImageResource(DensityUtil.getAttrResId(R.attr.attr_kline_setting_icon, activity.getTheme()));
        }

        holder.explainIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explain screen receives the indicator key, not its display name.
                Intent intent = new Intent(activity, KLineSettingExplainActivity.class);
                intent.putExtra("extra_kline_indicator_type", item.getKey());
                activity.startActivity(intent);

                TrackEvent trackEvent = new TrackEvent(1607, 1);
                trackEvent.addProperty("name", item.getKey());
                EventTracker.track(trackEvent);
            }
        });


        // The divider is hidden only under the last row.
        if(position == items.size() - 1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void swapItems(int fromPosition, int toPosition) {
        // List.set returns the element it replaced, so two calls swap. For [A, B, C], swapItems(0,
        // 2) puts C at 0, gets A back and puts A at 2, giving [C, B, A].
        IndicatorSettingItem item = items.set(fromPosition, items.get(toPosition));
        items.set(toPosition, item);
        notifyDataSetChanged();
    }

    @Override
    public void add(int index, @NonNull IndicatorSettingItem object) {
        // Inserts at index and shifts later items down; index must lie between 0 and the list
        // size.
        items.add(index, object);
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so the list ignores row clicks, while the switch and
        // icon still get theirs.
        return false;
    }

    private class IndicatorViewHolder {
        TextView nameView;
        TextView descView;
        SwitchButton switchButton;
        View divider;
        ImageView explainIcon;
    }

    public void setItems(List<IndicatorSettingItem> items) {
        this.items = items;
    }

    public List<IndicatorSettingItem> getItems() {
        return items;
    }

    private String getMarketSuffix(String name) {
        // Matched against the display name, not the key. Only PB gets a suffix; every other name
        // gives an empty description.
        String suffix = "";
        switch (name){
            case "PB":
                suffix = "(沪深)";
                break;
        }
        return suffix;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // whether the indicator uses the alternative explain icon, depending on the chart type
    private Boolean isWenIndicator(String kIndicator) {
        // A null key returns false before it reaches the string switch, which would throw on null.
        if (kIndicator == null) {
            return false;
        }

        if (type == 0) {
            switch (kIndicator) {
                case "成交量":
                case "量比":
                    return true;
            }
        } else if (type == 1) {
            switch (kIndicator) {
                case "PE":
                case "PB":
                case "PS":
                case "PCF":
                case "总市值":
                case "陆股通持股":
                case "港股通持股":
                case "两融差额":
                    return true;
            }
        }

        return false;
    }
}
