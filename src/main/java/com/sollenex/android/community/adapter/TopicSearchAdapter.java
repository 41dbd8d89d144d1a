/*
 * Renders topic search results in BaseGroupAdapter rows, showing a title and a description. When
 * highlighting is on and a keyword is set, the keyword is highlighted in both fields. A tap starts
 * SpecialDetailActivity with the topic id under "topic_id". The row layout defaults to
 * cmy_search_item.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.SpecialDetailActivity;
import com.sollenex.android.community.model.TopicInfo;

public class TopicSearchAdapter extends BaseGroupAdapter<TopicInfo> {

    private Activity activity;

    private boolean highlight;

    private String keyword;

    /**
     * Stores the settings without redrawing; they take effect on the next bind.
     */
    public void setHighlightKeyword(boolean highlight, String keyword) {
        this.highlight = highlight;
        this.keyword = keyword;
    }

    public TopicSearchAdapter(Activity context, int vsID) {
        super(context, vsID);
        activity = context;
    }

    public TopicSearchAdapter(Activity context) {
        this(context, R.layout.cmy_search_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view without a tag is treated as freshly inflated, and it gets a holder once;
        // later binds reuse the tagged holder.
        View view = super.getView(position, convertView, parent);
        if (view.getTag() == null) {
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.name);
            holder.descriptionView = (TextView) view.findViewById(R.id.description);
            holder.arrowView = (TextView) view.findViewById(R.id.arrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final TopicInfo topic = (TopicInfo) getItem(position);
        // Highlighting applies to both title and description, and only when the flag is set and
        // the keyword is non-empty.
        if (highlight && !TextUtils.isEmpty(keyword)) {
            holder.titleView.setText(DensityUtil.highlightKeyword(topic.getTopicTitle(), keyword));
            holder.descriptionView.setText(DensityUtil.highlightKeyword(topic.getTopicDescription(), keyword));
        } else {
            holder.titleView.setText(topic.getTopicTitle());
            holder.descriptionView.setText(topic.getTopicDescription());
        }

        // The arrow field is overwritten with a single space instead of being hidden.
        holder.arrowView.setText(" ");
        // Replaced on every bind so the captured topic always matches the current row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SpecialDetailActivity.class);
                intent.putExtra("topic_id", topic.getTopicId());
                activity.startActivity(intent);
            }
        });
        return view;
    }

    private static class ViewHolder {
        TextView titleView;
        TextView descriptionView;
        TextView arrowView;
    }
}
