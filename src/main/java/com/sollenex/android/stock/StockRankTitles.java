package com.sollenex.android.stock;

import android.content.Context;

import com.sollenex.android.R;

/**
 * Column titles of the rank lists. The titles come from comma-separated string resources, one
 * resource per kind of rank: name, price, and the value the rank is sorted by.
 */
public class StockRankTitles {

    /**
     * The header row of one rank group. The rank lists read firstColumn to thirdColumn; the bond
     * buy-back rank sets its titles as firstColumnTitle to thirdColumnTitle, and the A+H list reads
     * getColumnTitles' as titleOne to titleFour (titleFour only for four-column ranks).
     */
    public static class RankColumnTitle {
        public int rankType;
        public String firstColumn;
        public String secondColumn;
        public String thirdColumn;
        public String firstColumnTitle;
        public String secondColumnTitle;
        public String thirdColumnTitle;
        public String titleOne;
        public String titleTwo;
        public String titleThree;
        public String titleFour;
        public String title;
    }

    public static RankColumnTitle getColumnTitles(int rankType, String title, Context context) {
        RankColumnTitle columnTitle = buildColumnTitle(rankType, title, context);
        columnTitle.titleOne = columnTitle.firstColumn;
        columnTitle.titleTwo = columnTitle.secondColumn;
        columnTitle.titleThree = columnTitle.thirdColumn;
        return columnTitle;
    }

    public static RankColumnTitle buildColumnTitle(int rankType, String title, Context context) {
        int resId;
        switch (rankType) {
            case 5:
                resId = R.string.column_title_amount;
                break;
            case 6:
                resId = R.string.column_title_turnover_rate;
                break;
            case 7:
                resId = R.string.column_title_amplitude;
                break;
            case 102:
                resId = R.string.column_title_volume_ratio;
                break;
            case 44:
                resId = R.string.column_title_bond_buy_back;
                break;
            case 97:
                resId = R.string.column_title_ah_premium;
                break;
            default:
                resId = R.string.column_title_rise_fall;
                break;
        }
        String[] titles = context.getString(resId).split(",");
        RankColumnTitle columnTitle = new RankColumnTitle();
        columnTitle.rankType = rankType;
        columnTitle.title = title;
        columnTitle.firstColumn = titles[0];
        columnTitle.secondColumn = titles[1];
        columnTitle.thirdColumn = titles[2];
        if (titles.length > 3) {
            columnTitle.titleFour = titles[3];
        }
        return columnTitle;
    }
}
