/*
 * Generic base list adapter. It keeps its rows in a nullable ArrayList and offers set, replace,
 * append and de-duplicating add operations, each notifying the attached view. Subclasses supply
 * the row binding; the base getView only inflates layoutResId for rows it cannot reuse.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseGroupAdapter<T> extends BaseAdapter {

    /**
     * Null until set or lazily created; getCount and isEmpty treat null as empty.
     */
    protected ArrayList<T> items = null;

    private Context context;

    protected int layoutResId;

    protected boolean hasMore = false;

    public BaseGroupAdapter(Context context) {
        this.context = context;
    }

    public BaseGroupAdapter(Context context, int layoutResId) {
        this(context);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // set up default layout
        if (convertView == null || convertView.getTag() == null) {
            // A recycled view is reused only if it carries a tag, so subclasses that keep a holder
            // in the tag get reuse, and untagged views are inflated again.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        return convertView;

    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Any failure, such as a null list or an index out of range, yields null rather than an
        // exception.
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return items == null ? true : items.isEmpty();
    }

    public void setItems(ArrayList<T> items) {
        // Keeps the caller's list itself, so later changes to that list show up here; the view is
        // told the old data is no longer valid.
        this.items = items;
        notifyDataSetInvalidated();
    }

    public void replaceItems(ArrayList<T> items) {

        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
        // Copies into the adapter's own list, so the caller's list is not retained.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(ArrayList<T> items) {

        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void addUniqueItems(ArrayList<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
        if (items != null) {
            for(int i = 0;i<items.size();i++){
                // contains uses equals, so an item equal to an existing one is skipped, including
                // one added earlier in this loop. The view is notified even if nothing was added.
                if (!this.items.contains(items.get(i))){
                    this.items.add(items.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    public ArrayList<T> getItems() {
        // Returns the live list, creating an empty one if needed, so callers can change the
        // adapter's contents directly.
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }

        return items;
    }

    public ArrayList<T> getData() {
        return getItems();
    }

    public Context getContext() {
        return context;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

}
