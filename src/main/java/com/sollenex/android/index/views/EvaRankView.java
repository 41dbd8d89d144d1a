/*
 * A pull-to-refresh ranking list of index valuation rows (name, code, PE, PB, valuation label,
 * coupon flag), with a horizontal banner strip and an update-time line above it. Data arrives
 * through update, setCouponData and setBannerData, and pull gestures are forwarded to the
 * Callback. Each PE or PB sort control cycles through descending, ascending and server order. It
 * reorders items in place, while allItems keeps the order from the server for restoring. There are
 * two copies of the sort controls, one in the floating bar and one in the third list header, and
 * every state change updates both so they always agree.
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.index.model.EvaRankBannerRsp;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.sollenex.android.index.protocols.RefreshableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EvaRankView extends RefreshableView<Object> implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {
    /**
     * Bound by ButterKnife in init before the list headers exist, so these ids resolve to the
     * floating header bar in eva_rank_view, not to the matching ids inside yieldHeader.
     */
    @BindView(R.id.rv_index_rank)
    PullToRefreshListView mPullToRefreshListView;
    @BindView(R.id.ll_yield_header_bar)
    LinearLayout llHeaderBar;
    @BindView(R.id.ll_sort_pb)
    LinearLayout llHeaderBarSortPb;
    @BindView(R.id.ll_sort_pe)
    LinearLayout llHeaderBarSortPe;
    @BindView(R.id.iv_sort_pb)
    ImageView ivHeaderBarSortPb;
    @BindView(R.id.iv_sort_pe)
    ImageView ivHeaderBarSortPe;
    @BindView(R.id.iv_cancel_sort)
    ImageView ivHeaderBarCancelSort;
    @BindView(R.id.tv_title_fd_name)
    TextView tvHeaderBarYieldName;
    @BindView(R.id.iv_full_screen)
    ImageView ivHeaderFullScreen;

    RankAdapter adapter;

    ListView listView;

    View bannerHeader;
    LinearLayout bannerContainer;
    HorizontalScrollView bannerScroll;
    View updateTimeHeader;
    TextView updateTimeText;
    /**
     * Third list header; it repeats the sort controls, cancel icon, title and full-screen icon of
     * the floating bar with the same view ids.
     */
    View yieldHeader;
    LinearLayout titleLayout;
    LinearLayout sortPeLayout;
    LinearLayout sortPbLayout;
    ImageView sortPeIcon;
    ImageView sortPbIcon;
    ImageView cancelSortIcon;
    ImageView fullScreenIcon;
    TextView yieldNameText;

    Callback callback;

    /**
     * Rows in the order currently shown; sorting reorders this list in place, and the adapter
     * reads it directly.
     */
    List<IndexEvaRankRsp.ItemsBean> items = new ArrayList<>();

    ArrayList<EvaRankBannerRsp> banners;

    /**
     * Server order of the last update, kept apart from items so turning a sort off can restore it;
     * both lists hold the same bean objects.
     */
    List<IndexEvaRankRsp.ItemsBean> allItems = new ArrayList<>();

    /**
     * The placeholder drawable for loading, failure and empty URLs is chosen by night mode once,
     * when the view is constructed.
     */
    private DisplayImageOptions imageOptions = ImageCacheUtil.defaultOptionsBuilder().showImageForEmptyUri(ThemeManager.getInstance().isNightMode() ? R.drawable.default_logo_night : R.drawable.default_logo)
            .showImageOnFail(ThemeManager.getInstance().isNightMode() ? R.drawable.default_logo_night : R.drawable.default_logo)
            .showImageOnLoading(!ThemeManager.getInstance().isNightMode() ? R.drawable.default_logo : R.drawable.default_logo_night).build();

    Context context;

    // Sort states: 0 = unsorted, 1 = descending, 2 = ascending
    int peSortState = 0;
    int pbSortState = 0;

    /**
     * Without a callback, item taps in RankAdapter call through a null field; refresh and
     * full-screen clicks check for null.
     */
    public void setCallBack(Callback callback) {
        this.callback = callback;
    }

    public EvaRankView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * The order matters: bind resolves the floating-bar fields, initViews builds the headers and
     * adapter, and bindListeners needs both to be set.
     */
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);

        addView(inflater.inflate(R.layout.eva_rank_view, this, false));
        ButterKnife.bind(this);
        setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_background_color, context.getTheme()));
        initViews();
        bindListeners();
    }

    /**
     * Returns the full-screen icon inside the list header, not the one in the floating bar.
     */
    public View getTipsAnchorView() {
        return fullScreenIcon;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because ListView.addHeaderView takes over the views below.
        updateTimeHeader = inflater.inflate(R.layout.update_time_header, null, false);
        yieldHeader = inflater.inflate(R.layout.eva_rank_yield_header, null, false);
        bannerHeader = inflater.inflate(R.layout.eva_rank_banner_header, null);
        bannerHeader.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_color_bg, context.getTheme()));
        bannerScroll = bannerHeader.findViewById(R.id.sv_banner_container);
        bannerContainer = bannerHeader.findViewById(R.id.ll_banner_container);

        updateTimeText = updateTimeHeader.findViewById(R.id.tv_update_time);
        fullScreenIcon = yieldHeader.findViewById(R.id.iv_full_screen);
        titleLayout = yieldHeader.findViewById(R.id.ll_new_index_title);
        sortPeLayout = yieldHeader.findViewById(R.id.ll_sort_pe);
        sortPbLayout = yieldHeader.findViewById(R.id.ll_sort_pb);
        sortPeIcon = yieldHeader.findViewById(R.id.iv_sort_pe);
        sortPbIcon = yieldHeader.findViewById(R.id.iv_sort_pb);
        cancelSortIcon = yieldHeader.findViewById(R.id.iv_cancel_sort);
        yieldNameText = yieldHeader.findViewById(R.id.tv_title_fd_name);

        adapter = new RankAdapter();

        listView = (ListView) mPullToRefreshListView.getRefreshableView();

        // Adding banner, update time, then yield header makes them list positions 0, 1 and 2,
        // which is what the scroll listener tests against.
        listView.addHeaderView(bannerHeader);
        listView.addHeaderView(updateTimeHeader);
        listView.addHeaderView(yieldHeader);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);

        // Show the floating header bar once the three list headers have scrolled away
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bar is hidden at positions 0 to 2 and shown at any position from 3 on.
                if (firstVisibleItem <= 2) {
                    llHeaderBar.setVisibility(GONE);
                } else {
                    llHeaderBar.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Both copies of each sort, cancel and full-screen control share one handler, so a click on
     * either copy runs the same case in onClick.
     */
    private void bindListeners() {
        sortPbLayout.setOnClickListener(this);
        sortPeLayout.setOnClickListener(this);
        fullScreenIcon.setOnClickListener(this);
        ivHeaderFullScreen.setOnClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
        cancelSortIcon.setOnClickListener(this);
        ivHeaderBarCancelSort.setOnClickListener(this);
        llHeaderBarSortPb.setOnClickListener(this);
        llHeaderBarSortPe.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id alone, so the floating-bar and list-header copies with the same
        // id, or a direct call with cancelSortIcon, all take the same path.
        switch (v.getId()) {
            // Turns off any sort: both states go back to 0, rows return to server order, the title
            // comes back in place of the cancel icon, and all four sort icons show the default.
            case R.id.iv_cancel_sort:
                peSortState = 0;
                pbSortState = 0;
                // A fresh copy, so later in-place sorts of items never reorder allItems.
                items = new ArrayList<>(allItems);
                adapter.notifyDataSetChanged();

                yieldNameText.setVisibility(VISIBLE);
                tvHeaderBarYieldName.setVisibility(VISIBLE);
                cancelSortIcon.setVisibility(GONE);
                ivHeaderBarCancelSort.setVisibility(GONE);

                ivHeaderBarSortPb.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                sortPbIcon.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                sortPeIcon.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                ivHeaderBarSortPe.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                break;
            case R.id.ll_sort_pe:
                // Logs an analytics event on every PE tap, before the state changes.
                EventTracker.track(new TrackEvent(2810, 7));
                pbSortState = 0;
                // Each tap moves 0 to 1 to 2 and back to 0; the PB state is zeroed first so only
                // one column is ever sorted.
                peSortState++;
                if (peSortState > 2)
                    peSortState = 0;
                if (peSortState == 0)
                    items = new ArrayList<>(allItems);
                else
                    Collections.sort(items, new Comparator() {
                        @Override
                        public int compare(Object o, Object t1) {
                            return compareBeans((IndexEvaRankRsp.ItemsBean) o, (IndexEvaRankRsp.ItemsBean) t1);
                        }

                        public int compareBeans(IndexEvaRankRsp.ItemsBean o, IndexEvaRankRsp.ItemsBean t1) {
                            // State 1 compares t1 to o for descending order: PE values 12.5, 8.0,
                            // 20.1 become 20.1, 12.5, 8.0; state 2 gives 8.0, 12.5, 20.1.
                            if (peSortState == 1)
                                return Double.compare(t1.pe, o.pe);
                            else
                                return Double.compare(o.pe, t1.pe);
                        }
                    });

                // Resets the PB icons in both copies, since PB was just zeroed.
                ivHeaderBarSortPb.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                sortPbIcon.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                // Any active sort hides the column title and shows the cancel icon in its place in
                // both copies; state 0 restores the title.
                if (peSortState == 1) {
                    sortPeIcon.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
                    ivHeaderBarSortPe.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
                    yieldNameText.setVisibility(GONE);
                    tvHeaderBarYieldName.setVisibility(GONE);
                    cancelSortIcon.setVisibility(VISIBLE);
                    ivHeaderBarCancelSort.setVisibility(VISIBLE);
                } else if (peSortState == 2) {
                    sortPeIcon.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
                    ivHeaderBarSortPe.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
                    yieldNameText.setVisibility(GONE);
                    tvHeaderBarYieldName.setVisibility(GONE);
                    cancelSortIcon.setVisibility(VISIBLE);
                    ivHeaderBarCancelSort.setVisibility(VISIBLE);
                } else if (peSortState == 0) {
                    ivHeaderBarSortPe.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                    sortPeIcon.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                    yieldNameText.setVisibility(VISIBLE);
                    tvHeaderBarYieldName.setVisibility(VISIBLE);
                    cancelSortIcon.setVisibility(GONE);
                    ivHeaderBarCancelSort.setVisibility(GONE);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.ll_sort_pb:
                // Mirrors the PE case for the pb field: tap cycle 0, 1, 2, 0 with PE zeroed, 1
                // descending, 2 ascending, and the icon and title updates match.
                EventTracker.track(new TrackEvent(2810, 8));
                peSortState = 0;
                pbSortState++;
                if (pbSortState > 2)
                    pbSortState = 0;
                if (pbSortState == 0) {
                    items = new ArrayList<>(allItems);
                } else {
                    Collections.sort(items, new Comparator() {
                        @Override
                        public int compare(Object o, Object t1) {
                            return compareBeans((IndexEvaRankRsp.ItemsBean) o, (IndexEvaRankRsp.ItemsBean) t1);
                        }

                        public int compareBeans(IndexEvaRankRsp.ItemsBean o, IndexEvaRankRsp.ItemsBean t1) {
                            if (pbSortState == 1)
                                return Double.compare(t1.pb, o.pb);
                            else
                                return Double.compare(o.pb, t1.pb);
                        }
                    });
                }
                adapter.notifyDataSetChanged();
                sortPeIcon.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                ivHeaderBarSortPe.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                if (pbSortState == 1) {
                    ivHeaderBarSortPb.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
                    sortPbIcon.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
                    yieldNameText.setVisibility(GONE);
                    tvHeaderBarYieldName.setVisibility(GONE);
                    cancelSortIcon.setVisibility(VISIBLE);
                    ivHeaderBarCancelSort.setVisibility(VISIBLE);
                } else if (pbSortState == 2) {
                    ivHeaderBarSortPb.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
                    sortPbIcon.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
                    yieldNameText.setVisibility(GONE);
                    tvHeaderBarYieldName.setVisibility(GONE);
                    cancelSortIcon.setVisibility(VISIBLE);
                    ivHeaderBarCancelSort.setVisibility(VISIBLE);
                } else if (pbSortState == 0) {
                    ivHeaderBarSortPb.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                    sortPbIcon.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                    yieldNameText.setVisibility(VISIBLE);
                    tvHeaderBarYieldName.setVisibility(VISIBLE);
                    cancelSortIcon.setVisibility(GONE);
                    ivHeaderBarCancelSort.setVisibility(GONE);
                }

                break;
            // Reached from either full-screen icon, since both carry this id.
            case R.id.iv_full_screen:
                if (callback != null)
                    callback.onFullScreenClick();
                break;
        }
    }

    /**
     * Reads the outer items field on each call, so replacing that list in update or on reset only
     * needs a notifyDataSetChanged.
     */
    public class RankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getCount is already 0 when items is empty, so this guard is not reached through
            // normal ListView use.
            if (items == null || items.size() == 0)
                return null;
            // A recycled row reuses the ViewHolder stored in its tag, so child lookups happen only
            // when a row is first inflated.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.index_eva_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.nameText = convertView.findViewById(R.id.tv_fd_name);
                holder.evaluateText = convertView.findViewById(R.id.tv_evaluate);
                holder.codeText = convertView.findViewById(R.id.tv_fd_code);
                holder.peText = convertView.findViewById(R.id.tv_yield_0);
                holder.pbText = convertView.findViewById(R.id.tv_yield_1);
                holder.couponIcon = convertView.findViewById(R.id.iv_coupon);
                convertView.setTag(holder);

            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final IndexEvaRankRsp.ItemsBean item = items.get(position);

            holder.nameText.setText(item.name);
            holder.codeText.setText(item.index_code);
            // PE and PB are shown to two decimals through NumberFormatter.
            holder.peText.setText(NumberFormatter.formatFixed(item.pe, 2));
            holder.pbText.setText(NumberFormatter.formatFixed(item.pb, 2));
            // Set on every bind so a recycled row never keeps the coupon icon of the item it
            // showed before.
            holder.couponIcon.setVisibility(item.hasCoupon ? View.VISIBLE : View.GONE);

            // 0 = low, 1 = mid, 2 = high, 99 = not available
            switch (item.eva_type_int) {
                case 0:
                    holder.evaluateText.setVisibility(View.VISIBLE);
                    holder.evaluateText.setText(ResourceUtils.getString(R.string.eva_low));
                    holder.evaluateText.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rect_green_07aa31));
                    break;
                case 1:
                    holder.evaluateText.setVisibility(View.VISIBLE);
                    holder.evaluateText.setText(ResourceUtils.getString(R.string.eva_mid));
                    holder.evaluateText.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rect_orange_ff7700));
                    break;
                case 2:
                    holder.evaluateText.setVisibility(View.VISIBLE);
                    holder.evaluateText.setText(ResourceUtils.getString(R.string.eva_high));
                    holder.evaluateText.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rect_red_ff4b34));
                    break;
                case 99:
                    holder.evaluateText.setVisibility(View.GONE);
                    break;
            }
            // Replaced on every bind so the listener captures the item now at this position, not
            // the one the recycled row showed before.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClick(item);
                }
            });

            return convertView;
        }
    }

    /**
     * Pull gestures only notify the callback; the list stops its spinner when update is called.
     */
    @Override
    public void onRefresh() {

        if (callback != null) {
            callback.onRefreshRequested();
        }
    }

    @Override
    public void refresh() {

        mPullToRefreshListView.setRefreshing();

    }


    @Override
    public void update(String key, Object data) {
        // Runs before the null check so the spinner stops even when a refresh brings no data.
        mPullToRefreshListView.onRefreshComplete();
        if(data == null)
            return;
        IndexEvaRankRsp rsp = (IndexEvaRankRsp) data;
        // items is taken from the response here. allItems is refilled below as a separate copy in
        // server order, and any active sort is then cleared so states and icons match the rows.
        items = rsp.items;
        // With an empty response the update-time text keeps its previous value.
        if (rsp.items.size() > 0) {
            // The first row's ts is taken as milliseconds since the epoch, as new Date(long)
            // expects, and shown as month-day.
            long ts = rsp.items.get(0).ts;
            String date = DateUtil.formatDate(new Date(ts), "MM-dd");
            updateTimeText.setText("更新于" + date);
        }
        allItems.clear();
        allItems.addAll(items);
        // Runs the cancel case, because cancelSortIcon has id iv_cancel_sort; that also replaces
        // items with a copy of allItems.
        onClick(cancelSortIcon);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTitles(List<Object> titles) {

    }

    /**
     * Expects data.data to be an object keyed by index_code; a value of 1 sets hasCoupon and any
     * other integer clears it, while codes not in the object keep their flag.
     */
    @Override
    public void setCouponData(JsonElement data) {
        JsonObject couponData = data.getAsJsonObject().get("data").getAsJsonObject();
        // Changes the beans themselves, so the flag also shows in allItems and after a sort is
        // turned off.
        for (IndexEvaRankRsp.ItemsBean item : items) {
            if (couponData.has(item.index_code)) {
                boolean hasCoupon = couponData.get(item.index_code).getAsInt() == 1;
                item.hasCoupon = hasCoupon;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A null payload hides the whole banner header; otherwise data.items is parsed with Gson into
     * a new banners list.
     */
    public void setBannerData(JsonElement data) {
        if (data == null) {
            bannerHeader.setVisibility(GONE);
            return;
        }
        Log.d("EvaRankView", "succ: " + data.toString());
        if (data.isJsonObject()) {
            JsonObject jsonObject = (JsonObject) data;
            if (jsonObject.has("data")) {
                JsonArray jsonArray = (JsonArray) ((JsonObject) jsonObject.get("data")).get("items");
                banners = new ArrayList<EvaRankBannerRsp>();
                Gson gson = new Gson();
                for (JsonElement element : jsonArray) {
                    EvaRankBannerRsp rsp = gson.fromJson(element, EvaRankBannerRsp.class);
                    banners.add(rsp);
                }
            }
        }
        // If the payload had no data key, banners keeps its previous list and that list is drawn
        // again.
        renderBanners();


    }

    /**
     * Rebuilds the strip only when there are banners; with none, the earlier banner views stay as
     * they were.
     */
    private void renderBanners() {
        if (banners != null && banners.size() > 0) {
            bannerContainer.setVisibility(VISIBLE);
            bannerContainer.removeAllViews();
            for (int i = 0; i < banners.size(); i++) {
                View bannerItemView = createBannerView(banners.get(i));
                // Each banner is 140dp wide; a 10dp blank view goes between neighbours, so 3
                // banners give 5 children and 3*140+2*10 = 440dp of scrollable width.
                bannerContainer.addView(bannerItemView, new ViewGroup.LayoutParams((int) DensityUtil.dpToPx(140), ViewGroup.LayoutParams.MATCH_PARENT));
                if (i < banners.size() - 1) {
                    View dividerView = new View(context);
                    bannerContainer.addView(dividerView, new LinearLayout.LayoutParams((int)DensityUtil.dpToPx(10),ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }
    }

    private View createBannerView(final EvaRankBannerRsp banner) {
        View bannerItemView = LayoutInflater.from(context).inflate(R.layout.layout_banner_item, null);
        ImageView img = bannerItemView.findViewById(R.id.iv_banner_bg);
        TextView title = bannerItemView.findViewById(R.id.tv_banner_title);
        // The image loads asynchronously; imageOptions supplies the placeholder while loading, for
        // an empty URL and on failure.
        ImageLoader.getInstance().displayImage(banner.imageUrl, img, imageOptions);
        title.setText(banner.title);
        bannerItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Banners without a linkUrl show but do nothing when tapped.
                if (banner!=null&&banner.linkUrl!=null) {
                    UrlOpener.open(banner.linkUrl, context);
                }
            }
        });
        return bannerItemView;
    }

    /**
     * Caches a row's child views so getView does not repeat findViewById on recycled rows.
     */
    class ViewHolder {
        TextView nameText;
        TextView codeText;
        TextView peText;
        TextView pbText;
        TextView evaluateText;
        ImageView couponIcon;
    }


    /**
     * onItemClick receives an IndexEvaRankRsp.ItemsBean typed as Object; onRefreshRequested fires
     * on a pull; onFullScreenClick fires from either full-screen icon.
     */
    public interface Callback {
        void onItemClick(Object item);

        void onRefreshRequested();

        void onFullScreenClick();
    }

}
