/*
 * Shows a user's industries as text rows, at most nine, each displaying the industry name. The
 * list arrives in the constructor or through refreshData, and the adapter keeps that list
 * reference instead of copying it. A null list is treated as empty.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.community.model.IndustryOfUser;

import java.util.ArrayList;

/**
 * 工作背景适配器
 */
public class IndustryAdapter extends BaseAdapter {
    private static final String TAG = "IndustryAdapter";

    private Context context;

    private ArrayList<IndustryOfUser> industries;

    public IndustryAdapter(Context context, ArrayList<IndustryOfUser> industries) {
        this.context = context;
        this.industries = industries;
        notifyDataSetChanged();
    }

    /**
     * Swaps in the given list reference and redraws. Passing null empties the view, because
     * getCount then returns 0.
     */
    public void refreshData(ArrayList<IndustryOfUser> industries) {
        Logger2.debug(TAG, "refresh data = " + industries);
        this.industries = industries;
        notifyDataSetChanged();
    }

    public ArrayList<IndustryOfUser> getIndustries() {
        return industries;
    }

    @Override
    public int getCount() {
        // Caps the visible rows at nine: a list of 12 industries shows only its first 9, and
        // getView is never asked for the rest.
        return industries == null ? 0 : Math.min(industries.size(), 9);
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns the boxed Integer 0 instead of null, so callers casting to
        // IndustryOfUser must check the list first.
        return industries == null ? 0 : industries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only reachable if the list became null without a redraw, since getCount reports 0 rows
        // for a null list.
        if (industries == null) {
            return null;
        }

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false gives the row the parent's
            // layout params without adding it to the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_talent, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_industry);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(industries.get(position).getName());

        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
    }
}
