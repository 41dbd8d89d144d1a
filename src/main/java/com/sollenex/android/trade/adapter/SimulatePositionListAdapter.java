/*
 * Renders one row per simulated holding, filling four two-line columns: name over symbol, market
 * value over share count, current price over diluted cost, and accumulated profit amount over
 * profit rate. getView lets BaseGroupAdapter supply the row view for the item layout given to the
 * constructor, wraps its text views in a ViewHolder, and reads the row's SimulatePosition by
 * position. The profit color comes from the shared StockColorScheme instance, which init fetches
 * during construction, so init must have run before any row is bound.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.SimulatePosition;

import java.text.DecimalFormat;

public class SimulatePositionListAdapter extends BaseGroupAdapter<SimulatePosition> {

    /**
     * Set by init; getView uses it without a null check, so it must be assigned before any row is
     * drawn.
     */
    private StockColorScheme colorHelper = null;

    public SimulatePositionListAdapter(Context context) {
        super(context, R.layout.trade_position_list_item);
        init();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        ViewHolder viewHolder = null;
        // A holder is reused only when the view already carries one as its tag; otherwise the text
        // views are looked up again from the row.
        if (view.getTag() == null) {
            viewHolder = ViewHolder.fromView(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        SimulatePosition object = (SimulatePosition) getItem(position);

        viewHolder.nameView.setText(object.getName());
        viewHolder.symbolView.setText(object.getSymbol());
        // The pattern prints up to six decimals and drops trailing zeros, so 100.0 shares shows as
        // "100" and 0.1234567 shows as "0.123457".
        DecimalFormat formatter = new DecimalFormat("0.######");
        viewHolder.marketValueView.setText(NumberFormatter.formatMoney(object.getMarketValue()));
        viewHolder.sharesView.setText(formatter.format(object.getShares()));
        viewHolder.currentView.setText(TradeAccountManager.formatPrice(object.getCurrent()));
        viewHolder.dilutedCostView.setText(TradeAccountManager.formatPrice(object.getDilutedCost()));

        double accumAmount = object.getAccumAmount();
        double accumRate = object.getAccumRate();
        viewHolder.accumAmountView.setText(NumberFormatter.formatMoney(accumAmount));
        // The rate is a fraction, so 0.0523 becomes "+5.23%" and -0.01 becomes "-1.00%"; only
        // positive values get an explicit plus, so zero shows as "0.00%".
        String accumRateStr = String.format("%s%.2f%%", ((accumRate > 0) ? "+" : ""), accumRate * 100);
        viewHolder.accumRateView.setText(accumRateStr);
        // The amount and the rate share one color, chosen from the sign of the amount rather than
        // the rate.
        int profitColor = colorHelper.getColor(accumAmount);
        viewHolder.accumAmountView.setTextColor(profitColor);
        viewHolder.accumRateView.setTextColor(profitColor);

        return view;
    }

    public void init() {
        colorHelper = StockColorScheme.getInstance();
    }

    static class ViewHolder {
        TextView nameView;
        TextView symbolView;
        TextView marketValueView;
        TextView sharesView;
        TextView currentView;
        TextView dilutedCostView;
        View profitLossColumn;
        TextView accumAmountView;
        TextView accumRateView;

        /**
         * Maps the layout's column and row ids to fields: row 1 is the upper line of each column
         * and row 2 the lower.
         */
        public static ViewHolder fromView(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.column_1_row_1);
            viewHolder.symbolView = (TextView) view.findViewById(R.id.column_1_row_2);
            viewHolder.marketValueView = (TextView) view.findViewById(R.id.column_2_row_1);
            viewHolder.sharesView = (TextView) view.findViewById(R.id.column_2_row_2);
            viewHolder.currentView = (TextView) view.findViewById(R.id.column_3_row_1);
            viewHolder.dilutedCostView = (TextView) view.findViewById(R.id.column_3_row_2);
            viewHolder.accumAmountView = (TextView) view.findViewById(R.id.column_4_row_1);
            viewHolder.accumRateView = (TextView) view.findViewById(R.id.column_4_row_2);

            viewHolder.profitLossColumn = view.findViewById(R.id.profit_loss_column);
            return viewHolder;
        }
    }
}
