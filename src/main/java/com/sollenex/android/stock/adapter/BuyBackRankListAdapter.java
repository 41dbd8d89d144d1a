/*
 * Fills rank rows for OldPortFolio items with name, symbol, current value as a percent and net
 * profit. The static bindRow and RowHolder.fromView let other code build and fill a row in the
 * same layout without this adapter, while getView inflates, caches and binds through them.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.stock.model.OldPortFolio;

import java.util.Locale;

public class BuyBackRankListAdapter extends BaseGroupAdapter<OldPortFolio> {

    private LayoutInflater inflater;

    public BuyBackRankListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view without a tag is treated like no view and inflated again, so the cast
        // below always finds a RowHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.stock_rank_buy_back_list_title, parent, false);
            convertView.setTag(RowHolder.fromView(convertView));
        }

        RowHolder holder = (RowHolder)convertView.getTag();
        OldPortFolio item = (OldPortFolio)getItem(position);
        bindRow(item, holder);
        return convertView;
    }

    public static void bindRow(OldPortFolio item, RowHolder holder) {
        holder.nameView.setText(item.getName());
        holder.codeView.setText(item.getSymbol());
        // Locale.CHINA fixes '.' as the decimal mark whatever the device locale, and "%%" prints a
        // literal percent sign: 3.5 shows "3.50%".
        holder.valueView.setText(String.format(Locale.CHINA, "%.2f%%", item.getCurrent()));
        // Net profit gets two decimals with no sign prefix: 1.2 shows "1.20".
        holder.profitView.setText(String.format(Locale.CHINA, "%.2f", item.getNetProfit()));
    }

    /**
     * Holds the four text views of one row; fromView looks them up once so that binding does no
     * lookups.
     */
    public static class RowHolder {
        TextView nameView;
        TextView codeView;
        TextView valueView;
        TextView profitView;

        public static RowHolder fromView(View rootView) {
            RowHolder holder = new RowHolder();
            holder.nameView = (TextView)rootView.findViewById(R.id.stock_name);
            holder.codeView = (TextView)rootView.findViewById(R.id.stock_code);
            holder.valueView = (TextView)rootView.findViewById(R.id.column_two);
            holder.profitView = (TextView)rootView.findViewById(R.id.column_three);
            return holder;
        }
    }
}
