package com.sollenex.android.common.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageCacheUtil;

import java.util.List;

/**
 * List adapter for ImageBucket rows, each with a thumbnail, a name and a count. viewIds must hold
 * those three view ids in that order.
 */
public class ImageBucketAdapter extends BaseAdapter{

    private Context context;
    private ImageLoader imageLoader;
    private List<ImageBucket> buckets;
    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;
    private int layoutResId;
    private int[] viewIds; //thumbnail, name, count

    public ImageBucketAdapter(Context context, ImageLoader imageLoader, int layoutId, int[] viewIds) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.viewIds = viewIds;

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. bg_photo is shown while
        // loading, on failure, and for an empty uri.
        displayOptions = ImageCacheUtil.getDisplayOptionsBuilder()
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.bg_photo)
                .showImageOnFail(R.drawable.bg_photo)
                .showImageOnLoading(R.drawable.bg_photo)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        inflater = LayoutInflater.from(context);
        layoutResId = layoutId;
    }

    public void bindView(View view, ImageBucket bucket) {
        // The view must carry the ViewHolder tag that getView sets on inflation.
        ViewHolder holder = (ViewHolder) view.getTag();

        imageLoader.displayImage(bucket.getImageUri(), holder.thumbnail, displayOptions, new ImageCacheUtil.ImageLoadListener());

        holder.nameView.setText(bucket.getName());
        holder.countView.setText(bucket.getCountText());
    }

    @Override
    public int getCount() {
        return buckets != null ? buckets.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return buckets != null ? buckets.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is only as distinct as the bucket's hashCode.
        return buckets != null ? buckets.get(position).hashCode() : 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutResId, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(viewIds[0]);
            holder.nameView = (TextView) view.findViewById(viewIds[1]);
            holder.countView = (TextView) view.findViewById(viewIds[2]);

            view.setTag(holder);
        }

        // Assumes buckets is non-null. getCount returns 0 for a null list, so no rows are
        // requested then.
        ImageBucket bucket = buckets.get(position);
        bindView(view, bucket);

        return view;
    }

    public List<ImageBucket> getBuckets() {
        return buckets;
    }

    /**
     * Stores the caller's list by reference, so later changes to it appear in the adapter after
     * the next refresh.
     */
    public synchronized void setBuckets(List<ImageBucket> buckets) {
        this.buckets = buckets;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public ImageView thumbnail;
        public TextView nameView;
        public TextView countView;
    }
}
