/*
 * Binds an array of image URLs to album grid cells, each showing one image loaded through the
 * shared ImageLoader plus an optional badge. getView picks a size-suffixed URL and a badge from
 * ImageUrlUtil's checks on the URL and on picSizes at the same position. Display options are built
 * once in the constructor, and a single loading listener is shared by every cell. Taps are
 * forwarded to the OnImageClickListener registered through setOnImageClickListener.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.community.model.PicSize;

import java.util.List;

public class AlbumImageAdapter extends BaseAdapter {
    private Context context;
    private List<PicSize> picSizes;
    /**
     * Drives getCount and getItem and must be non-null; picSizes is read at the same position, so
     * its entries are expected to line up with these URLs.
     */
    private String[] imageUrls;
    private DisplayImageOptions displayOptions;
    private OnImageClickListener imageClickListener;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One listener instance serves every cell: the placeholder is stretched with FIT_XY while a
     * load runs, and the real bitmap switches the view to CENTER_CROP. Failures and cancellations
     * leave whatever scale type was last set.
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String url, View view) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason result) {

        }

        @Override
        public void onLoadingComplete(String url, View view, Bitmap bitmap) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        public void onLoadingCancelled(String url, View view) {

        }
    };

    public AlbumImageAdapter(Context context, String[] imageUrls, List<PicSize> picSizes) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.picSizes = picSizes;
        initDisplayOptions();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        imageClickListener = listener;
    }

    /**
     * Runs once from the constructor, so the day or night placeholder is fixed when the adapter is
     * created; a theme change afterwards only shows up in a new adapter. ImageScaleType.NONE asks
     * the loader not to downsample the decoded bitmap.
     */
    private void initDisplayOptions() {
        int placeholderResId = getPlaceholderResId();
        if (displayOptions == null) {
            displayOptions = ImageCacheUtil.getOptionsBuilder().showImageForEmptyUri(placeholderResId)
                    .imageScaleType(ImageScaleType.NONE)
                    .showImageOnFail(placeholderResId)
                    .showImageOnLoading(placeholderResId)
                    .build();
        }
    }

    private int getPlaceholderResId() {
        return ThemeManager.getInstance().isNightMode() ? R.drawable.album_default_img_night : R.drawable.album_default_img;
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public Object getItem(int position) {
        return imageUrls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_status_card_image, null);
            holder.layout = (FrameLayout) convertView.findViewById(R.id.status_image_layout);
            holder.imageView = (ImageView) convertView.findViewById(R.id.status_image);
            holder.tagView = (ImageView) convertView.findViewById(R.id.status_image_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A GIF is requested as the same 450 JPEG variant as an ordinary image, while a long
        // non-GIF image gets the larger 660 WebP variant. Every branch appends its suffix to
        // getBaseUrl, not to the raw URL.
        if (ImageUrlUtil.isGif(imageUrls[position])) {
            imageLoader.displayImage(ImageUrlUtil.getBaseUrl(imageUrls[position]) + "!custom450.jpg", holder.imageView, displayOptions, loadingListener);
        } else {
            if (ImageUrlUtil.isLongImage(picSizes, position)) {
                imageLoader.displayImage(ImageUrlUtil.getBaseUrl(imageUrls[position]) + "!custom660.webp", holder.imageView, displayOptions, loadingListener);
            } else {
                imageLoader.displayImage(ImageUrlUtil.getBaseUrl(imageUrls[position]) + "!custom450.jpg", holder.imageView, displayOptions, loadingListener);
            }
        }
        // The GIF check comes before the long-image check, so a URL that passes both gets only the
        // GIF badge. The GONE branch clears a badge left on a recycled cell.
        if (ImageUrlUtil.isGif(imageUrls[position])) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setImageResource(R.drawable.tag_review_gif);
        } else if (ImageUrlUtil.isLongImage(picSizes, position)) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setImageResource(R.drawable.tag_long_img);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        ((ViewHolder) convertView.getTag()).imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the caller the cell's FrameLayout together with the tapped URL.
                imageClickListener.onImageClick(holder.layout, imageUrls[position]);
            }
        });
        return convertView;
    }

    public interface OnImageClickListener {
        void onImageClick(FrameLayout statusImageLayout, String imageUrl);
    }

    /**
     * Created once per inflated cell and kept in the view tag, so recycled cells skip the
     * findViewById lookups.
     */
    public static class ViewHolder {
        private FrameLayout layout;
        private ImageView imageView;
        private ImageView tagView;
    }
}
