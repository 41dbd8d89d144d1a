/*
 * Lists the allowed token expiry settings, each tied to an int value of 15, 60 or 180. fromValue
 * maps a stored int back to its constant, and any int that matches none of them becomes
 * THREE_HOUR.
 */
package com.sollenex.android.trade.model;

public enum TradeTokenExpiresTime {

    FIFTEEN(15),
    SIXTY(60),
    THREE_HOUR(180);

    private int value;

    TradeTokenExpiresTime(int value) {
        this.value = value;
    }

    public static TradeTokenExpiresTime fromValue(int value) {
        TradeTokenExpiresTime[] values = values();
        for (TradeTokenExpiresTime tradeTokenExpiresTime : values) {
            if (tradeTokenExpiresTime.value == value) {
                return tradeTokenExpiresTime;
            }
        }

        // For example, fromValue(30) matches no constant and returns THREE_HOUR, the same as
        // defaultValue.
        return THREE_HOUR;
    }

    public int value() {
        return value;
    }

    public static TradeTokenExpiresTime defaultValue() {
        return THREE_HOUR;
    }

}
