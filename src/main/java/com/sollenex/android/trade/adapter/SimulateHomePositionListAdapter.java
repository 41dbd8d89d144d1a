/*
 * Drives an expandable list where each group is one market's simulated holdings and each child is
 * a single position in that market. Groups render as a header with market totals and, when
 * expanded, a row of sortable column titles; children render a position row whose profit/loss
 * column shows accumulated, floating or day figures chosen by the group's showProfitLossColumn
 * code. Clicking a title or a child's profit/loss column changes that SimulateMarketPosition's
 * sort or display state and then calls notifyDataSetChanged, so all rows rebind from the updated
 * model. setPositions keeps the caller's list by reference.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.SimulateMarketPosition;
import com.sollenex.android.trade.model.SimulatePosition;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SimulateHomePositionListAdapter extends BaseExpandableListAdapter {

    /**
     * Taken from the StockColorScheme singleton at construction and again by initColorHelper; it
     * maps a signed amount to the text color used for amounts and rates.
     */
    private StockColorScheme colorHelper = null;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Starts empty and is replaced as a whole by setPositions, which may pass null; getGroupCount
     * and getPositions handle null.
     */
    private List<SimulateMarketPosition> positions = new ArrayList<>();

    public SimulateHomePositionListAdapter(Context context) {
        this.context = context;
        initColorHelper();
        inflater = LayoutInflater.from(context);
    }

    public void setPositions(List<SimulateMarketPosition> positions) {
        this.positions = positions;
        notifyDataSetChanged();
    }

    /**
     * Returns a copy so callers can reorder or edit the result without touching the adapter's
     * list; a null list yields an empty one.
     */
    public List<SimulateMarketPosition> getPositions() {
        return positions != null ? new ArrayList<SimulateMarketPosition>(positions)
                : new ArrayList<SimulateMarketPosition>();
    }

    @Override
    public int getGroupCount() {
        return positions != null ? positions.size() : 0;
    }

    /**
     * A group index past the end or a group whose child list is null reports zero children instead
     * of throwing.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition >= positions.size() ||
                positions.get(groupPosition).getList() == null)
            return 0;
        return positions.get(groupPosition).getList().size();
    }

    public SimulateMarketPosition getMarketPosition(int groupPosition) {
        return positions.get(groupPosition);
    }

    /**
     * Returns null for a child index past the end or for a null child list; getChildView relies on
     * that null to skip binding.
     */
    public SimulatePosition getPosition(int groupPosition, int childPosition) {
        final List<SimulatePosition> split = positions.get(groupPosition).getList();
        if (split != null && childPosition < split.size())
            return split.get(childPosition);
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getPosition(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final PositionViewHolder viewHolder;
        // A missing or untagged view is inflated fresh and given a PositionViewHolder tag; a view
        // tagged with anything else is returned unchanged and unbound.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.trade_simulate_position_list_item, parent, false);
            viewHolder = PositionViewHolder.from(convertView);
            convertView.setTag(viewHolder);

        } else if (convertView.getTag() instanceof PositionViewHolder) {
            viewHolder = (PositionViewHolder) convertView.getTag();
        } else {
            return convertView;
        }

        final SimulateMarketPosition marketPosition = getMarketPosition(groupPosition);
        final SimulatePosition position = getPosition(groupPosition, childPosition);
        // With no position for this index the row is returned without rebinding, so it keeps
        // whatever it showed before.
        if (position == null) {
            return convertView;
        }

        viewHolder.nameView.setText(position.getName());
        viewHolder.symbolView.setText(position.getSymbol());
        // Shares print with up to six decimals and no trailing zeros: 100.0 shows "100" and
        // 1.2345678 shows "1.234568".
        DecimalFormat decimalFormat = new DecimalFormat("0.######");
        viewHolder.marketValueView.setText(NumberFormatter.formatPrice2(position.getMarketValue()));
        viewHolder.sharesView.setText(decimalFormat.format(position.getShares()));
        viewHolder.currentView.setText(TradeAccountManager.formatPrice(position.getCurrent()));
        viewHolder.dilutedCostView.setText(TradeAccountManager.formatPrice(position.getDilutedCost()));

        // The group's code picks the figures for the profit/loss column: 5 gives the accumulated
        // pair, 4 the floating pair, and any other value, for example 6, the day floating pair.
        // bindHeader uses the same codes to pick the column title, so the two must change
        // together.
        double amount, rate;
        if (marketPosition.getShowProfitLossColumn() == 5) {
            amount = position.getAccumAmount();
            rate = position.getAccumRate();
        } else if (marketPosition.getShowProfitLossColumn() == 4) {
            amount = position.getFloatAmount();
            rate = position.getFloatRate();
        } else {
            amount = position.getDayFloatAmount();
            rate = position.getDayFloatRate();
        }
        viewHolder.accumAmountView.setText(NumberFormatter.formatPrice2(amount));
        // Same percent format as the header: a rate of 0.034 shows "+3.40%".
        viewHolder.accumRateView.setText(String.format("%s%.2f%%", rate > 0 ? "+" : "", rate * 100));

        final int color = colorHelper.getChangeColor(amount);
        viewHolder.accumAmountView.setTextColor(color);
        viewHolder.accumRateView.setTextColor(color);

        // A new listener on each bind holds this group's model, so a tap cycles this market's
        // column and not the one a recycled view last showed.
        viewHolder.profitLossColumnView.setOnClickListener(new ProfitLossClickListener(marketPosition));

        // Example: in a group with three children only childPosition 2 shows the divider.
        final boolean isGroupLast = childPosition == getChildrenCount(groupPosition) - 1;
        if (isGroupLast) { // 每组 position列表最后的项目要显示 分割线
            viewHolder.groupDividerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.groupDividerView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getMarketPosition(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Header views are inflated once and then reuse the HeaderViewHolder stored in their tag;
        // a recycled header view is assumed to carry that tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trade_simulate_market_position_profile, parent, false);
            convertView.setTag(HeaderViewHolder.from(convertView));
        }
        final SimulateMarketPosition marketPosition;
        // A group index no longer in the list returns the view without binding rather than
        // propagating the exception.
        try {
            marketPosition = getMarketPosition(groupPosition);
        } catch (IndexOutOfBoundsException e) {
            return convertView;
        }

        HeaderViewHolder viewHolder  = (HeaderViewHolder) convertView.getTag();
        bindHeader(viewHolder, marketPosition, colorHelper);

        // The arrow drawable comes from the current theme, pointing up when expanded and down when
        // collapsed; the column titles are visible only while expanded.
        int backgroundTheme = isExpanded ? R.attr.attr_group_header_arrow_up
                : R.attr.attr_group_header_arrow_down;
        Drawable backgroundDrawable = ResourceUtils.getThemeDrawable(backgroundTheme, context.getTheme());
        viewHolder.arrowView.setImageDrawable(backgroundDrawable);
        int titleVisibility = View.GONE;
        if (isExpanded) {
            titleVisibility = View.VISIBLE;
        }
        viewHolder.titleView.setVisibility(titleVisibility);
        // One listener serves all three titles, dispatches on the clicked view's id and captures
        // this group's model.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick(v.getId(), marketPosition);
            }
        };
        viewHolder.titleMarketValueView.setOnClickListener(l);
        viewHolder.titleCurrentView.setOnClickListener(l);
        viewHolder.titleProfitLossView.setOnClickListener(l);
        // Each title gets an arrow that reflects the group's current sort column and direction.
        updateSortArrow(viewHolder.titleMarketValueView, marketPosition);
        updateSortArrow(viewHolder.titleCurrentView, marketPosition);
        updateSortArrow(viewHolder.titleProfitLossView, marketPosition);
        return convertView;
    }

    /**
     * Fills the header's totals from a market model, with the floating and accumulated colors each
     * picked from their own amount. It is static and receives the color scheme as an argument, so
     * it reads no adapter state.
     */
    public static void bindHeader(HeaderViewHolder viewHolder, SimulateMarketPosition marketPosition, StockColorScheme colorHelper) {
        viewHolder.marketNameView.setText(marketPosition.getName());

        // With no market the logo and currency label are not set, so a reused header keeps its
        // previous label text.
        if (marketPosition.getMarket() != null) {
            final int logoRes = TradeAccountManager.getMarketIconRes(marketPosition.getMarket());
            viewHolder.marketNameView.setCompoundDrawablesWithIntrinsicBounds(logoRes, 0, 0, 0);
            final String marketValueTitle = ResourceUtils.getFormattedString(
                    R.string.trade_simulate_title_market_value,
                    marketPosition.getMarket().currencySymbol());
            viewHolder.marketValueLabelView.setText(marketValueTitle);
        }
        viewHolder.marketValueView.setText(NumberFormatter.formatPrice2(marketPosition.getMarketValue()));
        viewHolder.floatAmountView.setText(NumberFormatter.formatPrice2(marketPosition.getFloatAmount()));
        // Example: a float rate of -0.0123 shows "-1.23%"; only positive rates get a leading plus.
        String percentage = String.format("%s%.2f%%", marketPosition.getFloatRate() > 0 ? "+" : "", marketPosition.getFloatRate() * 100);
        viewHolder.floatRateView.setText(percentage);
        final int floatColor = colorHelper.getChangeColor(marketPosition.getFloatAmount());
        viewHolder.floatAmountView.setTextColor(floatColor);
        viewHolder.floatRateView.setTextColor(floatColor);

        viewHolder.accumAmountView.setText(NumberFormatter.formatPrice2(marketPosition.getAccumAmount()));
        percentage = String.format("%s%.2f%%", marketPosition.getAccumRate() > 0 ? "+" : "", marketPosition.getAccumRate() * 100);
        viewHolder.accumRateView.setText(percentage);
        final int accumColor = colorHelper.getChangeColor(marketPosition.getAccumAmount());
        viewHolder.accumAmountView.setTextColor(accumColor);
        viewHolder.accumRateView.setTextColor(accumColor);

        // Defaults to the day title, so any code other than 5 or 4 matches the day figures that
        // child rows show.
        int titleRes = R.string.trade_day_income_balance;
        if (marketPosition.getShowProfitLossColumn() == 5) {
            titleRes = R.string.trade_accumulation_income_balance;
        } else if (marketPosition.getShowProfitLossColumn() == 4) {
            titleRes = R.string.trade_total_income_balance;
        }
        viewHolder.titleProfitLossView.setText(titleRes);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Column codes passed to nextOrder: 2 for market value, 3 for the current column, and for
     * profit/loss whichever code is currently shown, so sorting follows the displayed figures.
     * notifyDataSetChanged runs even when the id matches no case.
     */
    private void onTitleClick(int id, SimulateMarketPosition marketPosition) {
        switch (id) {
            case R.id.title_market_value:
                marketPosition.nextOrder(2);
                break;
            case R.id.title_current:
                marketPosition.nextOrder(3);
                break;
            case R.id.title_profit_loss:
                marketPosition.nextOrder(marketPosition.getShowProfitLossColumn());
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * A title counts as sorted when the group's sort column equals its code; the profit/loss title
     * matches any of 4, 5 or 6. Unsorted titles get the neutral arrow, and sorted ones a down
     * arrow for descending order and an up arrow otherwise.
     */
    private void updateSortArrow(TextView textView, SimulateMarketPosition marketHandle) {
        final int sortByColumn = marketHandle.getSortByColumn();
        final int id = textView.getId();
        boolean isSorted = false;
        switch (id) {
            case R.id.title_market_value:
                isSorted = sortByColumn == 2;
                break;
            case R.id.title_current:
                isSorted = sortByColumn == 3;
                break;
            case R.id.title_profit_loss:
                isSorted = sortByColumn == 5
                        || sortByColumn == 4
                        || sortByColumn == 6;
                break;
        }
        final int arrowResId = !isSorted ? R.drawable.arrow_no_sort_new
                : (marketHandle.isOrderByDESC()
                    ? R.drawable.arrow_down_sort_new
                    : R.drawable.arrow_up_sort_new);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowResId, 0);
    }

    public void initColorHelper() {
        this.colorHelper = StockColorScheme.getInstance();
    }

    /**
     * Holds a child row's views, found by id once at inflation; each column_N id pair stacks two
     * values, row 1 above row 2.
     */
    static class PositionViewHolder {
        TextView nameView;
        TextView symbolView;
        TextView marketValueView;
        TextView sharesView;
        TextView currentView;
        TextView dilutedCostView;
        TextView accumAmountView;
        TextView accumRateView;
        View profitLossColumnView;
        View groupDividerView;

        public static PositionViewHolder from(View rootView) {
            PositionViewHolder holder = new PositionViewHolder();
            holder.nameView = (TextView) rootView.findViewById(R.id.column_1_row_1);
            holder.symbolView = (TextView) rootView.findViewById(R.id.column_1_row_2);
            holder.marketValueView = (TextView) rootView.findViewById(R.id.column_2_row_1);
            holder.sharesView = (TextView) rootView.findViewById(R.id.column_2_row_2);
            holder.currentView = (TextView) rootView.findViewById(R.id.column_3_row_1);
            holder.dilutedCostView = (TextView) rootView.findViewById(R.id.column_3_row_2);
            holder.accumAmountView = (TextView) rootView.findViewById(R.id.column_4_row_1);
            holder.accumRateView = (TextView) rootView.findViewById(R.id.column_4_row_2);
            holder.profitLossColumnView = rootView.findViewById(R.id.profit_loss_column);
            holder.groupDividerView = rootView.findViewById(R.id.group_divider);
            return holder;
        }
    }

    public static class HeaderViewHolder {
        @BindView(R.id.market_name)
        TextView marketNameView;
        @BindView(R.id.market_market_value_label)
        TextView marketValueLabelView;
        @BindView(R.id.market_market_value)
        TextView marketValueView;
        @BindView(R.id.market_float_amount)
        TextView floatAmountView;
        @BindView(R.id.market_float_rate)
        TextView floatRateView;
        @BindView(R.id.market_accum_amount)
        TextView accumAmountView;
        @BindView(R.id.market_accum_rate)
        TextView accumRateView;
        @BindView(R.id.arrow)
        public ImageView arrowView;
        @BindView(R.id.simulate_position_list_title)
        View titleView;
        @BindView(R.id.title_market_value)
        TextView titleMarketValueView;
        @BindView(R.id.title_current)
        TextView titleCurrentView;
        @BindView(R.id.title_profit_loss)
        TextView titleProfitLossView;

        public static HeaderViewHolder from(View rootView) {
            HeaderViewHolder holder = new HeaderViewHolder();
            ButterKnife.bind(holder, rootView);
            return holder;
        }
    }

    /**
     * Attached to each child row for its group's model; each tap advances which profit/loss
     * figures that group shows.
     */
    private class ProfitLossClickListener implements View.OnClickListener {

        SimulateMarketPosition position;

        ProfitLossClickListener(SimulateMarketPosition position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            position.nextProfitLossColumn();
            final int sortByColumn = position.getSortByColumn();
            // If the group is sorted by a profit/loss column, the sort moves to the newly shown
            // code, so ordering and arrow follow the visible figures; a sort by market value or
            // current is left as it is.
            if (sortByColumn == 4
                    || sortByColumn == 5
                    || sortByColumn == 6) {
                position.updateSortByColumn(position.getShowProfitLossColumn());
            }
            notifyDataSetChanged();
        }
    }
}
