/*
 * Lists stock search results with the keyword highlighted in each name and symbol. Each row shows
 * an add button unless that stock is already selected in the user's interest list. setData
 * supplies both the results and the interest list used for that check, and taps on the add button
 * are passed to a registered listener.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;

public class InterestSearchAdapter extends BaseAdapter {
    private List<Stock> stocks = new ArrayList<Stock>();
    /**
     * Must be set through setData before any row is drawn, because bindAddButton iterates it.
     */
    private List<InterestStock> selectedStocks;
    private Context context;
    /**
     * A new keyword only affects rows bound afterwards, since setKeyword does not notify the view.
     */
    private String keyword;

    public InterestSearchAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return stocks.size();
    }

    /**
     * getItem and getItemId return null and 0 for every position; rows are read straight from the
     * stocks list.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        TextView nameView;
        TextView codeView;
        TextView addView;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // The row's views are looked up once per inflated row and kept in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_interest_search, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.stockName);
            holder.codeView = (TextView) convertView.findViewById(R.id.stockCode);
            holder.addView = (TextView) convertView.findViewById(R.id.add_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Stock stock = stocks.get(position);
        holder.nameView.setText(DensityUtil.highlight(stock.getName(), keyword));
        holder.codeView.setText(DensityUtil.highlight(stock.getSymbol(), keyword));
        bindAddButton(stock, holder.addView);
        // The listener is set again on every bind so a recycled row reports its current stock;
        // taps are ignored while no listener is registered.
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onStockClick(stock);
            }
        });

        return convertView;
    }

    /**
     * The first interest entry with the same symbol decides: if it is selected the button is
     * hidden, otherwise shown. A stock missing from the interest list also shows the button.
     */
    private void bindAddButton(Stock s, TextView addBtn) {
        boolean isSelected = true;
        for (int i = 0; i < selectedStocks.size(); i++) {
            if (s.getSymbol().equals(selectedStocks.get(i).getSymbol())) {
                isSelected = selectedStocks.get(i).getSelected();
                addBtn.setVisibility(isSelected ? View.GONE : View.VISIBLE);
                return;
            }
        }
        addBtn.setVisibility(View.VISIBLE);
    }

    public void setData(ArrayList<Stock> stocks, List<InterestStock> interestStocks) {
        this.stocks = stocks;
        this.selectedStocks = interestStocks;

        this.notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private OnStockClickListener listener;

    public interface OnStockClickListener {
        void onStockClick(Stock interestStock);
    }

    public void setOnStockClickListener(OnStockClickListener listener) {
        this.listener = listener;
    }
}
