/*
 * Backs an expandable list of cleared-position statements grouped by month. Groups come from
 * setMonthGroups, and each group's transactions are its children. A group with no transactions
 * still reports one child; getStatement returns null for that child, so its row is drawn invisible
 * and cannot be selected. Group headers reformat the month string and switch the arrow icon by
 * expansion state. Child rows color the business name by transaction type and show a divider or a
 * bottom blank depending on whether they are last.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.trade.model.ClearedPositionStatement;
import com.sollenex.android.trade.model.ClearedPositionStatementMonthGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TradeClearedPositionStatementExpandListAdapter extends BaseExpandableListAdapter {

    /**
     * Resolved once when the adapter is built. Type 1 uses yellow, type 2 uses blue, and any other
     * type uses defaultTextColor, which comes from the passed context's theme.
     */
    private int primaryYellowColor = ResourceUtils.getColor(R.color.primary_yellow);
    private int primaryBlueColor = ResourceUtils.getColor(R.color.primary_blue);
    private int defaultTextColor;

    /**
     * Starts empty so the list shows no groups before data arrives. setMonthGroups replaces this
     * reference with the caller's list instead of copying it.
     */
    private List<ClearedPositionStatementMonthGroup> monthGroups = new ArrayList<>();

    public TradeClearedPositionStatementExpandListAdapter(Context context) {
        super();

        defaultTextColor = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, context.getTheme());
    }

    /**
     * Ids are plain positions, so they change when data changes and cannot be stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getMonthGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getStatement(groupPosition, childPosition);
    }

    @Override
    public int getGroupCount() {
        return monthGroups.size();
    }

    /**
     * Never returns less than 1. A group with 3 transactions gives 3. A group whose list is null
     * or empty gives 1, the invisible placeholder row. An out-of-range position also gives 1.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 1;
        if (monthGroups.size() > groupPosition && groupPosition >= 0) {
            ClearedPositionStatementMonthGroup monthGroup = monthGroups.get(groupPosition);
            if (monthGroup.getTransactions() == null || monthGroup.getTransactions().size() == 0) {
            } else {
                count = monthGroup.getTransactions().size();
            }
        }
        return count;
    }

    /**
     * Returns null instead of throwing when the position is outside the list.
     */
    public ClearedPositionStatementMonthGroup getMonthGroup(int groupPosition) {
        if (monthGroups.size() > groupPosition && groupPosition >= 0) {
            return monthGroups.get(groupPosition);
        }
        return null;
    }

    /**
     * Only the child side is guarded. groupPosition must be in range, and an empty or null
     * transaction list yields null for the placeholder child.
     */
    public ClearedPositionStatement getStatement(int groupPosition, int childPosition) {
        ClearedPositionStatementMonthGroup monthGroup = monthGroups.get(groupPosition);
        if (monthGroup.getTransactions() == null || monthGroup.getTransactions().size() == 0) {
            return null;
        }
        return monthGroup.getTransactions().get(childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // The placeholder child of an empty group is not selectable.
        return getStatement(groupPosition, childPosition) != null;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.trade_cleared_position_statement_list_group_item, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.bind(getMonthGroup(groupPosition), isExpanded);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLast, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.trade_cleared_position_statement_list_item, parent, false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // isLast decides whether the row ends with a divider or with the bottom blank.
        holder.bind(getStatement(groupPosition, childPosition), isLast);

        return convertView;
    }

    /**
     * Replaces the data and notifies the list so all rows are rebound.
     */
    public void setMonthGroups(List<ClearedPositionStatementMonthGroup> monthGroups) {
        this.monthGroups = monthGroups;
        notifyDataSetChanged();
    }

    /**
     * Only null becomes "--". An empty string is returned unchanged.
     */
    private String valueOrDash(String value) {
        if (value == null) {
            return "--";
        }

        return value;
    }

    /**
     * A non-static inner class, so bind can read the adapter's color fields and valueOrDash.
     */
    class ChildViewHolder {
        View rootView;
        View bottomBlankView;
        TextView bizNameText;
        TextView matchedPriceText;
        TextView matchedQuantityText;
        TextView matchedAmountText;
        TextView commissionText;
        TextView tradeDateText;
        TextView tradeTimeText;
        TextView commentText;
        View commentLayout;
        View dividerView;

        public ChildViewHolder(View rowView) {
            this.rootView = rowView;
            bottomBlankView = rowView.findViewById(R.id.item_bottom_blank);
            bizNameText = (TextView) rowView.findViewById(R.id.column_1_row_1);
            matchedPriceText = (TextView) rowView.findViewById(R.id.column_2_row_1);
            matchedQuantityText = (TextView) rowView.findViewById(R.id.column_2_row_2);
            matchedAmountText = (TextView) rowView.findViewById(R.id.column_3_row_1);
            commissionText = (TextView) rowView.findViewById(R.id.column_3_row_2);
            tradeDateText = (TextView) rowView.findViewById(R.id.column_4_row_1);
            tradeTimeText = (TextView) rowView.findViewById(R.id.column_4_row_2);
            commentText = (TextView) rowView.findViewById(R.id.comment);
            commentLayout = rowView.findViewById(R.id.comment_layout);
            dividerView = rowView.findViewById(R.id.divider);
        }

        public void bind(final ClearedPositionStatement statement, boolean isLast) {
            // INVISIBLE keeps the row's height while hiding its stale contents. The early return
            // skips all text updates, and a later non-null bind makes the row visible again.
            if (statement == null) {
                rootView.setVisibility(View.INVISIBLE);
                return;
            }
            rootView.setVisibility(View.VISIBLE);
            bizNameText.setText(statement.getBizName());
            matchedPriceText.setText(valueOrDash(statement.getMatchedPrice()));
            matchedQuantityText.setText(String.valueOf(statement.getMatchedQuantity()));
            matchedAmountText.setText(valueOrDash(statement.getMatchedAmount()));
            commissionText.setText(valueOrDash(statement.getCommission()));

            // The formatter is created on every bind without a time zone, so the day uses the
            // device's default zone. The time text comes from DateUtil.formatTime on the same
            // timestamp.
            DateFormat dateFormat = new SimpleDateFormat("MM月dd日");
            tradeDateText.setText(dateFormat.format(new Date(statement.getTradeDate())));
            tradeTimeText.setText(DateUtil.formatTime(statement.getTradeDate()));

            if (!TextUtils.isEmpty(statement.getRemindContent())) {
                commentText.setText(statement.getRemindContent());
                commentLayout.setVisibility(View.VISIBLE);
            } else {
                commentLayout.setVisibility(View.GONE);
            }

            // Colors the business name by type: 1 is yellow, 2 is blue, and anything else gets the
            // theme text color.
            int bizColor;
            int bsFlag = statement.getType();
            if (bsFlag == 1) {
                bizColor = primaryYellowColor;
            } else if (bsFlag == 2) {
                bizColor = primaryBlueColor;
            } else {
                bizColor = defaultTextColor;
            }

            bizNameText.setTextColor(bizColor);

            // The last child swaps its divider for a blank spacer at the bottom.
            if (isLast) {
                dividerView.setVisibility(View.GONE);
                bottomBlankView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
                bottomBlankView.setVisibility(View.GONE);
            }
        }
    }

    class GroupViewHolder {
        TextView dateText;
        ImageView arrowIcon;

        public GroupViewHolder(View rowView) {
            arrowIcon = (ImageView) rowView.findViewById(R.id.list_group_arrow);
            dateText = (TextView) rowView.findViewById(R.id.list_group_date);
        }

        /**
         * Parses the month string as "yyyy-MM" and shows it as "yyyy年MM月". A parse failure, or a
         * null group, is swallowed, so a recycled header keeps its previous text. The arrow points
         * down when the group is expanded and right when it is collapsed.
         */
        public void bind(ClearedPositionStatementMonthGroup monthGroup, boolean isExpanded) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM").parse(monthGroup.getMonthDate());
                DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
                dateText.setText(dateFormat.format(date));
            } catch (Exception e) {
            }

            if (isExpanded) {
                arrowIcon.setImageResource(R.drawable.arrow_down_blue);
            } else {
                arrowIcon.setImageResource(R.drawable.arrow_right_blue);
            }
        }
    }
}
