/*
 * Supplies the finance subpage's metric definitions and turns a report response into table and
 * chart data. The singleton loads finance_subpage_config.json when the holder class first
 * initializes. The four getters read metric lists from it by stock type, section and tab. A
 * response is a JsonObject whose "list" array holds one object per report. extractFloats and
 * getReportNames read that array in reverse, so the last report comes first. buildChartData
 * combines these helpers into a FinanceTableModel whose rows, headers and chart series stay
 * aligned because short data is padded with "- -" at the front.
 */
package com.sollenex.android.stock.finance;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.util.AssetUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.stock.finance.bean.FinanceMetricInfo;
import com.sollenex.android.stock.finance.bean.FinanceTableModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FinanceDataProvider {

    /**
     * Field initializers run when the singleton is built, so the asset is read and parsed once and
     * config is ready before any getter runs.
     */
    String configText = AssetUtil.readAsset("finance_subpage_config.json");
    JsonObject config = GsonUtil.getGson().fromJson(configText, JsonObject.class);

    /**
     * The anonymous TypeToken subclass keeps the generic element type, letting Gson build
     * FinanceMetricInfo objects instead of generic maps.
     */
    Type listType = new TypeToken<List<FinanceMetricInfo>>() {
    }.getType();

    private FinanceDataProvider() {
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and the JVM's
     * class initialization makes that happen once.
     */
    private static class FinanceProviderHolder {
        private static FinanceDataProvider INSTANCE = new FinanceDataProvider();
    }

    public static FinanceDataProvider getInstance() {
        return FinanceProviderHolder.INSTANCE;
    }

    /**
     * Reads config[stockType]["income"][tab]. A missing tab makes Gson return null, while a
     * missing stockType or section throws NullPointerException from the chained lookup.
     */
    public List<FinanceMetricInfo> getIncomeItems(String stockType, String tab) {
        return GsonUtil.getGson().fromJson(config.getAsJsonObject(stockType)
                .getAsJsonObject("income").getAsJsonArray(tab), listType);
    }

    /**
     * Same lookup pattern as getIncomeItems, but the cash flow list sits directly under the stock
     * type with no tab.
     */
    public List<FinanceMetricInfo> getCashFlowItems(String stockType) {
        return GsonUtil.getGson().fromJson(config.getAsJsonObject(stockType).getAsJsonArray("cashFlow"), listType);
    }

    public List<FinanceMetricInfo> getIndicatorItems(String stockType, String tab) {
        return GsonUtil.getGson().fromJson(config.getAsJsonObject(stockType)
                .getAsJsonObject("indicator").getAsJsonArray(tab), listType);
    }

    public List<FinanceMetricInfo> getSpecialIndicatorItems(String stockType, String tab) {
        return GsonUtil.getGson().fromJson(config.getAsJsonObject(stockType)
                .getAsJsonObject("specialIndicator").getAsJsonArray(tab), listType);
    }


    /**
     * Takes element index of the key's array from each report and inserts it at the front, so
     * reports A, B, C give [C, B, A]. Reports without the key are skipped and JSON nulls become
     * null entries. Any exception, such as an index beyond the array or a missing "list", ends the
     * loop and returns what was gathered so far.
     */
    public List<Float> extractFloats(JsonObject jsonObject, String key, int index) {
        List<Float> floatList = new ArrayList<>();
        try {
            final JsonArray listArray = jsonObject.getAsJsonArray("list");
            for (JsonElement childOfList : listArray) {
                final JsonObject childOfListObj = childOfList.getAsJsonObject();
                final JsonArray jsonArray = childOfListObj.getAsJsonArray(key);
                if (jsonArray != null) {
                    JsonElement jsonElement = jsonArray.get(index);
                    if (jsonElement instanceof JsonNull) {
                        floatList.add(0, null);
                    } else {
                        final float value = jsonElement.getAsFloat();
                        floatList.add(0, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return floatList;
    }

    /**
     * Reads at most the first five reports and always aims for five entries, inserting each at the
     * front and padding with "- -". With three reports A, B, C the result is ["- -", "- -", "C",
     * "B", "A"], because each pad is also inserted at the front. An exception, such as a missing
     * report_name, returns the partial list.
     */
    public List<String> getReportNames(JsonObject jsonObject) {
        List<String> stringList = new ArrayList<>();
        try {

            final JsonArray listArray = jsonObject.getAsJsonArray("list");
            for (int i = 0; i < 5; i++) {
                if (i < listArray.size()) {
                    final JsonElement childOfList = listArray.get(i);
                    final JsonObject childOfListObj = childOfList.getAsJsonObject();
                    final JsonElement elementObj = childOfListObj.get("report_name");
                    final String value = elementObj.getAsString();
                    stringList.add(0, value);
                } else {
                    stringList.add(0, "- -");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringList;
    }

    /**
     * Returns null for a null response. Index 0 of the metric's array feeds the main series, and
     * index 1 feeds the second series, which is multiplied by 100 and shown as a percentage.
     */
    public FinanceTableModel buildChartData(JsonObject jsonObject, FinanceMetricInfo financeMetricInfo) {

        if (jsonObject == null) {
            return null;
        }
        final FinanceTableModel financeTableModel = new FinanceTableModel();
        // formatValues supplies the unit placed before the metric's own unit in the first legend
        // label, along with the values used in the first table row.
        final PriceFormatter.Result resultChart = PriceFormatter.formatValues(FinanceDataProvider.getInstance().extractFloats(jsonObject, financeMetricInfo.key, 0));

        final List<Float> similar = FinanceDataProvider.getInstance().extractFloats(jsonObject, financeMetricInfo.key, 1);
        //legends
        {
            final List<String> units = new ArrayList<>();
            units.add(financeMetricInfo.title + "(" + resultChart.unit + financeMetricInfo.unit + ")");
            units.add("同比");
            financeTableModel.setUnits(units);
        }
        //legends color indices
        {
            // Legend icons follow the same order as the units: the first is for the main series
            // and the second for the other.
            final List<Integer> indices = new ArrayList<>();
            indices.add(R.drawable.icon_finance_legend_square_dark_blue);
            indices.add(R.drawable.icon_finance_legend_circle_yellow);
            financeTableModel.setIndices(indices);
        }
        //table
        {
            final List<List<SpannableString>> rowList = new ArrayList<>();
            List<SpannableString> row0List = new ArrayList<>();
            List<SpannableString> row1List = new ArrayList<>();
            // Each row gets five columns. Present values are appended in order and missing ones
            // are inserted at the front, so three values x, y, z give ["- -", "- -", x, y, z],
            // matching the headers from getReportNames.
            for (int i = 0; i < 5; i++) {
                if (i < resultChart.values.size()) {
                    final Float vChart = resultChart.values.get(i);
                    SpannableString ss;
                    if (vChart == null) {
                        ss = new SpannableString("- -");
                    } else if (TextUtils.equals(financeMetricInfo.unit, "%")) {
                        ss = new SpannableString(NumberFormatter.formatMoney(vChart) + "%");
                    } else {
                        ss = new SpannableString(NumberFormatter.formatMoneyYuan(vChart));
                    }
                    row0List.add(ss);
                } else {
                    row0List.add(0, new SpannableString("- -"));
                }

                if (i < similar.size()) {
                    final Float vSimilar = similar.get(i);
                    SpannableString ss;
                    if (vSimilar == null) {
                        ss = new SpannableString("- -");
                    } else {

                        // The ratio is scaled to percent, so 0.1234 shows "12.34%", and its text
                        // color comes from getChangeColor applied to the rounded value.
                        ss = new SpannableString(NumberFormatter.formatTwoDecimals(vSimilar * 100) + "%");
                        ss.setSpan(new ForegroundColorSpan(StockColorScheme.getInstance().getChangeColor(NumberUtils.roundToTwoDigits(vSimilar * 100))), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    row1List.add(ss);
                } else {
                    row1List.add(0, new SpannableString("- -"));
                }
            }

            rowList.add(row0List);
            rowList.add(row1List);
            financeTableModel.setStyledRows(rowList);
        }
        // labels
        {
            // Fixed labels "0" to "4", one per table column, independent of the response.
            final List<String> labels = new ArrayList<>();
            final int reportCount = 5;
            for (int i = 0; i < reportCount; i++) {
                labels.add(String.valueOf(i));
            }
            financeTableModel.setLabels(labels);
        }
        //for chart
        {
            // The chart extracts the same index 0 values again but passes them through
            // formatRatios; its values become the only primary series.
            PriceFormatter.Result result = PriceFormatter.formatRatios(FinanceDataProvider.getInstance().extractFloats(jsonObject, financeMetricInfo.key, 0));
            List<List<Float>> listList = new ArrayList<>();
            listList.add(result.getValues());
            financeTableModel.setPrimaryValues(listList);
        }
        {
            final List<List<Float>> listList = new ArrayList<>();

            final List<Float> list = new ArrayList<>();
            // Nulls are kept rather than dropped, so each chart point stays at the position of its
            // report.
            for (Float v : similar) {
                if (v != null) {
                    list.add(NumberUtils.roundToTwoDigits(v * 100));
                } else {
                    list.add(null);
                }
            }
            listList.add(list);
            financeTableModel.setSecondaryValues(listList);
        }
        //for chart color
        {
            final List<Integer> colorValueList = new ArrayList<>();
            int colorValue;
            // Two RGB colors, the first for the main series and the second for the other, in the
            // same order as the legend icons.
            colorValue = Color.rgb(59, 126, 238);
            colorValueList.add(colorValue);
            colorValue = Color.rgb(255, 174, 48);
            colorValueList.add(colorValue);
            financeTableModel.setColors(colorValueList);
        }
        {
            // Three fixed strings that do not depend on the response.
            final List<String> reportDates = new ArrayList<>();
            reportDates.add("直方图一");
            reportDates.add("直方图二");
            reportDates.add("直方图三");
            financeTableModel.setReportDates(reportDates);
        }
        {
            final List<String> itemNameList = new ArrayList<>();
            itemNameList.add("折线图一");
            itemNameList.add("折线图二");
            itemNameList.add("折线图三");
            financeTableModel.setItemNames(itemNameList);
        }
        // Headers come from the same reversed, front-padded ordering as the rows, so each header
        // sits above its report's values.
        financeTableModel.setHeaders(getInstance().getReportNames(jsonObject));
        return financeTableModel;
    }
}
