/*
 * A selectable named entry with an encode string, ordered by the pinyin of its name. getPinyin
 * fills the pinyin field from the name on first use and keeps it, and compareTo orders entries by
 * that value.
 */
package com.sollenex.android.stock.stockselector.bean;

import com.google.gson.annotations.Expose;
import com.sollenex.android.base.util.PinyinUtils;

import java.io.Serializable;

public class Contact implements Comparable<Contact>, Serializable {
    @Expose
    private boolean check;
    @Expose
    private String encode;
    @Expose
    public String name;
    @Expose
    private String pinyin;

    public String getEncode() {
        return encode;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * 没有拼音时由名称生成
     */
    public String getPinyin() {
        // Computed only when missing; a null name leaves pinyin null, and it is retried on later
        // calls.
        if (pinyin == null && name != null) {
            pinyin = PinyinUtils.toPinyin(name);
        }
        return pinyin;
    }

    @Override
    public int compareTo(Contact another) {
        // String.valueOf turns a null pinyin into the text "null", so an entry without a name
        // sorts as that word instead of throwing.
        return String.valueOf(getPinyin()).compareTo(String.valueOf(another.getPinyin()));
    }
}
