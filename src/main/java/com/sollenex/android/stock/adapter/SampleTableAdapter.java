package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base adapter of the fixed-header tables. Row -1 is the header row and column -1 the frozen first
 * column. A cell is inflated from getLayoutResource, its android.R.id.text1 gets getCellString,
 * and bindView finishes it.
 */
public abstract class SampleTableAdapter {
    protected Context context;
    private final DataSetObservable observable = new DataSetObservable();

    public SampleTableAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract int getRowCount();

    public abstract int getColumnCount();

    /**
     * The tables name these hooks in two ways: each hook hands on to its other name, and an
     * adapter implements one of them.
     */
    public int getWidth(int column) {
        return getColumnWidth(column);
    }

    public int getColumnWidth(int column) {
        return 0;
    }

    public int getHeight(int row) {
        return getRowHeight(row);
    }

    public int getRowHeight(int row) {
        return 0;
    }

    public int getLayoutResource(int row, int column) {
        return getLayoutId(row, column);
    }

    public int getLayoutId(int row, int column) {
        return 0;
    }

    public void bindView(View view, int row, int column) {
        bindCell(view, row, column);
    }

    public void bindCell(View view, int row, int column) {
    }

    public int getItemViewType(int row, int column) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The text a cell shows before bindView; null leaves the text to bindView.
     */
    public CharSequence getCellText(int row, int column) {
        return getDefaultCellText(row, column);
    }

    public CharSequence getDefaultCellText(int row, int column) {
        return null;
    }

    public CharSequence getCellString(int row, int column) {
        return getCellText(row, column);
    }

    public View getView(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutResource(row, column), parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        CharSequence text = getCellString(row, column);
        if (textView != null && text != null) {
            textView.setText(text);
        }
        bindView(convertView, row, column);
        return convertView;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
