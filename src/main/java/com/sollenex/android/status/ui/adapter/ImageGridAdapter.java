/*
 * Supplies the cells of an image grid. Each cell inflates a shared layout once, keeps its child
 * views in a ViewHolder stored as the view's tag, and passes those views, the image URL and the
 * position to an OnImageClickListener, which does the actual image binding. Setting a timeline
 * switches the grid from up to nine cells to a compact mode of up to three cells. In that mode the
 * third cell shows a "+N" count and a cover for the images left out.
 */
package com.sollenex.android.status.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.PublicTimeline;

public class ImageGridAdapter extends BaseAdapter {

    private OnImageClickListener listener;
    private Context context;
    private String[] imageUrls;
    private PublicTimeline timeline;

    public ImageGridAdapter(Context context, String[] imageUrls, OnImageClickListener listener) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (timeline != null) {
            // Compact mode caps the grid at three cells, so 5 URLs give 3.
            return imageUrls.length <= 3 ? imageUrls.length : 3;
        } else {
            // The default cap is nine cells, because timeline stays null until setTimeline is
            // called.
            return imageUrls.length <= 9 ? imageUrls.length : 9;
        }
    }

    @Override
    public Object getItem(int i) {
        return imageUrls[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_status_card_image, null);
            holder.frameLayout = convertView.findViewById(R.id.status_image_layout);
            holder.imageView = convertView.findViewById(R.id.status_image);
            holder.tagImageView = convertView.findViewById(R.id.status_image_tag);
            holder.moreCountText = convertView.findViewById(R.id.more_count);
            holder.coverView = convertView.findViewById(R.id.cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the last visible cell in compact mode gets the overlay, so with 5 URLs position 2
        // shows "+2". Both branches set visibility because a recycled view may still show the
        // overlay from an earlier position.
        if (timeline != null && imageUrls.length > 3 && position == 2) {
            holder.moreCountText.setVisibility(View.VISIBLE);
            holder.moreCountText.setText("+" + (imageUrls.length - 3));
            holder.coverView.setVisibility(View.VISIBLE);
        } else {
            holder.moreCountText.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.GONE);
        }

        // Without a listener the cell keeps whatever image it showed before, since this adapter
        // loads nothing itself.
        if (listener != null) {
            listener.onBindImage(holder.frameLayout, holder.imageView, holder.tagImageView, imageUrls[position], position);
        }

        return convertView;
    }

    /**
     * Notifying makes the grid call getCount again, so the switch between three and nine cells
     * takes effect at once.
     */
    public void setTimeline(PublicTimeline timeline) {
        this.timeline = timeline;
        notifyDataSetChanged();
    }

    public interface OnImageClickListener {
        void onBindImage(FrameLayout frameLayout, ImageView imageView, ImageView tagImageView, String imageUrl, int index);
    }

    public static class ViewHolder {
        private FrameLayout frameLayout;
        private ImageView imageView;
        private ImageView tagImageView;
        private TextView moreCountText;
        private View coverView;
    }
}
