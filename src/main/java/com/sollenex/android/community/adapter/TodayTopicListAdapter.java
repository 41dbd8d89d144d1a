/*
 * Binds topic statuses into list rows showing a title, thumbnail, comment count and author name.
 * The constructor resolves a theme placeholder image and the image-loading options once, and every
 * row shares them. getView reuses the base adapter's row, caching its child views in a holder
 * stored as the row's tag.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.model.Status;

/**
 * 今日话题页面显示的 Adapter
 */
public class TodayTopicListAdapter extends BaseGroupAdapter<Status> {
    private DisplayImageOptions displayOptions = null;
    private SimpleImageLoadingListener loadingListener = null;
    private ImageLoader imageLoader;

    public TodayTopicListAdapter(Context context) {
        super(context, R.layout.cmy_list_item_today_topic);

        // The theme attribute is resolved to a drawable that serves as both the loading and the
        // empty-URI placeholder. The TypedArray is recycled right after it is read.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                new int[] { R.attr.attr_image_no_content } );
        Drawable noTopicDrawable = getContext().getResources().getDrawable(typedArray.getResourceId(0, 0));
        typedArray.recycle();

        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageCacheUtil.newOptions()
                .showImageOnLoading(noTopicDrawable)
                .showImageForEmptyUri(noTopicDrawable)
                .build();
        loadingListener = new ImageCacheUtil.ImageLoadListener();
    }

    @Override
    public Status getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TodayTopicHolder holder;
        Status status = (Status)getItem(position);

        View view = super.getView(position, convertView, parent);
        // A row without a tag is new, so its views are looked up once and cached. A recycled row
        // reuses its holder.
        if (null == view.getTag()) {
            holder = new TodayTopicHolder();
            holder.username = (TextView) view.findViewById(R.id.username);
            holder.image = (ImageView) view.findViewById(R.id.status_image);
            holder.title = (TextView) view.findViewById(R.id.status_title);
            holder.commentCount = (TextView) view.findViewById(R.id.comment_count);
            view.setTag(holder);
        } else {
            holder = (TodayTopicHolder)view.getTag();
        }
        // The topic title is preferred over the status title, and either is parsed as HTML. If
        // both are empty, the title stays null and the text is cleared.
        Spanned title = null;
        if (!TextUtils.isEmpty(status.getTopicTitle())) {
            title = Html.fromHtml(status.getTopicTitle());
        } else if (!TextUtils.isEmpty(status.getTitle())) {
            title = Html.fromHtml(status.getTitle());
        }

        holder.title.setText(title);
        // An image is requested only for a non-empty thumbnail URL; otherwise the empty-URI placeholder is shown.
        if (status.getTopicPicThumbnail() != null && !TextUtils.isEmpty(status.getTopicPicThumbnail())) {
            imageLoader.displayImage(status.getTopicPicThumbnail(), holder.image, displayOptions, loadingListener);
        } else {
            imageLoader.displayImage(null, holder.image, displayOptions);
        }

        // The comment count is inserted into a string resource. The status must have a non-null
        // user, or reading the screen name fails.
        holder.commentCount.setText(getContext().getString(R.string.comment_count, status.getCommentsCount()));
        holder.username.setText(status.getUser().getScreenName());
        return view;
    }

    static class TodayTopicHolder {
        TextView username;
        TextView title;
        TextView commentCount;
        ImageView image;
    }
}
