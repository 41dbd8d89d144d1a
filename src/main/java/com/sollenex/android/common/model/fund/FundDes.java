/*
 * Holds the descriptive part of a fund detail response, a recommendation text, a banner image and
 * several tag strings plus a list of FundTag objects, and moves it across Parcels. The strings go
 * first and the tag list last, in the same order on write and read.
 */
package com.sollenex.android.common.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 基金详情接口的op_fund字段，包括推荐描述、banner图、
 * 标签等基金详情界面的描述性信息
 */
public class FundDes implements Parcelable{
    @Expose
    public String recom_desc;//推荐
    @Expose
    public String banner_img;//详情页banner
    @Expose
    public String type_tag;//类型标签
    @Expose
    public String desc_tag;//描述标签
    @Expose
    public String domain_tag;//领域标签
    @Expose
    public String style_tag;//风格标签
    @Expose
    public String company_tag;//公司标签
    @Expose
    public String manager_tag;//基金经理标签
    @Expose
    public String tot_tag;//规模标签
    @Expose
    public String history_tag;//历史标签
    @Expose
    public List<FundTag> fund_tags;

    public FundDes() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.recom_desc);
        out.writeString(this.banner_img);
        out.writeString(this.type_tag);
        out.writeString(this.desc_tag);
        out.writeString(this.domain_tag);
        out.writeString(this.style_tag);
        out.writeString(this.company_tag);
        out.writeString(this.manager_tag);
        out.writeString(this.tot_tag);
        out.writeString(this.history_tag);
        // writeTypedList stores a count and then each FundTag through its own writeToParcel; a
        // null list is stored as -1, and createTypedArrayList turns that back into null rather
        // than an empty list.
        out.writeTypedList(this.fund_tags);
    }

    protected FundDes(Parcel in) {
        String recom = in.readString();
        this.recom_desc = recom;
        this.banner_img = in.readString();
        this.type_tag = in.readString();
        this.desc_tag = in.readString();
        this.domain_tag = in.readString();
        this.style_tag = in.readString();
        this.company_tag = in.readString();
        this.manager_tag = in.readString();
        this.tot_tag = in.readString();
        this.history_tag = in.readString();
        // FundTag.CREATOR rebuilds each element, so FundTag's own write and read order must also
        // agree for this list to come back intact.
        this.fund_tags = in.createTypedArrayList(FundTag.CREATOR);

    }

    public static final Creator<FundDes> CREATOR = new Creator<FundDes>() {
        @Override
        public FundDes createFromParcel(Parcel source) {
            return new FundDes(source);
        }

        @Override
        public FundDes[] newArray(int size) {
            return new FundDes[size];
        }
    };
}
