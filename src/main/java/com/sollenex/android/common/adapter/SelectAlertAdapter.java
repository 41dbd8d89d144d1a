/*
 * Shows a list of strings as single text rows in the common_inv_cal_alertdialog_item layout. The
 * list starts empty, so the count is zero until entries are added to it.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAlertAdapter extends BaseAdapter {

	private List<String> items;

	private LayoutInflater inflater;

	public SelectAlertAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		// Created here so the list is never null and getCount needs no null check.
		this.items = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		if (view == null) {
			// Inflated with no parent, so the layout's root layout params are not applied.
			view = this.inflater.inflate(
					R.layout.common_inv_cal_alertdialog_item, null);
			SelectAlertViewHolder viewHolder = new SelectAlertViewHolder();
			viewHolder.itemText = (TextView) view
					.findViewById(R.id.select_item_text);

			// The holder is stored as the tag so recycled rows skip the lookup.
			view.setTag(viewHolder);
		}
		SelectAlertViewHolder holder = (SelectAlertViewHolder) view.getTag();

		String alert = (String) getItem(position);

		holder.itemText.setText(alert);

		return view;
	}

	class SelectAlertViewHolder {
		TextView itemText;
	}

}
