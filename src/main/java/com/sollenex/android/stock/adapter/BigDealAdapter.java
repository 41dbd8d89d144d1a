/*
 * Renders fund big-deal rows through a reusable holder that also knows the stock quote given at
 * construction. Each newly inflated row view gets one BigDealHolder stored as its tag, and every
 * call rebinds that holder to the item at the position.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.subpage.fund.BigDealHolder;

public class BigDealAdapter extends BaseGroupAdapter {
    private StockQuote quote;
    private Context context;

    public BigDealAdapter(Context context, StockQuote quote) {
        super(context);
        this.context = context;
        this.quote = quote;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.itemview_big_deal, parent, false);
            // The holder is created only when a view is first inflated, so the quote it receives
            // stays fixed for that view's lifetime.
            convertView.setTag(new BigDealHolder(context, convertView, quote));
        }
        BigDealHolder bigDealHolder = (BigDealHolder) convertView.getTag();
        // The cast requires every item held by the group adapter to be a FundBigDealBean.
        bigDealHolder.bindWithPosition((FundBigDealBean) getItem(position), position);
        return convertView;
    }
}
