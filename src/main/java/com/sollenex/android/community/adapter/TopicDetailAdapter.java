/*
 * Lists the statuses of a topic, each row showing an optional image, a title, an HTML description,
 * and an author line with an avatar. getView inflates or reuses a row and hands the status to
 * ViewHolder.bind. bind chooses between a full-width image and a right-side thumbnail from
 * getPicType. Both images load through ImageLoader.loadImage, and a URL stored in the view tag
 * rejects results for a row that has since been recycled. imageWidth, computed once from the
 * screen width, sets the height of the full-width image.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.model.Status;

import java.util.Locale;

public class TopicDetailAdapter extends BaseGroupAdapter<Status> {
    private final Context context;
    private long topicId;
    /**
     * The starting value of 1 is overwritten in the constructor with the screen width minus 24dp.
     */
    private int imageWidth = 1;

    DisplayImageOptions defaultOptions = ImageCacheUtil.getOptionsBuilder().showImageOnFail(R.drawable.default_logo)
            .showImageForEmptyUri(R.drawable.default_logo)
            .showImageOnLoading(R.drawable.default_logo)
            .build();

    /**
     * Rounds the small author avatar with a 12dp corner radius (24 / 2 in integer arithmetic).
     */
    DisplayImageOptions smallAvatarOptions = ImageCacheUtil.getOptionsBuilder().showImageOnFail(R.drawable.profile_blue_30)
            .showImageForEmptyUri(R.drawable.profile_blue_30)
            .showImageOnLoading(R.drawable.profile_blue_30)
            .displayer(new RoundedBitmapDisplayer((int)DensityUtil.dpToPx(24 / 2)))
            .build();

    /**
     * The same avatar placeholders as smallAvatarOptions, but with a 24dp corner radius.
     */
    private DisplayImageOptions avatarOptions = ImageCacheUtil.getOptionsBuilder().showImageForEmptyUri(R.drawable.profile_blue_30)
            .showImageOnFail(R.drawable.profile_blue_30)
            .showImageOnLoading(R.drawable.profile_blue_30)
            .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(24)))
            .build();

    public TopicDetailAdapter(Context context, long topicId) {
        super(context);
        this.context = context;
        this.topicId = topicId;
        // The display width is in pixels. On a 1080 px wide screen at density 3, 24dp is 72 px, so
        // imageWidth becomes 1008.
        int widthPix = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        imageWidth = widthPix - (int) DensityUtil.dpToPx(24);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createView(parent, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rebound on each call, so a recycled row keeps nothing from the status it
        // showed before.
        holder.bind((Status) getItem(position));

        return convertView;
    }

    /**
     * The holder is stored as the view's tag, which getView relies on when it casts getTag for
     * recycled views.
     */
    private View createView(ViewGroup parent, ViewHolder holder) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.cmy_topic_detail_item, parent, false);
        holder.authorView = (TextView) v
                .findViewById(R.id.topic_author);
        holder.authorProfileView = (ImageView) v
                .findViewById(R.id.topic_author_profile);
        holder.bigImageView = (ImageView) v
                .findViewById(R.id.topic_big_image);
        holder.descriptionView = (TextView) v
                .findViewById(R.id.topic_description);
        holder.titleView = (TextView) v
                .findViewById(R.id.topic_title);
        holder.rightImageView = (ImageView) v
                .findViewById(R.id.topic_right_image);
        v.setTag(holder);
        return v;
    }

    /**
     * A non-static inner class, so bind can read the adapter's imageWidth, context and display
     * options.
     */
    public class ViewHolder {
        TextView descriptionView, authorView, titleView;
        ImageView bigImageView, authorProfileView, rightImageView;

        public void bind(Status status) {
            // Both images are hidden first; a picType other than 1 or 2 leaves a recycled row with
            // no image at all.
            bigImageView.setVisibility(View.GONE);
            rightImageView.setVisibility(View.GONE);
            if (status.getPicType() == 2) {
                final String imageURL = status.getTopicPicHd();
                // The tag records which URL this view is waiting for; the completion callback
                // compares against it.
                bigImageView.setTag(imageURL);
                ViewGroup.LayoutParams layoutParams = bigImageView.getLayoutParams();
                // The height follows the status's proportion. With imageWidth 1008 and a
                // proportion of 0.5, the image is 504 px tall.
                layoutParams.height = (int) (imageWidth * status.proportion());
                bigImageView.setLayoutParams(layoutParams);
                // loadImage does not bind the bitmap to any view, so the callback places the
                // bitmap itself and must check the tag against recycling.
                ImageLoader.getInstance().loadImage(imageURL, defaultOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // Shows the stretched default logo while loading. CENTER_CROP is applied
                        // only once the real bitmap arrives.
                        bigImageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.default_logo));
                        bigImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // the view may have been recycled for another item meanwhile
                        if (s.equals(bigImageView.getTag())) {
                            bigImageView.setImageBitmap(bitmap);
                            bigImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                bigImageView.setVisibility(View.VISIBLE);
            } else if (status.getPicType() == 1) {
                final String imageurl = status.getTopicPic();
                rightImageView.setTag(imageurl);
                // Resets the thumbnail to the default logo right away, so a recycled row does not
                // show the previous image while the new one loads.
                rightImageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.default_logo));
                ImageLoader.getInstance().loadImage(imageurl, defaultOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Drops the bitmap if the view has since been rebound to a different URL.
                        if (s.equals(rightImageView.getTag())) {
                            rightImageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                rightImageView.setVisibility(View.VISIBLE);
            }

            // Empty values are written as "" so text from a recycled row's earlier status is
            // cleared.
            if (!TextUtils.isEmpty(status.getTopicTitle())) {
                titleView.setText(status.getTopicTitle());
            } else {
                titleView.setText("");
            }
            // The topic description wins over the status description, and both are rendered as
            // HTML.
            if (!TextUtils.isEmpty(status.getTopicDesc())) {
                descriptionView.setText(SNBHtmlUtil.fromHtml(status.getTopicDesc(), context, false));
            } else if (!TextUtils.isEmpty(status.getDescription())) {
                descriptionView.setText(SNBHtmlUtil.fromHtml(status.getDescription(), context, false));
            } else {
                descriptionView.setText("");
            }
            // Produces text such as "Name · 12评论". getUser() is dereferenced here without a check.
            if (!TextUtils.isEmpty(status.getUser().getScreenName())) {
                String authorName = String.format(Locale.CHINA,"%s · %d评论", status.getUser().getScreenName(), status.getCommentsCount());
                authorView.setText(authorName);
            } else {
                authorView.setText("");
            }
            if (!TextUtils.isEmpty(status.getUser().getProfileDefaultImageUrl())) {
                String url = status.getUser().getProfileDefaultImageUrl();
               // The non-empty branch loads the avatar. The other branch passes a null URL so the
               // loader shows the empty-URI placeholder, replacing any avatar left on a recycled
               // row.
               ImageLoader.getInstance().displayImage(url, authorProfileView, smallAvatarOptions, new ImageCacheUtil.LoadingListener());
            } else {
                ImageLoader.getInstance().displayImage(null, authorProfileView, smallAvatarOptions);
            }
        }
    }
}
