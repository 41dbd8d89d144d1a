/*
 * Shows a selectable list of stocks of interest. Each row has a name, a coloured change percent,
 * an optional reason, and either a selected icon or an add icon. The selection flag lives on each
 * InterestStock, so toggleSelected and addStock change those objects and notify the view, while
 * hasSelected and getSelectedSymbols read the flags back in list order. setStocks and getStocks
 * share the list by reference.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.android.stock.model.StockQuote;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InterestStockAdapter extends BaseAdapter {
    private List<InterestStock> stocks = new ArrayList<InterestStock>();
    private Context context;

    public InterestStockAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return stocks.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        TextView nameView;
        TextView percentView;
        TextView reasonView;
        ImageView imageView;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_interest_stock, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.percentView = (TextView) convertView.findViewById(R.id.percent);
            holder.reasonView = (TextView) convertView.findViewById(R.id.reason);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InterestStock stock = stocks.get(position);
        holder.nameView.setText(stock.getName());
        bindPercent(holder.percentView, stock.getPercent());
        // The reason line collapses when its text is empty or null.
        if (TextUtils.isEmpty(stock.getReason())) {
            holder.reasonView.setVisibility(View.GONE);
        } else {
            holder.reasonView.setVisibility(View.VISIBLE);
            holder.reasonView.setText(stock.getReason());
        }

        // Unselected rows take the add icon from the current theme's attribute.
        holder.imageView.setImageResource(stock.getSelected() ? R.drawable.icon_stock_selected :
                ResourceUtils.getThemeResourceId(R.attr.attr_icon_stock_add, context.getTheme()));
        return convertView;
    }

    private void bindPercent(TextView percentView, double percent) {
        // Shows at most two decimals with no padding: 3.456 becomes "+3.46%" and -1.2 becomes
        // "-1.2%". Only values above zero get a plus sign, and StockColorScheme picks the text
        // colour from the percent.
        DecimalFormat formater = new DecimalFormat("####.##");
        percentView.setTextColor(StockColorScheme.getInstance().getChangeColor(percent));
        if (percent > 0) {
            percentView.setText(String.format(Locale.CHINA, "+%s%%", formater.format(percent)));
        } else {
            percentView.setText(String.format(Locale.CHINA, "%s%%", formater.format(percent)));
        }
    }

    public void toggleSelected(int position) {
        // Positions at or past the end are ignored.
        if (stocks.size() <= position) {
            return;
        } else {
            stocks.get(position).setSelected(!stocks.get(position).getSelected());
            this.notifyDataSetChanged();
        }
    }

    public String getNameAt(int position) {
        // Returns an empty string for positions at or past the end.
        if (stocks.size() <= position) {
            return "";
        } else {
            return stocks.get(position).getName();
        }
    }

    public void setStocks(ArrayList<InterestStock> stocks) {
        this.stocks = stocks;
        notifyDataSetChanged();
    }

    public List<InterestStock> getStocks() {
        return stocks;
    }

    /**
     * If a row already has the quote's symbol, it is just marked selected. Otherwise a new
     * selected entry with an empty reason is built from the quote and placed at the top of the
     * list.
     */
    public void addStock(StockQuote quote) {
        for (int i = 0; i < stocks.size(); i++) {
            String symbol = quote.getSymbol();
            if (symbol.equals(stocks.get(i).getSymbol())) {
                stocks.get(i).setSelected(true);
                notifyDataSetChanged();
                return;
            }
        }
        InterestStock interestStock = new InterestStock(quote.getSymbol(),
                quote.getName(), 1, quote.getCurrent(), quote.getPercent(), "");
        interestStock.setSelected(true);
        stocks.add(0, interestStock);
        notifyDataSetChanged();
    }

    public boolean hasSelected() {
        for (int i = 0; i < stocks.size(); i++) {
            if (stocks.get(i).getSelected()) {
                return true;
            }
        }
        return false;
    }

    public String[] getSelectedSymbols() {
        List<String> symbols = new ArrayList<String>();
        for (int i = 0; i < stocks.size(); i++) {
            if (stocks.get(i).getSelected()) {
                symbols.add(stocks.get(i).getSymbol());
            }
        }
        // Returns the selected rows' symbols in list order, or an empty array when none are
        // selected.
        String[] result = new String[symbols.size()];
        return symbols.toArray(result);
    }
}
