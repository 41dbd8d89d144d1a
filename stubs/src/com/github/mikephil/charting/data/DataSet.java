// Stand-in for MPAndroidChart's DataSet (not served).
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's DataSet (not served): a labelled list of entries and how they are drawn.
 */
public abstract class DataSet<T extends Entry> {

    protected final List<T> entries;
    protected final String label;
    protected List<Integer> colors = new ArrayList<>();
    protected int valueTextColor = 0xff000000;
    protected float valueTextSize = 17f;
    protected boolean drawValues = true;
    protected boolean highlightEnabled = true;
    protected Typeface valueTypeface;
    protected IValueFormatter valueFormatter;
    protected YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<T>();
        this.label = label;
        colors.add(0xff8ceaff);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    public List<T> getValues() {
        return entries;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        // The size is kept as given, in dp, where the library converts it to pixels when it is
        // set.
        valueTextSize = size;
    }

    public void setDrawValues(boolean draw) {
        drawValues = draw;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public String formatValue(Entry entry, int dataSetIndex) {
        // With no formatter set, the raw float is printed through String.valueOf, where the
        // library falls back to its default formatter; the ViewPortHandler passed is null.
        return valueFormatter != null ? valueFormatter.getFormattedValue(entry.getY(), entry, dataSetIndex, null) : String.valueOf(entry.getY());
    }
}
