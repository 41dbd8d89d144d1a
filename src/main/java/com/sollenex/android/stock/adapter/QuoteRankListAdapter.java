/*
 * Backs an expandable list with an ordered list of group names and a map from each name to its
 * child rows. Groups are added or replaced by name, so adding a name again swaps its rows but
 * keeps its position. Children come in two kinds, reported through getChildType so that title and
 * stock views are recycled separately; a title row opens a wider rank screen and a stock row opens
 * that stock.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.stock.FundRankActivity;
import com.sollenex.android.stock.FundRankFragment;
import com.sollenex.android.stock.HgtAhStockRankMoreListActivity;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.StockRankTitles;
import com.sollenex.android.stock.model.StockRank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rank groups of the quote center. A group is keyed by its title; its children are the column
 * title row (a RankColumnTitle) followed by the StockRank rows. A group whose rows are null shows
 * no children until its data arrives.
 */
public class QuoteRankListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * groups gives the order and children the rows, both keyed by the same name, so each name can
     * appear only once.
     */
    private List<String> groups = new ArrayList<>();
    private Map<String, ArrayList<Object>> children = new HashMap<>();

    public QuoteRankListAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        groups.clear();
        children.clear();
        notifyDataSetChanged();
    }

    /**
     * The column title always goes in first, so child 0 is the header row and StockRank rows start
     * at child 1.
     */
    public void addSection(ArrayList<StockRank> stockList, StockRankTitles.RankColumnTitle columnTitle, String sectionName) {
        ArrayList<Object> rows = new ArrayList<>();
        rows.add(columnTitle);
        rows.addAll(stockList);
        // A repeated name keeps its place in the order and only its rows change.
        if (!groups.contains(sectionName)) {
            groups.add(sectionName);
        }
        children.put(sectionName, rows);
        notifyDataSetChanged();
    }

    public void addGroup(ArrayList<StockRank> stockList, StockRankTitles.RankColumnTitle columnTitle, String groupName) {
        addSection(stockList, columnTitle, groupName);
    }

    public void setAllSection(List<String> sectionNames, Map<String, ArrayList<Object>> allData) {
        // Both arguments are copied, so the caller's later changes to the list or map do not reach
        // the adapter, though each rows list is still shared.
        groups = new ArrayList<>(sectionNames);
        children = new HashMap<>(allData);
        notifyDataSetChanged();
    }

    public void setData(List<String> groupNames, Map<String, ArrayList<Object>> data) {
        setAllSection(groupNames, data);
    }

    public void updateData(List<String> groupNames, Map<String, ArrayList<Object>> data) {
        setAllSection(groupNames, data);
    }

    public void updateGroupData(String groupName, ArrayList<Object> rows) {
        if (!groups.contains(groupName)) {
            groups.add(groupName);
        }
        // rows is stored as given, so a null rows list leaves the group with no children.
        children.put(groupName, rows);
        notifyDataSetChanged();
    }

    public void refreshColors() {
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Object> rows = children.get(groups.get(groupPosition));
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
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
        // Ids are plain positions, which change when groups or rows are replaced.
        return false;
    }

    @Override
    public int getChildTypeCount() {
        // Type 0 is the title row and type 1 a stock row, so the list only offers getChildView a
        // recycled view of the same kind.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition) instanceof StockRankTitles.RankColumnTitle ? 0 : 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.quote_rank_group_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.rank_group_name);
        name.setText(groups.get(groupPosition));
        // The selected state mirrors expansion, so the group layout can draw an open group
        // differently.
        name.setSelected(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Object item = getChild(groupPosition, childPosition);
        if (item instanceof StockRankTitles.RankColumnTitle) {
            // Each column shows the firstColumn style field when it is set and falls back to the
            // matching ColumnTitle field, which covers titles filled either way.
            final StockRankTitles.RankColumnTitle title = (StockRankTitles.RankColumnTitle) item;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.quote_rank_title_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.column_title_one)).setText(title.firstColumn != null ? title.firstColumn : title.firstColumnTitle);
            ((TextView) convertView.findViewById(R.id.column_title_two)).setText(title.secondColumn != null ? title.secondColumn : title.secondColumnTitle);
            ((TextView) convertView.findViewById(R.id.column_title_three)).setText(title.thirdColumn != null ? title.thirdColumn : title.thirdColumnTitle);
            // rankType 97 always opens the AH list, even for a fund title; a
            // FundRankFragment.RankColumnTitle of another type passes the group name and its
            // fundTypeId; any other title opens the rank table for its rankType.
            final String groupName = groups.get(groupPosition);
            // The AH premium rank has its own list screen, a fund type its own ranks; the others open the rank table.
            convertView.setOnClickListener(v -> context.startActivity(title.rankType == 97
                    ? new Intent(context, HgtAhStockRankMoreListActivity.class)
                    : title instanceof FundRankFragment.RankColumnTitle
                    ? new Intent(context, FundRankActivity.class).putExtra("extra_rank_title", groupName)
                            .putExtra("extra_fund_type_id", ((FundRankFragment.RankColumnTitle) title).fundTypeId)
                    : StockRankMoreTableActivity.createRankIntent(context, title.rankType, groupName)));
            return convertView;
        }
        // Any child that is not a column title is taken to be a StockRank.
        final StockRank rank = (StockRank) item;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.quote_rank_stock_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.rank_name)).setText(rank.getName());
        ((TextView) convertView.findViewById(R.id.rank_symbol)).setText(rank.getSymbol());
        ((TextView) convertView.findViewById(R.id.rank_current)).setText(String.format(Locale.US, "%.2f", rank.getCurrent()));
        TextView percent = (TextView) convertView.findViewById(R.id.rank_percent);
        // The percent is narrowed to float for the text, while the colour is taken from the full
        // double.
        percent.setText(NumberFormatter.formatSignedPercent((float) rank.getPercent(), 2));
        percent.setTextColor(StockColorScheme.getInstance().getChangeColor(rank.getPercent()));
        // The stock screen is opened from the symbol alone.
        convertView.setOnClickListener(v -> context.startActivity(
                StockIntents.createStockIntentBySymbol(context, rank.getSymbol())));
        return convertView;
    }

    /**
     * The views of a rank group's header row: its title and its "more" entrance.
     */
    public static class RankItemViewHolder {
        public TextView title;
        public View showMore;

        /**
         * Looks up the title and the "more" view by id on the given row.
         */
        public static RankItemViewHolder create(View view) {
            RankItemViewHolder holder = new RankItemViewHolder();
            holder.title = (TextView) view.findViewById(R.id.text);
            holder.showMore = view.findViewById(R.id.show_more);
            return holder;
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child, title rows included, is selectable, so clicks reach both kinds.
        return true;
    }
}
