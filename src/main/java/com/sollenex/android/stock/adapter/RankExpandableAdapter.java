/*
 * Feeds an ExpandableListView of fund ranking groups. setGroups fills the group list, while child
 * rows come from itemsByGroup, a public map keyed by group name that callers fill directly and
 * that setGroups leaves untouched. Each header shows the group name, an arrow for its expanded
 * state and a show-more control that opens FundFilterRankActivity for that group. Child position 0
 * is drawn as a column title row, and each later position draws the list item at that same index,
 * so element 0 of a list is never shown as a fund row. Tapping a fund row records a tracking event
 * and opens that fund's page.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.fund.RankFilterConf;
import com.sollenex.android.common.model.fund.RankItem;
import com.sollenex.android.stock.fund.FundFilterRankActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankExpandableAdapter extends BaseExpandableListAdapter {

    final String category = "fund";
    /**
     * Lists are looked up by TypeModel.name, so two groups with the same name share one list. A
     * group without an entry reports no children.
     */
    public Map<String, List<RankItem>> itemsByGroup = new HashMap<>();
    public ArrayList<RankFilterConf.TypeModel> groups = new ArrayList<>();
    Activity activity;
    StockColorScheme colorHelper;
    LayoutInflater inflater;

    public RankExpandableAdapter(Activity activity) {
        this.activity = activity;
        colorHelper = StockColorScheme.getInstance();
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Copies the entries into the existing list, so later changes to conf do not reach the
     * adapter. A null conf makes addAll throw.
     */
    public void setGroups(List<RankFilterConf.TypeModel> conf) {
        groups.clear();
        groups.addAll(conf);
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        if (groups != null) {
            return groups.size();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the map has no list for this group, so a group without data shows no
        // child rows.
        if (itemsByGroup != null && groups != null && groups.size() > 0) {
            String name = groups.get(groupPosition).name;
            if (itemsByGroup.get(name) != null) {
                return itemsByGroup.get(name).size();
            }
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount this has no null check, so it throws for a group whose name has
        // no list in the map.
        String key = groups.get(groupPosition).name;
        return itemsByGroup.get(key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions, so with hasStableIds true an id follows the
        // slot, not the data in it.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only a fresh header is inflated here. Everything below rebinds on each call, because a
        // recycled header may have shown another group.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stock_rank_header, parent, false);
            QuoteRankListAdapter.RankItemViewHolder holder = QuoteRankListAdapter.RankItemViewHolder.create(convertView);
            convertView.setTag(holder);
        }
        final RankFilterConf.TypeModel type = (RankFilterConf.TypeModel) getGroup(groupPosition);
        int arrow_down = isExpanded ? R.drawable.arrow_down_blue : R.drawable.arrow_right_blue;
        TextView title = (TextView) convertView.findViewById(R.id.text);
        title.setCompoundDrawablesWithIntrinsicBounds(arrow_down, 0, 0, 0);
        title.setText(type.name);

        // A new listener is set on every bind, so a recycled header launches the group it now
        // shows rather than the one it showed before.
        convertView.findViewById(R.id.show_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, FundFilterRankActivity.class);
                // The target screen receives the group's k value as "type" and its name as
                // "title".
                intent.putExtra("type", type.k);
                intent.putExtra("title", type.name);
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        // convertView is not reused in either branch, so each call inflates a new row. The title
        // row labels the columns name, net value and daily change.
        if (childPosition == 0) {
            view = inflater.inflate(R.layout.stock_rank_list_title, parent, false);
            TextView tvColum1 = (TextView) view.findViewById(R.id.title_colum_one);
            tvColum1.setText("名称");
            TextView tvColum2 = (TextView) view.findViewById(R.id.title_colum_two);
            tvColum2.setText("净值");
            TextView tvColum3 = (TextView) view.findViewById(R.id.title_colum_three);
            tvColum3.setText("日涨幅");
        } else {
            view = wrapChildView(inflater.inflate(R.layout.stock_rank_list_item, parent, false));
            String key = groups.get(groupPosition).name;
            // Without a list for this group, the row keeps its blank inflated texts and gets no
            // click listener.
            if (itemsByGroup.get(key) != null) {
                final RankItem item = itemsByGroup.get(key).get(childPosition);
                    ((TextView) view.findViewById(R.id.stock_name)).setText(item.fdName);
                    ((TextView) view.findViewById(R.id.stock_code)).setText(item.fdCode);
                    // A null or non-numeric yield makes valueOf throw. The catch leaves 0, so the
                    // row then shows 0.00%.
                    double increaseValue = 0;
                    try {
                        increaseValue = Double.valueOf(item.yield);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((TextView) view.findViewById(R.id.column_two)).setText(item.unitNav);

                    TextView changePercentView = (TextView) view
                            .findViewById(R.id.column_three);
                    changePercentView.setTextColor(colorHelper.getChangeColor(increaseValue));
                    // Only positive values get a plus sign: "1.234" shows +1.23%, "-0.5" shows
                    // -0.50%, and "0" shows 0.00%. The text color is picked from the same value.
                    changePercentView.setText((increaseValue> 0 ? "+"
                            : "")
                            + String.format("%.2f", increaseValue)
                            + "%");

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackEvent e = new TrackEvent(2800, 101);
                        e.addProperty("symbol", "F" + item.fdCode);
                        e.addProperty("type", item.f_type);
                        EventTracker.track(e);
                        // The fund code fills the %s in the page address.
                        UrlOpener.open(String.format(
                                "https://funds.example/info/%s?channel=1300100159", item.fdCode)
                                , activity);
                    }
                });
            }
            // Each wrapped row carries the divider, but only the last child of a group shows it.
            // With five children, positions 1 to 4 are fund rows and only position 4 shows the
            // divider.
            if (view.findViewById(R.id.stock_rank_group_divider) != null) {
                boolean isLastChild_ = childPosition == getChildrenCount(groupPosition) - 1;
                view.findViewById(R.id.stock_rank_group_divider).setVisibility(
                        isLastChild_ ? View.VISIBLE : View.GONE);
            }
        }
        return view;
    }

    /**
     * Builds a vertical container holding the row and, below it, a 10dp block in the theme
     * background color. A 1-pixel line in the toolbar line color sits at the top of that block.
     * The block takes the id stock_rank_group_divider so getChildView can find it, and it starts
     * hidden. The outer view uses AbsListView.LayoutParams because it goes straight into the list.
     */
    private View wrapChildView(View view) {
        LinearLayout parent = new LinearLayout(activity);
        parent.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.addView(view);

        LinearLayout bottom = new LinearLayout(activity);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dp2px(10f)));
        bottom.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_background_color, activity.getTheme()));
        bottom.setId(R.id.stock_rank_group_divider);

        View line = new View(activity);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_toolbar_line_color, activity.getTheme()));
        bottom.addView(line);
        bottom.setVisibility(View.GONE);
        parent.addView(bottom);
        return parent;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list, so fund taps reach only the click listener
        // set on each row in getChildView.
        return false;
    }

}
