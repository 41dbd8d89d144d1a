/*
 * Concrete sectioned list adapter that shows each IAlphabetSortable's display name under a text
 * header and feeds a fast scroller. buildSectionIndex walks every flat position, records the first
 * position of each leading letter and sorts those letters into the sections array, which
 * getSections and getPositionForSection read. The index is rebuilt in the constructor and after
 * each data change notification, including those the base class's filter sends.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.model.IAlphabetSortable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SectionIndexAdapter extends SectionedDataAdapter<String, IAlphabetSortable> implements SectionIndexer {

    /**
     * First flat position of each uppercased leading letter, or of " " for entries with no
     * letters.
     */
    private HashMap<String, Integer> sectionIndex;
    /**
     * Sorted keys of sectionIndex; an index into this array is what getPositionForSection takes.
     */
    private String[] sections;

    private class ItemViewHolder {
        TextView label;
    }

    private class HeaderViewHolder {
        TextView label;
    }

    protected int layoutResId = 0;
    protected Context context = null;

    public SectionIndexAdapter(Context context, List<Pair<String, List<IAlphabetSortable>>> sourceData) {
        this(context, sourceData, R.layout.simple_text_list_item);
    }

    public SectionIndexAdapter(Context context, List<Pair<String, List<IAlphabetSortable>>> sourceData, int layoutResId) {
        super(context, sourceData);
        this.context = context;
        this.layoutResId = layoutResId;
        buildSectionIndex();
    }

    /**
     * Reuses convertView and its holder when given, otherwise inflates layoutResId, which must
     * contain a TextView with id text.
     */
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        View b = convertView;
        ItemViewHolder holder;

        if (b == null) {
            LayoutInflater li = LayoutInflater.from(context);
            b = li.inflate(layoutResId, null);

            holder = new ItemViewHolder();
            holder.label = (TextView)b.findViewById(R.id.text);

            b.setTag(holder);
        } else {
            holder = (ItemViewHolder)b.getTag();
        }

        IAlphabetSortable entry = getChildItem(section, position);
        holder.label.setText(entry.showName());

        return b;
    }

    /**
     * Looks up the first flat position for the letter at this index; flat positions count header
     * rows too.
     */
    public int getPositionForSection(int section) {
        if (sectionIndex != null) {
            return sectionIndex.get(sections[section]);
        } else {
            return 0;
        }
    }

    public Object[] getSections() {
        return sections;
    }

    /**
     * The index is rebuilt after observers are notified, so it follows both data edits and
     * published filter results.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        buildSectionIndex();
    }

    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        buildSectionIndex();
    }

    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        View b = convertView;
        HeaderViewHolder holder;

        if (b == null) {
            holder = new HeaderViewHolder();

            LayoutInflater li = LayoutInflater.from(context);
            b = li.inflate(R.layout.simple_text_list_header, null);
            holder.label = (TextView)b.findViewById(R.id.text);

            b.setTag(holder);
        } else {
            holder = (HeaderViewHolder)b.getTag();
        }

        String sectionTitle = getGroupTitle(section);
        // Filter results are published as one section with a null title, which gets this fixed
        // label.
        if (sectionTitle == null) {
            sectionTitle = "匹配结果";
        }
        holder.label.setText(sectionTitle);

        return b;
    }

    protected void buildSectionIndex() {
        // Find alphabetical index
        sectionIndex = new HashMap<String, Integer>();

        // Headers return null from getItem and are skipped, so only item positions are recorded.
        // Example: header 0 with items at 1 and 2 whose alphabets start "a", then header 3 with an
        // item at 4 starting "b", gives A to 1 and B to 4.
        for (int i = 0; i < getCount(); i++) {
            IAlphabetSortable entry = getItem(i);
            String entryLetter = "";
            if (entry == null) {
                continue;
            } else if (entry.getAlphabets() != null && entry.getAlphabets().length() > 0) {
                entryLetter = entry.getAlphabets().substring(0, 1).toUpperCase();
            } else {
                entryLetter = " ";
            }
            // Only the first position per letter is kept.
            if (sectionIndex.containsKey(entryLetter) == false) {
                sectionIndex.put(entryLetter, i);
            }
        }

        // Sort section keys by their first character, digits, '_' and '-' last
        Set<String> keys = sectionIndex.keySet();
        ArrayList<String> keyList = new ArrayList<String>(keys);
        // Compares first characters only. Digits, '_' and '-' sort after all other characters and
        // by char value among themselves; the rest sort by char value, so " " comes before
        // letters. Example: {"B", "3", "A", " "} becomes [" ", "A", "B", "3"].
        Collections.sort(keyList, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareLabels((String)o1, (String)o2);
            }

            public int compareLabels(String string_A, String string_B) {
                char a = string_A.charAt(0);
                char b = string_B.charAt(0);
                if (isSpecialChar(a) && isSpecialChar(b)) {
                    if (a != b) {
                        return a - b;
                    }
                    return a - b;
                } else if (isSpecialChar(a)) {
                    return 1;
                } else if (isSpecialChar(b)) {
                    return -1;
                } else if (a != b) {
                    return a - b;
                }
                return 0;
            }
        });

        // Keys to array
        sections = new String[keyList.size()];
        for (int i = 0; i < keyList.size(); i++) {
            sections[i] = keyList.get(i);
        }
    }

    /**
     * True for '_', '-' and the digits '0' to '9'.
     */
    private boolean isSpecialChar(char a) {
        return a == '_' || a == '-' ? true : a <= '9' && a >= '0' ? true : false;
    }

    public int getSectionForPosition(int position) {
        return 1;
    }
}
