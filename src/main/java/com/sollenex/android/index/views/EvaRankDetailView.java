/*
 * Shows a vertical list of index valuation rows whose seven metric columns scroll sideways
 * together with a header row. One horizontal offset is shared: drags and flings on this view go
 * through scrollContentTo, which clamps the offset and applies it to the header container and to
 * every attached row, while rows bound later read the scrollOffset field. Data comes in through
 * setDetailData, which copies the items into an original list and a display list. Tapping a header
 * moves its column through descending, ascending and original order by re-sorting the display
 * list. After data is set, coupon flags are fetched per code and merged into a map that row
 * binding reads.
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
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.sollenex.android.index.protocols.DetailData;
import com.sollenex.android.index.protocols.DetailPage;
import com.sollenex.android.index.protocols.DetailPageCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener only for the cancel-sort icon; header cells use
 * titleClickListener instead.
 */
public class EvaRankDetailView extends DetailPage implements View.OnClickListener {

    private Context context;
    RecyclerView recyclerView;
    LinearLayout titleContainer;
    TextView titleText;
    ImageView cancelSortIcon;
    View peView;
    View pbView;
    View pePercentView;
    View pbPercentView;
    View roeView;
    View dividendRateView;
    View timeView;
    /**
     * titleViews and titleKeys are parallel: index i of each belongs to the same header column,
     * filled in column order by initTitles and read together by updateSortState.
     */
    List<View> titleViews = new ArrayList<>();
    List<String> titleKeys = new ArrayList<>();
    boolean needColor = false;

    ItemClickListener itemClickListener;

    /**
     * displayItems is what the adapter shows and what sorting reorders in place; originalItems
     * keeps the arrival order so sort state 0 and the cancel icon can restore it.
     */
    List<Object> displayItems = new ArrayList<>();
    List<Object> originalItems = new ArrayList<>();

    EvaRankAdapter adapter;

    /**
     * Number of metric columns; it matches the seven header cells built in initTitles and the
     * seven cells built per row, and it bounds both the fling range and the scroll clamp.
     */
    public static int columnCount = 7;
    /**
     * Width of one column in pixels, used for the visible-column estimate and for both scroll
     * limits.
     */
    int itemWidth = ResourceUtils.getDimensionPixelSize(R.dimen.common_100dp);

    // 可见的数量
    double visibleItemCount;

    /**
     * Maps an index code to its coupon flag as returned by the coupon request; a value of 1 shows
     * the coupon icon on that row. Entries are only added or overwritten, never removed.
     */
    private Map<String, Integer> couponStatus = new HashMap<>();

    public EvaRankDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public void setCallback(DetailPageCallback cb) {
        // The callback must implement ItemClickListener, otherwise this cast throws
        // ClassCastException; row taps are then forwarded to it.
        this.itemClickListener = (ItemClickListener) cb;
    }

    public void setNeedColor(boolean needColor){
        this.needColor = needColor;
    }

    void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so the root's layout params are generated from this view,
        // then added explicitly.
        View rootView = inflater.inflate(R.layout.evaluate_detail_view, this, false);
        addView(rootView);
        recyclerView = findViewById(R.id.rv_evaluation);
        titleContainer = findViewById(R.id.ll_yield_name_container);
        titleText = findViewById(R.id.tv_name_title);
        cancelSortIcon = findViewById(R.id.iv_cancel_sort);
        cancelSortIcon.setOnClickListener(this);
        // Estimates how many columns fit after 160dp is taken from the screen width; e.g. a 1080px
        // screen, 160dp = 480px and a 300px column width give (1080 - 480) / 300 = 2.
        // scrollContentTo uses it to stop scrolling once the last column is in view.
        visibleItemCount = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(160)) / itemWidth;
        Log.d("DJ_Feature", "SHOW_ITEM_COUNT: " + visibleItemCount);

        initRecyclerView();
        initTitles();
        // The scroller must exist before any touch arrives, since onInterceptTouchEvent checks it
        // on every press.
        initScroller();
    }

    Scroller scroller;
    int touchSlop;
    int minFlingVelocity;
    int maxFlingVelocity;

    private void initScroller() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        //获取TouchSlop值
        touchSlop = configuration.getScaledTouchSlop();
        Log.d("DJ_Feature", "mTouchSlop: " + touchSlop);

        // Flings slower than the minimum are ignored in onTouchEvent, and computed velocities are
        // capped at the maximum.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }


    private void initRecyclerView() {
        adapter = new EvaRankAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Each vertical scroll re-applies the header's offset to the attached rows, so rows bound
        // during the scroll, which took the scrollOffset field, line up with the header again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollContentTo(titleContainer.getScrollX());
            }
        });

    }

    /**
     * Offset given to rows when they are bound; set by setItems and by a header tap, not by drags
     * or flings, which only move the header and the attached rows.
     */
    int scrollOffset;

    /**
     * Every value and date cell currently inside a bound row; cells are added when created and
     * removed by releaseItemViews when their row is rebuilt or recycled.
     */
    List<View> itemViews = new ArrayList<>();



    @Override
    public void computeScroll() {
        // While a fling runs, each draw pass moves the content to the scroller's current x and
        // requests another pass, until computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollContentTo(scroller.getCurrX());
            postInvalidate();
        }
    }

    /**
     * Touches that start within this distance of the view's bottom edge are never treated as
     * horizontal drags.
     */
    int minHeightThreshold = ResourceUtils.getDimensionPixelSize(R.dimen.common_50dp);

    /**
     * Shared by onInterceptTouchEvent and onTouchEvent: downX and downY hold the press point,
     * deltaY is computed only on intercept moves, and both methods recompute deltaX.
     */
    int downX = 0;
    int downY = 0;
    int deltaY = 0;
    int deltaX = 0;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture from ancestors at once; it is handed back on a move only when
                // the drag keeps going past a scroll end.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                // A new press stops a running fling so the drag starts from where the content is
                // now, which startScrollX then records.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                startScrollX = titleContainer.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = (int) ev.getX() - downX;
                deltaY = (int) ev.getY() - downY;
                Log.d("DJ_Feature", "mDeltaX = " + deltaX);
                Log.d("DJ_Feature", "mDeltaY = " + deltaY);
                // overScrollFlag 1 means the last clamp hit the maximum offset, -1 means it hit 0.
                // Dragging further in that direction (a negative deltaX raises the offset) lets
                // the parent intercept; dragging back clears the flag and keeps the gesture here.
                if (overScrollFlag > 0 ){
                    if (deltaX < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        overScrollFlag = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (overScrollFlag < 0){
                    if (deltaX > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        overScrollFlag = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Intercepts only a clearly horizontal move: the horizontal distance must exceed
                // twice the vertical one and the touch slop, e.g. dx 60, dy 20, slop 24 intercepts
                // while dx 60, dy 35 does not, and the press must be more than minHeightThreshold
                // above the bottom.
                if (Math.abs(deltaX) > Math.abs(deltaY) * 2 && Math.abs(deltaX) > touchSlop && getHeight() - downY > minHeightThreshold) {
                    Log.d("DJ_Feature", "onInterceptTouchEvent:  拦截");
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Header scroll position at the press, so a drag continues from the current offset instead of
     * restarting at zero.
     */
    int startScrollX = 0;

    VelocityTracker velocityTracker;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, down and up included, goes to the velocity tracker before the switch so the
        // up case can read a velocity.
        trackVelocity(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // The target offset is -deltaX = startScrollX + (downX - x) + touchSlop; e.g.
                // startScrollX 200, downX 500, x 300 and slop 24 give deltaX = 300 - 700 - 24 =
                // -424, so the offset is 424.
                deltaX = (int) event.getX() - (downX + startScrollX) - touchSlop;
                // deltaY is not recomputed here, so the ratio test uses the last value set by
                // onInterceptTouchEvent.
                if (Math.abs(deltaX) > Math.abs(deltaY) * 2 && Math.abs(deltaX) > touchSlop && (getHeight() - downY > minHeightThreshold)) {
                    scrollContentTo(-deltaX);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0;
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Units of 1000 give pixels per second, capped at maxFlingVelocity in either
                // direction.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();
                if (Math.abs(velocityX) > minFlingVelocity) {
                    // The velocity is negated because a leftward swipe has a negative x velocity
                    // but must raise the offset, matching the -deltaX used while dragging.
                    flingScroll(-velocityX);
                }
                // Recycled on every up or cancel; trackVelocity obtains a fresh tracker on the
                // next event.
                recycleVelocityTracker();
                //释放VelocityTracker
                break;
            default:
                break;
        }

        // Returning true consumes every event, so the rest of the gesture keeps arriving here
        // after interception.
        return true;
    }

    void flingScroll(int velocity) {
        int startX = titleContainer.getScrollX(); //横向滚动的起始位置
        int startY = titleContainer.getScrollY(); //纵向滚动的起始位置
        //初速度
        int initialVelocityX = velocity;
        int initialVelocityY = 0;
        //设置滚动范围
        int maxX = columnCount * itemWidth;
        int maxY = 0;
        int minX = 0;
        int minY = 0;
        //开始滚动
        scroller.fling(startX, startY, initialVelocityX, initialVelocityY, minX, maxX, minY, maxY);
        // Invalidating starts the draw passes in which computeScroll advances the fling.
        invalidate();
    }



    /**
     * 初始化VelocityTracker
     *
     * @param event 触摸事件
     */
    void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * 释放VelocityTracker
     *
     */

    void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 使可滚动的内容滚动到指定位置
     *
     * @param scrollOffset 需要滚动到的位置
     */
    int overScrollFlag;
    /**
     * The parameter shadows the scrollOffset field, so the field keeps its value; only the header
     * and the rows attached right now are moved.
     */
    void scrollContentTo(int scrollOffset) {
        // A negative offset is pinned to 0 and marks the low end in overScrollFlag for
        // onInterceptTouchEvent.
        if (scrollOffset < 0) {
            scrollOffset = 0;
            overScrollFlag = -1;
        }
        // The upper limit brings the last column fully into view plus 30dp; e.g. 7 columns, 2
        // visible, 300px each and 30dp = 90px give (7 - 2) * 300 + 90 = 1590. Reaching it sets
        // overScrollFlag to 1.
        if (Math.abs(scrollOffset) > (columnCount - visibleItemCount) * itemWidth + DensityUtil.dp2px(30)) {
            scrollOffset = (int) (((columnCount - visibleItemCount) * itemWidth) + DensityUtil.dp2px(30));
            Log.d("DJ_Feature", "move: 超出");
            overScrollFlag = 1;
        }
        titleContainer.scrollTo(scrollOffset, 0);
        // Only child views attached right now are moved; rows bound later take the scrollOffset
        // field in bindItem.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            LandscapeViewHolder vh = (LandscapeViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            vh.llYieldContainer.scrollTo(scrollOffset, 0);
        }
    }

    @Override
    public void setDetailData(DetailData detailData) {
        // A null argument leaves everything unchanged.
        if (detailData == null) return;
        needColor = detailData.isNeedColor();
        if (detailData instanceof IndexEvaRankRsp) {
            // Only IndexEvaRankRsp data fills the list, and it resets the offset given to newly
            // bound rows to 0.
            setItems(((IndexEvaRankRsp) detailData).items, 0);
        }
        // The coupon request is sent for any non-null data, including data that is not
        // IndexEvaRankRsp.
        loadCouponStatus(detailData.getCodesParam());
    }

    private void loadCouponStatus(String codes) {
        // Without a host activity no request is sent and couponStatus keeps its entries.
        if (hostActivity == null) return;
        JsonObject json = new JsonObject();
        json.addProperty("codes", codes);
        DjRequestUtil.send("/coupon/indexeva/batch", "get", json,
                new DjRequestUtil.DjCallback() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        // Reads the response's data member as an object of index code to integer,
                        // e.g. {"000300": 1} would show the coupon icon on the row with code
                        // 000300.
                        JsonObject json = data.getAsJsonObject().get("data").getAsJsonObject();
                        Gson gson = new Gson();
                        Map<String, Integer> resultMap = gson.fromJson(json,
                                new TypeToken<Map<String, Integer>>() {}.getType());
                        // putAll merges: codes from earlier responses stay and codes sent again
                        // are overwritten; the refresh then rebinds every row so the coupon icons
                        // update.
                        couponStatus.putAll(resultMap);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {

                    }
                }, hostActivity);
    }

    /**
     * Null or empty items keep the current lists, but scrollOffset is still replaced.
     */
    public void setItems(List items, int scrollOffset) {
        this.scrollOffset = scrollOffset;
        if (items != null && items.size() > 0) {
            // Each list gets its own copy of the elements, so sorting displayItems never reorders
            // originalItems.
            displayItems.clear();
            displayItems.addAll(items);
            originalItems.clear();
            originalItems.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each header tag has the form key_state, e.g. pe_0; state 0 is unsorted, 1 descending
            // and 2 ascending.
            String tagString = v.getTag().toString();
            String[] tagArray = tagString.split("_");
            String sortKey = tagArray[0];
            // Saves the header offset into the field before rebinding so re-bound rows keep the
            // current horizontal position.
            scrollOffset = titleContainer.getScrollX();
            int sortState = Integer.valueOf(tagArray[1]);
            // States cycle 0, 1, 2 and back to 0, so tapping a header tagged pe_2 returns the list
            // to its original order.
            sortState += 1;
            if (sortState > 2) {
                sortState = 0;
            }

            if (sortState == 0) {
                if (originalItems != null) {
                    // A fresh copy is made so later in-place sorts leave originalItems untouched.
                    displayItems = new ArrayList<>(originalItems);
                }
                updateSortState(null, null, 0);
            } else {
                int finalSortState = sortState;
                // Sorts displayItems in place; every element is cast to ItemsBean, so the list
                // must hold only that type when a column is sorted.
                Collections.sort(displayItems, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Double val1 = getItemValue((IndexEvaRankRsp.ItemsBean) o1, sortKey);
                        Double val2 = getItemValue((IndexEvaRankRsp.ItemsBean) o2, sortKey);

                        // A NaN in val1, or else in val2, from a null item or an unknown key, is
                        // replaced by -10000 so that row sorts like a very low value.
                        if (val1.isNaN()) {
                            val1 = -10000.0;
                        } else if (val2.isNaN()) {
                            val2 = -10000.0;
                        }

                        int direction;

                        // State 1 puts larger values first and state 2 smaller values first: e.g.
                        // values 3, 9, 5 become 9, 5, 3 in state 1 and 3, 5, 9 in state 2.
                        if (finalSortState == 1) {
                            direction = 1;
                        } else {
                            direction = -1;
                        }

                        if (val1 > val2) {
                            return direction * -1;
                        } else if (val1 < val2) {
                            return direction * 1;
                        } else {
                            return 0;
                        }
                    }
                });

                // Stores the new state in the tapped header's tag, which the next tap reads back.
                updateSortState(v, sortKey, sortState);
            }
            // Rows are rebound first, then the saved offset is re-applied to the header and the
            // attached rows.
            adapter.notifyDataSetChanged();
            scrollContentTo(scrollOffset);
        }

    };

    /**
     * Header cells are added in the same order bindItem adds value cells, so column i of the
     * header lines up with cell i of every row; the keys must match getItemValue's cases for
     * sorting to work.
     */
    private void initTitles() {
        peView = createTitleView("PE");
        peView.setTag("pe" + "_" + "0");
        peView.setOnClickListener(titleClickListener);
        titleContainer.addView(peView);
        titleViews.add(peView);
        titleKeys.add("pe");

        pePercentView = createTitleView("PE百分位");
        pePercentView.setTag("pePercent" + "_" + "0");
        pePercentView.setOnClickListener(titleClickListener);
        titleContainer.addView(pePercentView);
        titleViews.add(pePercentView);
        titleKeys.add("pePercent");

        pbView = createTitleView("PB");
        pbView.setTag("pb" + "_" + "0");
        pbView.setOnClickListener(titleClickListener);
        titleContainer.addView(pbView);
        titleViews.add(pbView);
        titleKeys.add("pb");

        pbPercentView = createTitleView("PB百分位");
        pbPercentView.setTag("pbPercent" + "_" + "0");
        pbPercentView.setOnClickListener(titleClickListener);
        titleContainer.addView(pbPercentView);
        titleViews.add(pbPercentView);
        titleKeys.add("pbPercent");

        roeView = createTitleView("ROE");
        roeView.setTag("roe" + "_" + "0");
        roeView.setOnClickListener(titleClickListener);
        titleContainer.addView(roeView);
        titleViews.add(roeView);
        titleKeys.add("roe");

        dividendRateView = createTitleView("股息率");
        dividendRateView.setTag("dividentRate" + "_" + "0");
        dividendRateView.setOnClickListener(titleClickListener);
        titleContainer.addView(dividendRateView);
        titleViews.add(dividendRateView);
        titleKeys.add("dividentRate");

        timeView = createTitleView("成立时间");
        timeView.setTag("time" + "_" + "0");
        timeView.setOnClickListener(titleClickListener);
        titleContainer.addView(timeView);
        titleViews.add(timeView);
        titleKeys.add("time");
    }

    private View createTitleView(String title) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View titleView = inflater.inflate(R.layout.yield_title_view, titleContainer, false);
        TextView titleNameText = titleView.findViewById(R.id.tv_yield_name);
        titleNameText.setText(title);

        // Each header cell is 90dp wide with a 10dp right margin, the same as each value and date
        // cell, so header and rows share one column grid.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)DensityUtil.dp2px(90), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, (int) DensityUtil.dp2px(10), 0);
        titleView.setLayoutParams(layoutParams);
        return titleView;
    }

    private View createValueView(Double val, LinearLayout parentInstance, String key, boolean hasPercentSuf) {
        // Formats to two decimals first; a null result becomes the empty string and is later shown
        // as --.
        String value = NumberFormatter.format(val, 2);
        if(value == null) {
            value = "";
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View valueView = inflater.inflate(R.layout.scrollable_fund_item, parentInstance, false);
        valueView.setTag(key);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( (int)DensityUtil.dp2px(90), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, (int) DensityUtil.dp2px(10), 0);
        valueView.setLayoutParams(layoutParams);
        // Tracked in itemViews until releaseItemViews removes it along with its row.
        itemViews.add(valueView);

        if (value != null && !NumberFormatter.isEmpty(value)) {
            // The formatted string is parsed back and printed with exactly two decimals; e.g. a
            // percentile of 0.1234 arrives as 12.34 and shows as 12.34% when hasPercentSuf is set.
            double realValue = Double.valueOf(value);
            if (hasPercentSuf){
                ((TextView) valueView.findViewById(R.id.title)).setText(String.format("%.2f", realValue) + "%");
            } else {
                ((TextView) valueView.findViewById(R.id.title)).setText(String.format("%.2f", realValue));
            }
            // The sign alone picks the color, and only when needColor is set; otherwise the
            // freshly inflated cell keeps the layout's text color.
            if (needColor){
                if (realValue > 0){
                    ((TextView) valueView.findViewById(R.id.title)).setTextColor(ResourceUtils.getColor(R.color.fund_up));
                } else if (realValue < 0){
                    ((TextView) valueView.findViewById(R.id.title)).setTextColor(ResourceUtils.getColor(R.color.fund_down));
                } else {
                    ((TextView) valueView.findViewById(R.id.title)).setTextColor(ResourceUtils.getColor(R.color.fund_balance));
                }
            }

        } else {
            ((TextView) valueView.findViewById(R.id.title)).setText("--");
        }
        return valueView;
    }

    private View createDateView(long timeStamp, LinearLayout parentInstance, String key ) {
        // Treats begin_at as milliseconds since the epoch and formats it as year-month-day; a null
        // or empty result shows --.
        String time = DateUtil.format(new Date(timeStamp), "yyyy-MM-dd");
        LayoutInflater inflater = LayoutInflater.from(context);
        View valueView = inflater.inflate(R.layout.scrollable_fund_item, parentInstance, false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( (int)DensityUtil.dp2px(90), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, (int) DensityUtil.dp2px(10), 0);
        valueView.setLayoutParams(layoutParams);

        valueView.setTag(key);

        itemViews.add(valueView);
        if (time != null && !NumberFormatter.isEmpty(time)) {
            ((TextView) valueView.findViewById(R.id.title)).setText(time);
        } else {
            ((TextView) valueView.findViewById(R.id.title)).setText("--");
        }
        return valueView;
    }


    /**
     * Callback type that setCallback expects; it receives the tapped row's bean.
     */
    public interface ItemClickListener extends DetailPageCallback {
        public void onItemClick(IndexEvaRankRsp.ItemsBean item);
    }

    /**
     * Binds rows from displayItems and rebuilds each row's seven cells on every bind.
     */
    public class EvaRankAdapter extends RecyclerView.Adapter<LandscapeViewHolder> {

        @Override
        public void onBindViewHolder(LandscapeViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public void onViewRecycled(@NonNull LandscapeViewHolder holder) {
            super.onViewRecycled(holder);
            // Drops the recycled row's cells from itemViews so the list only holds cells of bound
            // rows.
            releaseItemViews(holder.llYieldContainer);
        }

        @Override
        public LandscapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            if (displayItems == null){
                return 0;
            }
            return displayItems.size();
        }

        public LandscapeViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.landscape_rv_item, parent, false);
            return new LandscapeViewHolder(itemView);
        }

        public void bindItem(LandscapeViewHolder holder, int position){
            Object dataObj = displayItems.get(position);
            // Elements of any other type leave the holder as its previous binding left it.
            if (dataObj instanceof IndexEvaRankRsp.ItemsBean){
                IndexEvaRankRsp.ItemsBean data = (IndexEvaRankRsp.ItemsBean) dataObj;

                holder.tvCode.setText(data.index_code);
                holder.tvName.setText(data.name);

                boolean hasCoupon = false;
                // The coupon icon is only updated once couponStatus has entries, so before the
                // first response it keeps its layout or previous visibility; only a stored value
                // of 1 shows it.
                if(couponStatus != null && couponStatus.size() > 0) {
                    hasCoupon = (couponStatus.get(data.index_code) != null && couponStatus.get(data.index_code).equals(1));
                    holder.ivCoupon.setVisibility(hasCoupon? View.VISIBLE: View.GONE);
                }

                // Values other than 0, 1, 2 and 99 leave tvEvaluate's text, background and
                // visibility from the holder's previous binding.
                switch (data.eva_type_int) {
                    case 0:
                        holder.tvEvaluate.setText(ResourceUtils.getString(R.string.eva_low));
                        holder.tvEvaluate.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rect_green_07aa31));
                        holder.tvEvaluate.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.tvEvaluate.setText(ResourceUtils.getString(R.string.eva_mid));
                        holder.tvEvaluate.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rect_orange_ff7700));
                        holder.tvEvaluate.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.tvEvaluate.setText(ResourceUtils.getString(R.string.eva_high));
                        holder.tvEvaluate.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.rect_red_ff4b34));
                        holder.tvEvaluate.setVisibility(View.VISIBLE);
                        break;
                    case 99:
                        holder.tvEvaluate.setText("无");
                        holder.tvEvaluate.setVisibility(View.GONE);
                        break;
                }

                Log.i("DJ_Feature", "估值: " + holder.tvEvaluate.getText().toString());

                // Cells are released from itemViews before they are removed, so the list does not
                // keep cells of a reused row.
                releaseItemViews(holder.llYieldContainer);
                holder.llYieldContainer.removeAllViews();
                holder.llYieldContainer.addView(createValueView(data.pe, holder.llYieldContainer, "pe", false));
                // pe_percentile, pb_percentile, roe and yeild are multiplied by 100 and shown with
                // a percent sign; sorting uses the raw values, which gives the same order.
                holder.llYieldContainer.addView(createValueView(data.pe_percentile* 100, holder.llYieldContainer, "pePercent", true));
                holder.llYieldContainer.addView(createValueView(data.pb, holder.llYieldContainer, "pb", false));
                holder.llYieldContainer.addView(createValueView(data.pb_percentile* 100, holder.llYieldContainer, "pbPercent", true));
                holder.llYieldContainer.addView(createValueView(data.roe* 100, holder.llYieldContainer, "roe", true));
                holder.llYieldContainer.addView(createValueView(data.yeild* 100, holder.llYieldContainer, "dividentRate", true));
                holder.llYieldContainer.addView(createDateView(data.begin_at, holder.llYieldContainer, "time"));

                // Newly bound rows take the shared scrollOffset field; onScrolled later aligns
                // them with the header if the two differ.
                holder.llYieldContainer.scrollTo(scrollOffset, 0);

                // The listener captures this binding's bean, so a tap reports the item that was
                // shown when the row was bound.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null){
                            itemClickListener.onItemClick(data);
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes each child of the container from itemViews; List.remove matches by equals, which for
     * views compares identity.
     */
    private void releaseItemViews(LinearLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            itemViews.remove(container.getChildAt(i));
        }
    }

    /**
     * Maps a sort key to the bean's field; a null item or an unknown key yields NaN, which the
     * comparator treats as -10000. For time, begin_at is widened to double.
     */
    private Double getItemValue(IndexEvaRankRsp.ItemsBean item, String itemKey) {
        if(item == null) {
            return Double.NaN;
        }
        Double result;
        switch (itemKey) {
            case "pe":
                result = item.pe;
                break;
            case "pb":
                result = item.pb;
                break;
            case "pePercent":
                result = item.pe_percentile;
                break;
            case "pbPercent":
                result = item.pb_percentile;
                break;
            case "dividentRate":
                result = item.yeild;
                break;
            case "roe":
                result = item.roe;
                break;
            case "time":
                result = (double)item.begin_at;
                break;
            default:
                result = Double.NaN;
                break;
        }
        return result;
    }

    /**
     * Resets every header to state 0 and the default icon and jumps the list to its first row,
     * then marks the given header with the new state; with a null view the cancel icon is hidden
     * and the title text is shown again.
     */
    private void updateSortState(View view, String sortKey, int sortState) {
        for (int i = 0; i < titleViews.size(); i++) {
            titleViews.get(i).setTag(titleKeys.get(i) + "_" + String.valueOf(0));
            ((ImageView) titleViews.get(i).findViewById(R.id.iv_sort)).setImageDrawable(
                    ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
        }

        // Scrolling to the top after a reorder shows the first item of the new order.
        recyclerView.scrollToPosition(0);

        if (view != null) {
            view.setTag(sortKey + "_" + String.valueOf(sortState));
            cancelSortIcon.setVisibility(VISIBLE);
            titleText.setVisibility(GONE);
            if (sortState == 1) {
                ((ImageView) view.findViewById(R.id.iv_sort)).setImageDrawable(
                        ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
            } else if (sortState == 2) {
                ((ImageView) view.findViewById(R.id.iv_sort)).setImageDrawable(
                        ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
            } else if (sortState == 0) {
                ((ImageView) view.findViewById(R.id.iv_sort)).setImageDrawable(
                        ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            }
        } else {
            cancelSortIcon.setVisibility(GONE);
            titleText.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The cancel icon restores the arrival order and clears all header states; rows rebind
        // with the current scrollOffset field.
        if (i == R.id.iv_cancel_sort) {
            if(originalItems != null) {
                displayItems = new ArrayList<>(originalItems);
                adapter.notifyDataSetChanged();
            }

            updateSortState(null, null, 0);
        }
    }

    /**
     * ButterKnife fills these fields from the row layout in the constructor, so they can be used
     * as soon as the holder exists.
     */
    public class LandscapeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name) TextView tvName;
        @BindView(R.id.tv_code) DINTextView tvCode;
        @BindView(R.id.yeild_container) LinearLayout llYieldContainer;
        @BindView(R.id.tv_evaluate) TextView tvEvaluate;
        @BindView(R.id.iv_coupon)
        ImageView ivCoupon;
        public LandscapeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
