/*
 * Base adapter that flattens a list of (title, items) pairs into one list where each section takes
 * a header position followed by one position per item. locatePosition turns a flat position into a
 * section index and an offset, with offset -1 for the header, and getView, getItem,
 * getItemViewType and isEnabled all route through it. Subclasses draw headers and items; a text
 * filter can swap in a single untitled section of matching items.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedDataAdapter<T, S> extends BaseAdapter implements Filterable {

    private List<Pair<T, List<S>>> sourceData;
    /**
     * Filter result; when null or empty, getActiveData falls back to sourceData.
     */
    private List<Pair<T, List<S>>> filteredData = null;
    private SectionFilter filter = null;

    private class SectionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // An empty constraint yields null, which publishResults turns into clearing the
            // filter.
            if (TextUtils.isEmpty(constraint)) {
                return null;
            }
            List<S> filtered = new ArrayList<S>();
            for (Pair<T, List<S>> pair : sourceData) {
                for (int i = 0; i < pair.second.size(); i++) {
                    S t = pair.second.get(i);
                    // Matching is a case-sensitive substring test on each item's toString, across
                    // all sections.
                    if (t.toString().contains(constraint)) {
                        filtered.add(t);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null) {
                // All matches go into one section with a null title. An empty match list leaves
                // filteredData empty, so getActiveData shows the unfiltered data.
                Pair<T, List<S>> filteredPair = Pair.create((T)null, (List<S>)results.values);
                filteredData = new ArrayList<Pair<T, List<S>>>();
                filteredData.add(filteredPair);
            } else {
                filteredData = null;
            }
            notifyDataSetChanged();
        }
    }

    private boolean isHeaderPosition(int position) {
        return locatePosition(position).offset == -1;
    }

    /**
     * One position per section header plus one per item: sections of 2 and 3 items give 2 + 5 = 7.
     */
    public final int getCount() {
        int size = getActiveData().size();
        for (Pair<T, List<S>> pair : getActiveData()) {
            size += pair.second == null ? 0 : pair.second.size();
        }
        return size;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public final S getItem(int position) {
        PositionInfo positionInfo = locatePosition(position);
        if (positionInfo.offset == -1) {
            return null;
        }
        return getActiveData().get(positionInfo.section).second.get(positionInfo.offset);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        PositionInfo positionInfo = locatePosition(position);
        if (positionInfo.offset == -1) {
            return getHeaderView(positionInfo.section, convertView, parent);
        } else {
            return getItemView(positionInfo.section, positionInfo.offset, convertView, parent);
        }
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeaderPosition(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * skipper counts the positions taken by earlier sections, each header plus its items. With
     * sections of 2 and 3 items, p = 3 gives section 1, offset -1 (its header), and p = 4 gives
     * section 1, offset 0. A position past the end returns the last section with offset -1.
     */
    public final PositionInfo locatePosition(int p) {
        PositionInfo ret = new PositionInfo();

        int skipper = 0;
        for (int index = 0, c = getActiveData().size(); index < c; index++) {
            ret.section = index;
            // Sections with a null list are passed over without adding to skipper.
            if (getActiveData().get(index).second == null) {
                continue;
            }
            int listSize = getActiveData().get(index).second.size();
            if (skipper + listSize >= p) {
                ret.offset = p - skipper - 1;
                return ret;
            }
            skipper += (listSize + 1);
        }
        return ret;
    }

    public final S getChildItem(int section, int offset) {
        // Out-of-range indexes, including a header's offset of -1, return null instead of
        // throwing.
        if (section >= getActiveData().size() || offset >= getActiveData().get(section).second.size()) {
            return null;
        }
        try {
            return getActiveData().get(section).second.get(offset);
        } catch (Exception ex) {
            return null;
        }
    }

    public final T getGroupTitle(int section) {
        return getActiveData().get(section).first;
    }

    private List<Pair<T, List<S>>> getActiveData() {
        if (filteredData != null && filteredData.size() > 0) {
            return filteredData;
        }
        return sourceData;
    }

    public SectionedDataAdapter(Context ctx, List<Pair<T, List<S>>> sourceData) {
        this.sourceData = sourceData;
    }

    public abstract View getHeaderView(int position, View convertView, ViewGroup parent);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SectionFilter();
        }
        return filter;
    }

    public static class PositionInfo {
        /**
         * -1 marks a header position; it stays -1 when locatePosition finds no section.
         */
        public int offset = -1;
        public int section;
    }

}
