/*
 * Drives an ExpandableListView of trade transactions grouped under string headers, with each
 * header's Transaction list looked up in a map. The caller fills the header list and map through
 * the getters, the framework reads counts and items through the overrides, and the holder classes
 * bind them to recycled views. Empty or unknown groups still expose one null child that renders as
 * a "no record" row. Whether a row can be clicked depends on the constructor flag and on each
 * transaction having a non-empty symbol.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeTransactionAdapter extends BaseExpandableListAdapter {
    private List<String> groups;
    private Map<String, List<Transaction>> childrenByGroup;
    /**
     * Fixed at construction; when false, every child is unselectable whatever its data.
     */
    private boolean selectable;

    public TradeTransactionAdapter(boolean selectable) {
        this.selectable = selectable;
        // Both collections exist from construction on and are only cleared, never replaced, so
        // references handed out by the getters remain the ones the adapter reads.
        initCollections();
    }

    private void initCollections() {
        groups = new ArrayList<>();
        childrenByGroup = new HashMap<>();
    }

    public void clear() {
        if (groups != null) {
            groups.clear();
        }
        if (childrenByGroup != null) {
            childrenByGroup.clear();
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Invalid positions still report a single child so the list has one row to draw as the
        // placeholder.
        if (groups.size() <= groupPosition || groupPosition < 0) {
            return 1;
        }
        String group = groups.get(groupPosition);
        if (childrenByGroup != null && !TextUtils.isEmpty(group) && childrenByGroup.get(group) != null) {
            // Reporting one child for an empty list pairs with getChild returning null at index 0,
            // which the holder renders as emptyLayout.
            if (childrenByGroup.get(group).size() == 0) {
                return 1;
            }
            return childrenByGroup.get(group).size();
        } else {
            return 1;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Null here flows into getChild, where TextUtils.isEmpty(null) is true, so a bad group
        // position yields a null child rather than an exception.
        if (groups.size() <= groupPosition || groupPosition < 0) {
            return null;
        }
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String group = (String) getGroup(groupPosition);
        if (childrenByGroup != null && !TextUtils.isEmpty(group) && childrenByGroup.get(group) != null) {
            // Covers both the placeholder index 0 of an empty list and positions beyond the end of
            // a filled one.
            if (childrenByGroup.get(group).size() <= childPosition) {
                return null;
            }
            return childrenByGroup.get(group).get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Position-based ids with hasStableIds false, so the list does not rely on ids surviving
        // data changes.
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            // Inflates without attaching to the parent; the list view attaches the returned row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_history_transaction_list_group_item, parent, false);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.bind((String) getGroup(groupPosition), isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_history_transaction_list_child_item, parent, false);
            holder = new ChildHolder(convertView, parent.getContext());
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // The boolean the framework supplies in this slot is its last-child flag, so bind receives
        // true only for the final row of a group.
        holder.bind((Transaction) getChild(groupPosition, childPosition), parent.getContext(), isExpanded);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        Logger2.info(getClass().getSimpleName(), "child click able?");
        if (!selectable) {
            return false;
        }

        // Placeholder rows have a null child and return false here, so an empty group's row cannot
        // be clicked.
        Object object = getChild(groupPosition, childPosition);
        if (object == null) {
            return false;
        }
        Transaction transaction = (Transaction) object;
        // Reached only when the flag is set and a real transaction exists; the row is selectable
        // only if that transaction carries a non-empty symbol.
        if (TextUtils.isEmpty(transaction.getSymbol())) {
            return false;
        }
        Logger2.info(getClass().getSimpleName(), "child click able:true");
        return true;
    }

    /**
     * Live list, not a copy: adding headers through it is how data reaches the adapter.
     */
    public List<String> getGroups() {
        return groups;
    }

    public Map<String, List<Transaction>> getChildrenByGroup() {
        return childrenByGroup;
    }

    class GroupHolder {
        ImageView arrowIcon;
        TextView dateText;


        public GroupHolder(View v) {
            arrowIcon = (ImageView) v.findViewById(R.id.trade_history_list_group_arrow);
            dateText = (TextView) v.findViewById(R.id.trade_history_list_group_date);
        }

        public void bind(String group, boolean isExpanded) {
            dateText.setText(group);
            // Sets the arrow in both states because a recycled header may show the opposite one.
            if (isExpanded) {
                arrowIcon.setImageResource(R.drawable.arrow_down_blue);
            } else {
                arrowIcon.setImageResource(R.drawable.arrow_right_blue);
            }

        }
    }

    class ChildHolder {
        LinearLayout contentLayout, emptyLayout;
        View rootView, bottomBlank;
        TextView titleText;
        TextView actionText;
        TextView priceText;
        TextView amountText;
        TextView unusedText, dateDayText, timeText;
        TextView balanceText;
        TextView actionTag, hkdTag;
        View divider;

        public ChildHolder(View v, Context context) {
            rootView = v;
            contentLayout = (LinearLayout) v.findViewById(R.id.trade_history_list_item);
            emptyLayout = (LinearLayout) v.findViewById(R.id.trade_history_list_empty);
            TextView tv = (TextView) v.findViewById(R.id.trade_history_list_empty_desc);
            // The empty-state text uses the transaction-specific string and is set only once per
            // inflated view.
            tv.setText(context.getString(R.string.trade_history_transaction_no_record_tip));
            bottomBlank = v.findViewById(R.id.item_bottom_blank);
            titleText = (TextView) v.findViewById(R.id.column_1_row_1);
            actionText = (TextView) v.findViewById(R.id.column_1_row_2);
            priceText = (TextView) v.findViewById(R.id.column_2_row_1);
            amountText = (TextView) v.findViewById(R.id.column_2_row_2);
            balanceText = (TextView) v.findViewById(R.id.column_3_row_1);
            unusedText = (TextView) v.findViewById(R.id.column_3_row_2);
            dateDayText = (TextView) v.findViewById(R.id.column_4_row_1);
            timeText = (TextView) v.findViewById(R.id.column_4_row_2);
            actionTag = (TextView) v.findViewById(R.id.action_tag1);
            hkdTag = (TextView) v.findViewById(R.id.action_tag2);
            divider = v.findViewById(R.id.divider);
            // Monospace gives the blank prefix built by buildLabel a fixed width per character.
            actionText.setTypeface(Typeface.MONOSPACE);
            // The time row starts invisible, keeping its space, and bind makes it visible for
            // every real transaction.
            timeText.setVisibility(View.INVISIBLE);
            hkdTag.setVisibility(View.GONE);
        }

        public void bind(Transaction transaction, Context context, boolean isExpand) {
            // A null transaction means the placeholder row; content views are hidden but not
            // reset.
            if (transaction == null) {
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                return;
            }
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // Unlike statement rows, the title is always the security name, with no fallback.
            titleText.setText(transaction.getSname());
            String tradeName = transaction.getTradeName();
            // Prefers the trade name; if it is null or empty, the action code is translated, and
            // an unknown code gives an empty label after the blank prefix.
            if (TextUtils.isEmpty(tradeName)) {
                actionText.setText(buildLabel(translateAction(transaction.getAction()), "HKD".equals(transaction.getCostPriceCurrency())));
            } else {
                actionText.setText(buildLabel(transaction.getTradeName(), "HKD".equals(transaction.getCostPriceCurrency())));
            }

            actionTag.setBackgroundResource(TradeAccountManager.getActionTagBackground(transaction.getAction()));
            actionTag.setText(TradeAccountManager.getActionTagText(transaction.getAction()));
            // The HKD test controls both this extra tag and, through buildLabel above, the longer
            // blank prefix.
            if ("HKD".equals(transaction.getCostPriceCurrency())) {
                hkdTag.setVisibility(View.VISIBLE);
            } else {
                hkdTag.setVisibility(View.GONE);
            }
            // Price, amount and balance are shown as the model's strings, with no formatting or
            // sign handling here.
            priceText.setText(transaction.getCprice());
            amountText.setText(transaction.getCamount());
            balanceText.setText(transaction.getBusinessBalance());
            // A non-empty ctime string takes priority; only when it is null or empty are the day
            // and time formatted from the numeric ctimestamp, with month-day and hour-minute
            // patterns.
            if (!TextUtils.isEmpty(transaction.getCtime())) {
                dateDayText.setText(DateUtil.formatCtime(transaction.getCtime(), "MM月dd日"));
                timeText.setText(DateUtil.formatTime(transaction.getCtime()));
            } else {
                dateDayText.setText(DateUtil.formatTimestamp(transaction.getCtimestamp(), "MM月dd日"));
                timeText.setText(DateUtil.formatTimestamp(transaction.getCtimestamp(), "HH:mm"));
            }
            // Made visible on every bind, undoing the INVISIBLE set in the constructor.
            timeText.setVisibility(View.VISIBLE);
            // On a group's last child the divider goes off and the bottom blank on, otherwise the
            // reverse; both views are set in each branch because holders are reused.
            if (isExpand) {
                divider.setVisibility(View.GONE);
                bottomBlank.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
                bottomBlank.setVisibility(View.GONE);
            }
        }

        /**
         * Builds the action label with a leading run of blanks, three normally and six for HKD,
         * and shrinks only that run to 80 percent. For "ABC" with isHK true the text is nine
         * characters and the span covers indices 0 to 6.
         */
        private SpannableStringBuilder buildLabel(String name, boolean isHK) {
            String strblank = "   ";
            if (isHK) {
                strblank = "      ";
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(strblank + name);
            ssb.setSpan(new RelativeSizeSpan(0.8f), 0, strblank.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return ssb;
        }

        /**
         * Eight action codes map to fixed labels; anything else, null included, yields an empty
         * string.
         */
        private String translateAction(String action) {
            if ("BUY".equals(action)) {
                return "买入";
            } else if ("SELL".equals(action)) {
                return "卖出";
            } else if ("SELL_SHORT".equals(action)) {
                return "卖空";
            } else if ("BUY_COVER".equals(action)) {
                return "补回";
            } else if ("PURCHASE".equals(action)) {
                return "申购";
            } else if ("REDEEM".equals(action)) {
                return "赎回";
            } else if ("TRANSFER_IN".equals(action)) {
                return "银正转入";
            } else if ("TRANSFER_OUT".equals(action)) {
                return "银正转出";
            } else {
                return "";
            }
        }
    }
}
