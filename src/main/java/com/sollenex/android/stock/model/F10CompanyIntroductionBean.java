/*
 * Gson-mapped record whose strings start empty while its numeric fields stay null if absent.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

public class F10CompanyIntroductionBean {

    @Expose
    public String position_name = "";

    @Expose
    public String personal_name = "";


    @Expose
    public Long held_num;

    @Expose
    public Double annual_salary;
}
