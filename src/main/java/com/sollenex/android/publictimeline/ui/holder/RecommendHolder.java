/*
 * Shows a timeline row with a horizontal list of recommended users or stocks, chosen by the "type"
 * field in the row's JSON data. bind keeps one adapter per type and reuses it, replacing only its
 * data, while the "id" value matches the one it was built for; a different id builds a new
 * adapter. A scroll listener saves the horizontal offset into the timeline data when scrolling
 * settles, and the next bind scrolls back to it.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.SNBRecyclerView;
import com.sollenex.android.community.adapter.TimelineRecommendAdapter;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

public class RecommendHolder extends TimelineHolder {

    @BindView(R.id.recommend_title)
    TextView headerTitle;
    @BindView(R.id.recommend_container)
    SNBRecyclerView list;
    /**
     * Cached across binds; userRid and stockRid record the "id" each adapter was built with.
     */
    private TimelineRecommendAdapter userAdapter;
    private String userRid;
    private TimelineRecommendAdapter stockAdapter;
    private String stockRid;

    public RecommendHolder(ViewGroup parent, LayoutInflater inflater) {
        itemView = inflater.inflate(R.layout.timeline_recommend_container, parent, false);
        ButterKnife.bind(this, itemView);
        categoryType = CategoryType.RECOMMEND;
        itemView.setTag(this);
    }

    @Override
    public void bind(
            @NonNull final PublicTimelineItemFragmentV2 fragment,
            @NonNull final PublicTimeline timeline,
            @NonNull final PublicTimelineCategory category,
            int position,
            @NonNull ImageLoader imageLoader,
            @NonNull DisplayImageOptions imageOptions) {
        // The scroll listener captures this same object, adds "scroll" to it and writes it back
        // into the timeline.
        final JsonObject data = GsonUtil.getGson().fromJson(timeline.getData(), JsonObject.class);
        String type = data.get("type").getAsString();
        String rid = data.get("id").getAsString();
        JsonArray dataJson = data.get("elements").getAsJsonArray();
        // True exactly when the data has a "target" field; it only sets the stock adapter's
        // enabled state.
        Boolean isFollow = !JsonUtils.isJsonFieldMissing(data, "target");
        list.setInterceptTouch(true);
        list.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // With nested scrolling off, this horizontal list does not pass its scroll deltas to a
        // scrolling parent.
        list.setNestedScrollingEnabled(false);
        // Clearing first keeps a recycled holder from running a listener bound to an earlier row's
        // data.
        list.clearOnScrollListeners();
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Saves only on the move from a non-idle state into IDLE, so the JSON is
                // serialized once per gesture.
                if (lastState != RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    data.addProperty("scroll", recyclerView.computeHorizontalScrollOffset());
                    timeline.setData(GsonUtil.getGson().toJson(data));
                }
                lastState = newState;

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });


        // Any other type sets neither the title nor the adapter.
        if ("USER".equals(type)) {
            String name = data.has("name") && data.get("name") != null ? data.get("name").getAsString() : "推荐用户";
            headerTitle.setText(name);
            // Example: binding a USER row with id "a" twice reuses the adapter and calls setData;
            // a USER row with id "b" then builds a new adapter and userRid becomes "b".
            if (userAdapter == null || !rid.equals(userRid)) {
                userAdapter = new TimelineRecommendAdapter(fragment, 1001, dataJson, rid);
                userRid = rid;
            } else {
                userAdapter.setData(dataJson);
            }
            userAdapter.setListId(timeline.getTimelineId());
            list.setAdapter(userAdapter);
        } else if ("STOCK".equals(type)) {
            String name = data.has("name") && data.get("name") != null ? data.get("name").getAsString() : "你可能感兴趣的股票";
            headerTitle.setText(name);
            if (stockAdapter == null || !rid.equals(stockRid)) {
                stockAdapter = new TimelineRecommendAdapter(fragment, 1002, dataJson, rid);
                stockRid = rid;
            } else {
                stockAdapter.setData(dataJson);
            }
            // setEnabled and setListId run on both new and reused adapters, so they reflect the
            // current row.
            stockAdapter.setEnabled(isFollow);
            stockAdapter.setListId(timeline.getTimelineId());
            list.setAdapter(stockAdapter);
        }

        // Restore the saved horizontal scroll offset
        if (data.has("scroll")) {
            int left = data.get("scroll").getAsInt();
            // Treats each item as 154dp wide. Example: if dp2px(154) gives 462 and left is 1000,
            // pos = 1000 / 462 + 1 = 3 and the offset is 3 * 462 - 1000 = 386.
            int px = (int) DensityUtil.dp2px(154.0F);
            int pos;
            pos = (left / px + 1);
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(pos, pos * px - left);
        }
    }
}
