/*
 * Drives an expandable list of simulated trades. groupNames fixes the order and header text of the
 * groups, and transactionsByGroup maps each name to that group's transactions. Both collections
 * start empty and are handed out by getters, so callers fill them in place, and clear() empties
 * both. A group whose name is empty or whose list is missing or empty still reports one child.
 * getChild returns null for that child, and the child holder then shows an empty-state message
 * instead of the trade row. Price, amount and date cells shrink their text after each bind through
 * a posted resize.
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
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.widget.DINAutoResizeTextView;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.SimulateTransaction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimulateTransactionAdapter2 extends BaseExpandableListAdapter {

    /**
     * Group order and header text; each entry is also the key into transactionsByGroup.
     */
    private List<String> groupNames;
    private Map<String, List<SimulateTransaction>> transactionsByGroup;

    public SimulateTransactionAdapter2() {
        initLists();
    }

    private void initLists() {
        groupNames = new ArrayList<>();
        transactionsByGroup = new HashMap<>();
    }

    public void clear() {
        if (groupNames != null) {
            groupNames.clear();
        }

        if (transactionsByGroup != null) {
            transactionsByGroup.clear();
        }
    }

    /**
     * Returns the live list rather than a copy; callers populate the adapter through it.
     */
    public List<String> getGroupNames() {
        return groupNames;
    }

    /**
     * Returns the live map; its keys must match entries in groupNames for children to appear.
     */
    public Map<String, List<SimulateTransaction>> getTransactionMap() {
        return transactionsByGroup;
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An out-of-range group reports one child rather than zero.
        if (groupNames.size() <= groupPosition || groupPosition < 0) {
            return 1;
        }

        String groupName = groupNames.get(groupPosition);

        // A missing name, missing list or empty list yields one placeholder child, so an empty
        // group expands to the "no record" row.
        if (transactionsByGroup == null || TextUtils.isEmpty(groupName)
                || transactionsByGroup.get(groupName) == null) {
            return 1;
        } else {
            if (transactionsByGroup.get(groupName).size() == 0) {
                return 1;
            } else {
                return transactionsByGroup.get(groupName).size();
            }
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null outside the list, which getChild treats like an empty name.
        if (groupNames.size() <= groupPosition || groupPosition < 0) {
            return null;
        }
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Any missing name or list, or a child index past the list's end, gives null. This covers
        // index 0 of an empty group, the placeholder counted by getChildrenCount.
        final String groupName = (String) getGroup(groupPosition);
        if (transactionsByGroup == null || TextUtils.isEmpty(groupName)
                || transactionsByGroup.get(groupName) == null) {
            return null;
        } else {
            if (transactionsByGroup.get(groupName).size() <= childPosition) {
                return null;
            } else {
                return transactionsByGroup.get(groupName).get(childPosition);
            }
        }
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        final Object child = getChild(groupPosition, childPosition);
        if (child == null) {
            return false;
        }
        final SimulateTransaction transaction = (SimulateTransaction) child;
        // Only real rows with a non-empty symbol are selectable; the placeholder and symbol-less
        // trades are not.
        return TextUtils.isEmpty(transaction.getSymbol()) == false;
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
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        TransactionGroupHolder viewHolder;
        // Inflates and builds a holder only for a new row; a recycled row reuses the holder from
        // its tag.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trade_history_transaction_list_group_item, viewGroup, false);
            viewHolder = new TransactionGroupHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TransactionGroupHolder) view.getTag();
        }

        String groupName = (String)getGroup(groupPosition);
        viewHolder.bind(groupName, isExpanded);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        TransactionChildHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trade_history_transaction_list_child_item, viewGroup, false);
            viewHolder = new TransactionChildHolder(view, viewGroup.getContext());
            view.setTag(viewHolder);
        } else {
            viewHolder = (TransactionChildHolder) view.getTag();
        }

        // Null for a placeholder child, which bind turns into the empty-state layout.
        SimulateTransaction transaction = (SimulateTransaction)getChild(groupPosition, childPosition);
        viewHolder.bind(transaction, viewGroup.getContext(), isLastChild);

        return view;
    }

    class TransactionGroupHolder {
        ImageView arrowImage;
        TextView dateText;

        public TransactionGroupHolder(View rootView) {
            arrowImage = (ImageView) rootView.findViewById(R.id.trade_history_list_group_arrow);
            dateText = (TextView) rootView.findViewById(R.id.trade_history_list_group_date);
        }

        public void bind(String groupName, boolean expanded) {
            // The group name is shown as stored; no date parsing happens here.
            dateText.setText(groupName);

            if (expanded) {
                arrowImage.setImageResource(R.drawable.arrow_down_blue);
            } else {
                arrowImage.setImageResource(R.drawable.arrow_right_blue);
            }
        }
    }

    /**
     * Each child view holds both a trade row and an empty-state block, and bind shows exactly one
     * of them.
     */
    class TransactionChildHolder {
        View rootView;
        LinearLayout itemLayout;
        LinearLayout emptyLayout;
        View bottomBlank;
        TextView column1Row1;
        TextView column1Row2;
        DINAutoResizeTextView column2Row1;
        TextView column2Row2;
        DINAutoResizeTextView column3Row1;
        TextView column3Row2;
        DINAutoResizeTextView column4Row1;
        TextView column4Row2;
        TextView actionTag1;
        View divider;

        /**
         * One-time setup for a new view. It sets the empty-state text, makes the type line
         * monospace and hides the second lines of columns 3 and 4 and the second action tag, which
         * bind never shows again.
         */
        public TransactionChildHolder(View view, Context context) {
            rootView = view;

            itemLayout = (LinearLayout) view.findViewById(R.id.trade_history_list_item);
            emptyLayout = (LinearLayout) view.findViewById(R.id.trade_history_list_empty);
            TextView emptyLayoutText = (TextView) view.findViewById(R.id.trade_history_list_empty_desc);
            emptyLayoutText.setText(context.getString(R.string.trade_simulate_transaction_no_record_tip));

            bottomBlank = view.findViewById(R.id.item_bottom_blank);
            column1Row1 = (TextView) view.findViewById(R.id.column_1_row_1);
            column1Row2 = (TextView) view.findViewById(R.id.column_1_row_2);
            column2Row1 = (DINAutoResizeTextView) view.findViewById(R.id.column_2_row_1);
            column2Row2 = (TextView) view.findViewById(R.id.column_2_row_2);
            column3Row1 = (DINAutoResizeTextView) view.findViewById(R.id.column_3_row_1);
            column3Row2 = (TextView) view.findViewById(R.id.column_3_row_2);
            column4Row1 = (DINAutoResizeTextView) view.findViewById(R.id.column_4_row_1);
            column4Row2 = (TextView) view.findViewById(R.id.column_4_row_2);
            actionTag1 = (TextView) view.findViewById(R.id.action_tag1);
            divider = view.findViewById(R.id.divider);

            column1Row2.setTypeface(Typeface.MONOSPACE);
            column3Row2.setVisibility(View.GONE);
            column4Row2.setVisibility(View.GONE);
            view.findViewById(R.id.action_tag2).setVisibility(View.GONE);

            setupAutoResize(column2Row1);
            setupAutoResize(column3Row1);
            setupAutoResize(column4Row1);
        }

        private void setupAutoResize(DINAutoResizeTextView textView) {
            // Text may shrink to 8dp, converted to pixels. If it still does not fit, the single
            // line is cut with a trailing ellipsis.
            textView.setMinTextSize(DensityUtil.dpToPx(8.0f));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine();
        }

        private void scheduleAutoResize(final DINAutoResizeTextView textView) {
            // Posting defers autoResize to a later turn of the UI thread's queue, so it runs after
            // bind has set the new text.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.autoResize();
                }
            });
        }

        public void bind(SimulateTransaction transaction, Context context, boolean isLast) {
            // Null means the placeholder child. The divider and bottom blank are left untouched in
            // this case.
            if (transaction == null) {
                itemLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                itemLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                column1Row1.setText(transaction.getStockName());
                // The type name gets a narrowed leading gap; see buildTypeLabel.
                column1Row2.setText(buildTypeLabel(transaction.getTypeName()));

                // The background is set from the type even when the type name is empty. In that
                // case the tag's text is not updated and keeps what a recycled row last showed.
                actionTag1.setBackgroundResource(TradeAccountManager.getTransactionTypeBackground(transaction.getType()));
                if (!TextUtils.isEmpty(transaction.getTypeName())) {
                    // The tag shows only the first character of the type name.
                    actionTag1.setText(transaction.getTypeName().substring(0, 1));
                }

                column2Row1.setText(TradeAccountManager.formatNumber(transaction.getPrice()));
                column2Row2.setText(new DecimalFormat("").format(transaction.getShares()));
                column3Row1.setText(NumberFormatter.formatFixed(transaction.getAmount(), 2));
                // The trade time is shown as month and day only.
                column4Row1.setText(DateUtil.formatDate(transaction.getTime(), "MM月dd日"));

                // Resizing is scheduled after every text change so each cell fits its new value.
                scheduleAutoResize(column2Row1);
                scheduleAutoResize(column3Row1);
                scheduleAutoResize(column4Row1);

                // 最后一项隐藏divider
                if (isLast) {
                    divider.setVisibility(View.GONE);
                    bottomBlank.setVisibility(View.VISIBLE);
                } else {
                    // Both branches set both views because recycled rows keep their last
                    // visibility.
                    divider.setVisibility(View.VISIBLE);
                    bottomBlank.setVisibility(View.GONE);
                }
            }
        }

        private SpannableStringBuilder buildTypeLabel(String typeName) {
            // Prefixes three spaces and shrinks only those three characters (span 0 to 3) to 80%
            // size, giving a narrower gap before the name.
            SpannableStringBuilder ssb = new SpannableStringBuilder("   " + typeName);
            ssb.setSpan(new RelativeSizeSpan(0.8f), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return ssb;
        }

    }
}
