/*
 * Holds a broker's display name and logo, its bind URL, an etype string and a switch-exchange
 * maintenance flag with its message, all filled by Gson. Only bindUrl has a setter. Because the
 * class is Serializable, TradeAccount can write it into its parcel with writeValue.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TradeBroker implements Serializable {
    @Expose
    private String bindUrl;
    @Expose
    private String etype;
    @Expose
    private boolean switchExchangeMantaince;
    @Expose
    private String switchExchangeMsg;
    @Expose
    private String traderLogo;
    @Expose
    private String traderName;

    public String getBindUrl() {
        return bindUrl;
    }

    public String getEtype() {
        return etype;
    }

    public String getSwitchExchangeMsg() {
        return switchExchangeMsg;
    }

    public String getTraderLogo() {
        return traderLogo;
    }

    public String getTraderName() {
        return traderName;
    }

    public boolean isSwitchExchangeMantaince() {
        return switchExchangeMantaince;
    }

    public void setBindUrl(String bindUrl) {
        this.bindUrl = bindUrl;
    }
}
