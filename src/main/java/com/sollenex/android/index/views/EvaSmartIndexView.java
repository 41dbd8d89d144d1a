/*
 * Shows a pull-to-refresh expandable list where each group is a title and its children are a
 * column header row followed by fund rows with one-month and six-month yields. Titles arrive
 * through setTitles, item details through update (keyed by a title's fd_code_array), and coupon
 * data through setCouponData. Each of these notifies SmartIndexAdapter, which reads the shared
 * titles, indexItems and coupons fields on every bind. A DataSetObserver then expands group 0 and
 * scrolls to the top. Pull to refresh, header taps, show-more taps and row taps go to the
 * SmartIndexCallback set through setCallBack, when one is set.
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.model.SmartIndexTitleRsp;
import com.sollenex.android.index.protocols.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaSmartIndexView extends RefreshableView<SmartIndexTitleRsp.ItemsBean> {

    PullToRefreshExpandableListView refreshList;
    ExpandableListView listView;
    SmartIndexAdapter adapter;
    Context context;

    View headerView;
    SmartIndexCallback callback;
    ArrayList<SmartIndexTitleRsp.ItemsBean> titles = new ArrayList<>();
    /**
     * Keyed by a title's fd_code_array. Data stored under a code that matches no current title is
     * kept but never shown. A null value stored by update makes that group report zero children.
     */
    public Map<String,SmartIndexItemRsp> indexItems = new HashMap<>();
    /**
     * Maps fund codes to parsed JSON values. When a row is bound, only whether the row's fd_code
     * maps to a non-null value matters.
     */
    Map<String,Object> coupons = new HashMap<>();

    /**
     * The list stays in its refreshing state after this fires until setTitles receives a non-null
     * list and calls onRefreshComplete.
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (callback != null) {
                callback.onSmartIndexRefresh();
            }
        }
    };

    public void setCallBack(SmartIndexCallback callBack) {
        this.callback = callBack;
    }

    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onHeaderClick();
            }

        }
    };

    public EvaSmartIndexView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }



    /**
     * A null list is ignored and leaves the refresh indicator running. Otherwise the titles are
     * replaced in place, so the adapter keeps reading the same list object. The notify also
     * triggers the observer that expands group 0.
     */
    @Override
    public void setTitles(List<SmartIndexTitleRsp.ItemsBean> titles) {
        if (titles == null) {
            return;
        }
        this.titles.clear();;
        this.titles.addAll(titles);
        adapter.notifyDataSetChanged();
        refreshList.onRefreshComplete();
    }

    /**
     * Expects an object with a "data" object. If "data" has no "coupons" entry, the previous
     * coupon map and the list are left unchanged.
     */
    @Override
    public void setCouponData(JsonElement element) {

        JsonObject jsonObject = element.getAsJsonObject().get("data").getAsJsonObject();
        if (jsonObject.has("coupons")){
            JsonObject coupon = jsonObject.get("coupons").getAsJsonObject();

            // Passing the raw HashMap class makes Gson build a plain map whose values are Gson's
            // default types, such as nested maps, strings and doubles.
            HashMap<String, Object> map = new Gson().fromJson(coupon,new HashMap<String, Object>().getClass());
            coupons.clear();
            coupons.putAll(map);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A detail that is not a SmartIndexItemRsp (or null) makes this cast throw ClassCastException.
     * Group 0 is selected only when real data arrives and at least one title exists.
     */
    @Override
    public void update(String code, Object detail) {

        indexItems.put(code,(SmartIndexItemRsp) detail);
        adapter.notifyDataSetChanged();
        if (detail != null && titles.size() > 0){
            listView.setSelectedGroup(0);
        }
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.eva_smart_index_view,this,false);
        this.addView(view);
        // Making the outer container focusable and requesting focus gives it the initial focus
        // instead of the list.
        findViewById(R.id.ll_container).setFocusable(true);
        findViewById(R.id.ll_container).setFocusableInTouchMode(true);
        findViewById(R.id.ll_container).requestFocus();

        refreshList = (PullToRefreshExpandableListView) findViewById(R.id.lv_smart_index);
        listView = refreshList.getRefreshableView();

        headerView = LayoutInflater.from(context).inflate(R.layout.smart_index_header_view,null,false);

        ((ImageView)headerView.findViewById(R.id.iv_header_icon)).
                setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_congmingzhishu));
        ((TextView)headerView.findViewById(R.id.tv_header_content)).setText(ResourceUtils.getString(R.string.index_smart_explain));
        ((TextView)headerView.findViewById(R.id.tv_header_title)).setText(ResourceUtils.getString(R.string.index_tab_smart_index));

        // The header is added before setAdapter is called, which older ListView versions require.
        listView.addHeaderView(headerView);
        headerView.setOnClickListener(headerClickListener);
        refreshList.setOnRefreshListener(refreshListener);

        // 数据初始化 ：ListView 设置成绑定器
        adapter = new SmartIndexAdapter();
        // Removes the framework arrow; getGroupView draws its own arrow from the expanded state.
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // Groups 0 to 3 get a fixed strategy label as the "click" property. Any other
                // group sends the event without that property.
                TrackEvent event = new TrackEvent(2810, 10);
                if(groupPosition==0) {
                    event.addProperty("click", "红利策略");
                } else if(groupPosition==1) {
                    event.addProperty("click", "基本面策略");
                }else if(groupPosition==2) {
                    event.addProperty("click", "低波动策略");
                } else if(groupPosition==3) {
                    event.addProperty("click", "价值策略");
                }

                EventTracker.track(event);
            }
        });
        // Runs after every notifyDataSetChanged from setTitles, setCouponData and update. As a
        // result, group 0 is re-expanded and the list scrolls back to the top even after the user
        // collapsed it or scrolled away.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                listView.expandGroup(0);
                listView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Shows the refreshing state in code. It ends only when setTitles gets a non-null list.
     */
    @Override
    public void refresh() {
        refreshList.setRefreshing();
    }

    /**
     * 给View添加一个分割线，隐藏
     *
     * @param view 要装饰的视图
     * @return 包含有分割线的视图
     */
    private View wrapWithDivider(View view) {
        // Returns a vertical wrapper that holds the item and, below it, a 10dp container whose top
        // is a 1px line in the theme's toolbar line color. The container starts GONE; getChildView
        // finds it again by the id stock_rank_group_divider.
        LinearLayout wrapView = new LinearLayout(context);
        // AbsListView params are used because the wrapper itself becomes a list row.
        ViewGroup.LayoutParams wrapParams = new AbsListView.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapView.setLayoutParams(wrapParams);
        wrapView.setOrientation(LinearLayout.VERTICAL);
        wrapView.addView(view);
        LinearLayout divider = new LinearLayout(context);
        divider.setOrientation(LinearLayout.VERTICAL);
        wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            (int) DensityUtil.dpToPx(10.0F));
        divider.setLayoutParams(wrapParams);
        divider.setId(R.id.stock_rank_group_divider);

        View dividerBar = new View(context);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        dividerBar.setLayoutParams(barParams);
        dividerBar.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_toolbar_line_color,
            context.getTheme()));
        divider.addView(dividerBar);
        divider.setVisibility(View.GONE);

        wrapView.addView(divider);
        return wrapView;
    }



    /**
     * bind looks up the row's text and icon views and hides the tv_evaluate view on every row it
     * binds.
     */
    public static class YieldHolder {
        public TextView nameView, codeView, yield0View, yield1View;
        public ImageView couponIcon;
        /**
         * The returned holder is meant to be stored as the row's tag so getChildView can read it
         * back.
         */
        public static YieldHolder bind(View view) {
            YieldHolder holder = new YieldHolder();
            holder.yield1View = view.findViewById(R.id.tv_yield_1);
            holder.yield0View = view.findViewById(R.id.tv_yield_0);
            holder.codeView = view.findViewById(R.id.tv_fd_code);
            holder.nameView = view.findViewById(R.id.tv_fd_name);
            holder.couponIcon = view.findViewById(R.id.iv_coupon);
            View evaView = view.findViewById(R.id.tv_evaluate);
            evaView.setVisibility(GONE);
            return holder;
        }
    }

    public static class HeaderHolder {
        public TextView textView;
        public View showMoreView;

        public static HeaderHolder bind(View view) {
            HeaderHolder holder = new HeaderHolder();
            holder.textView = view.findViewById(R.id.text);
            holder.showMoreView = view.findViewById(R.id.show_more);
            return holder;
        }
    }


    /**
     * Groups map one-to-one to titles. Children come from indexItems under the title's
     * fd_code_array, and coupons decide the icon on each row.
     */
    public class SmartIndexAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return titles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 0 until this title's item data has arrived; each title's answer comes on its
            // own. The extra row is the column header at position 0, so 5 items give 6 children.
            String key = titles.get(groupPosition).fd_code_array;
            if (indexItems.get(key) == null)
                return 0;
            return indexItems.get(key).items.size() + 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns only the title's name string, not the title bean.
            return titles.get(groupPosition).name;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String key = titles.get(groupPosition).fd_code_array;
            // Child 0 is the column header row, so item rows are shifted down by one.
            return indexItems.get(key).items.get(Math.max(childPosition - 1, 0));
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
            return true;
        }

        /**
         * Recycles the header view through its tagged holder. On each bind it sets the arrow for
         * the expanded state and a new show-more listener that captures this position's title.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            if (convertView == null) {
                // inflate header layout
                convertView = LayoutInflater.from(context).inflate(R.layout.stock_rank_header, parent, false);
                holder = HeaderHolder.bind(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            final SmartIndexTitleRsp.ItemsBean item = titles.get(groupPosition);
            // set title name and status icon
            int iconId = isExpanded ? R.drawable.arrow_down_blue : R.drawable.arrow_right_blue;
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            holder.textView.setText(item.name);

            holder.showMoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onShowMore(item.name,item.fd_code_array,groupPosition);
                    }
                }
            });

            return convertView;
        }

        /**
         * Both branches replace the incoming convertView with a newly inflated view. Child 0 gets
         * fixed column labels and no holder tag, so the later getTag returns null and it is
         * returned unbound.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            YieldHolder holder;
            if (childPosition == 0) {
                // inflate bottom header
                convertView = LayoutInflater.from(context).inflate(R.layout.expand_child_yield_header, parent, false);
                convertView.findViewById(R.id.tv_yield_0_line2).setVisibility(View.GONE);
                convertView.findViewById(R.id.tv_yield_1_line2).setVisibility(View.GONE);
                ((TextView)convertView.findViewById(R.id.tv_yield_0_line1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                ((TextView)convertView.findViewById(R.id.tv_yield_1_line1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                ((TextView)convertView.findViewById(R.id.tv_yield_0_line1)).setText("近一月");
                ((TextView)convertView.findViewById(R.id.tv_yield_1_line1)).setText("近半年");
            } else {
                // inflate item layout and wrap it with a hidden divider

                View divideView = LayoutInflater.from(context).inflate(R.layout.index_eva_item, parent, false);

                convertView = wrapWithDivider(divideView);
                // The keyed tag keeps a direct reference to the divider container. The plain tag,
                // set next, holds the YieldHolder.
                convertView.setTag(R.id.stock_rank_group_divider, convertView.findViewById(R.id.stock_rank_group_divider));
                holder = YieldHolder.bind(convertView);
                convertView.setTag(holder);
            }
            String codeGroupKey = titles.get(groupPosition).fd_code_array;
            // A group with no data, a null list or an empty list leaves the row unbound.
            if (indexItems.get(codeGroupKey) == null ||
                    indexItems.get(codeGroupKey).items == null ||
                    indexItems.get(codeGroupKey).items.size() == 0) {
                return convertView;
            }
            holder = (YieldHolder) convertView.getTag();
            if (holder == null) {
                return convertView;
            }

            // Shifts past the header row: child 3 reads item 2, and child 1 reads item 0.
            int index = childPosition;
            if (childPosition >= 1) {
                index = childPosition - 1;
            }
            final SmartIndexItemRsp.ItemsBean item = indexItems.get(codeGroupKey).items.get(index);

            holder.nameView.setText(item.fd_name);
            holder.codeView.setText(item.fd_code);

            // A null or empty value shows "--". Otherwise the string is parsed with Double.valueOf
            // and formatted as a signed percent with 2 decimals.
            holder.yield0View.setText(NumberFormatter.isNullOrEmpty(item.fund_derived.nav_grl1m) ? "--" : NumberFormatter.formatSignedPercentBoxed(Double.valueOf(item.fund_derived.nav_grl1m),
                    2));
            holder.yield1View.setText(NumberFormatter.isNullOrEmpty(item.fund_derived.nav_grl6m) ? "--" : NumberFormatter.formatSignedPercentBoxed(Double.valueOf(item.fund_derived.nav_grl6m), 2));

            // With an empty coupon map, the icon's visibility is left as the layout defines it.
            if (coupons != null && coupons.size() > 0){
                boolean has = coupons.get(item.fd_code) != null ?
                        true : false;
                holder.couponIcon.setVisibility(has ? View.VISIBLE : View.GONE);
            }

            // Only strictly positive or negative values get a color. A zero value keeps the
            // layout's default text color.
            if (!NumberFormatter.isNullOrEmpty(item.fund_derived.nav_grl1m)){
                if (Double.valueOf(item.fund_derived.nav_grl1m) > 0.0){
                    holder.yield0View.setTextColor(ResourceUtils.getColor(R.color.fund_up));
                }else if (Double.valueOf(item.fund_derived.nav_grl1m) < 0.0){
                    holder.yield0View.setTextColor(ResourceUtils.getColor(R.color.fund_down));
                }
            }
            if (!NumberFormatter.isNullOrEmpty(item.fund_derived.nav_grl6m)) {
                if (Double.valueOf(item.fund_derived.nav_grl6m) > 0.0){
                    holder.yield1View.setTextColor(ResourceUtils.getColor(R.color.fund_up));
                }else if (Double.valueOf(item.fund_derived.nav_grl6m) < 0.0){
                    holder.yield1View.setTextColor(ResourceUtils.getColor(R.color.fund_down));
                }
            }
            final String code = item.fd_code;
            // The whole row forwards the fund code captured for this bind.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClick(code);
                    }
                }
            });
            // make visible or gone the divider according to parent's expand/collapse state
            if (convertView.getTag(R.id.stock_rank_group_divider) != null) {
                Log.d("test","getChildView:divider添加成功 ");
                View divider = (View) convertView.getTag(R.id.stock_rank_group_divider);
                // The fourth parameter of getChildView is the framework's isLastChild flag.
                // Despite its name, the divider is therefore shown only under the last item of
                // each group, separating it from the next group title.
                int visible = isExpanded ? View.VISIBLE : View.GONE;
                divider.setVisibility(visible);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    /**
     * onShowMore receives the title's name, its fd_code_array and the group position.
     */
    public interface SmartIndexCallback {
        public void onShowMore(String title,String code,int position);

        public void onItemClick(String code);

        public void onSmartIndexRefresh();

        public void onHeaderClick();
    }
}
