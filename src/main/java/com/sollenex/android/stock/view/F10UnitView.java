/*
 * Renders one configurable table block. bindUnit parses a JSON config into an F10Unit, which
 * drives the title bar (title, optional time slot, optional link arrow) and the SNBTableView's
 * header, widths, alignment and font settings, and it stores the key under which this block's data
 * sits. setData then takes the data JSON, fills the time and subtitle slots from it, and builds
 * table rows from the config's row templates. In each template cell that begins with "*", the cell
 * is replaced by the value found under the rest of that cell's text. bindUnit must run before
 * either setData overload, since both read the parsed unit.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.common.widget.SNBTableView;
import com.sollenex.android.stock.model.F10Unit;

import java.lang.reflect.Array;

public class F10UnitView extends FrameLayout {

    private View titleWrapper;
    private TextView mainTitleView;
    private TextView timeView;
    private TextView subTitleView;
    private View arrowView;
    private SNBTableView tableView;

    /**
     * Key of this block's data inside the object passed to setData(JsonObject); when empty, the
     * whole object is used as the data.
     */
    private String dataKey;
    /**
     * Parsed config; stays null until bindUnit succeeds, and setData(JsonObject) does nothing
     * while it is null.
     */
    private F10Unit unit;

    public F10UnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.stock_detail_f10_hs_tab_unit_view, this);
        titleWrapper = findViewById(R.id.title_wrapper);
        mainTitleView = (TextView) findViewById(R.id.main_title);
        timeView = (TextView) findViewById(R.id.title_time);
        subTitleView = (TextView) findViewById(R.id.title_sub);
        arrowView = findViewById(R.id.title_arrow);
        tableView = (SNBTableView) findViewById(R.id.table_view);
    }

    public void bindUnit(String key, String json) {
        this.dataKey = key;
        this.unit = GsonUtil.getGson().fromJson(json, F10Unit.class);
        // When Gson yields null, the title and table setup is skipped, and a later
        // setData(JsonObject) also returns early.
        if (unit == null) {
            return;
        }

        /* 1.should we show the title? if title is empty string then hide the title bar. */
        if (TextUtils.isEmpty(unit.getTitle())) {
            titleWrapper.setVisibility(GONE);
            findViewById(R.id.title_wrapper_divider).setVisibility(GONE);
        } else {
            mainTitleView.setText(unit.getTitle());

            /* 2.time */
            if (!TextUtils.isEmpty(unit.getTime())) {
                // Only the slot is made visible here; its text comes later from setData or
                // setTimeTitle.
                timeView.setVisibility(VISIBLE);
            }

            if (!TextUtils.isEmpty(unit.getLink())) {
                arrowView.setVisibility(VISIBLE);
                // The listener field is read at click time, so it may be registered after
                // bindUnit; the title passed out is the one from this unit.
                titleWrapper.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (titleClickListener != null) {
                            titleClickListener.onF10UnitTitleClick(unit.getTitle());
                        }
                    }
                });
            }
        }


        /* 3.SNBTableView */

        /* 表头 */
        if (unit.getHeader() != null) {
            tableView.setHeadNames(unit.getHeader());
        }

        /* 宽度 */
        if (unit.getWidth() != null) {
            tableView.setColumnsWidth(unit.getWidth());
        }

        /* 单元格对齐方式 */
        if (unit.getAlign() != null) {
            tableView.setColumnsAlign(unit.getAlign());
        }

        /* 字体大小 */
        tableView.setFontSize(unit.getTextsize());

        /* 字体样式 */
        if (unit.getTextstyle() != null) {
            tableView.setTextStyle(unit.getTextstyle());
        }

        /* 单行配置 */
        if (unit.getSingleLine() != null) {
            tableView.setSingleLineConfig(unit.getSingleLine());
        }
    }


    public void hideTable() {
        tableView.setVisibility(GONE);
    }

    /**
     * Binds the corresponding dataJson string with {@link #unit} configuration and sets up the tabel data using
     * the info mixed from unit config and corresponding dataJson.
     *
     * @param object dataJson
     */
    public void setData(JsonObject object) {
        if (object == null || unit == null) {
            return;
        }

        JsonElement dataElement = object;
        // Without a data key the whole object is the data; with one, a missing key gives null and
        // the method returns before refresh.
        if (!TextUtils.isEmpty(dataKey)) {
            dataElement = object.get(dataKey);
        }

        // 单位行数据
        String[][] rowData = unit.getRowdata();

        if (dataElement == null) {
            return;
        }
        // An object fills the config's row templates in place; an array instead expands the first
        // template row once per element.
        if (dataElement instanceof JsonObject) {
            JsonObject jsonObject = dataElement.getAsJsonObject();
            /* 2.time */
            if (!TextUtils.isEmpty(unit.getTime())) {
                String time = unit.getTime();
                // The time config holds its JSON key after a first character that is dropped; a
                // missing key yields an empty text.
                String timeTitle = JsonParser2.getString(jsonObject, time.substring(1, time.length()), "");

                // 生成标准日期格式
                if (timeTitle.length() == 8) {
                    StringBuilder builder = new StringBuilder(timeTitle);
                    builder.insert(6, "-");
                    builder.insert(4, "-");
                    timeTitle = builder.toString();
                }
                timeView.setText(timeTitle);
            }

            /* 3.subtitle */
            if (!TextUtils.isEmpty(unit.getSubtitle())) {
                // Unlike the time config, the subtitle config is used as the key as it is; a
                // non-empty value is shown in parentheses, so "x" becomes "(x)".
                String subTitle = JsonParser2.getString(jsonObject, unit.getSubtitle(), "");
                if (!TextUtils.isEmpty(subTitle)) {
                    subTitle = String.format("(%s)", subTitle);
                    subTitleView.setText(subTitle);
                    subTitleView.setVisibility(VISIBLE);
                }
            }

            /* 4.data */
            if (rowData == null) {
                return;
            }

            // Replaces placeholders in the template array returned by the unit, and that same
            // array is handed to the table.
            fillPlaceholders(rowData, jsonObject);

            tableView.setData(rowData);
        } else if (dataElement instanceof JsonArray) {
            if (rowData == null) {
                return;
            }

            // 用于最终赋值 tableView.
            String[][] realData = (String[][]) Array.newInstance(String.class, ((JsonArray) dataElement).size(), rowData[0].length);
            // 占位符配置
            String[] placeholders = rowData[0];

            for (int i = 0; i < ((JsonArray) dataElement).size(); ++i) {
                String[] rows = new String[placeholders.length];
                // Each element must be a JSON object; Gson's getAsJsonObject throws otherwise.
                JsonObject dataJson = ((JsonArray) dataElement).get(i).getAsJsonObject();

                // loop over each placeholder, and fill it with corresponding value.
                for (int j = 0; j < placeholders.length; ++j) {
                    String value = placeholders[j];
                    if (value.startsWith("*")) {
                        // A missing key gives "--"; cells without the "*" prefix are copied as
                        // literal text.
                        rows[j] = JsonParser2.getString(dataJson, value.substring(1, value.length()), "--");
                    } else {
                        rows[j] = placeholders[j];
                    }
                }

                realData[i] = rows;
            }
            tableView.setData(realData);
        }

        // 最后刷新 SNBTableView
        tableView.refresh();
    }


    /**
     * 容器视图内部使用的SNBTableView集合欲指定数据
     *
     * @param dataJson 数据 集合型 Json
     */
    public void setData(JsonArray dataJson) {
        // 单位行数据
        String[][] rowData = unit.getRowdata();

        // Reads unit with no null check, so bindUnit must have succeeded first; there is no data
        // key lookup and no time or subtitle handling here.
        if (rowData == null) {
            return;
        }

        // 用于最终赋值 tableView.
        String[][] realData = (String[][]) Array.newInstance(String.class, dataJson.size(), rowData[0].length);
        // 占位符配置
        String[] placeholders = rowData[0];

        for (int i = 0; i < dataJson.size(); ++i) {
            String[] rows = new String[placeholders.length];
            JsonObject itemJson = dataJson.get(i).getAsJsonObject();

            // loop over each placeholder, and fill it with corresponding value.
            for (int j = 0; j < placeholders.length; ++j) {
                String value = placeholders[j];
                if (value.startsWith("*")) {
                    rows[j] = JsonParser2.getString(itemJson, value.substring(1, value.length()), "--");
                } else {
                    rows[j] = placeholders[j];
                }
            }

            realData[i] = rows;
        }
        tableView.setData(realData);
        tableView.refresh();
    }

    /**
     * Sets and shows the time slot directly, independent of the unit's time config.
     */
    public void setTimeTitle(String timeTitle) {
        timeView.setText(timeTitle);
        timeView.setVisibility(VISIBLE);
    }


    /**
     * Setup rows with corresponding json value.
     *
     * @param stringRows   original row data copied from subunit
     * @param data root data
     */
    private void fillPlaceholders(String[][] stringRows, JsonObject data) {
        // Walks every template row; unlike the array paths, empty values count as missing here and
        // also become "--".
        for (int i = 0; i < stringRows.length; ++i) {
            fillRowPlaceholders(i, stringRows, data);
        }
    }

    /**
     * Iterate our row columns describtion parse it's text value.
     */
    private void fillRowPlaceholders(int rowIndex, String[][] rows, JsonObject data) {
        for (int i = 0; i < rows[rowIndex].length; ++i) {
            String value = rows[rowIndex][i];
            if (value.startsWith("*")) {
                // getStringOrNull makes both missing and empty values fall back to "--"; the
                // result is written back into the same row array.
                String valueStr = JsonParser2.getStringOrNull(data, value.substring(1, value.length()));
                if (TextUtils.isEmpty(valueStr)) {
                    valueStr = "--";
                }
                rows[rowIndex][i] = valueStr;
            }
        }
    }

    /**
     * The title click handler created in bindUnit reads this field each time the title is clicked.
     */
    public void setOnF10UnitTitleClickListener(TitleClickListener listener) {
        this.titleClickListener = listener;
    }

    private TitleClickListener titleClickListener;

    public interface TitleClickListener {
        void onF10UnitTitleClick(String title);
    }

}
