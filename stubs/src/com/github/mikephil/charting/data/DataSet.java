// Stand-in for MPAndroidChart's DataSet (not served).
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's DataSet (not served), with the shrunk names the code uses: a labelled
 * list of entries and how they are drawn.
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
    protected com.github.mikephil.charting.b.f valueFormatter;
    protected YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<T>();
        this.label = label;
        colors.add(0xff8ceaff);
    }

    /** getEntryCount. */
    public int B() {
        return entries.size();
    }

    /** getEntryForIndex. */
    public T e(int index) {
        return entries.get(index);
    }

    public List<T> getValues() {
        return entries;
    }

    /** setColor. */
    public void b(int color) {
        colors.clear();
        colors.add(color);
    }

    /** setColors. */
    public void a(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    /** setValueTextColor. */
    public void c(int color) {
        valueTextColor = color;
    }

    /** setValueTextSize, in dp. */
    public void a(float size) {
        valueTextSize = size;
    }

    /** setDrawValues. */
    public void b(boolean draw) {
        drawValues = draw;
    }

    /** setHighlightEnabled. */
    public void a(boolean enabled) {
        highlightEnabled = enabled;
    }

    /** setValueFormatter. */
    public void a(com.github.mikephil.charting.b.f formatter) {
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
        return valueFormatter != null ? valueFormatter.a(entry.getY(), entry, dataSetIndex, null) : String.valueOf(entry.getY());
    }
}
