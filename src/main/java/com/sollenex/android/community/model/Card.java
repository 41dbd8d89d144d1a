/*
 * Gson bean whose four public fields are set directly; it is Serializable so it can be passed
 * whole.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Card implements Serializable {
    @Expose
    public double clientFollow;
    @Expose
    public String data;
    @Expose
    public String param;
    @Expose
    public String type;
}
