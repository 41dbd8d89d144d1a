/*
 * Wraps the JSON industries array as a Gson-mapped list of Contact items; the field is public, so
 * callers can bypass both accessors.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.sollenex.android.stock.stockselector.bean.Contact;

import java.util.List;

public class IndustriesBean {

    @Expose
    public List<Contact> industries;

    public List<Contact> getIndustries() {
        return industries;
    }

    public void setIndustries(List<Contact> industries) {
        this.industries = industries;
    }
}
