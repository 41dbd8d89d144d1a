/*
 * Holds an icon, a name and a notifyId that Gson reads from JSON; icon and name can also be
 * replaced through setters, while notifyId only comes from parsing.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TradeActionConfig implements Serializable {
    @Expose
    private String icon;
    @Expose
    private String name;
    @Expose
    private String notifyId;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }
}
