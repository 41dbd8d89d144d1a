/*
 * Gson-mapped, Serializable settings record: a type string, an update time and a list of
 * SettingsBean, each holding a name, an integer on_off flag and an integer value. It has setters
 * only, so it is filled in code, and its @Expose fields are what Gson writes.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class AlgorithmData implements Serializable {
    @Expose
    private ArrayList<SettingsBean> settings;
    @Expose
    private String type;
    /**
     * Held as a raw long; no unit or conversion is applied here.
     */
    @Expose
    private long update_time;

    public void setSettings(ArrayList<SettingsBean> settings) {
        this.settings = settings;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public static class SettingsBean implements Serializable {
        @Expose
        private String name;
        /**
         * An int rather than a boolean; this class gives no meaning to its values.
         */
        @Expose
        private int on_off;
        @Expose
        private int value;

        public void setName(String name) {
            this.name = name;
        }

        public void setOn_off(int on_off) {
            this.on_off = on_off;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
