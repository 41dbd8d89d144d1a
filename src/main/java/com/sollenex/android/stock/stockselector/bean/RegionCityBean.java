/*
 * A selectable city with its code, ordered by the pinyin initials of its name. The constructor
 * computes firstChar once from city, and compareTo compares those strings, so a sorted list of
 * cities runs by initials.
 */
package com.sollenex.android.stock.stockselector.bean;

import com.google.gson.annotations.Expose;
import com.sollenex.android.base.util.PinyinUtils;

import java.io.Serializable;

public class RegionCityBean implements Comparable<RegionCityBean>, Serializable {
    @Expose
    private boolean check;
    @Expose
    private String city;
    @Expose
    private String code;
    @Expose
    private String firstChar;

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

    public RegionCityBean(String code, String city) {
        this.code = code;
        this.city = city;
        // Derived only here; no setter changes city afterwards.
        this.firstChar = PinyinUtils.getPinyinInitials(city);
    }

    @Override
    public int compareTo(RegionCityBean another) {
        // A null firstChar on either side makes this comparison throw NullPointerException; equal
        // initials compare as 0.
        return firstChar.compareTo(another.firstChar);
    }
}
