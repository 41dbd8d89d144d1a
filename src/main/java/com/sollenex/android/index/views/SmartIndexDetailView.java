/*
 * Shows a table of fund rows whose nine yield columns scroll sideways as one block under a header
 * row of sortable period titles. setDetailData and updateItems fill displayItems and
 * originalItems, and ItemAdapter builds nine formatted cells per row from displayItems. Touch
 * drags, Scroller flings and vertical list scrolling all end in scrollContent, which moves the
 * header and every visible row to the same x offset. Header clicks cycle a column through
 * unsorted, descending and ascending by sorting displayItems in place, while originalItems keeps
 * the order needed for a reset. Coupon data fetched by fund code toggles an icon on matching rows.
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
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.index.model.ExtraGainRsp;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.protocols.DetailData;
import com.sollenex.android.index.protocols.DetailPage;
import com.sollenex.android.index.protocols.DetailPageCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class SmartIndexDetailView extends DetailPage implements View.OnClickListener {

    RecyclerView recyclerView;
    LinearLayout yieldContainer;
    ImageView cancelSortIcon;
    TextView sortTitleView;

    Context context;
    ItemCallback callback;

    /**
     * Fractional number of yield columns that fit beside the fixed left area; together with
     * TOTAL_ITEM_COUNT it bounds how far the columns may scroll.
     */
    double showItemCount;

    /**
     * Equals the nine header titles and the nine cells added per row, and sets both the fling
     * range and the clamp in scrollContent.
     */
    public static int TOTAL_ITEM_COUNT = 9;

    /**
     * yieldViews and yieldTags are parallel lists: index i holds a header view and the period key
     * ("td", "1m", and so on) it sorts by.
     */
    List<View> yieldViews = new ArrayList<>();
    List<String> yieldTags = new ArrayList<>();

    boolean needColor = false;

    public SmartIndexDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * displayItems is what the adapter shows and is sorted in place; originalItems keeps the order
     * of the last updateItems call, so a reset can restore it.
     */
    List<Object> displayItems = new ArrayList<>();
    List<Object> originalItems = new ArrayList<>();
    ItemAdapter adapter;

    boolean canSort = true;
    /**
     * fetchCoupons is skipped while this equals 1001; nothing shown here changes it from 1000.
     */
    int loadState = 1000;

    View tdButton;
    View oneMonthButton;
    View threeMonthButton;
    View halfYearButton;
    View yearToDateButton;
    View oneYearButton;
    View threeYearButton;
    View fiveYearButton;
    View allButton;
    /**
     * Horizontal offset given to each row as it is bound; updateItems, header clicks and the
     * cancel icon set it, but scrollContent does not.
     */
    int scrollPosition;

    public void setCanSort(boolean can) {
        canSort = can;
    }

    public void setNeedColor(boolean needColor) {
        this.needColor = needColor;
    }

    public class LandscapeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name) TextView tvName;
        @BindView(R.id.tv_code) TextView tvCode;
        @BindView(R.id.yeild_container) LinearLayout llYieldContainer;
        @BindView(R.id.tv_evaluate) TextView tvEvaluate;
        @BindView(R.id.iv_coupon) ImageView ivCoupon;

        public LandscapeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Field initializers run before this constructor body, so itemWidth is already set when
     * showItemCount is computed.
     */
    void initViews() {
        addView(LayoutInflater.from(context).inflate(R.layout.evaluate_detail_view, this, false));
        recyclerView = (RecyclerView) findViewById(R.id.rv_evaluation);
        yieldContainer = (LinearLayout) findViewById(R.id.ll_yield_name_container);
        cancelSortIcon = (ImageView) findViewById(R.id.iv_cancel_sort);
        cancelSortIcon.setOnClickListener(this);
        sortTitleView = (TextView) findViewById(R.id.tv_name_title);

        // Example: with a 1080 px screen, 180 dp at 540 px and itemWidth 300 px, (1080 - 540) /
        // 300 gives 1.8 columns.
        showItemCount = (DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(180.0F)) / itemWidth;

        Log.d("DJ_Feature", "SHOW_ITEM_COUNT: " + showItemCount);

        initRecyclerView();
        initYieldButtons();
        initScroller();
    }

    Scroller scroller;
    int touchSlop;
    int minFlingVelocity;
    int maxFlingVelocity;

    /**
     * Touch slop and fling limits come from the device configuration, so the thresholds scale with
     * screen density.
     */
    private void initScroller() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        Log.d("DJ_Feature", "mTouchSlop: " + touchSlop);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void initRecyclerView() {
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Rows that scroll into view were bound with scrollPosition; each vertical scroll aligns
        // every visible row with the header's current scrollX instead.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("DJ_Feature", "滑动recyclerView: ");
                scrollContent(yieldContainer.getScrollX());
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    public interface ItemCallback extends DetailPageCallback {
        void onCodeSelected(String code);
    }

    /**
     * The cast requires an ItemCallback; any other DetailPageCallback throws ClassCastException
     * here.
     */
    @Override
    public void setCallback(DetailPageCallback callback) {
        this.callback = (ItemCallback) callback;
    }

    public class ItemAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LandscapeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public LandscapeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.landscape_rv_item, parent, false);
            return new LandscapeViewHolder(rootView);
        }

        /**
         * Handles the two row types; the SmartIndex type reads its yields from fund_derived, while
         * the ExtraGain type carries them directly.
         */
        public void bindItem(LandscapeViewHolder holder, int position) {
            final Object item = displayItems.get(position);
            if (item instanceof SmartIndexItemRsp.ItemsBean) {
                SmartIndexItemRsp.ItemsBean bean = (SmartIndexItemRsp.ItemsBean) item;
                SmartIndexItemRsp.ItemsBean.FundDerivedBean derivedBean = bean.fund_derived;
                holder.tvCode.setText(bean.fd_code);

                holder.tvName.setText(bean.fd_name);

                // The icon is shown when couponMap has an entry for the row's code; the check runs
                // only once the map holds entries.
                if (couponMap != null && couponMap.size() > 0) {
                    boolean hasCoupon = couponMap.get(bean.fd_code) != null;
                    holder.ivCoupon.setVisibility(hasCoupon ? View.VISIBLE : View.GONE);
                }

                // Without derived data the row shows name and code only, and its click listener is
                // cleared because recycled holders may still carry one.
                if (derivedBean == null) {
                    holder.llYieldContainer.removeAllViews();
                    holder.itemView.setOnClickListener(null);
                    return;
                }

                // Holders are recycled, so old cells are removed first; without this, each rebind
                // would append nine more cells.
                holder.llYieldContainer.removeAllViews();

                // Cell order must match the header order set in initYieldButtons, or values would
                // sit under the wrong titles.
                holder.llYieldContainer.addView(createYieldItem(derivedBean.nav_grtd, holder.llYieldContainer, "td", true));
                holder.llYieldContainer.addView(createYieldItem(derivedBean.nav_grl1m, holder.llYieldContainer, "1m", true));
                holder.llYieldContainer.addView(createYieldItem(derivedBean.nav_grl3m, holder.llYieldContainer, "3m", true));
                holder.llYieldContainer.addView(createYieldItem(derivedBean.nav_grl6m, holder.llYieldContainer, "6m", true));
                holder.llYieldContainer.addView(createYieldItem(derivedBean.nav_grlty, holder.llYieldContainer, "ty", true));
                holder.llYieldContainer.addView(createYieldItem(derivedBean.nav_grl1y, holder.llYieldContainer, "1y", true));
                holder.llYieldContainer.addView(createYieldItem(derivedBean.nav_grl3y, holder.llYieldContainer, "3y", true));
                holder.llYieldContainer.addView(createYieldItem(derivedBean.nav_grl5y, holder.llYieldContainer, "5y", true));
                holder.llYieldContainer.addView(createYieldItem(derivedBean.nav_grbase, holder.llYieldContainer, "all", true));

                holder.tvEvaluate.setVisibility(GONE);

                // Puts the new cells at the shared offset so the row lines up with the header when
                // it appears.
                holder.llYieldContainer.scrollTo(scrollPosition, 0);

                // Reads fd_code from the captured item, so a click reports the item bound at this
                // position.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onCodeSelected(((SmartIndexItemRsp.ItemsBean) item).fd_code);
                        }
                    }
                });
            } else if (item instanceof ExtraGainRsp.ItemsBean) {
                // Rows of this type always get nine cells and a click listener, because their
                // yields are fields on the item itself.
                holder.llYieldContainer.removeAllViews();
                holder.tvCode.setText(((ExtraGainRsp.ItemsBean) item).fd_code);
                holder.tvName.setText(((ExtraGainRsp.ItemsBean) item).fd_name);

                if (couponMap != null && couponMap.size() > 0) {
                    boolean hasCoupon = couponMap.get(((ExtraGainRsp.ItemsBean) item).fd_code) != null;
                    holder.ivCoupon.setVisibility(hasCoupon ? View.VISIBLE : View.GONE);
                }

                holder.llYieldContainer.addView(createYieldItem(((ExtraGainRsp.ItemsBean) item).nav_grtd, holder.llYieldContainer, "td", true));
                holder.llYieldContainer.addView(createYieldItem(((ExtraGainRsp.ItemsBean) item).nav_grl1m, holder.llYieldContainer, "1m", true));
                holder.llYieldContainer.addView(createYieldItem(((ExtraGainRsp.ItemsBean) item).nav_grl3m, holder.llYieldContainer, "3m", true));
                holder.llYieldContainer.addView(createYieldItem(((ExtraGainRsp.ItemsBean) item).nav_grl6m, holder.llYieldContainer, "6m", true));
                holder.llYieldContainer.addView(createYieldItem(((ExtraGainRsp.ItemsBean) item).nav_grlty, holder.llYieldContainer, "ty", true));
                holder.llYieldContainer.addView(createYieldItem(((ExtraGainRsp.ItemsBean) item).nav_grl1y, holder.llYieldContainer, "1y", true));
                holder.llYieldContainer.addView(createYieldItem(((ExtraGainRsp.ItemsBean) item).nav_grl3y, holder.llYieldContainer, "3y", true));
                holder.llYieldContainer.addView(createYieldItem(((ExtraGainRsp.ItemsBean) item).nav_grl5y, holder.llYieldContainer, "5y", true));
                holder.llYieldContainer.addView(createYieldItem(((ExtraGainRsp.ItemsBean) item).nav_grbase, holder.llYieldContainer, "all", true));

                holder.tvEvaluate.setVisibility(GONE);

                holder.llYieldContainer.scrollTo(scrollPosition, 0);

                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onCodeSelected(((ExtraGainRsp.ItemsBean) item).fd_code);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (displayItems == null) return 0;
            return displayItems.size();
        }
    }

    /**
     * downX and downY come from ACTION_DOWN in onInterceptTouchEvent; startScrollX is the header's
     * offset at that moment, and drags are measured from it.
     */
    int downX = 0;
    int downY = 0;
    int deltaY = 0;
    int deltaX = 0;
    int startScrollX = 0;

    /**
     * Pixel width of one yield column, used for the scroll bounds.
     */
    int itemWidth = ResourceUtils.getDimensionPixelSize(R.dimen.common_100dp);
    int minHeightOffset = ResourceUtils.getDimensionPixelSize(R.dimen.common_50dp);

    /**
     * Set by scrollContent to -1 when it clamps at the left edge and to 1 at the right edge;
     * onInterceptTouchEvent clears it when a drag moves back toward the content.
     */
    int overScrollState;

    /**
     * Each frame of a running fling moves every column to the scroller's x, and postInvalidate
     * schedules the next frame until computeScrollOffset returns false.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollContent(scroller.getCurrX());
            postInvalidate();
        }
    }

    VelocityTracker velocityTracker;

    /**
     * Takes over a gesture only when it is clearly horizontal, so vertical drags still reach the
     * RecyclerView.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                // A new touch stops any running fling, so the drag starts from where the columns
                // currently are.
                if (!scroller.isFinished()){
                    scroller.abortAnimation();
                }
                startScrollX = yieldContainer.getScrollX();
                // Keeps ancestors from taking the gesture before the move checks below can run.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = (int) ev.getX() - downX;
                deltaY = (int) ev.getY() - downY;

                // While clamped at an edge, a drag that pushes further past it is given back to
                // the parent, so an outer container can handle it; a drag the other way clears the
                // state and keeps the gesture here.
                if (overScrollState > 0) {
                    if (deltaX < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else {
                        overScrollState = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (overScrollState < 0) {
                    if (deltaX > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else {
                        overScrollState = 0;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                // Example: dx 40 and dy 10 pass, since 40 > 30; the drag must also exceed
                // touchSlop and start more than minHeightOffset above this view's bottom edge.
                if (Math.abs(deltaX) > Math.abs(deltaY) * 3) {
                    if (Math.abs(deltaX) > touchSlop) {
                        if (getHeight() - downY > minHeightOffset) {
                            return true;
                        }
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is fed first, so it exists when the UP or CANCEL case reads it.
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch below the list is not handled, so the rest of the gesture goes
                // elsewhere.
                if (event.getY() > recyclerView.getBottom()) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dragX = (int) event.getX() - downX;
                // scrollContent gets startScrollX + touchSlop - dragX. Example: start 200, slop
                // 16, a finger moved 100 px left (dragX -100) gives 316. deltaY is the value left
                // by the last intercepted move.
                deltaX = dragX - startScrollX - touchSlop;
                // This uses a 2:1 ratio, looser than the 3:1 ratio needed to intercept, so a drag
                // already taken over keeps scrolling.
                if (Math.abs(dragX) > Math.abs(deltaY) * 2) {
                    if (Math.abs(dragX) > touchSlop) {
                        if (getHeight() - downY > minHeightOffset) {
                            scrollContent(-deltaX);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0;
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is in pixels per second and capped at the device maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int initialVelocity = (int) velocityTracker.getXVelocity();
                if ((Math.abs(initialVelocity) > minFlingVelocity)) {
                    // A finger moving right has positive velocity and should move scrollX toward
                    // 0, so the sign is flipped.
                    flingScroll(-initialVelocity);
                }
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * The fling may run from 0 to TOTAL_ITEM_COUNT * itemWidth; scrollContent applies the tighter
     * visible limit on every frame.
     */
    void flingScroll(int velocity) {
        scroller.fling(yieldContainer.getScrollX(), yieldContainer.getScrollY(),
                velocity, 0, 0, TOTAL_ITEM_COUNT * itemWidth, 0, 0);
        invalidate();
    }

    /**
     * One tracker serves a whole gesture: it is created on the first event and released on UP or
     * CANCEL.
     */
    void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Clamps x to 0 through (TOTAL_ITEM_COUNT - showItemCount) * itemWidth + 20 dp, then applies
     * it to the header and every visible row.
     */
    void scrollContent(int x) {
        if (x < 0) {
            x = 0;
            overScrollState = -1;
        }

        // Example: itemWidth 300, showItemCount 1.8 and 20 dp at 60 px give a limit of 2220; x of
        // 2500 becomes 2220 and overScrollState becomes 1.
        if (Math.abs(x) > (TOTAL_ITEM_COUNT - showItemCount) * itemWidth + DensityUtil.dpToPx(20.0F)) {
            x = (int) ((TOTAL_ITEM_COUNT - showItemCount) * itemWidth + DensityUtil.dpToPx(20.0F));
            Log.d("DJ_Feature", "move: 超出");
            overScrollState = 1;
        }

        yieldContainer.scrollTo(x, 0);
        // Only attached children are moved; rows bound later take scrollPosition and are realigned
        // on the next vertical scroll.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            ((LandscapeViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i))).llYieldContainer.scrollTo(x, 0);
        }
    }

    /**
     * Replaces the items and resets any sort; SmartIndexItemRsp and ExtraGainRsp are the only
     * types shown, and other DetailData types change needColor alone.
     */
    @Override
    public void setDetailData(DetailData dd) {
        if (dd == null) {
            return;
        }

        needColor = dd.isNeedColor();

        if (dd instanceof SmartIndexItemRsp) {
            updateItems(((SmartIndexItemRsp) dd).items, 0);
        } else if (dd instanceof ExtraGainRsp) {
            updateItems(((ExtraGainRsp) dd).items, 0);
        }

        String codesRequest = dd.getCodesParam();
        // A coupon request is sent only when the data supplies a non-empty codes parameter.
        if (!NumberFormatter.isNullOrEmpty(codesRequest) && loadState != 1001) {
            fetchCoupons(codesRequest);
        }
    }

    /**
     * Keyed by fund code; bindItem checks only whether a key is present.
     */
    Map<String, Object> couponMap = new HashMap<>();

    /**
     * With no hostActivity, no request is sent and couponMap keeps its entries.
     */
    private void fetchCoupons(String code) {
        if (hostActivity == null) {
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("codes", code);

        DjRequestUtil.send("/coupon/product/batch", "get", request, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                // When the response lacks "coupons", the map and the rows stay as they were; a
                // failure also leaves them unchanged.
                JsonObject data = jsonElement.getAsJsonObject().get("data").getAsJsonObject();
                if (data.has("coupons")) {
                    Gson gson = new Gson();
                    Map<String, Object> info = new HashMap<>();
                    couponMap.clear();
                    // Gson parses the coupons object into a plain HashMap, so its keys are the
                    // codes; the map is replaced as a whole, then every row is rebound to update
                    // its icon.
                    couponMap.putAll(gson.fromJson(data.get("coupons"), info.getClass()));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure() {

            }
        }, hostActivity);
    }

    /**
     * scrollPosition is stored even when the list is empty; an empty or null list then leaves the
     * previous items and sort in place.
     */
    public void updateItems(List list, int scrollPosition) {
        this.scrollPosition = scrollPosition;
        if (list == null || list.size() <= 0) {
            return;
        }
        displayItems.clear();
        // The list is copied into both fields, so a later sort of displayItems does not change the
        // order a reset restores.
        displayItems.addAll(list);
        originalItems.clear();
        originalItems.addAll(list);
        adapter.notifyDataSetChanged();
        // Any earlier sort no longer applies to the new list, so every header goes back to
        // unsorted.
        updateSortState(null, null, 0);
    }

    // Title tags read "<period>_<sortState>": 0 = unsorted, 1 = descending, 2 = ascending
    View.OnClickListener yieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: tag "3m_1" gives period "3m" and state 1, so the next state is 2.
            final String tag = v.getTag().toString();
            String[] tagItems = tag.split("_");
            final String param = tagItems[0];
            // The offset is saved before rebinding, so the sorted rows keep the header's position.
            scrollPosition = yieldContainer.getScrollX();
            int currentState = Integer.valueOf(tagItems[1]);

            int nextState = currentState + 1;
            if (nextState > 2) {
                nextState = 0;
            }

            if (nextState == 0) {
                if (originalItems != null) {
                    // A fresh copy is made, so later in-place sorts leave originalItems in its
                    // saved order.
                    displayItems = new ArrayList<>(originalItems);
                }
                updateSortState(null, null, 0);
            } else {
                final int finalState = nextState;
                // State 1 sorts descending and state 2 ascending. Example: 3.0 against 1.0 gives
                // diff 2 and signMult -1, so 3.0 comes first under state 1 and second under state
                // 2.
                Collections.sort(displayItems, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (o1 == null && o2 == null) {
                            return 0;
                        }
                        int mult = 1;
                        Double v1 = 0d;
                        Double v2 = 0d;
                        if (finalState != 1) {
                            mult *= -1;
                        }

                        // Null items or items of mixed types keep v1 and v2 at 0, so they compare
                        // as equal.
                        if (o1 instanceof ExtraGainRsp.ItemsBean && o2 instanceof ExtraGainRsp.ItemsBean) {
                            v1 = getYieldValue((ExtraGainRsp.ItemsBean) o1, param);
                            v2 = getYieldValue((ExtraGainRsp.ItemsBean) o2, param);
                        } else if (o1 instanceof SmartIndexItemRsp.ItemsBean && o2 instanceof SmartIndexItemRsp.ItemsBean) {
                            v1 = getYieldValue((SmartIndexItemRsp.ItemsBean) o1, param);
                            v2 = getYieldValue((SmartIndexItemRsp.ItemsBean) o2, param);

                            Log.d("DJ_Feature", " smart instance : " + v1 + " " + v2);
                        }

                        // These returns skip mult, so items with a missing or empty value always
                        // sort last, in both directions.
                        if (v1.isNaN() && v2.isNaN()) {
                            return 0;
                        } else if (v1.isNaN()) {
                            return 1;
                        } else if (v2.isNaN()) {
                            return -1;
                        }

                        double diff = v1 - v2;
                        int signMult = 0;
                        if (diff != 0) {
                            if (diff > 0) {
                                signMult = -1;
                            } else {
                                signMult = 1;
                            }
                        }
                        return mult * signMult;
                    }
                });
                // Other headers are reset to unsorted, and only the clicked header gets the new
                // state and arrow.
                updateSortState(v, param, nextState);
            }
            adapter.notifyDataSetChanged();
            // Applies the saved offset to the header and to the rows bound after
            // notifyDataSetChanged.
            scrollContent(scrollPosition);
        }
    };

    /**
     * Maps a period key to the matching field and parses it; a missing value or an unknown key
     * gives NaN. A non-empty value must be numeric, or Double.valueOf throws
     * NumberFormatException.
     */
    private Double getYieldValue(ExtraGainRsp.ItemsBean bean, String type) {
        if (bean == null) return Double.NaN;
        switch (type) {
            case "td":
                return !NumberFormatter.isNullOrEmpty(bean.nav_grtd)
                        ? Double.valueOf(bean.nav_grtd) : Double.NaN;
            case "1m":
                return !NumberFormatter.isNullOrEmpty(bean.nav_grl1m)
                        ? Double.valueOf(bean.nav_grl1m) : Double.NaN;
            case "3m":
                return !NumberFormatter.isNullOrEmpty(bean.nav_grl3m)
                        ? Double.valueOf(bean.nav_grl3m) : Double.NaN;
            case "6m":
                return !NumberFormatter.isNullOrEmpty(bean.nav_grl6m)
                        ? Double.valueOf(bean.nav_grl6m) : Double.NaN;
            case "ty":
                return !NumberFormatter.isNullOrEmpty(bean.nav_grlty)
                        ? Double.valueOf(bean.nav_grlty) : Double.NaN;
            case "1y":
                return !NumberFormatter.isNullOrEmpty(bean.nav_grl1y)
                        ? Double.valueOf(bean.nav_grl1y) : Double.NaN;
            case "3y":
                return !NumberFormatter.isNullOrEmpty(bean.nav_grl3y)
                        ? Double.valueOf(bean.nav_grl3y) : Double.NaN;
            case "5y":
                return !NumberFormatter.isNullOrEmpty(bean.nav_grl5y)
                        ? Double.valueOf(bean.nav_grl5y) : Double.NaN;
            case "all":
                return !NumberFormatter.isNullOrEmpty(bean.nav_grbase)
                        ? Double.valueOf(bean.nav_grbase) : Double.NaN;
            default:
                return Double.NaN;
        }
    }

    /**
     * Like the overload above, but reads the fields from fund_derived, and returns NaN when
     * fund_derived is null.
     */
    private Double getYieldValue(SmartIndexItemRsp.ItemsBean bean, String type) {
        if (bean == null || bean.fund_derived == null) return Double.NaN;
        SmartIndexItemRsp.ItemsBean.FundDerivedBean derivedBean = bean.fund_derived;
        switch (type) {
            case "td":
                return !NumberFormatter.isNullOrEmpty(derivedBean.nav_grtd)
                        ? Double.valueOf(derivedBean.nav_grtd) : Double.NaN;
            case "1m":
                return !NumberFormatter.isNullOrEmpty(derivedBean.nav_grl1m)
                        ? Double.valueOf(derivedBean.nav_grl1m) : Double.NaN;
            case "3m":
                return !NumberFormatter.isNullOrEmpty(derivedBean.nav_grl3m)
                        ? Double.valueOf(derivedBean.nav_grl3m) : Double.NaN;
            case "6m":
                return !NumberFormatter.isNullOrEmpty(derivedBean.nav_grl6m)
                        ? Double.valueOf(derivedBean.nav_grl6m) : Double.NaN;
            case "ty":
                return !NumberFormatter.isNullOrEmpty(derivedBean.nav_grlty)
                        ? Double.valueOf(derivedBean.nav_grlty) : Double.NaN;
            case "1y":
                return !NumberFormatter.isNullOrEmpty(derivedBean.nav_grl1y)
                        ? Double.valueOf(derivedBean.nav_grl1y) : Double.NaN;
            case "3y":
                return !NumberFormatter.isNullOrEmpty(derivedBean.nav_grl3y)
                        ? Double.valueOf(derivedBean.nav_grl3y) : Double.NaN;
            case "5y":
                return !NumberFormatter.isNullOrEmpty(derivedBean.nav_grl5y)
                        ? Double.valueOf(derivedBean.nav_grl5y) : Double.NaN;
            case "all":
                return !NumberFormatter.isNullOrEmpty(derivedBean.nav_grbase)
                        ? Double.valueOf(derivedBean.nav_grbase) : Double.NaN;
            default:
                return Double.NaN;
        }
    }

    /**
     * Every header is reset first, so at most one column shows a sort state. With a null target,
     * the cancel icon hides and the plain title shows instead.
     */
    private void updateSortState(View target, String param, int currentState) {
        for (int i = 0; i < yieldViews.size(); i++) {
            // Resetting the tags to "_0" makes the next click on any other column start at
            // descending.
            yieldViews.get(i).setTag(yieldTags.get(i) + "_0");
            ((ImageView) yieldViews.get(i).findViewById(R.id.iv_sort))
                    .setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
        }

        // Each sort change or reset returns the list to its first row.
        recyclerView.scrollToPosition(0);

        if (target != null) {
            target.setTag(param + "_" + currentState);
            cancelSortIcon.setVisibility(View.VISIBLE);
            sortTitleView.setVisibility(View.GONE);
            if (currentState == 1) {
                ((ImageView) target.findViewById(R.id.iv_sort))
                        .setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
            } else if (currentState == 2) {
                ((ImageView) target.findViewById(R.id.iv_sort))
                        .setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
            } else if (currentState == 0) {
                ((ImageView) target.findViewById(R.id.iv_sort))
                        .setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            }
        } else {
            cancelSortIcon.setVisibility(View.GONE);
            sortTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Header order and tag keys must match the cell order in bindItem and the switch keys in
     * getYieldValue; each button is also recorded in yieldViews and yieldTags at the same index.
     */
    private void initYieldButtons() {
        tdButton = createTitleView("日涨幅");
        tdButton.setTag("td_0");
        tdButton.setOnClickListener(yieldClickListener);
        yieldContainer.addView(tdButton);
        yieldViews.add(tdButton);
        yieldTags.add("td");

        oneMonthButton = createTitleView("近一月");
        oneMonthButton.setTag("1m_0");
        oneMonthButton.setOnClickListener(yieldClickListener);
        yieldContainer.addView(oneMonthButton);
        yieldViews.add(oneMonthButton);
        yieldTags.add("1m");

        threeMonthButton = createTitleView("近三月");
        threeMonthButton.setTag("3m_0");
        threeMonthButton.setOnClickListener(yieldClickListener);
        yieldContainer.addView(threeMonthButton);
        yieldViews.add(threeMonthButton);
        yieldTags.add("3m");

        halfYearButton = createTitleView("近半年");
        halfYearButton.setTag("6m_0");
        halfYearButton.setOnClickListener(yieldClickListener);
        yieldContainer.addView(halfYearButton);
        yieldViews.add(halfYearButton);
        yieldTags.add("6m");

        yearToDateButton = createTitleView("今年以来");
        yearToDateButton.setTag("ty_0");
        yearToDateButton.setOnClickListener(yieldClickListener);
        yieldContainer.addView(yearToDateButton);
        yieldViews.add(yearToDateButton);
        yieldTags.add("ty");

        oneYearButton = createTitleView("近一年");
        oneYearButton.setTag("1y_0");
        oneYearButton.setOnClickListener(yieldClickListener);
        yieldContainer.addView(oneYearButton);
        yieldViews.add(oneYearButton);
        yieldTags.add("1y");

        threeYearButton = createTitleView("近三年");
        threeYearButton.setTag("3y_0");
        threeYearButton.setOnClickListener(yieldClickListener);
        yieldContainer.addView(threeYearButton);
        yieldViews.add(threeYearButton);
        yieldTags.add("3y");

        fiveYearButton = createTitleView("近五年");
        fiveYearButton.setTag("5y_0");
        fiveYearButton.setOnClickListener(yieldClickListener);
        yieldContainer.addView(fiveYearButton);
        yieldViews.add(fiveYearButton);
        yieldTags.add("5y");

        allButton = createTitleView("成立以来");
        allButton.setTag("all_0");
        allButton.setOnClickListener(yieldClickListener);
        yieldContainer.addView(allButton);
        yieldViews.add(allButton);
        yieldTags.add("all");
    }

    /**
     * Headers use the same 90 dp width and 10 dp right margin as the cells in createYieldItem, so
     * the columns line up as they scroll.
     */
    private View createTitleView(String title) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.yield_title_view, yieldContainer, false);
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_yield_name);
        titleView.setText(title);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtil.dpToPx(90.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, (int) DensityUtil.dpToPx(10.0F), 0);
        rootView.setLayoutParams(params);
        return rootView;
    }

    Set<View> createdViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /**
     * Builds one cell with the same width and margin as a header. Null or empty content shows
     * "--"; any other content must parse as a number.
     */
    private View createYieldItem(String content, LinearLayout container, String tag, boolean isYield) {
        if (content == null) {
            content = "";
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.scrollable_fund_item, container, false);
        rootView.setTag(tag);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DensityUtil.dpToPx(90.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, (int) DensityUtil.dpToPx(10.0F), 0);
        rootView.setLayoutParams(params);

        createdViews.add(rootView);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        if (content == null || NumberFormatter.isNullOrEmpty(content)) {
            title.setText("--");
        } else {
            Double yieldValue = Double.valueOf(content);
            String formattedContent;

            if (isYield) {
                // Example: 1.234 shows "+1.23%", -0.5 shows "-0.50%", and 0 shows "0.00%" because
                // only positive values get a plus sign.
                formattedContent = String.format(yieldValue > 0 ? "+%.2f" : "%.2f", yieldValue);
                ((TextView) rootView.findViewById(R.id.title)).setText(formattedContent + "%");
            } else {
                formattedContent = String.format(yieldValue > 0 ? "+%.2f" : "%.2f", yieldValue);
                ((TextView) rootView.findViewById(R.id.title)).setText(formattedContent);
            }

            // When needColor is set, positive values turn red, negative green and zero grey; the
            // text is rewritten in the same form as above.
            if (needColor) {
                if (yieldValue > 0) {
                    title.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_stock_red_color, context.getTheme()));
                    if (isYield) {
                        title.setText("+" + String.format("%.2f", yieldValue) + "%");
                    } else {
                        title.setText(String.format("%.2f", yieldValue));
                    }
                } else if (yieldValue < 0) {
                    title.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_stock_green_color, context.getTheme()));
                    if (isYield) {
                        title.setText(String.format("%.2f", yieldValue) + "%");
                    } else {
                        title.setText(String.format("%.2f", yieldValue));
                    }
                } else {
                    if (isYield) {
                        title.setText(String.format("%.2f", yieldValue) + "%");
                    } else {
                        title.setText(String.format("%.2f", yieldValue));
                    }
                    title.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_stock_grey_color, context.getTheme()));
                }
            }
        }
        return rootView;
    }

    /**
     * The cancel icon restores the saved order and keeps the current horizontal offset for the
     * rebound rows before resetting all headers.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_cancel_sort) {
            if (originalItems != null) {
                displayItems = new ArrayList<>(originalItems);
                scrollPosition = yieldContainer.getScrollX();
                adapter.notifyDataSetChanged();
            }
            updateSortState(null, null, 0);
        }
    }
}
