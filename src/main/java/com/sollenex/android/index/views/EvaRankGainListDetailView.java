/*
 * Shows a table of index rows: the name column stays fixed, while six yield columns scroll
 * sideways in step with a header row of sortable titles. Mostly horizontal drags are intercepted.
 * Drags and flings both end in scrollYieldContent, which clamps the offset and applies it to the
 * title container and to every attached row; rows bound later take savedScrollX. setDetailData
 * fills displayList and originalList and then requests coupon flags, which rebind the rows.
 * Clicking a title cycles that column through unsorted, descending and ascending, and the state is
 * kept in the title's tag as "key_state".
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.index.model.GainListRsp;
import com.sollenex.android.index.protocols.DetailData;
import com.sollenex.android.index.protocols.DetailPage;
import com.sollenex.android.index.protocols.DetailPageCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收益列表：
 * 1、使用单一 recycleview 显示各行数据
 * 2、将 titleview 放在外层 linearlayout 中，独立于 recycleview 之外，横向滑动时标题与各行收益列同步移动
 */
public class EvaRankGainListDetailView extends DetailPage implements View.OnClickListener {

    /**
     * Count of scrollable yield columns. It is used in the clamp in scrollYieldContent and as the
     * fling range multiplier. Because it is static and public, a change affects every instance.
     */
    public static int visibleColumnCount = 6;
    RecyclerView recyclerView;
    // 横向滑动时需要同步移动的视图
    LinearLayout titleContainer;
    ImageView cancelSortIcon;
    TextView nameTitle;
    View threeYearTitle;
    View twoYearTitle;
    View oneYearTitle;
    View sinceYearStartTitle;
    View sinceBaseTitle;
    View annualYieldTitle;
    /**
     * Set in initView as (screen width − 160dp) / itemWidth, kept as a double. Example: a 1080px
     * screen at 3x density gives (1080 − 480) / 300 = 2.0.
     */
    double visibleItemCount;
    /**
     * Offset that rows are scrolled to when bound. Only setItems and sort clicks set it, so
     * notifyDataSetChanged rebinds rows at that position.
     */
    int savedScrollX;
    YieldAdapter adapter;
    Scroller scroller;
    int touchSlop;
    int minFlingVelocity;
    int maxFlingVelocity;
    VelocityTracker velocityTracker;
    RowClickListener callback;

    /**
     * sortTitleViews and titleKeys are parallel lists filled in the same order by initTitles.
     * updateSortState relies on index i of one matching index i of the other when it resets each
     * tag to key + "_0".
     */
    List<View> sortTitleViews = new ArrayList<>();
    List<String> titleKeys = new ArrayList<>();

    /**
     * When true, createYieldCell colors each value by its sign. setDetailData overwrites it from
     * the incoming data.
     */
    boolean needColor = false;

    Context context;

    /**
     * 用于显示的数据列表，原始数据列表在加载数据后导入
     */
    List<Object> displayList = new ArrayList<>();
    /**
     * Keeps load order so a cleared sort can be restored. displayList is what the adapter reads;
     * it is sorted in place or replaced by a copy of this list.
     */
    List<Object> originalList = new ArrayList<>();

    // 是否有优惠券
    private Map<String, Integer> couponMap = new HashMap<>();

    public EvaRankGainListDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public void setCallback(DetailPageCallback callback) {
        // The cast requires a RowClickListener; any other DetailPageCallback throws
        // ClassCastException. Null passes the cast, and bindItem then skips row clicks.
        this.callback = (EvaRankGainListDetailView.RowClickListener) callback;
    }

    public void setNeedColor(boolean needColor) {
        this.needColor = needColor;
    }

    void initView() {
        addView(LayoutInflater.from(context).inflate(R.layout.evaluate_detail_view, this, false));
        recyclerView = (RecyclerView) findViewById(R.id.rv_evaluation);
        titleContainer = (LinearLayout) findViewById(R.id.ll_yield_name_container);
        cancelSortIcon = (ImageView) findViewById(R.id.iv_cancel_sort);
        cancelSortIcon.setOnClickListener(this);
        nameTitle = (TextView) findViewById(R.id.tv_name_title);

        // 计算一屏显示 item 的数量
        visibleItemCount = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(160.0F)) / itemWidth;
        // 初始化 recyclerview
        initRecyclerView();

        // Titles are added to titleContainer in the same column order as the cells in bindItem, so
        // header and rows line up at any equal scroll offset.
        initTitles();
        initScroller();
    }

    private void initScroller() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Slop and fling limits are device-scaled pixel values, which the touch handlers compare
        // against drag distance and velocity.
        touchSlop = configuration.getScaledTouchSlop();
        Log.d("DJ_Feature", "mTouchSlop: " + touchSlop);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void initRecyclerView() {
        adapter = new YieldAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On each vertical scroll, rows that have just attached are forced to the header's
                // current offset. This keeps them aligned even if they were bound at an older
                // savedScrollX.
                scrollYieldContent(titleContainer.getScrollX());

            }
        });
    }

    @Override
    public void computeScroll() {
        // flingContent starts this loop with invalidate(). Each frame applies the scroller's
        // current x to titles and rows, then posts another invalidate until the fling ends.
        if (scroller.computeScrollOffset()) {
            scrollYieldContent(scroller.getCurrX());
            postInvalidate();
        }
    }

    /**
     * deltaX and deltaY are shared by both touch handlers. onTouchEvent reuses the deltaY last
     * computed during interception.
     */
    int deltaY = 0;
    int deltaX = 0;
    // 上次滚动停止后的 x 坐标
    int scrollXAtDown = 0;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On down, the parent is told not to intercept, so this view decides once the
                // finger moves. A running fling stops, and the current offset becomes the base for
                // the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                scrollXAtDown = titleContainer.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = (int) ev.getX() - touchDownX;
                deltaY = (int) ev.getY() - touchDownY;
                Log.d("DJ_Feature", "mDeltaX = " + deltaX);
                Log.d("DJ_Feature", "mDeltaY = " + deltaY);
                // overflowDirection is 1 after a clamp at the right end and −1 after a clamp at
                // the left end. A drag that pushes further past that edge lets the parent take the
                // gesture. A drag the other way clears the flag and keeps the gesture here.
                if (overflowDirection > 0) {
                    if (deltaX < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        overflowDirection = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (overflowDirection < 0) {
                    if (deltaX > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        overflowDirection = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                // Intercepts only if horizontal motion is more than twice the vertical, exceeds
                // touch slop, and the touch began more than 50dp above the view's bottom. Example:
                // deltaX 40, deltaY 15 and slop 24 give 40 > 30 and 40 > 24, so the gesture is
                // intercepted.
                if ((Math.abs(deltaX) > Math.abs(deltaY) * 2) && Math.abs(deltaX) > touchSlop  && getHeight() - touchDownY > minScrollDistance) {
                    Log.d("DJ_Feature", "onInterceptTouchEvent:  拦截");
                    return true;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    int touchDownX = 0;
    int touchDownY = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // This makes −deltaX = scrollXAtDown + (touchDownX − x) + touchSlop. Example: down
                // at 500, base 200, slop 24; the finger at 400 gives deltaX = 400 − 700 − 24 =
                // −324, so the offset is 324.
                deltaX = (int) event.getX() - (touchDownX + scrollXAtDown) - touchSlop;
                if ((Math.abs(deltaX) > Math.abs(deltaY) * 2) && Math.abs(deltaX) > touchSlop  && getHeight() - touchDownY > minScrollDistance) {
                    scrollYieldContent(-deltaX);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in px/s, capped at maxFlingVelocity. Its sign is flipped because a
                // leftward finger (negative velocity) must increase scrollX. The tracker is
                // released, so the next gesture obtains a fresh one.
                touchDownX = 0;
                final VelocityTracker velocityTracker = EvaRankGainListDetailView.this.velocityTracker;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int currentVx = (int) velocityTracker.getXVelocity();
                if (Math.abs(currentVx) > minFlingVelocity) {
                    flingContent(-currentVx);
                }
                releaseVelocityTracker();
                break;

        }
        return true;
    }

    void flingContent(int velocityX) {
        // Flings from the header's current offset within 0..6 × cellWidth. computeScroll sends
        // each position through scrollYieldContent, which applies its own clamp as well.
        scroller.fling(titleContainer.getScrollX(), titleContainer.getScrollY(), velocityX, 0,
                0, visibleColumnCount * cellWidth, 0, 0);
        invalidate();
    }

    void trackVelocity(MotionEvent evt) {
        initVelocityTracker();
        velocityTracker.addMovement(evt);
    }

    void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();

        }
    }

    void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Set to −1 or 1 only by scrollYieldContent when it clamps. onInterceptTouchEvent resets it to
     * 0 once a drag turns back.
     */
    int overflowDirection;
    /**
     * 同步横向滚动
     */
    void scrollYieldContent(int scrollX) {
        // A negative offset is clamped to 0 and marks the left edge.
        if (scrollX < 0) {
            overflowDirection = -1;
            scrollX = 0;
        }

        Log.d("DJ_Feature", "SHOW_ITEM_COUNT: " + visibleItemCount);
        // Upper bound is the width of the columns that don't fit, plus 30dp. Example:
        // visibleItemCount 2.0, itemWidth 300px, 30dp = 90px gives (6 - 2.0) * 300 + 90 = 1290px.
        if (Math.abs(scrollX) > ((visibleColumnCount - visibleItemCount) * itemWidth + DensityUtil.dp2px(30.0F))) {
            scrollX = (int) ((visibleColumnCount - visibleItemCount) * itemWidth + DensityUtil.dp2px(30.0F));
            Log.d("DJ_Feature", "move: 超出");
            overflowDirection = 1;
        }
        // The header and every attached row get the same offset. The cast holds because
        // YieldAdapter only creates LandscapeViewHolder.
        titleContainer.scrollTo(scrollX, 0);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            LandscapeViewHolder holder = (LandscapeViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            holder.llYieldContainer.scrollTo(scrollX, 0);
        }
    }

    @Override
    public void setDetailData(DetailData data) {
        // Null data is ignored, with no coupon request. needColor is read later, when cells are
        // built on rebind. Data that isn't a GainListRsp leaves the rows as they are, but still
        // triggers the coupon request.
        if (data == null) {
            return;
        }
        needColor = data.isNeedColor();
        if (data instanceof GainListRsp) {
            GainListRsp rsp = (GainListRsp) data;
            setItems(rsp.items, 0);
        }

        // 加载券状态
        loadCouponStatus(data.getCodesParam());
    }

    private void loadCouponStatus(String codesParam) {

        // Without a host activity no request is sent, and couponMap keeps its entries.
        if (hostActivity == null) {
            return;
        }

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("codes", codesParam);
        DjRequestUtil.send("/coupon/indexeva/batch", "get", requestBody, new DjRequestUtil.DjCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(JsonElement response) {
                // Expects a "data" object that maps index codes to integers. The flags are merged
                // into couponMap and every row rebinds to show or hide its icon. A failed request
                // leaves the icons unchanged.
                JsonObject object = response.getAsJsonObject().get("data").getAsJsonObject();
                Gson gson = new Gson();
                Map<String, Integer> map = gson.fromJson(object, new TypeToken<Map<String, Integer>>() {}.getType());
                couponMap.putAll(map);
                adapter.notifyDataSetChanged();
            }
        }, hostActivity);

    }

    public void setItems(List items, int scrollX) {
        savedScrollX = scrollX;
        // A null or empty list keeps the current rows but still updates savedScrollX. Otherwise
        // both lists receive the same items, and every title's sort state is reset.
        if (items != null && items.size() > 0) {
            displayList.clear();
            displayList.addAll(items);
            originalList.clear();
            originalList.addAll(items);
            updateSortState(null, null, 0);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Used only for the fling range. itemWidth drives the visible count and the clamp, and
     * minScrollDistance is the bottom band where horizontal drags are not taken.
     */
    int cellWidth = ResourceUtils.getDimensionPixelSize(R.dimen.common_80dp);

    int itemWidth = ResourceUtils.getDimensionPixelSize(R.dimen.common_100dp);
    int minScrollDistance = ResourceUtils.getDimensionPixelSize(R.dimen.common_50dp);

    /**
     * 初始化一级列表标题视图
     */
    private void initTitles() {

        // Year labels are computed once, when the view is created: in year Y the first three
        // titles read Y−3, Y−2 and Y−1.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        threeYearTitle = createTitleView((thisYear - 3) + "年");
        // State 0 in the tag means unsorted. sortClickListener splits the tag on "_" to get the
        // key and state.
        threeYearTitle.setTag("3yb_0");
        threeYearTitle.setOnClickListener(sortClickListener);
        titleContainer.addView(threeYearTitle);
        sortTitleViews.add(threeYearTitle);
        titleKeys.add("3yb");

        twoYearTitle = createTitleView((thisYear - 2) + "年");
        twoYearTitle.setTag("2yb_0");
        twoYearTitle.setOnClickListener(sortClickListener);
        titleContainer.addView(twoYearTitle);
        sortTitleViews.add(twoYearTitle);
        titleKeys.add("2yb");


        oneYearTitle = createTitleView((thisYear - 1) + "年");
        oneYearTitle.setTag("1yb_0");
        oneYearTitle.setOnClickListener(sortClickListener);
        titleContainer.addView(oneYearTitle);
        sortTitleViews.add(oneYearTitle);
        titleKeys.add("1yb");


        sinceYearStartTitle = createTitleView("今年以来");
        sinceYearStartTitle.setTag("ty_0");
        sinceYearStartTitle.setOnClickListener(sortClickListener);
        titleContainer.addView(sinceYearStartTitle);
        sortTitleViews.add(sinceYearStartTitle);
        titleKeys.add("ty");


        sinceBaseTitle = createTitleView("成立以来");
        sinceBaseTitle.setTag("base_0");
        sinceBaseTitle.setOnClickListener(sortClickListener);
        titleContainer.addView(sinceBaseTitle);
        sortTitleViews.add(sinceBaseTitle);
        titleKeys.add("base");


        annualYieldTitle = createTitleView("年化收益");
        annualYieldTitle.setTag("1y_0");
        annualYieldTitle.setOnClickListener(sortClickListener);
        titleContainer.addView(annualYieldTitle);
        sortTitleViews.add(annualYieldTitle);
        titleKeys.add("1y");

    }

    private View createTitleView(String title) {
        View titleView = LayoutInflater.from(context).inflate(R.layout.yield_title_view, titleContainer, false);
        ((TextView) titleView.findViewById(R.id.tv_yield_name)).setText(title);
        // 90dp width plus a 10dp right margin gives 100dp per column, equal to itemWidth, so
        // header and cells share the same pitch.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(((int) DensityUtil.dp2px(90.0F)), LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, (int) DensityUtil.dp2px(10.0F), 0);
        titleView.setLayoutParams(layoutParams);
        return titleView;
    }

    /**
     * Every cell created is added here. bindItem removes a row's old cells before rebuilding it,
     * so replaced cells do not pile up in the list.
     */
    List<View> itemViews = new ArrayList<>();
    // 生成收益列
    private View createYieldCell(String yield, LinearLayout container, String tag, boolean isPercent) {
        // Null or empty text shows "--". Otherwise the value gets two decimals, with "+" only when
        // positive: "3.456" becomes "+3.46%", "-1.2" becomes "-1.20%", and "0" becomes "0.00%".
        if (yield == null) {
            yield = "";
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.scrollable_fund_item, container, false);
        itemView.setTag(tag);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(((int) DensityUtil.dp2px(90.0F)), LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, (int) DensityUtil.dp2px(10.0F), 0);
        itemView.setLayoutParams(layoutParams);
        itemViews.add(itemView);
        if (yield == null || NumberFormatter.isNullOrEmpty(yield)) {
            ((TextView) itemView.findViewById(R.id.title)).setText("--");
        } else {
            double yieldValue = Double.valueOf(yield);
            if (isPercent) {
                ((TextView) itemView.findViewById(R.id.title)).setText(String.format(yieldValue > 0? "+%.2f": "%.2f", yieldValue) + "%");
            } else {
                ((TextView) itemView.findViewById(R.id.title)).setText(String.format(yieldValue > 0? "+%.2f": "%.2f", yieldValue));
            }
            // Cells are inflated fresh on each bind, so when needColor is false the text keeps the
            // layout's color and no earlier color carries over.
            if (needColor) {
                if (yieldValue > 0) {
                    ((TextView) itemView.findViewById(R.id.title)).setTextColor(ResourceUtils.getColor(R.color.fund_up));
                } else if (yieldValue < 0) {
                    ((TextView) itemView.findViewById(R.id.title)).setTextColor(ResourceUtils.getColor(R.color.fund_down));
                } else {
                    ((TextView) itemView.findViewById(R.id.title)).setTextColor(ResourceUtils.getColor(R.color.fund_balance));
                }
            }
        }
        return itemView;
    }

    // 获取列对应的收益值
    private Double getYieldValue(GainListRsp.ItemsBean data, String columnTag) {
        // Missing or empty fields, and unknown keys, return NaN so the comparator can push those
        // rows to one end.
        if (data == null) {
            return Double.NaN;
        }

        switch (columnTag) {
            case "3yb":
                return NumberFormatter.isNullOrEmpty(data.nav_gr_last3y)? Double.NaN: Double.valueOf(data.nav_gr_last3y);
            case "2yb":
                return NumberFormatter.isNullOrEmpty(data.nav_gr_last2y)? Double.NaN: Double.valueOf(data.nav_gr_last2y);
            case "1yb":
                return NumberFormatter.isNullOrEmpty(data.nav_gr_last1y)? Double.NaN: Double.valueOf(data.nav_gr_last1y);
            case "ty":
                return NumberFormatter.isNullOrEmpty(data.nav_grlty)? Double.NaN: Double.valueOf(data.nav_grlty);
            case "base":
                return NumberFormatter.isNullOrEmpty(data.nav_grbase)? Double.NaN: Double.valueOf(data.nav_grbase);
            case "1y":
                return NumberFormatter.isNullOrEmpty(data.annual_yield)? Double.NaN: Double.valueOf(data.annual_yield);
            default:
                return Double.NaN;
        }

    }

    // titleView 点击事件，用于排序
    View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Tag "1yb_1" yields key "1yb" and state 1, and the next state is (1 + 1) % 3 = 2. The
            // cycle runs 0 → 1 (descending) → 2 (ascending) → 0 (load order). The offset is saved
            // before rebinding and re-applied at the end.
            String key = view.getTag().toString().split("_")[0];
            int currentState = Integer.valueOf(view.getTag().toString().split("_")[1]);
            savedScrollX = titleContainer.getScrollX();
            currentState++;
            currentState %= 3;
            if (currentState == 0) {
                if (originalList != null) {
                    // Replacing displayList with a copy keeps later in-place sorts from reordering
                    // originalList.
                    displayList = new ArrayList<>(originalList);
                }
                updateSortState(null, null, 0);
            } else {
                final int direction = currentState;
                Collections.sort(displayList, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Double f1 = 0D;
                        Double f2 = 0D;

                        f1 = getYieldValue((GainListRsp.ItemsBean) o1, key);
                        f2 = getYieldValue((GainListRsp.ItemsBean) o2, key);
                        // A missing value becomes −10000. Descending, 5, NaN, −2 sorts to 5, −2,
                        // NaN; ascending puts the NaN row first.
                        if (f1.isNaN()) {
                           f1 = -10000D;
                        }
                        if (f2.isNaN()) {
                            f2 = -10000D;
                        }
                        // 1 降序，2 升序
                        int d = direction == 1? 1: -1;
                        // Direction 1 returns −compare, larger first; direction 2 returns compare,
                        // smaller first.
                        return -d * Double.compare(f1, f2);
                    }
                });
                // The reset in updateSortState returns the other titles to state 0. So one column
                // is sorted at a time, and clicking another column starts it at descending.
                updateSortState(view, key, currentState);
            }
            adapter.notifyDataSetChanged();
            scrollYieldContent(savedScrollX);
        }
    };

    // 更新排序状态
    private void updateSortState(View caller, String key, int state) {
        // Each title returns to state 0 with the default icon, and then the caller alone stores
        // its new state. With a caller, the cancel icon replaces the name title; with none, the
        // name title comes back.
        for (int i = 0; i < sortTitleViews.size(); i++) {
            sortTitleViews.get(i).setTag(titleKeys.get(i) + "_0");
            ((ImageView) sortTitleViews.get(i).findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
        }
        if (caller != null) {

            caller.setTag(key + "_" + state);
            cancelSortIcon.setVisibility(View.VISIBLE);
            nameTitle.setVisibility(View.GONE);
            if (state == 1) {
                ((ImageView) caller.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
            } else if (state == 2) {
                ((ImageView) caller.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
            } else if (state == 0){
                ((ImageView) caller.findViewById(R.id.iv_sort)).setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            }
        } else {
            cancelSortIcon.setVisibility(View.GONE);
            nameTitle.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        // Restores load order and clears every title's state. Rows rebind at the current
        // savedScrollX.
        switch (v.getId()) {
            case R.id.iv_cancel_sort:
                if (originalList != null) {
                    displayList = new ArrayList<>(originalList);
                    adapter.notifyDataSetChanged();
                }
                updateSortState(null, null, 0);
                break;
        }
    }

    /**
     * Row taps report the index code and name of the tapped row.
     */
    public interface RowClickListener extends DetailPageCallback {
        void onItemClick(String code, String name);
    }

    public class YieldAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public LandscapeViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.landscape_rv_item, parent, false);
            LandscapeViewHolder viewHolder = new LandscapeViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LandscapeViewHolder) holder, position);
        }

        /**
         * Each bind rebuilds all six cells in title order and scrolls the row to savedScrollX.
         * Items that are not ItemsBean leave the holder unchanged.
         */
        public void bindItem(LandscapeViewHolder holder, int position) {
            Object item = displayList.get(position);
            if (item instanceof GainListRsp.ItemsBean) {
                GainListRsp.ItemsBean data = (GainListRsp.ItemsBean) item;
                holder.tvCode.setText(data.index_code);
                holder.tvName.setText(data.index_name);

                // 显示优惠券
                if (couponMap != null && couponMap.size() > 0) {
                    // The icon shows only for a flag equal to 1; a missing code or any other value
                    // hides it. While couponMap is empty, visibility is left as the layout or an
                    // earlier bind set it.
                    boolean hasCoupon = couponMap.get(data.index_code) != null && couponMap.get(data.index_code).equals(1);
                    holder.ivCoupon.setVisibility(hasCoupon? View.VISIBLE: View.GONE);
                }

                // 标价评估
                holder.tvEvaluate.setVisibility(View.GONE);

                // Old cells leave itemViews before being detached from the row.
                for (int i = 0; i < holder.llYieldContainer.getChildCount(); i++) {
                    itemViews.remove(holder.llYieldContainer.getChildAt(i));
                }
                holder.llYieldContainer.removeAllViews();
                View cell3y = createYieldCell(data.nav_gr_last3y, holder.llYieldContainer, "3yb", true);
                holder.llYieldContainer.addView(cell3y);
                View cell2y = createYieldCell(data.nav_gr_last2y, holder.llYieldContainer, "2yb", true);
                holder.llYieldContainer.addView(cell2y);
                View cell1y = createYieldCell(data.nav_gr_last1y, holder.llYieldContainer, "1yb", true);
                holder.llYieldContainer.addView(cell1y);
                View cellTy = createYieldCell(data.nav_grlty, holder.llYieldContainer, "ty", true);
                holder.llYieldContainer.addView(cellTy);
                View cellBase = createYieldCell(data.nav_grbase, holder.llYieldContainer, "base", true);
                holder.llYieldContainer.addView(cellBase);
                View cell1yIncome = createYieldCell(data.annual_yield, holder.llYieldContainer, "1y", true);
                holder.llYieldContainer.addView(cell1yIncome);
                holder.tvEvaluate.setVisibility(View.GONE);
                holder.llYieldContainer.scrollTo(savedScrollX, 0);
                // The listener is replaced on each bind, so a recycled row reports the item now at
                // its position.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClick(data.index_code, data.index_name);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 if displayList is null, otherwise its size.
            if (displayList == null) {
                return 0;
            }
            return displayList.size();
        }
    }

    /**
     * ButterKnife.bind fills the fields when the holder is constructed. scrollYieldContent and
     * bindItem rely on llYieldContainer being set by then.
     */
    public class LandscapeViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_code)
        TextView tvCode;
        @BindView(R.id.yeild_container)
        LinearLayout llYieldContainer;
        @BindView(R.id.tv_evaluate)
        TextView tvEvaluate;
        @BindView(R.id.iv_coupon)
        ImageView ivCoupon;
        public LandscapeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

    }

}
