/*
 * Holds the data for a finance table or chart as separate lists: labels, primary and secondary
 * values, colors, dates, item names, units, indices, headers, styled cell rows and filters. Each
 * list starts as an empty ArrayList, so a getter returns non-null unless a setter was given null.
 */
package com.sollenex.android.stock.finance.bean;

import android.text.SpannableString;

import com.sollenex.android.stock.finance.fragment.FinanceFilter;

import java.util.ArrayList;
import java.util.List;

public class FinanceTableModel {

    /**
     * 标题
     */
    private List<String> labels = new ArrayList<>();

    /**
     * 主要数值
     */
    private List<List<Float>> primaryValues = new ArrayList<>();

    /**
     * 次要数值
     */
    private List<List<Float>> secondaryValues = new ArrayList<>();

    /**
     * 颜色
     */
    private List<Integer> colors = new ArrayList<>();

    /**
     * 报告时间
     */
    private List<String> reportDates = new ArrayList<>();

    /**
     * 数值名称
     */
    private List<String> itemNames = new ArrayList<>();

    /**
     * 统计单位
     */
    private List<String> units = new ArrayList<>();

    /**
     * 报表下标
     */
    private List<Integer> indices = new ArrayList<>();

    /**
     * 表头显示
     */
    private List<String> headers = new ArrayList<>();

    /**
     * 表格里的样式字符串数据
     */
    private List<List<SpannableString>> styledRows = new ArrayList<>();

    /**
     * 筛选器
     */
    private List<FinanceFilter> filters = new ArrayList<>();

    /**
     * Getters hand out the stored list itself, so a caller's edits change the model directly.
     */
    public List<String> getHeaders() {
        return headers;
    }

    /**
     * Setters keep the reference they are given rather than a copy, so a list can later be changed
     * through either side.
     */
    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public List<List<SpannableString>> getStyledRows() {
        return styledRows;
    }

    public void setStyledRows(List<List<SpannableString>> styledRows) {
        this.styledRows = styledRows;
    }

    public List<String> getUnits() {
        return units;
    }

    public void setUnits(List<String> units) {
        this.units = units;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public List<String> getLabels() {
        return labels;
    }

    /**
     * Outer and inner lists are both supplied by the caller; this class does not check their sizes
     * against labels or colors.
     */
    public void setPrimaryValues(List<List<Float>> primary) {
        primaryValues = primary;
    }

    public List<List<Float>> getPrimaryValues() {
        return primaryValues;
    }

    public void setSecondaryValues(List<List<Float>> secondary) {
        secondaryValues = secondary;
    }

    public List<List<Float>> getSecondaryValues() {
        return secondaryValues;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setReportDates(List<String> reportDates) {
        this.reportDates = reportDates;
    }

    public List<String> getReportDates() {
        return reportDates;
    }

    public void setItemNames(List<String> itemNames) {
        this.itemNames = itemNames;
    }

    public List<String> getItemNames() {
        return itemNames;
    }

    public void setIndices(List<Integer> indices) {
        this.indices = indices;
    }

    public List<Integer> getIndices() {
        return indices;
    }
}
