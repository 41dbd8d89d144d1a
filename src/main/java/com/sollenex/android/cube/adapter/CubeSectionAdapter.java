/*
 * Flattens a list of titled sections into one scrolling list with sticky headers. Each adapter
 * position maps to an item by walking the sections in order and subtracting their sizes, and the
 * same walk picks the header title, the header id and whether the row is the last one in its
 * section. Rows are built through a view holder cached in the view's tag, and a tap calls the
 * item's own listener with the flat position.
 */
package com.sollenex.android.cube.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.sollenex.android.R;

import java.util.List;

public class CubeSectionAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept as passed in, not copied, and every position lookup walks this list from the start.
	 */
	private List<CubeSection> sections;

	public CubeSectionAdapter(Context context, List<CubeSection> sections) {
		this.context = context;
		this.sections = sections;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_default_section_header, parent, false);
		}
		// The header layout's root must itself be a TextView, because the recycled view is cast to
		// one directly.
		TextView tvHeader = (TextView) convertView;
		tvHeader.setText(getSectionForPosition(position).getTitle());

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		int subPos = position;
		int sectionIndex = 0;
		// Skips whole sections: with sizes 3 and 2, position 4 becomes 1 in section 1. Empty
		// sections are passed over because subPos is never below 0, and position must be below
		// getCount().
		while (subPos >= sections.get(sectionIndex).getItems().size()) {
			subPos -= sections.get(sectionIndex).getItems().size();
			sectionIndex ++;
		}

		// All rows of one section return the same id, so they are grouped under one header.
		return sections.get(sectionIndex).hashCode();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (CubeSection section : sections) {
			if (section.getItems().size() > 0) {
				count += section.getItems().size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int subPos = position;
		int sectionIndex = 0;
		while (subPos >= sections.get(sectionIndex).getItems().size()) {
			subPos -= sections.get(sectionIndex).getItems().size();
			sectionIndex ++;
		}

		return sections.get(sectionIndex).getItems().get(subPos);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public CubeSection getSectionForPosition(int position) {
		int subPos = position;
		int sectionIndex = 0;
		while (subPos >= sections.get(sectionIndex).getItems().size()) {
			subPos -= sections.get(sectionIndex).getItems().size();
			sectionIndex ++;
		}

		return sections.get(sectionIndex);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cube_default_search_item, parent, false);
			convertView.setTag(ViewHolder.create(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// position is the flat index across all sections, not the index within this item's
		// section.
		final CubeItem item = (CubeItem) getItem(position);
		holder.icon.setImageResource(item.getIcon());
		holder.title.setText(item.getTitle());
		// Hides the divider under a section's last row, and is set both ways because a recycled
		// view keeps its previous visibility.
		if (isLastInSection(position)) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		// Set on each bind so that a recycled view calls the current item's listener, which
		// receives the same flat position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.listener != null) {
					item.listener.onItemClick(position);
				}
			}
		});

		return convertView;
	}

	private boolean isLastInSection(int position) {
		int subPos = position;
		int sectionIndex = 0;
		while (subPos >= sections.get(sectionIndex).getItems().size()) {
			subPos -= sections.get(sectionIndex).getItems().size();
			sectionIndex ++;
		}
		// the first item of a section is never treated as its last one
		if (subPos <= 0) {
			return false;
		}

		return subPos == sections.get(sectionIndex).getItems().size() - 1;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title;
		View divider;

		public static ViewHolder create(View convertview) {
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) convertview.findViewById(R.id.icon);
			holder.title = (TextView) convertview.findViewById(R.id.title);
			holder.divider = convertview.findViewById(R.id.line);
			return holder;
		}
	}

	/**
	 * listener may be null, and then a tap does nothing.
	 */
	public static class CubeItem {
		private int icon;
		private String title;

		private ItemClickListener listener;

		public CubeItem(int icon, String title, ItemClickListener listener) {
			this.icon = icon;
			this.title = title;
			this.listener = listener;
		}

		public int getIcon() {
			return icon;
		}

		public String getTitle() {
			return title;
		}
	}

	public static class CubeSection {
		private String title;
		private List<CubeItem> items;

		public CubeSection(String title, List<CubeItem> items) {
			this.title = title;
			this.items = items;
		}

		public String getTitle() {
			return title;
		}

		public List<CubeItem> getItems() {
			return items;
		}
	}

	public interface ItemClickListener {
		void onItemClick(int position);
	}
}
