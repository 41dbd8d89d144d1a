/*
 * Three markets, each with a display label returned by description(); isHK and isUS test for those
 * two.
 */
package com.sollenex.android.cube.model;

/**
 * 市场：名称与服务端的 market 字符串大写后一致
 */
public enum Market {
    CN("沪深"),
    HK("港股"),
    US("美股");

    private final String description;

    Market(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }

    public boolean isHK() {
        return this == HK;
    }

    public boolean isUS() {
        return this == US;
    }
}
