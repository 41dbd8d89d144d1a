/*
 * Array adapter that inflates each row from a caller-chosen layout and lets ArrayAdapter fill the
 * text view inside it, reusing rows the list hands back.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class LayoutArrayAdapter<T> extends ArrayAdapter<T> {

    protected final int resourceId;
    private LayoutInflater inflater;

    public LayoutArrayAdapter(Context context, int viewId, int textViewResourceId, List<T> objects) {
        super(context, viewId, textViewResourceId, objects);
        resourceId = viewId;
        inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView is replaced by a fresh inflate of resourceId, not attached to parent,
        // so the superclass always receives a row built from this layout.
        return super.getView(position, convertView == null ? inflater.inflate(
                resourceId, parent, false) : convertView, parent);
    }

}
