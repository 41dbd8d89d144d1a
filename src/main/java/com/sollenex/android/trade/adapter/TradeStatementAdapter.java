/*
 * Feeds an ExpandableListView of account statements grouped under string headers, with one child
 * row per TradeStatement. Callers fill the group list and the header-to-statements map through the
 * two getters, and the framework then pulls counts and items through the overrides and renders
 * them with the two holder classes. An empty or unknown group still reports one child whose item
 * is null, and ChildHolder.bind turns that null into a "no record" placeholder row. Each holder is
 * created once per inflated view, cached in the view tag and rebound on every recycle.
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
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeStatementAdapter extends BaseExpandableListAdapter {
    /**
     * Group order comes only from this list, and its entries are also the keys into
     * childrenByGroup, so a header listed twice renders the same children twice.
     */
    private List<String> groups = new ArrayList<>();
    /**
     * Statements for each header, in display order; a header missing from the map, or mapped to
     * null or an empty list, shows the placeholder row.
     */
    private Map<String, List<TradeStatement>> childrenByGroup = new HashMap<>();
    private TradeAccount account;

    /**
     * Empties both collections in place, so references obtained earlier through getGroups and
     * getChildrenByGroup stay the ones the adapter reads and see the cleared state.
     */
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
        // Out-of-range positions report one child rather than zero, matching the single
        // placeholder row that getChild resolves to null.
        if (groups.size() <= groupPosition || groupPosition < 0) {
            return 1;
        }
        String group = groups.get(groupPosition);
        if (childrenByGroup != null && !TextUtils.isEmpty(group) && childrenByGroup.get(group) != null) {
            // An empty list still counts as one child so the group can expand to show the
            // placeholder. For example, a header mapped to an empty list gives a count of 1,
            // getChild(g, 0) sees size 0 <= 0 and returns null, and bind shows emptyLayout.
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
        // Returns null instead of throwing for a bad position; getChild relies on this, since
        // TextUtils.isEmpty treats null as empty and sends it to the null branch.
        if (groups.size() <= groupPosition || groupPosition < 0) {
            return null;
        }
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String group = (String) getGroup(groupPosition);
        if (childrenByGroup != null && !TextUtils.isEmpty(group) && childrenByGroup.get(group) != null) {
            // Covers the placeholder index of an empty list as well as any index past the end, so
            // those positions return null instead of reaching get.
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
        // Ids are just positions, so child ids repeat across groups; hasStableIds below reports
        // false to match.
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
            // Passing false inflates with the parent's layout params without attaching the row,
            // because the list attaches the returned view itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_history_transaction_list_group_item, parent, false);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Rebinding on every call, recycled views included, keeps the arrow in step with the
        // current expanded state.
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
        // The framework passes its last-child flag in the slot named isExpanded, so bind sees true
        // only for a group's final row. A null child passes through the cast unchanged and selects
        // the placeholder.
        holder.bind((TradeStatement) getChild(groupPosition, childPosition), parent.getContext(), isExpanded);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Statement rows never respond to clicks.
        return false;
    }

    /**
     * Returns the live list rather than a copy; callers add headers through it and the adapter
     * reads the same object.
     */
    public List<String> getGroups() {
        return groups;
    }

    public Map<String, List<TradeStatement>> getChildrenByGroup() {
        return childrenByGroup;
    }

    public void setAccount(TradeAccount account) {
        this.account = account;
    }

    class GroupHolder {
        ImageView arrowIcon;
        TextView dateText;


        public GroupHolder(View v) {
            arrowIcon = (ImageView) v.findViewById(R.id.trade_history_list_group_arrow);
            dateText = (TextView) v.findViewById(R.id.trade_history_list_group_date);
        }

        public void bind(String group, boolean isExpanded) {
            // Both arrow branches set an image, since a recycled header may carry the other state.
            dateText.setText(group);
            if (isExpanded) {
                arrowIcon.setImageResource(R.drawable.arrow_down_blue);
            } else {
                arrowIcon.setImageResource(R.drawable.arrow_right_blue);
            }

        }
    }

    class ChildHolder {
        LinearLayout contentLayout, emptyLayout;
        TextView titleText;
        TextView actionText;
        TextView balanceText;
        TextView commissionText;
        TextView postBalanceText;
        TextView unusedText;
        TextView dateDayText;
        TextView dateTimeText;
        TextView actionTag, hkdTag;
        View divider, bottomBlank;

        public ChildHolder(View v, Context context) {
            contentLayout = (LinearLayout) v.findViewById(R.id.trade_history_list_item);
            emptyLayout = (LinearLayout) v.findViewById(R.id.trade_history_list_empty);
            TextView tv = (TextView) v.findViewById(R.id.trade_history_list_empty_desc);
            // The placeholder text is set once here, because bind only toggles the visibility of
            // emptyLayout and never rewrites its text.
            tv.setText(context.getString(R.string.trade_history_statement_no_record_tip));
            titleText = (TextView) v.findViewById(R.id.column_1_row_1);
            actionText = (TextView) v.findViewById(R.id.column_1_row_2);
            balanceText = (TextView) v.findViewById(R.id.column_2_row_1);
            commissionText = (TextView) v.findViewById(R.id.column_2_row_2);
            postBalanceText = (TextView) v.findViewById(R.id.column_3_row_1);
            unusedText = (TextView) v.findViewById(R.id.column_3_row_2);
            dateDayText = (TextView) v.findViewById(R.id.column_4_row_1);
            dateTimeText = (TextView) v.findViewById(R.id.column_4_row_2);
            actionTag = (TextView) v.findViewById(R.id.action_tag1);
            hkdTag = (TextView) v.findViewById(R.id.action_tag2);
            divider = v.findViewById(R.id.divider);
            bottomBlank = v.findViewById(R.id.item_bottom_blank);
            // A monospace face gives every character, including the blank prefix from buildLabel,
            // the same width.
            actionText.setTypeface(Typeface.MONOSPACE);
            // Hidden by default; bind shows it only for statements whose cost price currency is
            // HKD.
            hkdTag.setVisibility(View.GONE);
        }

        public void bind(TradeStatement statement, Context context, boolean isExpand) {
            // A null statement is the placeholder produced by getChild for an empty group; only
            // the empty layout is shown, and the content views keep whatever a previous bind left
            // in them.
            if(statement == null){
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                return ;
            }
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            String secName = statement.getSname();
            String tradeName = statement.getBizName();
            // The title prefers the security name and falls back to the business name when the
            // security name is null or empty.
            if (TextUtils.isEmpty(secName)) {
                titleText.setText(statement.getBizName());
            } else {
                titleText.setText(statement.getSname());
            }
            // The action line uses the business name when present; otherwise the action code goes
            // through translateAction, which yields an empty label for unknown codes, leaving only
            // the blank prefix.
            if (TextUtils.isEmpty(tradeName)) {
                actionText.setText(buildLabel(translateAction(statement.getAction()), "HKD".equals(statement.getCostPriceCurrency())));
            } else {
                actionText.setText(buildLabel(statement.getBizName(), "HKD".equals(statement.getCostPriceCurrency())));
            }
            actionTag.setBackgroundResource(TradeAccountManager.getActionTagBackground(statement.getAction()));
            actionTag.setText(TradeAccountManager.getActionTagText(statement.getAction()));
            // The same HKD test drives the wider label prefix above and the visibility of the
            // second tag, so the two always agree.
            if ("HKD".equals(statement.getCostPriceCurrency())) {
                hkdTag.setVisibility(View.VISIBLE);
            } else {
                hkdTag.setVisibility(View.GONE);
            }
            // Only positive amounts get an explicit plus, because negatives already carry a minus
            // from the format. For example 12.5 shows "+12.50", -3 shows "-3.00" and 0 shows
            // "0.00".
            balanceText.setText((statement.getOccurBalance() > 0 ? "+" : "") + String.format("%.2f", statement.getOccurBalance()));

            // Positive amounts use the yellow color, negative ones the blue, and exactly zero
            // falls back to the theme's level-one text color resolved from the current context.
            int color = statement.getOccurBalance() > 0 ? ResourceUtils.getColor(R.color.primary_yellow) :
                    statement.getOccurBalance() < 0 ? ResourceUtils.getColor(R.color.primary_blue) :
                            ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, context.getTheme());
            balanceText.setTextColor(color);
            commissionText.setText(String.format("%.2f", statement.getCommissionFees()));
            postBalanceText.setText(String.format("%.2f", statement.getPostBalance()));
            // Day and time both come from the same timestamp and fill the two rows of the fourth
            // column.
            dateDayText.setText(DateUtil.formatTimestampDate(statement.getTimestamp()));
            dateTimeText.setVisibility(View.VISIBLE);
            dateTimeText.setText(DateUtil.formatTimestampTime(statement.getTimestamp()));
            // With the flag true on a group's last child, that row drops its divider and shows the
            // bottom blank instead; both branches set both views because holders are reused across
            // positions.
            if (isExpand) {
                divider.setVisibility(View.GONE);
                bottomBlank.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
                bottomBlank.setVisibility(View.GONE);
            }
        }

        /**
         * Prefixes the name with three blanks, or six when isHK is true, and shrinks only the
         * blanks to 80 percent size. For example "ABC" with isHK false becomes six characters,
         * with the span covering indices 0 to 3.
         */
        private SpannableStringBuilder buildLabel(String name, boolean isHK) {
            String strblank = "   ";
            if (isHK) {
                strblank = "      ";
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(strblank + name);
            // INCLUSIVE_EXCLUSIVE extends the span to text inserted at its start but not at its
            // end, so the name itself keeps full size.
            ssb.setSpan(new RelativeSizeSpan(0.8f), 0, strblank.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return ssb;
        }

        /**
         * Maps eight known action codes to fixed display labels; any other code, null included,
         * returns an empty string.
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
