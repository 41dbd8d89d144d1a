/*
 * Renders a main-indicators table whose layout and cell contents are described by JSON.
 * setJsonData parses that description into an F10Unit and configures the table's columns, font,
 * style and text colours. setF10MainIndicatorData then takes a JsonObject of values, fills the
 * template rows, and refreshes the table. The calls must come in that order, because the second
 * reads the parsed unit. The title line shows the report date and, when present, the currency.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.common.widget.SNBTableView;
import com.sollenex.android.stock.model.F10Unit;

public class F10MainIndicatorView extends LinearLayout {

    private Context context;
    private TextView titleView;
    private TextView timeView;
    private SNBTableView tableView;
    private View emptyView;
    /**
     * Parsed template shared by setJsonData and setF10MainIndicatorData. Its rowdata grid both
     * sizes the colour array and acts as the template for filled cells.
     */
    private F10Unit unit;

    public F10MainIndicatorView(Context context) {
        this(context, null);
    }

    public F10MainIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10MainIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View mainView = LayoutInflater.from(context).inflate(R.layout.stock_detail_f10_hs_main_indicator_view, this);
        titleView = (TextView) mainView.findViewById(R.id.main_title);
        timeView = (TextView) mainView.findViewById(R.id.title_time);
        tableView = (SNBTableView) mainView.findViewById(R.id.table_view);
        emptyView = mainView.findViewById(R.id.empty_view_for_all);
        tableView.setColumnPadding(0);
    }

    public void setJsonData(String data) {
        // Header, widths, alignment, text style and single-line settings are applied only when
        // present; the font size is always applied.
        unit = GsonUtil.getGson().fromJson(data, F10Unit.class);
        if (unit == null) {
            return;
        }
        if (unit.getHeader() != null) {
            tableView.setHeadNames(unit.getHeader());
        }
        if (unit.getWidth() != null) {
            tableView.setColumnsWidth(unit.getWidth());
        }
        if (unit.getAlign() != null) {
            tableView.setColumnsAlign(unit.getAlign());
        }
        tableView.setFontSize(unit.getTextsize());
        if (unit.getTextstyle() != null) {
            tableView.setTextStyle(unit.getTextstyle());
        }
        if (unit.getSingleLine() != null) {
            tableView.setSingleLineConfig(unit.getSingleLine());
        }
        // Colours are set only when the template has at least one row, because
        // getColumnBodyTextColor reads the first row's length.
        if (unit.getRowdata() != null && unit.getRowdata().length > 0) {
            int[] textColors = getColumnBodyTextColor();
            tableView.setColumnsBodyTextColor(textColors);
        }
    }

    public void setF10MainIndicatorData(JsonObject data) {
        String[][] rowData = unit.getRowdata();
        if (rowData == null || rowData.length == 0) {
            return;
        }
        setTitleText(data);
        // The outer array is sized from the first row, but each row is then replaced by temp,
        // which is sized to its own template row, so rows may differ in length.
        String[][] f10Data = new String[rowData.length][rowData[0].length];
        for (int i = 0; i < rowData.length; i++) {
            String[] temp = new String[rowData[i].length];
            for (int j = 0; j < rowData[i].length; j++) {
                String key = rowData[i][j];
                // Cells starting with "*" are keys looked up in the data
                if (key.startsWith("*")) {
                    // Example: the cell "*abc" is replaced by the value of key "abc" in data, or
                    // "--" if it is absent; cells without "*" are copied as literal text.
                    temp[j] = JsonParser2.getString(data, key.substring(1, key.length()), "--");
                } else {
                    temp[j] = rowData[i][j];
                }
            }
            f10Data[i] = temp;
        }
        tableView.setData(f10Data);
        tableView.refresh();
    }

    /**
     * 设置报告日期和单位
     *
     * @param data 数据
     */
    private void setTitleText(JsonObject data) {
        // The empty view is hidden whenever data arrives for a non-empty template.
        emptyView.setVisibility(GONE);
        timeView.setText(JsonParser2.getString(data, "report_date", ""));
        String unit = JsonParser2.getString(data, "currency", "");
        // An empty currency leaves the existing title unchanged.
        if (!TextUtils.isEmpty(unit)) {
            titleView.setText("主要指标(" + unit + ")");
        }
    }

    /**
     * One colour per column of the first template row: columns 1 and 4 use the level-1 text colour
     * and all others level-3. For example, five columns give level3, level1, level3, level3,
     * level1.
     */
    public int[] getColumnBodyTextColor() {
        int[] textColor = new int[unit.getRowdata()[0].length];
        for (int i = 0; i < textColor.length; i++) {
            if (i == 1 || i == 4) {
                textColor[i] = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
            } else {
                textColor[i] = ResourceUtils.getThemeColor(R.attr.attr_text_level3_color, getContext().getTheme());
            }
        }
        return textColor;
    }
}
