/*
 * Lists topics as rows with a round avatar, a name with optional keyword highlighting, and either
 * a post count with a details link or an "add" marker for new topics. getView reuses the base
 * adapter's row and caches its child views in a holder tag. The highlight setters only change
 * fields, so they take effect on rows bound afterwards.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.RoundedAvatarDisplayer;
import com.sollenex.android.community.TopicWordActivity;
import com.sollenex.android.community.model.Topic;

import java.util.Locale;

public class TopicListAdapter extends BaseGroupAdapter<Topic> {
    /**
     * The new value is read on the next getView. Rows already on screen keep their text until they
     * are rebound.
     */
    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setHighlightKeyword(String highlightKeyword) {
        this.highlightKeyword = highlightKeyword;
    }

    private boolean highlightEnabled;
    private String highlightKeyword;

    private Context context;

    /**
     * viewId is the row layout passed to the base adapter. That layout must contain every id
     * looked up in getView.
     */
    public TopicListAdapter(Context context, int viewId) {
        super(context, viewId);
        this.context = context;
    }

    public TopicListAdapter(Context context) {
        this(context, R.layout.cmy_list_item_topic);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicListHolder holder;
        convertView = super.getView(position, convertView, parent);
        if (convertView.getTag() == null) {
            holder = new TopicListHolder();
            holder.topicImage = (ImageView) convertView.findViewById(R.id.topic_image);
            holder.topicName = (TextView) convertView.findViewById(R.id.topic_name);
            holder.statusCount = (TextView) convertView.findViewById(R.id.status_count);
            holder.topicDetail = (TextView) convertView.findViewById(R.id.topic_detail);
            holder.topicAdd = (TextView) convertView.findViewById(R.id.topic_add);
            holder.topicDescription = (TextView) convertView.findViewById(R.id.topic_description);
            convertView.setTag(holder);
        } else {
            holder = (TopicListHolder) convertView.getTag();
        }

        final Topic topic = (Topic) getItem(position);

        // Options are built per row. The default round avatar covers loading, failure and an empty
        // URL, and the image is decoded as RGB_565.
        DisplayImageOptions options = ImageCacheUtil.newBitmapOptions().bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.default_topic_avatar_round)
                .showImageForEmptyUri(R.drawable.default_topic_avatar_round)
                .showImageOnLoading(R.drawable.default_topic_avatar_round)
                .displayer(new RoundedAvatarDisplayer((int) DensityUtil.dpToPx(40), 1.0f))
                .build();
        ImageLoader.getInstance().displayImage(topic.getImageUrl(), holder.topicImage, options);
        // Surrounding hash marks are stripped, so "#Gold#" becomes "Gold". A tag without both
        // marks, or "##", is left unchanged. The tag must be non-null.
        String attachTag = topic.getTag().replaceAll("^#(.+)#$", "$1");
        // 高亮关键词
        if (highlightEnabled && highlightKeyword != null) {
            holder.topicName.setText(DensityUtil.highlight(attachTag, highlightKeyword));
        } else {
            holder.topicName.setText(attachTag);
        }
        // A new topic shows only the add marker and hides the count, details link and description.
        if (topic.isNew()) {
            holder.statusCount.setVisibility(View.GONE);
            holder.topicAdd.setVisibility(View.VISIBLE);
            holder.topicDetail.setVisibility(View.GONE);
            holder.topicDescription.setVisibility(View.GONE);
        } else {
            holder.topicAdd.setVisibility(View.GONE);
            holder.topicDetail.setVisibility(View.VISIBLE);
            // The raw tag, including any hash marks, is passed to the topic page and to the
            // tracking event.
            holder.topicDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TopicWordActivity.class);
                    intent.putExtra("extra_tag", topic.getTag());
                    context.startActivity(intent);

                    TrackEvent event = new TrackEvent(3600, 2);
                    event.put("topic_name", topic.getTag());
                    EventTracker.track(event);
                }
            });

            holder.statusCount.setVisibility(View.VISIBLE);
            // The count is formatted with a Chinese suffix, so 12 shows as "12帖子".
            holder.statusCount.setText(String.format(Locale.CHINA, "%d帖子", topic.getStatusCount()));
        }
        return convertView;
    }

    static class TopicListHolder {
        ImageView topicImage;
        TextView topicName;
        TextView statusCount;
        TextView topicDetail;
        TextView topicAdd;
        TextView topicDescription;
    }
}
