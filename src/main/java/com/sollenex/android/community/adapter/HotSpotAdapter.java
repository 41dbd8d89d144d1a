/*
 * Shows hot spots as cards whose backgrounds cycle through five gradients by position, with a
 * final footer row that opens the featured topic list. setHotSpots appends a blank HotSpot to the
 * list, and getItemViewType treats the last index as the footer whatever it holds, so the count
 * includes that placeholder. A card click opens its target URL and records an analytics event with
 * its title and url. A footer click records a separate event.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.community.TopicFeaturedListActivity;
import com.sollenex.android.community.model.HotSpot;

import java.util.ArrayList;

public class HotSpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the two values getItemViewType returns and onCreateViewHolder switches on.
     */
    private static int VIEW_TYPE_ITEM = 1;
    private static int VIEW_TYPE_FOOTER = 2;


    private Context context;
    private LayoutInflater inflater;
    private ArrayList<HotSpot> hotSpots;

    /**
     * Card backgrounds, picked by position modulo 5.
     */
    int[] backgrounds = {  R.drawable.gradient_blu_level2_corner_4dp, R.drawable.gradient_org_level1_corner_4dp, R.drawable.gradient_yel_corner_4dp, R.drawable.gradient_blu_level3_corner_4dp, R.drawable.gradient_org_level2_corner_4dp};

    public HotSpotAdapter(Context context, ArrayList<HotSpot> hotSpots) {
        this.context = context;
        this.hotSpots = hotSpots;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_ITEM) {
            view = inflater.inflate(R.layout.fragment_cmy_public_timeline_hotspot, parent, false);
            HotSpotHolder2 hotSpotHolder2 = new HotSpotHolder2(view);
            return hotSpotHolder2;
        } else {
            view = inflater.inflate(R.layout.hot_spot_list_footer, parent, false);
            FooterHolder footerHolder = new FooterHolder(view);
            return footerHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (VIEW_TYPE_ITEM == getItemViewType(position)) {
            HotSpot hotSpot = hotSpots.get(position);
            bindHotSpot(hotSpot, (HotSpotHolder2) holder, position);
        } else {
            bindFooter((FooterHolder) holder);
        }
    }



    @Override
    public int getItemCount() {
        // This count includes the placeholder row appended by setHotSpots.
        return hotSpots == null ? 0 : hotSpots.size();
    }

    private void bindHotSpot(final HotSpot hotSpot, HotSpotHolder2 holder, int position) {
        holder.titleText.setText(hotSpot.getTitle());
        holder.descriptionText.setText(hotSpot.getDescription());

        // For example, position 7 uses index 2, gradient_yel_corner_4dp.
        holder.backgroundImage.setBackgroundResource(backgrounds[position%5]);
        holder.backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open(hotSpot.getTarget(), context);
                // Event 1100/37 carries the clicked title and target URL.
                TrackEvent trackEvent = new TrackEvent(1100, 37);
                trackEvent.put("name", hotSpot.getTitle());
                trackEvent.put("url", hotSpot.getTarget());
                EventTracker.track(trackEvent);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The last index is always the footer. With three hot spots plus the placeholder,
        // positions 0 to 2 are cards and position 3 is the footer.
        if (position == hotSpots.size()-1) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    private void bindFooter(FooterHolder holder) {
        holder.footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the featured topic list and records event 1100/38.
                Intent intent = new Intent(context, TopicFeaturedListActivity.class);
                context.startActivity(intent);
                EventTracker.track(1100, 38);
            }
        });
    }

    /**
     * Adds a blank HotSpot to the caller's own list as the footer slot, so calling this twice on
     * the same list adds two. No change notification is sent.
     */
    public void setHotSpots(ArrayList<HotSpot> hots) {
        this.hotSpots = hots;
        //add footer
        hotSpots.add(new HotSpot());
    }

    /**
     * Holds the card's views, looked up once per created row.
     */
    private static class HotSpotHolder2 extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView descriptionText;
        ImageView backgroundImage;

        public HotSpotHolder2(View view) {
            super(view);

            this.backgroundImage = (ImageView) view.findViewById(R.id.hot_spot_bg);
            this.titleText = (TextView) view.findViewById(R.id.hot_spot_title);
            this.descriptionText = (TextView) view.findViewById(R.id.hot_spot_description);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        View footerView;
        public FooterHolder(View v) {
            super(v);
            this.footerView = v;
        }
    }

}
