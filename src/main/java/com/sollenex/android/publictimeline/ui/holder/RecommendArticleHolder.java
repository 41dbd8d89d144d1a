/*
 * Shows a timeline row holding a horizontal list of recommended articles, built from the JSON in
 * the row's PublicTimeline data. bind parses the "elements" array into both the adapter and a
 * parallel RecommendArticle list, restores the saved horizontal offset, and wires a close button
 * whose popup passes the row's timeline id and "rid" to the ReduceListener. A scroll listener
 * writes the offset back into the timeline data when scrolling settles. After each scroll state
 * change it hands the visible positions to reportVisibleItems on the io worker, which keeps
 * per-article first-seen times in statusTimes. setWindowAlpha dims the activity while the popup is
 * open.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.RecommendArticle;
import com.sollenex.android.community.adapter.TimelineRecommendAdapter;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

public class RecommendArticleHolder extends TimelineHolder {

    @BindView(R.id.recommend_title)
    TextView headerTitle;
    @BindView(R.id.recommend_container)
    RecyclerView list;
    @BindView(R.id.recommend_close)
    ImageView recommendClose;
    /**
     * Set once in the constructor; used to inflate the popup view and, cast to BaseActivity, to
     * change the window alpha.
     */
    private Context context;
    /**
     * Maps each visible article's status id to the time in milliseconds it was first seen; an
     * entry is removed, and possibly reported, once that article leaves the visible range.
     */
    private LongSparseArray<Long> statusTimes = new LongSparseArray<>();
    /**
     * Replaced on each bind; reportVisibleItems returns early while it is null or has no items.
     */
    private TimelineRecommendAdapter adapter;
    /**
     * Set through setListener and called when the user taps the reduce option in the popup.
     */
    private ReduceListener listener;

    public RecommendArticleHolder(Context context, ViewGroup parent, LayoutInflater inflater) {
        this.context = context;
        itemView = inflater.inflate(R.layout.timeline_recommend_container, parent, false);
        ButterKnife.bind(this, itemView);
        categoryType = CategoryType.RECOMMEND_ARTICLE;
        itemView.setTag(this);

        // Forces the list height to WRAP_CONTENT in code, whatever the inflated layout declares,
        // so the row sizes itself to its articles.
        ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        list.setLayoutParams(layoutParams);
    }

    @Override
    public void bind(
            @NonNull final PublicTimelineItemFragmentV2 fragment,
            @NonNull final PublicTimeline timeline,
            @NonNull final PublicTimelineCategory category,
            int position,
            @NonNull ImageLoader imageLoader,
            @NonNull DisplayImageOptions imageOptions) {
        // This parsed object is the working copy: the scroll listener adds a "scroll" property to
        // it and serializes it back into the timeline, which is how the offset survives the holder
        // being recycled.
        final JsonObject data = GsonUtil.getGson().fromJson(timeline.getData(), JsonObject.class);
        if (data == null) {
            return;
        }
        JsonArray jsonArray = new JsonArray();
        // Without an "elements" array bind stops here, before touching any view.
        if (!JsonParser2.isMissing(data, "elements")) {
            jsonArray = data.get("elements").getAsJsonArray();
        } else {
            return;
        }

        // "rid" and "id" stay empty strings when the data lacks them.
        String rid = "";
        String id = "";
        if (!JsonParser2.isMissing(data, "rid")) {
            rid = data.get("rid").getAsString();
        }
        if (!JsonParser2.isMissing(data, "id")) {
            id = data.get("id").getAsString();
        }
        // Copied into a final local because rid is reassigned above and the reduce click listener
        // has to capture it.
        final String finalRid = rid;
        final List<RecommendArticle> articles = new ArrayList<>();
        // Index i in articles matches index i in jsonArray, which is also handed to the adapter,
        // so reportVisibleItems can look articles up by layout position.
        for (int i = 0; i < jsonArray.size(); i++) {
            RecommendArticle recommendArticle = new Gson().fromJson(jsonArray.get(i), RecommendArticle.class);
            articles.add(recommendArticle);
        }

        list.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Old listeners are removed first because the holder is rebound for other rows; a leftover
        // listener would keep writing offsets into an earlier row's data.
        list.clearOnScrollListeners();
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                // Saves only on the move from a non-idle state into IDLE, so the JSON is
                // serialized once per gesture. Example: DRAGGING, then SETTLING, then IDLE saves
                // once, at IDLE.
                if (lastState != RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int offset = recyclerView.computeHorizontalScrollOffset();
                    data.addProperty("scroll", offset);
                    timeline.setData(GsonUtil.getGson().toJson(data));
                }
                lastState = newState;

                super.onScrollStateChanged(recyclerView, newState);

                // Positions are read here on the UI thread and passed as final ints, so the
                // background task does not query the layout manager.
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    final LinearLayoutManager linearLayoutManager =
                            (LinearLayoutManager) layoutManager;
                    final int firstVisibleItemPosition =
                            linearLayoutManager.findFirstVisibleItemPosition();
                    final int lastVisibleItemPosition =
                            linearLayoutManager.findLastVisibleItemPosition();
                    // Scheduled on every state change, not only when scrolling stops, so durations
                    // are updated as the user drags.
                    ThreadUtils.ioWorker.schedule(new Action0() {
                        @Override
                        public void call() {
                            reportVisibleItems(firstVisibleItemPosition, lastVisibleItemPosition, articles);
                        }
                    });
                }

            }
        });
        String name = data.has("name") && data.get("name") != null ? data.get("name").getAsString() : "推荐文章";
        headerTitle.setText(name);
        recommendClose.setVisibility(View.VISIBLE);
        // The adapter is created on every bind, so it always carries this item's "rid" and "id".
        adapter = new TimelineRecommendAdapter(fragment, 1003, jsonArray, rid);
        adapter.setRelatedStatusId(id);
        list.setAdapter(adapter);

        // Restore the saved horizontal scroll offset
        if (data.has("scroll")) {
            int left = data.get("scroll").getAsInt();
            // Treats each item as 144dp wide. Example: if dp2px(144) gives 432 and left is 1000,
            // pos = 1000 / 432 + 1 = 3 and the offset is 3 * 432 - 1000 = 296, so item 3 starts
            // 296 px from the list's left edge.
            int px = (int) DensityUtil.dp2px(144.0F);
            int pos;
            pos = (left / px + 1);
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(pos, pos * px - left);
        }

        // A new popup is built on every bind so its dismiss and reduce handlers refer to this
        // bind's timeline and rid.
        View contentView = LayoutInflater.from(context).inflate(R.layout.recommend_close_pop, null);
        TextView reduce;
        reduce = contentView.findViewById(R.id.tv_reduce_recommend);
        final PopupWindow popReducePopupWindow = createPopup(contentView);

        recommendClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The x offset is the button width minus 150dp, shifting the popup left. Example:
                // a 48 px button with dp2px(150) = 450 gives x = -402; y moves the popup up by
                // 15dp.
                popReducePopupWindow.showAsDropDown(recommendClose, (int) (recommendClose.getWidth() - DensityUtil.dp2px(150.0F)), (int) -DensityUtil.dp2px(15.0F));
                // Dims the whole activity window behind the popup; the dismiss listener sets it
                // back to 1.
                setWindowAlpha(0.5f);
            }
        });

        // Restoring alpha here covers every way the popup closes, both an outside tap and the
        // reduce tap.
        popReducePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popReducePopupWindow.dismiss();
                // The popup is dismissed first so the window alpha is restored before the owner
                // handles the reduce.
                listener.onReduce(timeline.getTimelineId(), finalRid);
            }
        });
    }

    // Tracks when articles become visible and reports how long each one stayed on screen once it leaves
    private void reportVisibleItems(int first, int last, List<RecommendArticle> articles) {
        // Returns without tracking when the views are unbound or the adapter is empty.
        if (list == null ||
                adapter == null ||
                adapter.getItemCount() == 0) {
            return;
        }
        // One timestamp serves both marking and duration checks, so every comparison in this call
        // uses the same instant.
        long currentTime = System.currentTimeMillis();
        Map<Long, Long> visibleIdsMap = new ArrayMap<>();
        // Positions from first up to and including last are marked visible.
        for (int i = Math.max(first, 0); i <= last; i++) {
            // Math.max turns a first of -1, which findFirstVisibleItemPosition returns when
            // nothing is laid out, into 0; last is then also -1 and the loop body does not run.
            visibleIdsMap.put(articles.get(i).getStatusId(), currentTime);

            // Only the first sighting is stored, so an article that stays on screen across many
            // calls keeps its original start time.
            if (statusTimes.get(articles.get(i).getStatusId()) == null) {
                statusTimes.put(articles.get(i).getStatusId(), currentTime);
            }
        }

        // Example: an article first seen at 10000 ms and found off screen at 12500 ms is reported
        // with duration "2500"; had it left at 10800 ms the 800 ms stay is under the 1000 ms
        // threshold and it is dropped without an event.
        for (int i = 0; i < statusTimes.size(); i++) {
            Long key = statusTimes.keyAt(i);
            if (visibleIdsMap.get(key) == null) {
                Long start = statusTimes.get(key);
                if (currentTime - start > 1000L) {
                    TrackEvent event = new TrackEvent(1100, 60);
                    event.put("status_id", String.valueOf(key));
                    event.put("duration", String.valueOf(currentTime - start));
                    EventTracker.track(event);
                }
                // After a removal the next entry moves into this index once the array compacts, so
                // i-- makes the loop check that index again.
                statusTimes.remove(key);
                i--;
            }
        }
    }


    /**
     * The popup is focusable (the fourth constructor argument) and accepts outside touches, so
     * tapping outside it dismisses it.
     */
    private PopupWindow createPopup(View contentView) {
        PopupWindow mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        return mPopupWindow;
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // context must be a BaseActivity, or this cast throws ClassCastException; the alpha is set
        // on the activity window's attributes, so it affects everything in that window.
        WindowManager.LayoutParams lp = ((BaseActivity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((BaseActivity) context).getWindow().setAttributes(lp);
    }

    public void setListener(ReduceListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the timeline id and the rid of the row whose reduce option was tapped.
     */
    public interface ReduceListener {
        void onReduce(long timelineId, String rid);
    }
}
