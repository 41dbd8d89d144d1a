/*
 * Draws each Stock held by BaseGroupAdapter as one text cell reading its name followed by its
 * symbol in parentheses. Recycled cells are reused through a tag-stored holder.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.Stock;

public class PurchaseGridAdapter extends BaseGroupAdapter<Stock> {

    private Context context;
    
    public PurchaseGridAdapter(Context context) {
        super(context);
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Gives no view when the base adapter holds no list.
        if (getItems() == null) {
            return null;
        }

        PurchaseGridViewHolder viewHolder;
        if (rowView == null) {
            viewHolder = new PurchaseGridViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.common_search_purchase, parent, false);
            viewHolder.nameText = (TextView) rowView.findViewById(R.id.search_purchase_text);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (PurchaseGridViewHolder) rowView.getTag();
        }

        Stock stock = getItems().get(position);
        // For example, name "Foo" with symbol "ABC" gives "Foo(ABC)".
        viewHolder.nameText.setText(stock.getName() + "(" +stock.getSymbol()+ ")");
        return rowView;
    }
    private static class PurchaseGridViewHolder {
        public TextView nameText;
    }
}
