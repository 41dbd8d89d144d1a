/*
 * Shows a pull-to-refresh expandable list in which each group is a title item and its children are
 * fund rows loaded per index code. The host pushes data in through setTitles, update and
 * setCouponData. These fill titles, enhanceRspMap and couponMap, which IndexAdapter reads on every
 * bind. Each push calls notifyDataSetChanged, and a registered observer then expands group 0 and
 * scrolls to the top. Pull to refresh, header taps, "show more" taps and row taps go out through
 * EvaCallback, and group expansion is sent to EventTracker. A group with fund rows gets one extra
 * child at position 0, a column header row, ahead of those rows.
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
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
import com.sollenex.android.index.model.IndexEnhanceRsp;
import com.sollenex.android.index.model.IndexEnhanceTitleRsp;
import com.sollenex.android.index.protocols.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaIndexEnhanceView extends RefreshableView<IndexEnhanceTitleRsp.ItemsBean> {
    Context context;
    PullToRefreshExpandableListView refreshLayout;
    ExpandableListView listView;
    View headerView;
    IndexAdapter adapter;
    EvaCallback callback;
    /**
     * Groups in display order; group position i maps to titles.get(i), and that item's index_code
     * is the key into enhanceRspMap.
     */
    ArrayList<IndexEnhanceTitleRsp.ItemsBean> titles = new ArrayList<>();
    /**
     * Response per index code holding that group's fund rows; a missing or null entry, or one with
     * no items, gives the group zero children.
     */
    public Map<String, IndexEnhanceRsp> enhanceRspMap = new HashMap<>();
    /**
     * Keys are fund codes read from the "coupons" object; getChildView only checks whether a row's
     * fd_code has a non-null value here.
     */
    Map<String, Object> couponMap = new HashMap<>();
    List<String> codes = new ArrayList<>();

    public EvaIndexEnhanceView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setCallBack(EvaCallback evaCallback) {
        callback = evaCallback;
    }

    @Override
    public void setTitles(List<IndexEnhanceTitleRsp.ItemsBean> items) {
        if (items == null) {
            return;
        }
        titles.clear();
        titles.addAll(items);
        adapter.notifyDataSetChanged();
        refreshLayout.onRefreshComplete();
    }

    @Override
    public void setCouponData(JsonElement result) {
        // The result must be an object holding a "data" object, otherwise this chain throws.
        JsonObject couponJson = result.getAsJsonObject().get("data").getAsJsonObject();
        if (couponJson.has("coupons")) {
            JsonObject couponItem = couponJson.get("coupons").getAsJsonObject();
            Gson gson = new Gson();
            // Parsed into a raw HashMap, so the values are Gson's generic types; only the keys,
            // which are fund codes, are used later.
            Map map = gson.fromJson(couponItem, (new HashMap()).getClass());
            // Replaces rather than merges the previous coupons; a response without "coupons"
            // leaves the old map in place.
            couponMap.clear();
            couponMap.putAll(map);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(String code, Object data) {
        IndexEnhanceRsp rsp = (IndexEnhanceRsp) data;
        enhanceRspMap.put(code, rsp);
        adapter.notifyDataSetChanged();
        if (rsp != null && titles.size() > 0) {
            listView.setSelectedGroup(0);
        }
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added, so the layout root's own params are
        // kept.
        addView(LayoutInflater.from(context).inflate(R.layout.eva_smart_index_view, this, false));
        findViewById(R.id.ll_container).setFocusable(true);
        findViewById(R.id.ll_container).setFocusableInTouchMode(true);
        findViewById(R.id.ll_container).requestFocus();
        refreshLayout = (PullToRefreshExpandableListView) findViewById(R.id.lv_smart_index);
        // The inner ExpandableListView inside the pull-to-refresh wrapper; adapter and list
        // listeners go on it, and refresh handling goes on refreshLayout.
        listView = refreshLayout.getRefreshableView();
        headerView = LayoutInflater.from(context).inflate(R.layout.smart_index_header_view, null, false);
        ((ImageView) headerView.findViewById(R.id.iv_header_icon)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_zhishuzengqiang));
        ((TextView) headerView.findViewById(R.id.tv_header_content)).setText(ResourceUtils.getString(R.string.index_enhance_explain));
        ((TextView) headerView.findViewById(R.id.tv_header_title)).setText(ResourceUtils.getString(R.string.index_tab_index_enhance));
        headerView.setOnClickListener(headerClickListener);
        // The header is added before setAdapter, the order older ListView versions require; it
        // takes flat position 0 above the first group.
        listView.addHeaderView(headerView);
        refreshLayout.setOnRefreshListener(refreshListener);

        adapter = new IndexAdapter();
        listView.setAdapter(adapter);
        // Default group arrows are hidden because getGroupView draws its own arrow on the title
        // text.
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // 展开
                TrackEvent event = new TrackEvent(2810, 14);
                // If adding the group name fails, the error is only logged and the event is still
                // tracked.
                try {
                    event.put("click", titles.get(groupPosition).name);
                } catch (Exception e) {
                    Log.e("DJ_Feature", "添加埋点:" + e.toString());
                }
                EventTracker.track(event);

            }
        });

        // Every notifyDataSetChanged from setTitles, setCouponData or update lands here, so group
        // 0 is reopened and the list scrolls back to the top after any data change.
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
     * The pull gesture only forwards to the host; in this class the refresh animation is ended
     * only by setTitles.
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (callback != null) {
                callback.onEnhanceRefresh();
            }
        }
    };

    @Override
    public void refresh() {
        refreshLayout.setRefreshing();
    }

    /**
     * Every call site checks for a null callback, so events raised before setCallBack is called
     * are dropped.
     */
    public interface EvaCallback {
        /**
         * Receives the group's name, its fd_code_array string and the group position.
         */
        void onEnhanceShowMore(String title, String codes, int position);

        void onEnhanceItemClick(String code);

        void onEnhanceRefresh();

        void onEnhanceHeaderClick();
    }

    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onEnhanceHeaderClick();
            }
        }
    };

    public class IndexAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return titles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose response has rows returns items.size() + 1, the extra being the header
            // row at child 0; for example, 3 funds give 4 children. No response, a null list or an
            // empty list give 0, so the group expands with no header row either.
            if (enhanceRspMap.size() == 0 || enhanceRspMap.get(titles.get(groupPosition).index_code) == null
                    || enhanceRspMap.get(titles.get(groupPosition).index_code).items == null || enhanceRspMap.get(titles.get(groupPosition).index_code).items.size() == 0) {
                return 0;
            } else {
                return enhanceRspMap.get(titles.get(groupPosition).index_code).items.size() + 1;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return titles.get(groupPosition).name;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Positions from 1 up are shifted down by one, so child 0 and child 1 both resolve to
            // items.get(0); the group's response must be present.
            IndexEnhanceRsp.ItemsBean item;
            String code = titles.get(groupPosition).index_code;
            // Child 0 is the yield column header row, so item rows are shifted down by one.
            if (childPosition >= 1) {
                childPosition -= 1;
            }
            item = enhanceRspMap.get(code).items.get(childPosition);
            return item;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are the positions themselves and are reported as stable.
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
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // Group views are reused; the holder is tagged, but the fields below are still looked
            // up by id.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.stock_rank_header, viewGroup, false);
                view.setTag(GroupViewHolder.fromView(view));
            }
            final IndexEnhanceTitleRsp.ItemsBean item = titles.get(groupPosition);
            // The arrow points down when the group is expanded and right when it is collapsed.
            int drawable = isExpanded ? R.drawable.arrow_down_blue : R.drawable.arrow_right_blue;
            TextView titleText = (TextView) view.findViewById(R.id.text);
            titleText.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            titleText.setText(item.name);
            // A new listener is set on each bind, capturing this group's item and position, so a
            // reused view reports its current group.
            view.findViewById(R.id.show_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onEnhanceShowMore(item.name, item.fd_code_array, groupPosition);
                    }
                }
            });
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            ChildViewHolder holder;
            // Child views are inflated on every call and the passed view is ignored, since child 0
            // and fund rows use different layouts. The header row has no holder tag. A fund row is
            // wrapped with a divider strip and tagged with both the strip and a ChildViewHolder.
            if (childPosition == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.expand_child_yield_header, viewGroup, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.index_eva_item, viewGroup, false);
                view = wrapWithDivider(view);
                view.setTag(R.id.stock_rank_group_divider, view.findViewById(R.id.stock_rank_group_divider));
                view.setTag(ChildViewHolder.fromView(view));
            }
            final IndexEnhanceRsp.ItemsBean item;
            String code = titles.get(groupPosition).index_code;
            if (enhanceRspMap.get(code) == null || enhanceRspMap.get(code).items == null || enhanceRspMap.get(code).items.size() == 0) {
                // With no rows for the group this returns null; getChildrenCount gives 0 in that
                // case, so no child is requested.
                return null;
            } else {
                holder = (ChildViewHolder) view.getTag();
                // The header row carries no holder, so it is returned here unbound.
                if (holder == null) {
                    return view;
                }
                // Same one-row shift as getChild: child 3 reads items.get(2).
                if (childPosition >= 1) {
                    childPosition -= 1;
                }
                item = enhanceRspMap.get(code).items.get(childPosition);
            }

            holder.fdName.setText(item.fd_name);
            final String fdCode = item.fd_code;
            holder.fdCode.setText(item.fd_code);
            // An empty value shows "--". Otherwise the string is parsed as a double and shown as a
            // signed percent with two decimals, and a non-numeric string throws
            // NumberFormatException. yield0 shows fund_nav_grl6m and yield1 shows nav_grl6m.
            holder.yield0.setText(NumberFormatter.isNullOrEmpty(item.fund_nav_grl6m) ? "--" : NumberFormatter.formatSignedPercentBoxed(Double.valueOf(item.fund_nav_grl6m), 2));
            holder.yield1.setText(NumberFormatter.isNullOrEmpty(item.nav_grl6m) ? "--" : NumberFormatter.formatSignedPercentBoxed(Double.valueOf(item.nav_grl6m), 2));

            // The icon's visibility is only set when coupon data has entries; with an empty map
            // the layout's default stays.
            if (couponMap != null && couponMap.size() > 0) {
                boolean mayHaveCoupon = couponMap.get(item.fd_code) != null ? true : false;
                holder.couponIcon.setVisibility(mayHaveCoupon ? View.VISIBLE : View.GONE);
            }


            // Positive values get the fund_up colour and negative ones fund_down; zero keeps the
            // layout's text colour.
            if (!NumberFormatter.isNullOrEmpty(item.fund_nav_grl6m)) {
                if (Double.valueOf(item.fund_nav_grl6m) > 0) {
                    holder.yield0.setTextColor(ResourceUtils.getColor(R.color.fund_up));
                } else if (Double.valueOf(item.fund_nav_grl6m) < 0) {
                    holder.yield0.setTextColor(ResourceUtils.getColor(R.color.fund_down));
                }
            }

            if (!NumberFormatter.isNullOrEmpty(item.nav_grl6m)) {
                if (Double.valueOf(item.nav_grl6m) > 0) {
                    holder.yield1.setTextColor(ResourceUtils.getColor(R.color.fund_up));
                } else if (Double.valueOf(item.nav_grl6m) < 0) {
                    holder.yield1.setTextColor(ResourceUtils.getColor(R.color.fund_down));
                }
            }

            // The click reports the captured fdCode, the fund code of this row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onEnhanceItemClick(fdCode);
                    }
                }
            });
            // Only the last fund row of a group shows the 10dp strip under it, spacing it from the
            // next group.
            if (view.getTag(R.id.stock_rank_group_divider) != null) {
                ((View) view.getTag(R.id.stock_rank_group_divider)).setVisibility(isLastChild ? View.VISIBLE : View.GONE);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private View wrapWithDivider(View view) {
        // Wraps the row in a vertical LinearLayout with AbsListView params so it can serve as a
        // list item. A 10dp-tall strip holding a 1px line in the theme's toolbar line colour is
        // placed under the row. The strip starts GONE and has id stock_rank_group_divider, which
        // getChildView finds and toggles.
        LinearLayout newLayout = new LinearLayout(context);
        final AbsListView.LayoutParams lineLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        newLayout.setLayoutParams(lineLayoutParams);
        newLayout.setOrientation(LinearLayout.VERTICAL);
        newLayout.addView(view);
        LinearLayout layDevider = new LinearLayout(context);
        layDevider.setOrientation(LinearLayout.VERTICAL);
        // dipToPx converts dp to pixels; at density 2.0, 10dp becomes 20px.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dipToPx(10.0F));
        layDevider.setLayoutParams(layoutParams);
        layDevider.setId(R.id.stock_rank_group_divider);
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_toolbar_line_color, context.getTheme()));
        layDevider.addView(divider);
        layDevider.setVisibility(View.GONE);
        newLayout.addView(layDevider);
        return newLayout;
    }

    public static class ChildViewHolder {
        public TextView fdName;
        public TextView fdCode;
        public TextView yield0;
        public TextView yield1;
        public ImageView couponIcon;

        /**
         * Looks up the row's text and coupon views by id, and hides tv_evaluate, which this list
         * never fills.
         */
        public static ChildViewHolder fromView(View view) {
            ChildViewHolder holder = new ChildViewHolder();

            holder.yield1 = (TextView) view.findViewById(R.id.tv_yield_1);
            holder.yield0 = (TextView) view.findViewById(R.id.tv_yield_0);
            holder.fdCode = (TextView) view.findViewById(R.id.tv_fd_code);
            holder.fdName = (TextView) view.findViewById(R.id.tv_fd_name);
            holder.couponIcon = (ImageView) view.findViewById(R.id.iv_coupon);
            View evaView = view.findViewById(R.id.tv_evaluate);
            evaView.setVisibility(View.GONE);
            return holder;
        }
    }

    public static class GroupViewHolder {
        public TextView titleText;
        public View showMore;

        /**
         * Looks up the title text and the show-more view by id.
         */
        public static GroupViewHolder fromView(View view) {
            GroupViewHolder holder = new GroupViewHolder();

            holder.titleText = (TextView) view.findViewById(R.id.text);
            holder.showMore = view.findViewById(R.id.show_more);
            return holder;
        }

    }
}
