/*
 * Shows a paged grid of today's hot entries, read from the "list" array in the row's JSON data,
 * three items high and scrolling sideways. bind rebuilds the adapter each time, attaches a pager
 * snap helper once, scrolls back to the last settled position and replaces its scroll listener.
 * When a scroll settles on a new first item, the listener stores that position, toggles the
 * gradient overlay view and sends a tracking event. Another event is sent whenever bind gets past
 * its early returns.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.community.adapter.TodayHotsAdapter;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TodayHotsHolder extends TimelineHolder {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.view)
    View view;
    TodayHotsAdapter adapter;
    /**
     * Held weakly so the holder does not keep the adapter or fragment alive; bind receives the
     * fragment directly.
     */
    WeakReference<PublicTimelineAdapter2> adapterRef;
    WeakReference<PublicTimelineItemFragmentV2> fragmentRef;
    /**
     * First completely visible position after the last settled scroll; it lives on the holder, not
     * in the timeline data, so it carries over to whatever row is bound next.
     */
    private int lastPosition = 0;
    private RecyclerView.OnScrollListener scrollListener;

    public TodayHotsHolder(PublicTimelineAdapter2 adapter, PublicTimelineItemFragmentV2 fragment, ViewGroup parent, LayoutInflater inflater) {
        itemView = inflater.inflate(R.layout.ugc_timeline_today_hots, parent, false);
        ButterKnife.bind(this, itemView);
        categoryType = CategoryType.TODAY_HOTS;
        adapterRef = new WeakReference<>(adapter);
        fragmentRef = new WeakReference<>(fragment);

        itemView.setTag(this);
    }

    @Override
    public void bind(
            @NonNull PublicTimelineItemFragmentV2 fragment,
            @NonNull final PublicTimeline timeline,
            @NonNull PublicTimelineCategory category,
            int position,
            @NonNull ImageLoader imageLoader,
            @NonNull DisplayImageOptions imageOptions) {
        JsonObject json = GsonUtil.getGson().fromJson(timeline.getData(), JsonObject.class);
        // A missing "list" or one that parses to no entries returns before any view is changed.
        if (JsonParser2.isMissing(json, "list")) {
            return;
        }
        JsonArray list = json.get("list").getAsJsonArray();
        final ArrayList<SearchTodayHots> todayHots = GsonUtil.getGson().fromJson(list, new TypeToken<ArrayList<SearchTodayHots>>() {
        }.getType());

        if (todayHots == null || todayHots.size() == 0) {
            return;
        }
        // With span count 3 and HORIZONTAL orientation, items fill columns of three: positions 0
        // to 2 form the first column, 3 to 5 the second.
        final GridLayoutManager layoutManager = new GridLayoutManager(fragment.getContext(), 3, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TodayHotsAdapter(fragment.getContext(), todayHots);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The snap helper is attached only while no fling listener is set, so rebinding keeps the
        // first helper instead of adding another.
        if (recyclerView.getOnFlingListener() == null) {
            new TimelinePagerSnapHelper().attachToRecyclerView(recyclerView);
        }

        layoutManager.scrollToPosition(lastPosition);
        // Removing the previous listener leaves one listener, the one that captures this bind's
        // todayHots list.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            int lastState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (lastState != RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                    // -1 means no item is completely visible; skipping it and unchanged positions
                    // makes the event fire once per move to a new page.
                    if (firstVisibleItemPosition >= 0 && lastPosition != firstVisibleItemPosition) {
                        lastPosition = firstVisibleItemPosition;
                        // Example with 9 entries: lastPosition 6 gives 6 + 3 = 9 >= 9, so the
                        // overlay is hidden; lastPosition 3 gives 6 < 9, so it stays visible.
                        view.setVisibility(lastPosition + 3 >= todayHots.size() ? View.GONE : View.VISIBLE);
                        EventTracker.track(new TrackEvent(1100, 67));
                    }
                }
                lastState = newState;

                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The overlay gradient follows night mode as it stands at bind time.
        view.setBackground(ResourceUtils.getDrawable(ThemeManager.getInstance().isNightMode() ?
                R.drawable.gradient_blk_level9_night : R.drawable.gradient_blk_level9));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Width scaled from a 375-wide design
        params.width = 120 * DensityUtil.getScreenWidth(fragment.getContext()) / 375;
        // Example: a 1080 px screen gives 120 * 1080 / 375 = 345 after integer division;
        // multiplying first avoids 120 / 375 truncating to 0.
        view.setLayoutParams(params);

        // Sent once per bind that reaches this point, independent of any scrolling.
        TrackEvent event = new TrackEvent(1100, 69);
        EventTracker.track(event);
    }
}
