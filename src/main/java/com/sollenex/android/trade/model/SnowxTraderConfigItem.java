package com.sollenex.android.trade.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a trader config list (token expiry choices, entry tips): the value and the text
 * that shows it, for one broker or, with an empty tid, for all.
 */
public class SnowxTraderConfigItem implements Serializable {
    @SerializedName("tid")
    private String tid;
    @SerializedName("config_value")
    private String configValue;
    @SerializedName("config_message")
    private String configMessage;

    public String getTid() {
        return tid;
    }

    public String getConfigValue() {
        return configValue;
    }

    public String getConfigMessage() {
        return configMessage;
    }
}
