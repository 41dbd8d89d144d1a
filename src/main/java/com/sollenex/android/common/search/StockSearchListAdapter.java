/*
 * Binds Stock items into list rows that show name, symbol and a market tag. When a keyword has
 * been set, it is highlighted in both name and symbol. Row views are reused through a ViewHolder
 * kept in each view's tag.
 */
package com.sollenex.android.common.search;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.stock.model.Stock;

public class StockSearchListAdapter extends BaseGroupAdapter<Stock> {

    private LayoutInflater inflater;

    private String keyword;

    public StockSearchListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only newly inflated rows build a holder; recycled rows already carry one in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trade_search_stock_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.stock_name);
            holder.tagImage = (ImageView) convertView.findViewById(R.id.stock_tag);
            holder.codeText = (TextView) convertView.findViewById(R.id.stock_code);
            convertView.setTag(holder);
        }

        Stock stock = (Stock) getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Spanned name;
        Spanned code;

        // Highlighting goes through DensityUtil.highlight; a null or empty keyword gives plain
        // spans instead.
        if (!TextUtils.isEmpty(keyword)) {
            name = DensityUtil.highlight(stock.getName(), keyword);
            code = DensityUtil.highlight(stock.getSymbol(), keyword);
        } else {
            name = new SpannableString(stock.getName());
            code = new SpannableString(stock.getSymbol());
        }

        holder.nameText.setText(name);
        holder.codeText.setText(code);

        // The US check runs first, then HK; any other type hides the tag, so a recycled row never
        // keeps an old tag.
        if (PriceFormatter.isUsStock(stock.getType())) {
            holder.tagImage.setVisibility(View.VISIBLE);
            holder.tagImage.setImageResource(R.drawable.tag_us);
        } else if (PriceFormatter.isHkStock(Integer.valueOf(stock.getType()))) {
            holder.tagImage.setVisibility(View.VISIBLE);
            holder.tagImage.setImageResource(R.drawable.tag_hk);
        } else {
            holder.tagImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Applies from the next getView call, so the caller must refresh the list to redraw visible
     * rows.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private class ViewHolder {
        TextView nameText;
        ImageView tagImage;
        TextView codeText;
    }
}
