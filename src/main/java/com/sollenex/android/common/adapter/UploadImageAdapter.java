/*
 * Holds local file paths of images chosen for upload in a draggable grid. While fewer than
 * maxCount entries remain, a final marker entry ADD is appended as an add-photo cell. Tapping that
 * cell opens ImageSelectorBuilder with the current paths; tapping an image opens
 * ImagePreviewActivity; the delete icon removes a path, restores the marker and notifies
 * OnImageChangeListener. The context must be an Activity, since both launches cast it.
 * getImagePaths strips the trailing marker so callers get only real paths.
 */
package com.sollenex.android.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.multiImageSelector.ImageSelectorBuilder;
import com.sollenex.android.common.widget.DragGridView;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.view.ImagePreviewActivity;

/**
 * Adapter for images to upload.
 */
public class UploadImageAdapter extends DragGridView.DragAdapter<String> {

    public interface OnImageChangeListener {
        void onImageRemoved();

    }

    /**
     * Marker string kept in items in place of a path, marking the add cell.
     */
    private final static String ADD = "file_path_add";

    /**
     * setItems reads this limit, so setMaxCount must come before setItems to take effect.
     */
    private int maxCount = 9;

    private LayoutInflater inflater;
    private Context context;
    private OnImageChangeListener listener;

    /**
     * The placeholders are picked from the night mode in effect at construction, so a later theme
     * switch does not change them.
     */
    DisplayImageOptions displayOptions;

    public UploadImageAdapter(Context context) {
        this.displayOptions = (new DisplayImageOptions.Builder()) //
                .cacheInMemory(true) //
                .cacheOnDisk(true) //
                .considerExifParams(true) //
                .imageScaleType(ImageScaleType.EXACTLY) //
                .bitmapConfig(Bitmap.Config.RGB_565) //
                .showImageOnFail(defaultImageRes()) //
                .showImageOnLoading(defaultImageRes()) //
                .showImageForEmptyUri(defaultImageRes()) //
                .build();

        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setOnImageChangeListener(OnImageChangeListener listener) {
        this.listener = listener;
    }

    private int defaultImageRes() {
        // Chooses the night or day placeholder at the time of the call.
        boolean isNightMode = ThemeManager.getInstance().isNightMode();
        if (isNightMode) {
            return R.drawable.album_default_img_night;
        } else {
            return R.drawable.album_default_img;
        }
    }


    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void setItems(List items) {
        super.setItems(items);

        // Appends the marker only below the limit. For example, 3 paths with a max of 9 give 4
        // entries, while 9 paths give no marker.
        if (items.size() < maxCount) {
            this.items.add(ADD);
        }
    }


    @Override
    public boolean canDrag(int position) {
        // No reordering with a limit of 1, or with only two entries that are one image plus the
        // add entry.
        if (this.maxCount == 1 || this.maxCount > 1 && items.size() == 2 && ADD.equals(items.get(1))) {
            return false;
        }

        // Out-of-range positions and the marker cell cannot be dragged.
        if (0<=position && position<items.size()){
            return !ADD.equals(items.get(position));
        }
        return false;
    }


    @Override
    protected View createItemView(final int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on every call and convertView is ignored, so each cell's
        // listeners are bound to its current position.
        View rowView = inflater.inflate(R.layout.cmy_list_item_upload_image, parent, false);

        // When getItemViewType reports 1, the cell is built but kept invisible.
        if (getItemViewType(position) == 1){
            rowView.setVisibility(View.INVISIBLE);
        } else {
            rowView.setVisibility(View.VISIBLE);
        }

        ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
        ImageView deleteButton = (ImageView) rowView.findViewById(R.id.delete);
        final ImageView gifTag = (ImageView) rowView.findViewById(R.id.gif_tag);


        String item = items.get(position);
        // The marker cell shows neither the delete icon nor the GIF tag.
        if (item.equals(ADD)) {
            deleteButton.setVisibility(View.GONE);
            gifTag.setVisibility(View.GONE);
            bindAddButton(imageView);
            return rowView;
        }


        // The suffix check ignores case, so "a.GIF" also shows the tag.
        if (item.toLowerCase().endsWith(".gif")) {
            gifTag.setVisibility(View.VISIBLE);
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when the cell was built. removeItem redraws the grid,
                // so later cells are rebuilt with their new positions.
                removeItem(position);
                if (listener != null) {
                    listener.onImageRemoved();
                }
            }
        });

        ImageLoader.getInstance().displayImage("file://" + item, imageView, displayOptions);

        return rowView;
    }

    private void bindAddButton(ImageView imageView) {
        boolean isNightMode = ThemeManager.getInstance().isNightMode();
        if (isNightMode) {
            imageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.add_photo_night));
        } else {
            imageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.add_photo));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Open the image selector with the camera option enabled.
                ImageSelectorBuilder selector = ImageSelectorBuilder.create(context)
                        .showCamera(true)
                        .maxCount(maxCount)
                        .build();

                // Passes the current real paths, without the marker, along with the number 1005.
                selector.selectedPaths(getImagePaths())
                        .start((Activity) context, 1005);
            }
        });
    }


    /**
     * Get list of images excluding the "add" button image.
     */
    public ArrayList<String> getImagePaths() {
        ArrayList<String> imagePaths = new ArrayList<String>();
        // Works on a copy, so removing the marker does not change items.
        imagePaths.addAll(items);

        // If the last item is the add button, remove it.
        if (imagePaths.size() > 0 && ADD.equals(imagePaths.get(imagePaths.size() - 1))) {
            imagePaths.remove(imagePaths.size() - 1);
        }

        return imagePaths;
    }

    private void removeItem(int position) {
        // Any position reaches List.remove unchecked.
        items.remove(position);

        // Restore the add entry once below the limit, e.g. nine images with a max of 9 become
        // eight plus the add entry. A list left empty also gets the add entry.
        if (items.size() < maxCount) {
            // Adds the marker only when it is not already last. This keeps a single marker even
            // when an entry other than the last is removed.
            if (items.isEmpty() || !ADD.equals(items.get(items.size() - 1))) {
                items.add(ADD);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public void onItemClick(int position) {
        // Positions at or past the real image count are ignored, which covers the marker cell. For
        // example, with 3 images plus the marker, position 3 returns.
        if (position >= getImagePaths().size() || position < 0) {
            return;
        }
        // Open image preview activity.
        ImagePreviewActivity.startSelectedPreview((Activity) context, getImagePaths(), position, 1006);
    }

}
