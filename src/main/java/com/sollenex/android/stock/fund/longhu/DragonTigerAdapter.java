/*
 * Builds the rows of a list where each item is one group of FundDragonTigerBean records. Each row
 * view is inflated once and paired with a DragonTigerHolder kept in its tag, and the holder is
 * bound again on every getView call. The same quote and expandPositions list go to every holder,
 * so a change the caller makes to that list shows up on the next bind.
 */
package com.sollenex.android.stock.fund.longhu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.android.stock.model.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class DragonTigerAdapter extends BaseGroupAdapter<ArrayList<FundDragonTigerBean>> {
    private final Context context;
    private final StockQuote quote;
    /**
     * Held by reference, not copied, and passed as-is to the holder on each bind.
     */
    private final List<String> expandPositions;

    public DragonTigerAdapter(Context context, StockQuote quote, List<String> expandPositions) {
        super(context);
        this.context = context;
        this.quote = quote;
        this.expandPositions = expandPositions;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DragonTigerHolder dragonTigerHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_dragon_tiger, parent, false);
            dragonTigerHolder = new DragonTigerHolder(context, convertView, quote);
            convertView.setTag(dragonTigerHolder);
        } else {
            // A recycled row reuses its holder, which still keeps the quote given when the row was
            // first inflated.
            dragonTigerHolder = (DragonTigerHolder) convertView.getTag();
        }

        dragonTigerHolder.bind(getItems().get(position), position, expandPositions);
        return convertView;
    }
}
