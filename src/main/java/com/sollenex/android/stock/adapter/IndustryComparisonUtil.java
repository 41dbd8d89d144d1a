/*
 * Builds the bar rows of an industry comparison list and prepares the list data behind them, keyed
 * by an indicator string such as "pettm" or "netprofit". Callers sort a list with sortStocks. Then
 * updateRanks numbers each entry from 1 and stores its ratio against the entry returned by
 * findLargestRatioStock, and selectStock flags one entry by name. getIndicatorValue,
 * compareIndicator and computeRatio each map the same ten indicator keys to getters on
 * IndustryCompareData, so a new indicator has to be added to each of those switches. The view
 * builders inflate one row layout, colour and size its bar from computeRatio, and fill its value
 * text through formatIndicatorValue or getUnitSuffix.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.stock.IndustryCompareData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndustryComparisonUtil {

    /**
     * Passes isSelected as true, so the row gets a hidden rank, the industry_avg string as its
     * name, and a bar, name and value all in primary blue.
     */
    public static View createComparisonView(Context context, IndustryCompareData stockData, IndustryCompareData maxRatioData, String comparisonParam) {
        return buildComparisonView(context, stockData, maxRatioData, comparisonParam, true);
    }

    /**
     * Passes isSelected as true, so the row gets a hidden rank, the industry_avg string as its
     * name and a primary-yellow bar, while the name and value text keep their layout colours.
     */
    public static View createHighlightComparisonView(Context context, IndustryCompareData industryData, IndustryCompareData maxRatioData, String comparisonParam) {
        return buildHighlightComparisonView(context, industryData, maxRatioData, comparisonParam, true);
    }

    /**
     * Inflates without a parent, so the returned view has no parent layout params until a caller
     * adds it somewhere. The value is read once through getIndicatorValue and reused for the text
     * and, in the unselected branch, for the bar colour.
     */
    private static View buildComparisonView(Context context, IndustryCompareData stockData, IndustryCompareData maxRatioData, String comparisonParam, boolean isSelected) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.stock_list_item_industry_comparison, null, false);

        TextView rankTv = (TextView) v.findViewById(R.id.rank);
        TextView nameTv = (TextView) v.findViewById(R.id.stock_name);
        View ratioView = v.findViewById(R.id.ratio_view);
        TextView valueTv = (TextView) v.findViewById(R.id.value);
        Double valueDou = getIndicatorValue(comparisonParam, stockData);
        if (isSelected) {
            rankTv.setVisibility(View.INVISIBLE);

            ratioView.setBackgroundColor(ViewUtil.getColor(context, R.color.primary_blue));
            nameTv.setText(R.string.industry_avg);
            nameTv.setTextColor(ViewUtil.getColor(context, R.color.primary_blue));

            valueTv.setTextColor(ViewUtil.getColor(context, R.color.primary_blue));
        } else {
            // formatTwoDigits pads the rank, so rank 3 shows as 03.
            rankTv.setText(formatTwoDigits(stockData.getRank()));
            nameTv.setText(stockData.getName());

            // An entry flagged by selectStock gets the highlight colour; otherwise a value of zero
            // or below gets the theme's gray and a positive value gets primary blue.
            if (stockData.isSelected()) {
                ratioView.setBackgroundColor(ViewUtil.getColor(context, R.color.colorFF6D00));
            } else {
                if (valueDou <= 0) {
                    ratioView.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_primary_gray, context.getTheme()));
                } else {
                    ratioView.setBackgroundColor(ViewUtil.getColor(context, R.color.primary_blue));
                }
            }
        }
        // formatIndicatorValue turns null into a dash, a negative pettm and a zero totalshare into
        // fixed labels, and any other value into a formatted number plus its unit.
        valueTv.setText(formatIndicatorValue(comparisonParam, valueDou));

        // The bar width is the dimension's pixel width scaled by computeRatio: with a 200 px
        // dimension and a ratio of 0.5, the bar is 100 px wide. The int cast truncates, so a ratio
        // of 0.499 of 200 gives 99.
        ViewGroup.LayoutParams layoutParams = ratioView.getLayoutParams();
        layoutParams.width = (int) (DensityUtil.dimenToPx(context, R.dimen.industry_comparison_ratio_view_width) *
                computeRatio(comparisonParam, stockData, maxRatioData));
        ratioView.setLayoutParams(layoutParams);


        return v;
    }

    /**
     * Builds the same row as buildComparisonView, but with a yellow bar for the selected row and
     * red for a flagged entry. The value text bypasses formatIndicatorValue's special labels, so a
     * negative pettm is printed as a number.
     */
    private static View buildHighlightComparisonView(Context context, IndustryCompareData stockData, IndustryCompareData maxRatioData, String comparisonParam, boolean isSelected) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.stock_list_item_industry_comparison, null, false);

        TextView rankTv = (TextView) v.findViewById(R.id.rank);
        TextView nameTv = (TextView) v.findViewById(R.id.stock_name);
        View ratioView = v.findViewById(R.id.ratio_view);
        TextView valueTv = (TextView) v.findViewById(R.id.value);
        Double valueDou = getIndicatorValue(comparisonParam, stockData);
        if (isSelected) {
            rankTv.setVisibility(View.INVISIBLE);

            ratioView.setBackgroundColor(ViewUtil.getColor(context, R.color.primary_yellow));
            nameTv.setText(R.string.industry_avg);

        } else {
            rankTv.setText(formatTwoDigits(stockData.getRank()));
            nameTv.setText(stockData.getName());

            if (stockData.isSelected()) {
                ratioView.setBackgroundColor(ViewUtil.getColor(context, R.color.primary_red));
            } else {
                if (valueDou <= 0) {
                    ratioView.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_primary_gray, context.getTheme()));
                } else {
                    ratioView.setBackgroundColor(ViewUtil.getColor(context, R.color.primary_blue));
                }
            }
        }
        if (valueDou == null) {
            valueTv.setText("--");
        } else {
            valueTv.setText(NumberFormatter.formatPrice2(valueDou) + getUnitSuffix(comparisonParam));
        }


        ViewGroup.LayoutParams layoutParams = ratioView.getLayoutParams();
        layoutParams.width = (int) (DensityUtil.dimenToPx(context, R.dimen.industry_comparison_ratio_view_width) *
                computeRatio(comparisonParam, stockData, maxRatioData));
        ratioView.setLayoutParams(layoutParams);


        return v;
    }


    /**
     * Sorts in place in descending indicator order, because compareIndicator returns -1 when the
     * left value is larger; entries missing the value go last. An empty list or a null key leaves
     * the list untouched. An exception from the sort is printed, and the pettm pass still runs on
     * whatever order remains.
     */
    public static void sortStocks(List<IndustryCompareData> allList, final String comparisonParam) {
        if (allList.size() == 0 || (comparisonParam == null)) {
            return;
        }
        try {
            Collections.sort(allList, new Comparator<IndustryCompareData>() {
                @Override
                public int compare(IndustryCompareData lhs, IndustryCompareData rhs) {
                    return compareIndicator(comparisonParam, lhs, rhs);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For pettm, sortByPettm then reworks the descending order; for every other key the
        // descending order stands.
        sortByPettm(allList, comparisonParam);
    }

    // Positive PE values ascending first, then non-positive ones, then missing ones
    private static void sortByPettm(List<IndustryCompareData> allList, final String comparisonParam) {
        // Example: values 5, null, 2 and -3 come out of the descending sort as 5, 2, -3, null and
        // leave here as 2, 5, -3, null. The non-positive and missing groups are not sorted again,
        // so they keep the order the earlier sort left.
        if (TextUtils.equals(comparisonParam, "pettm") && allList != null && allList.size() > 0) {
            List<IndustryCompareData> biggerList = new ArrayList<>();
            List<IndustryCompareData> smallerList = new ArrayList<>();
            List<IndustryCompareData> nullList = new ArrayList<>();
            List<IndustryCompareData> orderedList = new ArrayList<>();
            for (IndustryCompareData s : allList) {
                if (s.getPettm() != null && s.getPettm() > 0) {
                    biggerList.add(s);
                } else if (s.getPettm() != null && s.getPettm() <= 0){
                    smallerList.add(s);
                } else {
                    nullList.add(s);
                }
            }

            if (biggerList.size() > 0) {
                Collections.sort(biggerList, new Comparator<IndustryCompareData>() {
                    @Override
                    public int compare(IndustryCompareData lhs, IndustryCompareData rhs) {
                        return Double.compare(lhs.getPettm(), rhs.getPettm());
                    }
                });
                orderedList.addAll(biggerList);
            }

            if (smallerList.size() > 0) {
                orderedList.addAll(smallerList);
            }

            if (nullList.size() > 0) {
                orderedList.addAll(nullList);
            }

            // Rewrites the caller's list in place, so every holder of allList sees the new order.
            allList.clear();
            allList.addAll(orderedList);

        }
    }

    /**
     * Flags only the first entry whose name equals indexSymbol and returns its index, or -1 when
     * none matches. Flags already set on other entries are not cleared.
     */
    public static int selectStock(List<IndustryCompareData> allList, String indexSymbol) {

        for (int i = 0; i < allList.size(); i++) {
            final IndustryCompareData stock = allList.get(i);
            if (stock.getName().equals(indexSymbol)) {
                stock.setSelected(true);
                return i;
            }
        }
        return -1;
    }

    /**
     * Assigns ranks 1, 2, 3 in the list's current order, so ranks follow the sorted order only
     * when sortStocks ran first. Each ratio is taken against the entry with the largest absolute
     * value, so that entry gets a ratio of 1.
     */
    public static void updateRanks(List<IndustryCompareData> allList, String comparisonParam) {
        if (allList.size() == 0) {
            return;
        }

        int rank = 0;
        IndustryCompareData maxRatioData = findLargestRatioStock(allList, comparisonParam);
        for (IndustryCompareData industryCompareData : allList) {
            industryCompareData.setRank(++rank);
            industryCompareData.setRatio(computeRatio(comparisonParam, industryCompareData, maxRatioData));
        }
    }


    /**
     * Returns the entry whose value has the largest absolute size, counting a missing value as 0.
     * Ties keep the earlier entry, and an empty list gives null. Example: values 3, -8 and 5 pick
     * the -8 entry.
     */
    public static IndustryCompareData findLargestRatioStock(List<IndustryCompareData> allList, String comparisonParam) {
        IndustryCompareData industryCompareData = null;
        for (IndustryCompareData stockData : allList) {
            if (industryCompareData == null) {
                industryCompareData = stockData;
            } else {

                double value1 = 0d;
                if (getIndicatorValue(comparisonParam, stockData) != null) {
                    value1 = getIndicatorValue(comparisonParam, stockData);
                }
                double value2 = 0d;
                if (getIndicatorValue(comparisonParam, industryCompareData) != null) {
                    value2 = getIndicatorValue(comparisonParam, industryCompareData);
                }

                if (Math.abs(value1) > Math.abs(value2)) {
                    industryCompareData = stockData;
                }
            }
        }
        return industryCompareData;
    }

    /**
     * Divides the entry's value by the reference entry's value and drops the sign, so with a
     * reference of -8 an entry at 4 gets 0.5. A missing value on either side, or an unknown key,
     * gives 0.
     */
    public static double computeRatio(String comparisonParam, IndustryCompareData stockData, IndustryCompareData maxRatioData) {
        try {
            switch (comparisonParam) {
                case "basiceps":
                    if (stockData.getBasicEps() != null && maxRatioData.getBasicEps() != null)
                        return Math.abs(stockData.getBasicEps() / maxRatioData.getBasicEps());
                    break;
                case "naps":
                    if (stockData.getNaps() != null && maxRatioData.getNaps() != null)
                        return Math.abs(stockData.getNaps() / maxRatioData.getNaps());
                    break;
                case "peropecashpershare":
                    if (stockData.getPerOpeCashPerShare() != null && maxRatioData.getPerOpeCashPerShare() != null)
                        return Math.abs(stockData.getPerOpeCashPerShare() / maxRatioData.getPerOpeCashPerShare());
                    break;
                case "netprofit":
                    if (stockData.getNetProfit() != null && maxRatioData.getNetProfit() != null)
                        return Math.abs(stockData.getNetProfit() / maxRatioData.getNetProfit());
                    break;
                case "mainbusiincome":
                    if (stockData.getMainBusiIncome() != null && maxRatioData.getMainBusiIncome() != null)
                        return Math.abs(stockData.getMainBusiIncome() / maxRatioData.getMainBusiIncome());
                    break;
                case "totalassets":
                    if (stockData.getTotalAssets() != null && maxRatioData.getTotalAssets() != null)
                        return Math.abs(stockData.getTotalAssets() / maxRatioData.getTotalAssets());
                    break;
                case "totalshare":
                    if (stockData.getTotalShare() != null && maxRatioData.getTotalShare() != null)
                        return Math.abs(stockData.getTotalShare() / maxRatioData.getTotalShare());
                    break;
                case "weightedroe":
                    if (stockData.getWeightedRoe() != null && maxRatioData.getWeightedRoe() != null)
                        return Math.abs(stockData.getWeightedRoe() / maxRatioData.getWeightedRoe());
                    break;
                case "salegrossprofitrto":
                    if (stockData.getSaleGrossProfitRto() != null && maxRatioData.getSaleGrossProfitRto() != null)
                        return Math.abs(stockData.getSaleGrossProfitRto() / maxRatioData.getSaleGrossProfitRto());
                    break;
                case "pettm":
                    if (stockData.getPettm() != null && maxRatioData.getPettm() != null)
                        return Math.abs(stockData.getPettm() / maxRatioData.getPettm());
                    break;
            }
        } catch (ArithmeticException e) {
            return 0;
        }

        return 0;
    }

    /**
     * An unknown key gives 0, while a known key with no value gives null, which the callers treat
     * as missing.
     */
    public static Double getIndicatorValue(String comparisonParam, IndustryCompareData stockData) {

        switch (comparisonParam) {
            case "basiceps":
                return stockData.getBasicEps();
            case "naps":
                return stockData.getNaps();
            case "peropecashpershare":
                return stockData.getPerOpeCashPerShare();
            case "netprofit":
                return stockData.getNetProfit();
            case "mainbusiincome":
                return stockData.getMainBusiIncome();
            case "totalassets":
                return stockData.getTotalAssets();
            case "totalshare":
                return stockData.getTotalShare();
            case "weightedroe":
                return stockData.getWeightedRoe();
            case "salegrossprofitrto":
                return stockData.getSaleGrossProfitRto();
            case "pettm":
                return stockData.getPettm();
        }
        return 0d;
    }

    /**
     * Reverses calcDifference's sign so the larger value sorts first: lhs 5 and rhs 2 give a
     * difference of 3, and this returns -1. An unknown key makes every pair equal, and an
     * exception is printed and counted as equal.
     */
    public static int compareIndicator(final String comparisonParam, IndustryCompareData lhs, IndustryCompareData rhs) {
        double comparisonResult;
        try {
            switch (comparisonParam) {
                case "basiceps":
                    comparisonResult = calcDifference(lhs.getBasicEps(), rhs.getBasicEps());
                    break;
                case "naps":
                    comparisonResult = calcDifference(lhs.getNaps(), rhs.getNaps());
                    break;
                case "peropecashpershare":
                    comparisonResult = calcDifference(lhs.getPerOpeCashPerShare(), rhs.getPerOpeCashPerShare());
                    break;
                case "netprofit":
                    comparisonResult = calcDifference(lhs.getNetProfit(), rhs.getNetProfit());
                    break;
                case "mainbusiincome":
                    comparisonResult = calcDifference(lhs.getMainBusiIncome(), rhs.getMainBusiIncome());
                    break;
                case "totalassets":
                    comparisonResult = calcDifference(lhs.getTotalAssets(), rhs.getTotalAssets());
                    break;
                case "totalshare":
                    comparisonResult = calcDifference(lhs.getTotalShare(), rhs.getTotalShare());
                    break;
                case "weightedroe":
                    comparisonResult = calcDifference(lhs.getWeightedRoe(), rhs.getWeightedRoe());
                    break;
                case "salegrossprofitrto":
                    comparisonResult = calcDifference(lhs.getSaleGrossProfitRto(), rhs.getSaleGrossProfitRto());
                    break;
                case "pettm":
                    comparisonResult = calcDifference(lhs.getPettm(), rhs.getPettm());
                    break;
                default:
                    comparisonResult = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        if (comparisonResult > 0) {
            return -1;
        } else if (comparisonResult < 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A null counts as smaller than any number, and two nulls count as equal, so (null, 4.0) gives
     * -1 and (4.0, null) gives 1. Otherwise the plain difference is returned, and compareIndicator
     * uses only its sign.
     */
    public static double calcDifference(Double n1, Double n2) {
        if (n1 == null) {
            return n2 == null ? 0 : -1;
        } else if (n2 == null) {
            return 1;
        } else if (n1 == n2) {
            return 0;
        } else {
            return n1 - n2;
        }
    }

    /**
     * Only weightedroe and salegrossprofitrto get a percent sign; every other key, known or not,
     * gets an empty suffix.
     */
    public static String getUnitSuffix(String comparisonParam) {

        switch (comparisonParam) {
            case "totalshare":
                return "";
            case "basiceps":
            case "naps":
            case "peropecashpershare":
            case "netprofit":
            case "mainbusiincome":
            case "totalassets":
                return "";
            case "weightedroe":
            case "salegrossprofitrto":
                return "%";
            default:
                return "";
        }
    }

    /**
     * Pads numbers below 10 with one leading zero, so 7 becomes 07 and 12 stays 12.
     */
    public static String formatTwoDigits(int num) {
        String str;
        if (num < 10) {
            str = "0" + num;
        } else {
            str = String.valueOf(num);
        }
        return str;
    }

    /**
     * True only for pettm and totalshare, the two keys for which formatIndicatorValue has special
     * labels.
     */
    public static boolean isSpecialIndicator(String comparisonParam) {
        return (TextUtils.equals(comparisonParam, "pettm") || TextUtils.equals(comparisonParam, "totalshare"));
    }

    /**
     * The checks run in order, so a null value shows the dash for every key before the
     * key-specific labels are tested. A pettm of exactly 0 is not labelled and is formatted as a
     * number, while a totalshare of 0 shows 暂无.
     */
    public static String formatIndicatorValue(String comparisonParam, Double itemValue) {
        if (itemValue == null) {
            return "--";
        } else if (comparisonParam.equals("pettm") && itemValue < 0) {
            return "亏损";
        } else if (comparisonParam.equals("totalshare") && itemValue == 0d) {
            return "暂无";
        }
        return NumberFormatter.formatPrice2(itemValue) + getUnitSuffix(comparisonParam);
    }

}
