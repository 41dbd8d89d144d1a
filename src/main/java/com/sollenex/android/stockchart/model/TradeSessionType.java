/*
 * Integer codes 1 to 3 for the before-hours, regular-hours and after-hours trading sessions, kept
 * as interface constants.
 */
package com.sollenex.android.stockchart.model;

public interface TradeSessionType {

    int BEFORE_HOURS_TRADING = 1;
    int HOURS_TRADING = 2;
    int AFTER_HOURS_TRADING = 3;
}
