/*
 * Shows today's hot entries as cards, each with a title and a category icon; tapping a card opens
 * its target URL and records its rank. onCreateViewHolder and onBindViewHolder forward to
 * createHolder and bindHolder, which are public and can also be called directly. The list given to
 * the constructor is kept as given and read on every bind and count.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.SearchTodayHots;

import java.util.List;

public class TodayHotsAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SearchTodayHots> hots;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((HotHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return createHolder(viewGroup, i);
    }

    public TodayHotsAdapter(Context context, List<SearchTodayHots> list) {
        this.context = context;
        this.hots = list;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    public HotHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        return new HotHolder(inflater.inflate(R.layout.item_public_today_hots, viewGroup, false));
    }

    /**
     * The icon follows the category: 1 shows the topic icon, 0 the article icon, and any other
     * value hides it.
     */
    public void bindHolder(@NonNull HotHolder holder, int position) {
        SearchTodayHots hot = hots.get(position);
        holder.title.setText(hot.getTitle());
        // The lambda captures the position at bind time, so tracking reports the index from the
        // last bind.
        holder.container.setOnClickListener(v -> onHotClicked(hot, position, v));
        if (hot.getCategory() == 1) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.icon_feed_hot_topic);
        } else if (hot.getCategory() == 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.icon_feed_hot_article);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        // 最后两项占满屏宽, 其余按 255/375 屏宽显示
        if (position + 3 > hots.size()) {
            // position + 3 > size is true only for the last two positions. With 5 items, positions
            // 3 and 4 take the full screen width, while 0 to 2 take 255/375 of it, e.g. 734 px on
            // a 1080 px screen.
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            params.width = DensityUtil.screenWidth(context);
            holder.container.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            params.width = (int) (DensityUtil.screenWidth(context) * 255 * 1.0 / 375);
            holder.container.setLayoutParams(params);
        }
    }

    /**
     * Opens the target URL through UrlOpener and tracks the tap with the zero-based position as
     * rank.
     */
    private void onHotClicked(SearchTodayHots hot, int position, View v) {
        UrlOpener.open(hot.getTargetUrl(), context);

        TrackEvent event = new TrackEvent(1100, 66);
        event.put("rank", String.valueOf(position));
        event.put("url", hot.getTargetUrl());
        EventTracker.track(event);
    }

    @Override
    public int getItemCount() {
        return hots.size();
    }

    /**
     * Looks up the title, the category icon and the container whose width bindHolder sets.
     */
    class HotHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView title;
        ImageView icon;

        public HotHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_pager);
        }
    }
}
