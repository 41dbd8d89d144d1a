/*
 * Shows a list of USF10StockChange.ItemsBean records, one row each, with the reporter name, trade
 * date, signed trade volume and holding after trading. onBindViewHolder formats every field and
 * falls back to "--" when a value is null. The volume is coloured by its sign, and the colour
 * falls back to the default when the volume is missing. setItems swaps the whole list and redraws
 * every row.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.model.USF10StockChange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class F10USStockChangeListAddMoreAdapter extends RecyclerView.Adapter<F10USStockChangeListAddMoreAdapter.ChangeViewHolder> {
    /**
     * Starts empty, but setItems accepts null; getItemCount treats null as zero rows.
     */
    private List<USF10StockChange.ItemsBean> items = new ArrayList<>();

    private Context context;
    private StockColorScheme colorHelper;

    public List<USF10StockChange.ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<USF10StockChange.ItemsBean> items) {
        this.items = items;
        // Triggers a full refresh with no per-item change tracking.
        notifyDataSetChanged();
    }

    public F10USStockChangeListAddMoreAdapter(Context context) {
        this.context = context;
        colorHelper = StockColorScheme.getInstance();
    }

    @NonNull
    @Override
    public ChangeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_f10_us_stock_change_item,parent,false);
        ChangeViewHolder holder = new ChangeViewHolder(view);
        return  holder ;
    }

    @Override
    public void onBindViewHolder(@NonNull ChangeViewHolder holder, int position) {
        USF10StockChange.ItemsBean item = items.get(position);
        holder.nameView.setText(item.getReporter_name());

        // The trade date is read as epoch milliseconds and shown as yyyy-MM-dd.
        holder.dateView.setText(item.getTd_date() == null ? "--" :  DateUtil.format(new Date(item.getTd_date().longValue()),"yyyy-MM-dd"));

        // The text and the colour both come from the same volume value: for example, a negative
        // volume shows with its minus sign in the colour for negative values.
        holder.volumeView.setText(item.getTd_vol() == null?"--":   NumberFormatter.formatWithSign(item.getTd_vol().doubleValue()));

        holder.volumeView.setTextColor(item.getTd_vol() == null?colorHelper.getDefaultColor():colorHelper.getColor(item.getTd_vol().doubleValue()));

        holder.heldAfterView.setText(item.getHeld_num_after_trading() == null?"--":NumberFormatter.formatNumber(item.getHeld_num_after_trading())) ;
    }

    @Override
    public int getItemCount() {
        return items!=null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the position is at or past the end, the position itself when it is
        // negative, and otherwise the item's int hashCode widened to long.
        if (items == null || items.size() <=position) {
            return 0L;
        }
        if(position<0 || position >=items.size()) {
            return position ;
        }
        USF10StockChange.ItemsBean news = items.get(position) ;
        return news.hashCode() ;
    }

    public static class ChangeViewHolder extends RecyclerView.ViewHolder{

        TextView nameView ;
        TextView dateView ;
        TextView volumeView ;
        TextView heldAfterView ;
        public ChangeViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.stock_change_name) ;
            dateView = (TextView) view.findViewById(R.id.stock_change_date) ;
            volumeView = (TextView) view.findViewById(R.id.stock_change_number) ;
            heldAfterView = (TextView) view.findViewById(R.id.stock_change_after_number) ;
        }
    }
}
