/*
 * Lists industries as text rows and highlights one row as selected. setData replaces the list and
 * refreshes the view. getView gives the row whose index equals selectedPosition the stronger text
 * color and the other rows the weaker one, picking night or day variants from ThemeManager.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.community.model.IndustryOfUser;

import java.util.ArrayList;
import java.util.List;

public class FindPeopleCategoryAdapter extends BaseAdapter {

    private List<IndustryOfUser> industries = new ArrayList<>();
    private Context context;

    /**
     * Read on every getView call, so rows recolor only when getView runs again, for example after
     * notifyDataSetChanged.
     */
    public int selectedPosition = 0;

    public FindPeopleCategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.cmy_list_item_industry, parent, false);
        }

        TextView tv = convertView.findViewById(R.id.industry_name);
        tv.setText(((IndustryOfUser)getItem(position)).getName());
        if (selectedPosition == position) {
            tv.setSelected(true);
            tv.setTextColor(context.getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.blk_level1_night : R.color.blk_level1));
        } else {
            tv.setSelected(false);
            tv.setTextColor(context.getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.blk_level3_night : R.color.blk_level3));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return industries == null ? 0 : industries.size();
    }

    @Override
    public Object getItem(int position) {
        // Any exception, such as an out-of-range index or a null list, yields null instead of
        // propagating.
        try {
            return industries.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return industries.get(position).getId();
    }

    public void setData(List<IndustryOfUser> industries) {
        // The given list reference is stored without copying; passing null makes getCount return
        // 0.
        this.industries = industries;
        notifyDataSetChanged();
    }
}
