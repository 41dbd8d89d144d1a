package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AlgorithmData implements Serializable {
    @Expose
    private String type;
    @Expose
    private long update_time;

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public static class SettingsBean implements Serializable {
    }
}
