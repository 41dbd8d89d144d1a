package com.sollenex.android.common.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for picking at most maxSelection images. Images are kept in tap order, and the
 * selection survives setBuckets calls.
 */
public class ImageSelectAdapter extends BaseAdapter {

    private Context context;
    private List<ImageBucket> buckets;
    private List<ImageBucket> selected;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ImageSize imageSize;
    /**
     * Fixed at 9. There is a getter but no setter.
     */
    private int maxSelection = 9;
    private int[] viewIds;
    private int layoutResId;
    private DisplayImageOptions displayOptions;

    private OnSelectionListener listener;

    public ImageSelectAdapter(Context context, ImageLoader imageLoader, int layoutResId, int[] viewIds) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.layoutResId = layoutResId;
        this.viewIds = viewIds;

        inflater = LayoutInflater.from(context);

        selected = new ArrayList<ImageBucket>();

        displayOptions = ImageCacheUtil.getDisplayOptionsBuilder()
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.bg_photo)
                .showImageOnFail(R.drawable.bg_photo)
                .showImageOnLoading(R.drawable.bg_photo)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Three square columns with four 1dp gaps. Example: width 1080px at density 3 gives (1080
        // - 4*3) / 3 = 356px per cell.
        int width = (int) ((windowManager.getDefaultDisplay().getWidth() - 4 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm)) / 3);
        imageSize = new ImageSize(width, width);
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
        return buckets != null ? buckets.get(position).hashCode() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutResId, parent, false);
            SelectViewHolder holder = new SelectViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(viewIds[0]);
            holder.checkBox = (CheckBox) view.findViewById(viewIds[1]);
            view.setTag(holder);

            // Size is applied only when the cell is inflated. Recycled cells keep it.
            holder.thumbnail.getLayoutParams().width = imageSize.getWidth();
            holder.thumbnail.getLayoutParams().height = imageSize.getHeight();
        }

        SelectViewHolder holder = (SelectViewHolder) view.getTag();
        ImageBucket bucket = buckets.get(position);
        bindView(holder, bucket);

        return view;
    }

    private void bindView(final SelectViewHolder holder, final ImageBucket bucket) {

        imageLoader.displayImage(bucket.getImageUri(), holder.thumbnail, displayOptions);

        // Reset from the selection on every bind, so a recycled cell never shows the previous
        // item's check. contains relies on ImageBucket.equals.
        holder.checkBox.setChecked(selected.contains(bucket));
        // A new listener is attached on each bind so it captures this cell's bucket, not the one
        // it showed before recycling.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.contains(bucket)) {
                    holder.checkBox.setChecked(false);
                    selected.remove(bucket);
                } else {
                    // At the limit, the tap leaves the box unchecked and reports the limit instead
                    // of adding the bucket.
                    if (selected.size() < maxSelection) {
                        holder.checkBox.setChecked(true);
                        selected.add(bucket);
                    } else {
                        holder.checkBox.setChecked(false);
                        if (listener != null) {
                            listener.onSelectionLimitReached();
                        }
                    }
                }
                // Fires for every tap, including one rejected at the limit, which reports false.
                if (listener != null) {
                    listener.onSelectionChanged(bucket, holder.checkBox.isChecked());
                }
            }
        });
    }

    /**
     * Does not clear the selection, so picks made under earlier buckets stay selected.
     */
    public void setBuckets(List<ImageBucket> buckets) {
        this.buckets = buckets;
        notifyDataSetChanged();
    }

    public int getMaxSelection() {
        return maxSelection;
    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller alter the adapter's selection.
     */
    public List<ImageBucket> getSelected() {
        return selected;
    }

    private class SelectViewHolder {
        public ImageView thumbnail;
        public CheckBox checkBox;
    }

    public interface OnSelectionListener {
        /**
         * Called when an unselected image is tapped while the selection is already full.
         */
        public void onSelectionLimitReached();

        /**
         * @param selected true if the image is now in the selected list, otherwise false
         */
        public void onSelectionChanged(ImageBucket bucket, boolean selected);

    }
}
