/*
 * Feeds a RecyclerView from a list of SimpleTopic. setTopics swaps the list and forces a full
 * rebind. onCreateViewHolder inflates quotes_topic_item for each row. onBindViewHolder fills the
 * holder's image and title and makes the whole item open the topic's link through UrlOpener.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.tactic.model.SimpleTopic;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal row of US topics on the quote center: a picture and a title each, opening the
 * topic's link.
 */
public class QuotesTopicRecyclerAdapter extends RecyclerView.Adapter<QuotesTopicRecyclerAdapter.TopicHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 until setTopics is called.
     */
    private List<SimpleTopic> topics = new ArrayList<>();

    public QuotesTopicRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setTopics(List<SimpleTopic> topics) {
        // A null list becomes an empty one, so get and size never meet null; a non-null list is
        // kept as passed, not copied.
        this.topics = topics == null ? new ArrayList<SimpleTopic>() : topics;
        notifyDataSetChanged();
    }

    @Override
    public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicHolder(LayoutInflater.from(context).inflate(R.layout.quotes_topic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicHolder holder, int position) {
        final SimpleTopic topic = topics.get(position);
        holder.title.setText(topic.getTitle());
        ImageLoader.getInstance().displayImage(topic.getImage(), holder.image);
        // The listener is set again on every bind because holders are recycled; it captures the
        // topic of this position.
        holder.itemView.setOnClickListener(v -> UrlOpener.open(topic.getLink(), context));
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        TopicHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.topic_image);
            title = (TextView) itemView.findViewById(R.id.topic_title);
        }
    }
}
