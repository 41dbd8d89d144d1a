package com.sollenex.android.stock.stockselector.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Contact implements Serializable {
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

    public String getPinyin() {
        return pinyin;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
