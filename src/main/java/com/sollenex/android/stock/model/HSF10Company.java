/*
 * Holds one company profile parsed by Gson, with every snake_case JSON key mapped explicitly to a
 * Java name through @SerializedName. Texts are Strings, dates are boxed Long and control_ratio is
 * a Double, all null when absent.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HSF10Company implements Serializable {
    @SerializedName("nation_name")
    @Expose
    public String nationName;
    @SerializedName("comcnname")
    @Expose
    public String comcnname;
    @SerializedName("mbu")
    @Expose
    public String mbu;
    @SerializedName("announcement_date")
    @Expose
    public Long announcementDate;
    @SerializedName("listed_date")
    @Expose
    public Long listedDate;
    /**
     * "mainholder" and "main_holder" are read into two separate fields. Nothing falls back from
     * one to the other, so reading one gives null when the JSON has only the other.
     */
    @SerializedName("mainholder")
    @Expose
    public String mainholder;
    @SerializedName("control_ratio")
    @Expose
    public Double controlRatio;
    @SerializedName("actual_controller")
    @Expose
    public String actualController;
    @SerializedName("provincial_name")
    @Expose
    public String provincialName;

    @SerializedName("org_name_cn")
    @Expose
    public String orgNameCn;

    @SerializedName("org_cn_introduction")
    @Expose
    public String orgCnIntroduction;

    @SerializedName("chairman")
    @Expose
    public String chairman;
    @SerializedName("classi_name")
    @Expose
    public String classiName;

    @SerializedName("lsdateipo")
    @Expose
    public Long lsdateipo;
    @SerializedName("main_holder")
    @Expose
    public String mainHolder;
    @SerializedName("main_operation_business")
    @Expose
    public String mainOperationBusiness;
    @SerializedName("office_address_en")
    @Expose
    public String officeAddressEn;
}
