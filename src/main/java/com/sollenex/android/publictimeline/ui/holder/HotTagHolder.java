/*
 * Shows a timeline entry's hot tags in a four-column grid. The row uses its own layout, but its
 * RecyclerView has the same hot_spot id as the hot spot row. Each bind parses the entry's JSON
 * payload into HotTag objects and installs a new grid layout manager and a HotTagAdapter.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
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
import com.sollenex.android.community.adapter.HotTagAdapter;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;

import java.util.ArrayList;

public class HotTagHolder extends TimelineHolder {

    @BindView(R.id.hot_spot)
    RecyclerView recyclerView;

    public HotTagHolder(ViewGroup viewGroup, LayoutInflater inflater) {
        itemView = inflater.inflate(R.layout.cmy_timeline_hottag, viewGroup, false);
        ButterKnife.bind(this, itemView);
        this.categoryType = CategoryType.HOT_TAG;
        itemView.setTag(this);
    }

    @Override
    public void bind(@NonNull PublicTimelineItemFragmentV2 fragment, @NonNull PublicTimeline timeline,
                     @NonNull PublicTimelineCategory category, int position, @NonNull ImageLoader imageLoader,
                     @NonNull DisplayImageOptions options) {
        // Four cells per grid row; for example, 6 tags fill one full row plus 2 cells of the next.
        GridLayoutManager layoutManager = new GridLayoutManager(fragment.getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        // Parsed through a TypeToken so Gson keeps HotTag as the element type; the adapter below
        // receives the fragment itself rather than only its context.
        ArrayList<HotTag> hottags
                = GsonUtil.getGson().fromJson(timeline.getData(),
                new TypeToken<ArrayList<HotTag>>() {
                }.getType());
        HotTagAdapter adapter = new HotTagAdapter(fragment, hottags);
        recyclerView.setAdapter(adapter);
    }
}
