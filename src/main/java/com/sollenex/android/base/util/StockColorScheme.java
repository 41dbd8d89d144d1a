/*
 * Maps a price change to the colours and drawable resources that show it, following the user's
 * stored up/down colour preference and the night theme. getInstance builds a new object on every
 * call: it reads the preference and fills every field for the chosen scheme. The getters then pick
 * the up, down or flat member by the sign of the change. The static redUp flag is shared by all
 * instances and is overwritten on each getInstance call.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;

public class StockColorScheme {
    /**
     * Static, so isRedUp on any instance reports the scheme chosen by the most recent getInstance
     * call.
     */
    private static boolean redUp;
    private int upColor;
    private int downColor;
    private int flatColor;
    private int upBackgroundDrawable;
    private int downBackgroundDrawable;
    private int flatBackgroundDrawable;
    private int upCircleDrawable;
    private int downCircleDrawable;
    private int flatCircleDrawable;

    private int upCellDrawable;
    private int downCellDrawable;

    private int upLimitIcon;
    private int downLimitIcon;

    private StockColorScheme() {
    }

    /**
     * The stored value falls back to red-up when unset. Only an exact match with the
     * red-down-green-up value selects green for rising prices, so any other stored string gives
     * red-up. Night mode changes only the cell drawables and the flat colour. The flat background
     * and circle drawables are the same in both schemes.
     */
    public static StockColorScheme getInstance() {
        StockColorScheme instance = new StockColorScheme();
        Context context = ThemeManager.getInstance().getContext();
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_stock_color),
                        context.getString(R.string.value_red_up_green_down))
                .equals(context.getString(R.string.value_red_down_green_up))) { // 绿涨红跌
            redUp = false;
            instance.upColor = context.getResources().getColor(R.color.grn);
            instance.downColor = context.getResources().getColor(R.color.red);
            instance.upBackgroundDrawable = R.drawable.round_corner_bg_stock_green;
            instance.downBackgroundDrawable = R.drawable.round_corner_bg_stock_red;
            instance.upCircleDrawable = R.drawable.bg_gradient_grn_circle;
            instance.downCircleDrawable = R.drawable.bg_gradient_red_circle;
            instance.upCellDrawable = R.drawable.bg_portfolio_cell_green;
            instance.downCellDrawable = R.drawable.bg_portfolio_cell_red;
            if (ThemeManager.getInstance().isNightMode()) {
                instance.upCellDrawable = R.drawable.bg_portfolio_cell_green_night;
                instance.downCellDrawable = R.drawable.bg_portfolio_cell_red_night;
            }
            instance.upLimitIcon = R.drawable.icon_straight_limit_up_green;
            instance.downLimitIcon = R.drawable.icon_straight_limit_down_red;
        } else { // 红涨绿跌
            redUp = true;
            instance.upColor = context.getResources().getColor(R.color.red);
            instance.downColor = context.getResources().getColor(R.color.grn);
            instance.upBackgroundDrawable = R.drawable.round_corner_bg_stock_red;
            instance.downBackgroundDrawable = R.drawable.round_corner_bg_stock_green;
            instance.upCircleDrawable = R.drawable.bg_gradient_red_circle;
            instance.downCircleDrawable = R.drawable.bg_gradient_grn_circle;
            instance.upCellDrawable = R.drawable.bg_portfolio_cell_red;
            instance.downCellDrawable = R.drawable.bg_portfolio_cell_green;
            if (ThemeManager.getInstance().isNightMode()) {
                instance.upCellDrawable = R.drawable.bg_portfolio_cell_red_night;
                instance.downCellDrawable = R.drawable.bg_portfolio_cell_green_night;
            }
            instance.upLimitIcon = R.drawable.icon_straight_limit_up_red;
            instance.downLimitIcon = R.drawable.icon_straight_limit_down_green;
        }

        if (ThemeManager.getInstance().isNightMode()) {
            instance.flatColor = context.getResources().getColor(R.color.blk_level1_night);
        } else {
            instance.flatColor = context.getResources().getColor(R.color.blk_level1);
        }
        instance.flatBackgroundDrawable = R.drawable.round_corner_bg_stock_default;
        instance.flatCircleDrawable = R.drawable.bg_gradient_gry_circle;
        return instance;
    }

    public boolean isRedUp() {
        return redUp;
    }

    /**
     * Picks by the sign of the change. Example: 1.5 gives upColor, -0.2 gives downColor, and 0 or
     * -0.0 gives flatColor. NaN fails both comparisons, so it also gets flatColor.
     * getChangeBackgroundDrawable and getChangeCircleDrawable use the same three-way split.
     */
    public int getChangeColor(double percentage) {
        if ( percentage > 0 ) {
            return upColor;
        }

        if ( percentage < 0 ) {
            return downColor;
        }

        return flatColor;
    }

    public int getChangeBackgroundDrawable(double percentage) {
        if ( percentage > 0 ) {
            return upBackgroundDrawable;
        }

        if ( percentage < 0 ) {
            return downBackgroundDrawable;
        }

        return flatBackgroundDrawable;
    }

    public int getChangeCircleDrawable(double percentage) {
        if ( percentage > 0 ) {
            return upCircleDrawable;
        }

        if ( percentage < 0 ) {
            return downCircleDrawable;
        }

        return flatCircleDrawable;
    }

    public int getUpColor() {
        return upColor;
    }

    public int getDownColor() {
        return downColor;
    }

    public int getFlatColor() {
        return flatColor;
    }

    public int getUpLimitIcon() {
        return upLimitIcon;
    }

    public int getDownLimitIcon() {
        return downLimitIcon;
    }

    public int getColor(double percentage) {
        return getChangeColor(percentage);
    }

    /**
     * Text that is not a number takes the flat colour.
     */
    public int getColor(String percentage) {
        return getChangeColor(NumberUtils2.toDouble(percentage));
    }

    public int getBackgroundRes(double percentage) {
        return getChangeBackgroundDrawable(percentage);
    }

    public int getDefaultColor() {
        return getFlatColor();
    }
}
