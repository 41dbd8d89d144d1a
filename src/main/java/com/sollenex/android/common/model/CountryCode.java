/*
 * Country record holding a code and three name forms, each read from JSON through an Expose field.
 */
package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CountryCode implements Serializable {
    @Expose
    public String cnName;
    @Expose
    public String code;
    @Expose
    public String enName;
    @Expose
    public String pyName;
}
