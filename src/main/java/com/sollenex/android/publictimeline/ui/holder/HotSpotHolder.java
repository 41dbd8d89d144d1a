/*
 * Shows a timeline entry's hot spots as a horizontally scrolling list. The constructor inflates
 * the row, binds its RecyclerView and tags the view with the holder. Each bind parses the entry's
 * JSON payload into HotSpot objects and installs a new layout manager and a HotSpotAdapter that
 * holds them.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.adapter.HotSpotAdapter;
import com.sollenex.android.community.model.HotSpot;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

import java.util.ArrayList;

public class HotSpotHolder extends TimelineHolder {

    @BindView(R.id.hot_spot)
    RecyclerView recyclerView;

    public HotSpotHolder(ViewGroup viewGroup, LayoutInflater inflater) {
        itemView = inflater.inflate(R.layout.cmy_timeline_hotspot, viewGroup, false);
        ButterKnife.bind(this, itemView);
        this.categoryType = CategoryType.HOT_SPOT;
        itemView.setTag(this);
    }

    @Override
    public void bind(@NonNull PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline,
                     @NonNull PublicTimelineCategory category, int position, @NonNull ImageLoader imageLoader,
                     @NonNull DisplayImageOptions options) {
        // A new horizontal, non-reversed layout manager on each bind replaces whatever the
        // recycled row used before.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragment
                .getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        HotSpotAdapter hotSpotAdapter = new HotSpotAdapter(fragment.getContext(), null);
        // The TypeToken keeps the list's element type, which ArrayList.class alone would lose to
        // erasure, so Gson builds HotSpot objects.
        ArrayList<HotSpot> hotSpots
                = GsonUtil.getGson().fromJson(timeline.getData(),
                new TypeToken<ArrayList<HotSpot>>() {
                }.getType());
        hotSpotAdapter.setHotSpots(hotSpots);

        // The adapter already holds the parsed hot spots when it is attached, so the first layout
        // pass sees them.
        recyclerView.setAdapter(hotSpotAdapter);
    }
}
