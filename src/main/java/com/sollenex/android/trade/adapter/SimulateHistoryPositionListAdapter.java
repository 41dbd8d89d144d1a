/*
 * Binds closed simulated positions into rows showing name, symbol, accumulated amount and
 * accumulated rate, with both numbers tinted by the sign of the accumulated amount through the
 * shared StockColorScheme. Row inflation comes from BaseGroupAdapter using the layout passed to
 * super, and this class only fills in the view holder's text views.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.trade.model.SimulatePosition;

public class SimulateHistoryPositionListAdapter extends BaseGroupAdapter<SimulatePosition> {

	private StockColorScheme colorHelper = null;

	public SimulateHistoryPositionListAdapter(Context context) {
		super(context, R.layout.trade_simulate_history_position_list_item);
		initColorHelper();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		final HistoryViewHolder viewHolder;
		// With no tag on the row, the holder is looked up from the view by id; otherwise the tag
		// is taken to be an existing holder.
		if (convertView.getTag() == null) {
			viewHolder = HistoryViewHolder.from(convertView);
		} else {
			viewHolder = (HistoryViewHolder) convertView.getTag();
		}
		
		SimulatePosition simulatePosition = getItem(position);

        viewHolder.nameView.setText(simulatePosition.getName());
        viewHolder.symbolView.setText(simulatePosition.getSymbol());
        double accumAmount = simulatePosition.getAccumAmount();
        double accumRate = simulatePosition.getAccumRate();
        viewHolder.amountView.setText(NumberFormatter.formatPrice2(accumAmount));
        // The rate is a fraction scaled to percent, with a plus sign only for positive values:
        // 0.1234 gives "+12.34%", -0.05 gives "-5.00%" and 0 gives "0.00%".
        viewHolder.rateView.setText(String.format("%s%.2f%%", accumRate > 0 ? "+" : "", accumRate * 100));

        // The color follows the amount, not the rate, so both views share one tint even when
        // rounding makes the rate read 0.00%.
        final int color = colorHelper.getChangeColor(accumAmount);
        viewHolder.amountView.setTextColor(color);
        viewHolder.rateView.setTextColor(color);
		
		return convertView;
	}

	static class HistoryViewHolder {
        TextView nameView;
        TextView symbolView;
        TextView amountView;
        TextView rateView;

        public static HistoryViewHolder from(View rootView) {
            HistoryViewHolder holder = new HistoryViewHolder();
            holder.nameView = (TextView) rootView.findViewById(R.id.column_1_row_1);
            holder.symbolView = (TextView) rootView.findViewById(R.id.column_1_row_2);
            holder.amountView = (TextView) rootView.findViewById(R.id.column_2_row_1);
            holder.rateView = (TextView) rootView.findViewById(R.id.column_3_row_1);
            return holder;
        }
	}
	
	public void initColorHelper() {
    	this.colorHelper = StockColorScheme.getInstance();
    }
}
