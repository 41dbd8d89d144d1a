/*
 * Displays interest subjects as tiles whose icon, background and title colour depend on each
 * subject's selected flag, with icons loaded through Universal Image Loader. Selection is stored
 * on the InterestSubject objects themselves: toggleSelected flips a flag and redraws, and
 * hasSelected and getSelectedSubjects scan the same list.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.common.model.InterestSubject;

import java.util.ArrayList;
import java.util.List;

public class InterestSubjectAdapter extends BaseAdapter {
    private List<InterestSubject> subjects = new ArrayList<InterestSubject>();
    private Context context;

    /**
     * Shared by every row: images are cached in memory and on disk, follow EXIF orientation, are
     * scaled exactly to the view and decoded as RGB_565 at two bytes per pixel.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public InterestSubjectAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return subjects.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        TextView titleView;
        ImageView iconView;
        RelativeLayout itemLayout;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            // Views are looked up once per inflated row and kept in its tag as a holder.
            convertView = View.inflate(context, R.layout.item_interest_subject, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.iconView = (ImageView) convertView.findViewById(R.id.image);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_subject);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InterestSubject subject = subjects.get(position);
        holder.titleView.setText(subject.getName());
        // Selected subjects load their selected icon URL and others their normal one, so a reused
        // row is redrawn with whichever applies.
        if (subject.getSelected()) {
            ImageLoader.getInstance().displayImage(subject.getSelectedIconUrl(),
                    holder.iconView, imageOptions);
        } else {
            ImageLoader.getInstance().displayImage(subject.getIconUrl(),
                    holder.iconView, imageOptions);
        }

        // Selected tiles get the gradient background and a white title; others get the shadow
        // background and the blu_level2 title colour.
        holder.itemLayout.setBackgroundResource(
                subject.getSelected() ? R.drawable.gradient_blue_corner_4dp : R.drawable.bg_shadow_blue_corner_4dp);
        holder.titleView.setTextColor(ResourceUtils.getColor(
                subject.getSelected() ? R.color.white : R.color.blu_level2));
        return convertView;
    }

    public void setSubjects(List<InterestSubject> subjects) {
        // Keeps the caller's list, so its objects are the ones later toggled and returned.
        this.subjects = subjects;
        notifyDataSetChanged();
    }

    public List<InterestSubject> getSelectedSubjects() {
        // Builds a new list holding the same subject objects, in display order.
        List<InterestSubject> result = new ArrayList();
        for (int i = 0; i < subjects.size(); i++) {
            if (subjects.get(i).getSelected()) {
                result.add(subjects.get(i));
            }
        }
        return result;
    }

    public boolean hasSelected() {
        // Stops at the first selected subject; returns false for an empty list.
        for (int i = 0; i < subjects.size(); i++) {
            if (subjects.get(i).getSelected()) {
                return true;
            }
        }
        return false;
    }

    public void toggleSelected(int position) {
        // Positions at or past the end are ignored.
        if (position >= subjects.size()) {
            return;
        } else {
            subjects.get(position).setSelected(!subjects.get(position).getSelected());
            this.notifyDataSetChanged();
        }

    }
}
