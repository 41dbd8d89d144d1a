/*
 * A Gson-serializable indicator setting with a key, a name and an on/off flag. Every field carries
 * @Expose, so a Gson built to skip unexposed fields still reads and writes all three.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class IndicatorSettingItem implements Serializable {
    @Expose
    private boolean enable;
    @Expose
    private String key;
    @Expose
    private String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }
}
