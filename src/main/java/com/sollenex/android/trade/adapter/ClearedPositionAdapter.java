/*
 * Drives an expandable list of cleared positions grouped by month. Each group row shows a month
 * title, a signed total coloured by amountColorHelper and an arrow for its expanded state, and
 * each child row shows one position's name, clearance day, hold days, profit rate and profit.
 * setMonthGroups stores the caller's list as it is, and clear() empties that same list. A month
 * with no clearances still counts one child, which getClearedPosition returns as null and the
 * child holder hides. Row views are reused through holders kept in each view's tag.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.trade.model.ClearedPosition;
import com.sollenex.android.trade.model.ClearedPositionMonthGroup;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClearedPositionAdapter extends BaseExpandableListAdapter {
    /**
     * Holds the list passed to setMonthGroups by reference, so clear() empties the caller's list
     * as well.
     */
    private List<ClearedPositionMonthGroup> clearedPositions;
    /**
     * Shared by both holders to pick a text colour from the sign of an amount.
     */
    private StockColorScheme amountColorHelper;

    public ClearedPositionAdapter() {
        this.clearedPositions = new ArrayList<>();
        this.amountColorHelper = StockColorScheme.getInstance();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getClearedPosition(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getMonthGroup(groupPosition);
    }

    public void clear() {
        if (clearedPositions != null) {
            clearedPositions.clear();
        }
    }

    @Override
    public int getGroupCount() {
        return clearedPositions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An out-of-range group reports one child rather than zero.
        if (clearedPositions.size() <= groupPosition || groupPosition < 0) {
            return 1;
        }

        ClearedPositionMonthGroup group = clearedPositions.get(groupPosition);

        // A month with a null or empty clearance list still reports one child, a placeholder that
        // maps to null in getClearedPosition and is hidden by the child holder's bind.
        if (group.getClearances() == null || group.getClearances().size() == 0) {
            return 1;
        }

        return group.getClearances().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 获得指定索引的分组
     */
    public ClearedPositionMonthGroup getMonthGroup(int groupPosition) {
        // Returns null for an index outside the list instead of throwing.
        if (clearedPositions.size() <= groupPosition || groupPosition < 0) {
            return null;
        }

        return clearedPositions.get(groupPosition);
    }

    /**
     * 获得指定索引的分组下的清仓记录
     */
    public ClearedPosition getClearedPosition(int groupPosition, int childPosition) {
        // Expects groupPosition to be in range; the null result for an empty month matches the
        // single placeholder child counted by getChildrenCount.
        ClearedPositionMonthGroup monthGroup = clearedPositions.get(groupPosition);

        if (monthGroup.getClearances() == null || monthGroup.getClearances().size() == 0) {
            return null;
        }

        return (ClearedPosition) monthGroup.getClearances().get(childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The placeholder child of an empty month cannot be selected.
        ClearedPosition clearedPosition = getClearedPosition(groupPosition, childPosition);
        return clearedPosition != null;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        ClearedPositionGroupHolder viewHolder;
        // Inflates and builds a holder only for a new row; a recycled row gets its holder back
        // from the tag.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trade_cleared_position_list_group_item, viewGroup, false);
            viewHolder = new ClearedPositionGroupHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ClearedPositionGroupHolder) view.getTag();
        }

        ClearedPositionMonthGroup group = getMonthGroup(groupPosition);
        viewHolder.bind(group, isExpanded);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ClearedPositionChildHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trade_history_cleared_position_list_item, viewGroup, false);
            viewHolder = new ClearedPositionChildHolder(view, viewGroup.getContext());
            view.setTag(viewHolder);
        } else {
            viewHolder = (ClearedPositionChildHolder) view.getTag();
        }

        // May be null for an empty month, and bind then hides the row's content.
        ClearedPosition position = getClearedPosition(groupPosition, childPosition);
        viewHolder.bind(position, isLastChild);

        return view;
    }

    public void setMonthGroups(List<ClearedPositionMonthGroup> groups) {
        // Only swaps the reference; the list view does not refresh unless the caller notifies it.
        this.clearedPositions = groups;
    }

    class ClearedPositionGroupHolder {
        ImageView arrowImage;
        TextView dateText;
        TextView totalAmountText;

        public ClearedPositionGroupHolder(View rootView) {
            arrowImage = (ImageView) rootView.findViewById(R.id.trade_history_list_group_arrow);
            dateText = (TextView) rootView.findViewById(R.id.trade_history_list_group_date);
            totalAmountText = (TextView) rootView.findViewById(R.id.total_amount);
        }

        public void bind(ClearedPositionMonthGroup group, boolean expanded) {
            try {
                // The month string is expected as "yyyy-MM" and is shown as "yyyy年MM月". If it is
                // missing or fails to parse, the exception is swallowed and the date text is left
                // as it was.
                DateFormat df1 = new SimpleDateFormat("yyyy-MM");
                Date dt = df1.parse(group.getMonthDate());
                DateFormat df2 = new SimpleDateFormat("yyyy年MM月");
                String title = df2.format(dt);
                dateText.setText(title);
            } catch (Exception ignore) {
            }

            // Prints three decimals, with "+" only above zero, so 12.5 gives "+12.500", -3 gives
            // "-3.000" from the format's own minus, and 0 gives "0.000".
            DecimalFormat df = new DecimalFormat("0.000");
            String totalAmount = df.format(group.getTotalAmount());
            totalAmountText.setText((group.getTotalAmount() > 0 ? "+" : "") + totalAmount);
            totalAmountText.setTextColor(amountColorHelper.getChangeColor(group.getTotalAmount()));

            if (expanded) {
                arrowImage.setImageResource(R.drawable.arrow_down_blue);
            } else {
                arrowImage.setImageResource(R.drawable.arrow_right_blue);
            }
        }
    }

    class ClearedPositionChildHolder {
        View rootView;
        LinearLayout itemLayout;
        View bottomBlank;
        TextView column1Row1;
        TextView column1Row2;
        TextView column2Row1;
        TextView column3Row1;
        TextView column4Row1;
        View divider;

        public ClearedPositionChildHolder(View view, Context context) {
            rootView = view;

            itemLayout = (LinearLayout) view.findViewById(R.id.trade_history_list_item);
            bottomBlank = view.findViewById(R.id.item_bottom_blank);
            column1Row1 = (TextView) view.findViewById(R.id.column_1_row_1);
            column1Row2 = (TextView) view.findViewById(R.id.column_1_row_2);
            column2Row1 = (TextView) view.findViewById(R.id.column_2_row_1);
            column3Row1 = (TextView) view.findViewById(R.id.column_3_row_1);
            column4Row1 = (TextView) view.findViewById(R.id.column_4_row_1);
            divider = view.findViewById(R.id.divider);
        }

        public void bind(ClearedPosition position, boolean isLast) {
            // A null position is the placeholder of an empty month; only the item layout is
            // hidden, and the divider and bottom blank keep their previous state.
            if (position == null) {
                itemLayout.setVisibility(View.GONE);
            } else {
                itemLayout.setVisibility(View.VISIBLE);
                column1Row1.setText(position.getStockName());

                try {
                    // The clearance date is parsed as "yyyy-MM-dd" and shown as "MM月dd日". On
                    // failure the second line keeps its earlier text.
                    DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                    Date dt = df1.parse(position.getClearanceDate());
                    DateFormat df2 = new SimpleDateFormat("MM月dd日");
                    String title = df2.format(dt);
                    column1Row2.setText(title);
                } catch (Exception ignore) {
                }

                column2Row1.setText(position.getHoldDays() + "");

                DecimalFormat df = new DecimalFormat("0.000");
                // The rate is a fraction scaled to percent, so 0.0525 becomes "+5.250%".
                String profitRate = df.format(position.getProfitRate() * 100);
                String profit = df.format(position.getProfit());
                column3Row1.setText((position.getProfitRate() > 0 ? "+" : "") + profitRate + "%");
                column4Row1.setText((position.getProfit() > 0 ? "+" : "") + profit);

                // Both the rate and profit columns take the colour from the sign of the profit,
                // not of the rate.
                int color = amountColorHelper.getChangeColor(position.getProfit());
                column3Row1.setTextColor(color);
                column4Row1.setTextColor(color);

                // 最后一项隐藏divider
                if (isLast) {
                    divider.setVisibility(View.GONE);
                    bottomBlank.setVisibility(View.VISIBLE);
                } else {
                    // Both branches set both views because a recycled row keeps whatever
                    // visibility it last had.
                    divider.setVisibility(View.VISIBLE);
                    bottomBlank.setVisibility(View.GONE);
                }
            }
        }
    }
}
