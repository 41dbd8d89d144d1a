/*
 * Holds one ranking row as Gson-filled strings: code, unit net value, yield, name, type and a url.
 */
package com.sollenex.android.common.model.fund;

import com.google.gson.annotations.Expose;

public class RankItem {
    @Expose
    public String fdCode;
    @Expose
    public String unitNav;
    @Expose
    public String yield;
    @Expose
    public String fdName;
    @Expose
    public String f_type;
    @Expose
    public String url;

}
