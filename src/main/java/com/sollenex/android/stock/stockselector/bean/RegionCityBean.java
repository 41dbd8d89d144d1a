package com.sollenex.android.stock.stockselector.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RegionCityBean implements Serializable {
    @Expose
    private boolean check;
    @Expose
    private String city;
    @Expose
    private String code;
    @Expose
    private String firstChar;

    public RegionCityBean() {
    }

    public RegionCityBean(String code, String city) {
        this.code = code;
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
