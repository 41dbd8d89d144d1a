/*
 * Shows list rows that each hold a pair of F10Table tables under one title. For each position,
 * getView inflates a new row and TableHolder looks up the row's title and container. bindData then
 * adds one SNBTableView for each of the two tables. Items come from BaseGroupAdapter as
 * ArrayList<F10Table> lists.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.SNBTableView;
import com.sollenex.android.stock.model.F10Table;

import java.util.ArrayList;

public class LHBListAdapter extends BaseGroupAdapter<ArrayList<F10Table>> {

	private Context context;
	private LayoutInflater inflater;

	public LHBListAdapter(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so tables added for one position
		// are never shown at another.
		View rootView = inflater.inflate(R.layout.lhb_table_view, parent, false);
		// bindViews returns a second holder with the looked-up views, and bindData runs on that
		// returned holder.
		new TableHolder().bindViews(rootView).bindData((ArrayList<F10Table>) getItem(position), position);
		return rootView;
	}
	/**
	 * 提取一个ViewHolder
	 */
	class TableHolder {
		TextView title;
		ViewGroup dataContainer;
		public TableHolder bindViews(View itemView) {
			TableHolder holder = new TableHolder();
			holder.title = (TextView) itemView.findViewById(R.id.table_title);
			holder.dataContainer = (ViewGroup) itemView.findViewById(R.id.table_data_container);
			return holder;
		}
		public void bindData(ArrayList<F10Table> item, int pos) {
			// Any list without exactly two tables leaves the row untouched: no title is set and no
			// table is added.
			if(item.size()!=2){
				return;
			}
			F10Table top = item.get(0);
			F10Table bottom = item.get(1);
			title.setText(top.getTitle());
			if(dataContainer.getChildCount()==0) {
				addTable(top);
				addTable(bottom);
			}
		}
		public void addTable(F10Table f10Table) {
			SNBTableView tableView = new SNBTableView(dataContainer.getContext());
			dataContainer.addView(tableView);
			// A null row array is replaced on the model object itself, so the table renders its
			// headers with no rows.
			if (f10Table.getRowdata() == null) { // 让表格显示一个空的表格数据
				f10Table.setRowdata(new String[0][]);
			}
			tableView.setColumnsWidth(f10Table.getWidth());
			tableView.setHeadNames(f10Table.getHeader());
			tableView.setData(f10Table.getRowdata());
			tableView.setFontSize(14);
			tableView.setColumnsAlign(f10Table.getAlign());
			tableView.render();
		}
	}

}
