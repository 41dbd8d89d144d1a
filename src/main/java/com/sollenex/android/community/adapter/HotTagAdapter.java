/*
 * Shows hot tags as text items in a RecyclerView and sends a tap on a tag to the owning public
 * timeline fragment's onHotTagClick. The list is kept by reference from the constructor and has no
 * setter. Updates therefore reach the view only through changes to that same list object.
 */
package com.sollenex.android.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.android.publictimeline.core.PublicTimelineBaseFragment;

import java.util.ArrayList;

public class HotTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private PublicTimelineBaseFragment fragment;
    private ArrayList<HotTag> hotTags;

    public HotTagAdapter(PublicTimelineBaseFragment fragment, ArrayList<HotTag> hotTags) {
        this.fragment = fragment;
        // The fragment's context is read once here, so the inflater is fixed at construction.
        inflater = LayoutInflater.from(fragment.getContext());
        this.hotTags = hotTags;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.hot_tag_item, parent, false);
        HotTagHolder2 holder = new HotTagHolder2(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HotTag hotTag = hotTags.get(position);
        bindTag((HotTagHolder2) holder, hotTag);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.hotTags == null ? 0 : hotTags.size();
    }

    private void bindTag(HotTagHolder2 holder, final HotTag hotTag) {
        holder.tagText.setText(hotTag.getName());
        // Only the tag's text view gets a click listener.
        holder.tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dropped when no fragment was given.
                if (fragment != null) {
                    fragment.onHotTagClick(hotTag);
                }

            }
        });
    }

    private static class HotTagHolder2 extends RecyclerView.ViewHolder {
        TextView tagText;


        public HotTagHolder2(View view) {
            super(view);

            this.tagText = (TextView) view.findViewById(R.id.hot_tag_text);
        }
    }

}
