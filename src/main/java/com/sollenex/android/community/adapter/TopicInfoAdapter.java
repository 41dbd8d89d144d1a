/*
 * Binds topic information into list rows with a background image, title and description. getView
 * inflates a row once and caches its views in a holder tag, then binds the item on every call.
 * Binding sizes the image from the screen width and the topic's picture ratio before loading it.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.model.TopicInfo;

/**
 * 话题信息列表的 Adapter
 */
public class TopicInfoAdapter extends BaseGroupAdapter<TopicInfo> {

    /**
     * Overwritten on every getView call and used only within that call.
     */
    private TopicInfoHolder holder;
    private final Context context;

    /**
     * The context must be an Activity, because bind casts it to read the display metrics.
     */
    public TopicInfoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            holder = new TopicInfoHolder();
            convertView = inflateItem(parent, holder);
        } else {
            holder = (TopicInfoHolder) convertView.getTag();
        }
        TopicInfo info = (TopicInfo) getItem(position);
        holder.bind(info);
        return convertView;
    }

    private View inflateItem(ViewGroup parent, TopicInfoHolder holder) {
        View convertView;
        convertView = LayoutInflater.from(context)
                .inflate(R.layout.cmy_topic_list_item, parent, false);
        holder.title = (TextView) convertView.findViewById(R.id.topic_detail_title);
        holder.description = (TextView) convertView.findViewById(R.id.topic_detail_description);
        holder.background = (ImageView) convertView.findViewById(R.id.topic_detail_background);
        convertView.setTag(holder);
        return convertView;
    }

    private class TopicInfoHolder {
        private TextView title;
        private ImageView background;
        private TextView description;

        public void bind(TopicInfo info) {
            // The display is measured on every bind to get the current screen width.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Maximum height is screen width divided by the picture ratio. For example, 1080 px at
            // ratio 2.0 gives 540 px. A ratio of 0 falls back to 160 dp, which also avoids
            // dividing by zero.
            if (info.getTopicPicRatio() != 0) {
                background.setMaxHeight((int) (metrics.widthPixels / info.getTopicPicRatio()));
            } else {
                background.setMaxHeight((int) DensityUtil.dpToPx(160));
            }

            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Options are rebuilt on each bind. A transparent image shows while loading, on
            // failure and for an empty URI, and corners are rounded by 2 dp.
            DisplayImageOptions options = ImageCacheUtil.newOptions().showImageOnFail(R.drawable.transparent)
                    .showImageForEmptyUri(R.drawable.transparent)
                    .showImageOnLoading(R.drawable.transparent)
                    .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(2)))
                    .build();
            ImageLoader.getInstance().displayImage(info.getTopicPic(), background, options,
                    new ImageCacheUtil.ImageLoadListener());

            // A null title or description clears that view's text.
            if (info.getTopicTitle() != null) {
                title.setText(info.getTopicTitle());
            } else {
                title.setText("");
            }
            if (info.getTopicDescription() != null) {
                description.setText(info.getTopicDescription());
            } else {
                description.setText("");
            }
        }
    }
}
