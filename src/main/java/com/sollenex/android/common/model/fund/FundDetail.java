/*
 * Models the fund detail response: identity and type codes, dates, status codes held as ints,
 * custodian and manager names, ratings, display texts and counters, plus the nested FundDerived
 * figures and the FundDes description. Gson fills it from JSON, and the Parcel constructor and
 * writeToParcel copy it between components. Those two methods must keep one identical sequence of
 * reads and writes, which follows the methods rather than the declarations: withdraw_status is
 * written before auto_invest_status although it is declared after it. op_fund is the one exposed
 * field left out of that sequence, so a parcelled copy has op_fund null.
 */
package com.sollenex.android.common.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * 基金详情接口返回数据
 */

public class FundDetail implements Parcelable {
    /**
     * 基金id
     */
    @Expose
    public String fd_id;
    /**
     * 基金代号
     */

    @Expose
    public String fd_code;
    /**
     * 基金名称
     */
    @Expose
    public String fd_name;

    /**
     * 基金类型编码
     */
    @Expose
    public String fd_type;
    /**
     * 基金投资风格编码
     */
    @Expose
    public String fd_style;
    /**
     * 基金成立日
     */
    @Expose
    public String found_date;

    /**
     * 基金结算日
     */
    @Expose
    public String end_date;
    /**
     * 基金运作状态编码
     */
    @Expose
    public int fd_status;
    /**
     * 基金申购状态编码
     */
    @Expose
    public int subscription_status;
    /**
     * 基金赎回状态编码
     */
    @Expose
    public int redemption_status;
    /**
     * 基金分红状态编码
     */
    @Expose
    public int declare_status;

    @Expose
    public int subscribe_status;

    /**
     * 定投状态
     */
    @Expose
    public int auto_invest_status;
    @Expose
    public int withdraw_status;

    /**
     * 基金总发行份额
     */
    @Expose
    public String totshare;
    /**
     * 基金保管人编号
     */
    @Expose
    public String keepercode;
    /**
     * 基金保管人名字
     */
    @Expose
    public String keeper_name;
    /**
     * 基金经理人名字
     */
    @Expose
    public String manager_name;
    @Expose
    public String rate_comp;
    /**
     * 基金评级
     */
    @Expose
    public String rating;
    /**
     * 基金资料更新日
     */
    @Expose
    public String updated_at;

    /**
     * 基金衍生数据
     */
    @Expose
    public FundDerived fund_derived;
    /**
     * 风险等级
     */
    @Expose
    public int risk_level;
    /**
     * 基金banner图片
     */
    @Expose
    public String banner_img;
    /**
     * 基金收益率
     */
    @Expose
    public String yield;
    /**
     * 基金收益率名称
     */
    @Expose
    public String yieldName;
    @Expose
    public int growth_day;
    /**
     * 基金风格
     */
    @Expose
    public String s_rank_name;
    @Expose
    public String s_rank;
    /**
     * 产品标签
     */
    @Expose
    public String tips;
    @Expose
    public String sales;
    /**
     * Starts as "2", so an instance Gson creates through the no-argument constructor keeps "2"
     * when the JSON has no saleStatus; a value parcelled as null comes back null, not "2", because
     * the Parcel constructor overwrites the initializer.
     */
    @Expose
    public String saleStatus="2";
    @Expose
    public String trup_name;

    /**
     * 基金类型描述
     */
    @Expose
    public String type_desc;
    @Expose
    public int follower_count;
    @Expose
    public int status_count;

    @Expose
    public String rating_desc;

    /**
     * 不写入 Parcel
     */
    @Expose
    public FundDes op_fund;


    public FundDetail() {
    }

    /**
     * Reads values back by position only, so each readInt must meet a writeInt and each readString
     * a writeString at the same step; one mismatch misreads every later field.
     */
    protected FundDetail(Parcel in) {
        this.fd_id = in.readString();
        this.fd_code = in.readString();
        this.fd_name = in.readString();
        this.fd_type = in.readString();
        this.fd_style = in.readString();
        this.found_date = in.readString();
        this.end_date = in.readString();
        // Status codes are plain ints, so a status absent from the JSON stays 0 and survives the
        // round trip as 0.
        this.fd_status = in.readInt();
        this.subscription_status = in.readInt();
        this.redemption_status = in.readInt();
        this.declare_status = in.readInt();
        this.subscribe_status = in.readInt();
        this.withdraw_status = in.readInt();
        this.auto_invest_status = in.readInt();
        this.totshare = in.readString();
        this.keepercode = in.readString();
        this.keeper_name = in.readString();
        this.manager_name = in.readString();
        this.rate_comp = in.readString();
        this.rating = in.readString();
        this.updated_at = in.readString();
        // readParcelable reads the class name that writeParcelable stored, resolves it with
        // FundDerived's class loader and then calls its CREATOR; a null fund_derived was written
        // as a null name and comes back null.
        this.fund_derived = in.readParcelable(FundDerived.class.getClassLoader());
        this.risk_level = in.readInt();
        this.banner_img = in.readString();
        this.yield = in.readString();
        this.yieldName = in.readString();
        this.growth_day = in.readInt();
        this.s_rank_name = in.readString();
        this.s_rank = in.readString();
        this.tips = in.readString();
        this.sales = in.readString();
        this.saleStatus = in.readString();
        this.trup_name = in.readString();
        this.type_desc = in.readString();
        this.follower_count = in.readInt();
        this.status_count = in.readInt();
        this.rating_desc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.fd_id);
        out.writeString(this.fd_code);
        out.writeString(this.fd_name);
        out.writeString(this.fd_type);
        out.writeString(this.fd_style);
        out.writeString(this.found_date);
        out.writeString(this.end_date);
        out.writeInt(this.fd_status);
        out.writeInt(this.subscription_status);
        out.writeInt(this.redemption_status);
        out.writeInt(this.declare_status);
        out.writeInt(this.subscribe_status);
        out.writeInt(this.withdraw_status);
        out.writeInt(this.auto_invest_status);
        out.writeString(this.totshare);
        out.writeString(this.keepercode);
        out.writeString(this.keeper_name);
        out.writeString(this.manager_name);
        out.writeString(this.rate_comp);
        out.writeString(this.rating);
        out.writeString(this.updated_at);
        // Storing the class name ahead of FundDerived's own fields is what lets readParcelable
        // pick the right CREATOR.
        out.writeParcelable(this.fund_derived, flags);
        out.writeInt(this.risk_level);
        out.writeString(this.banner_img);
        out.writeString(this.yield);
        out.writeString(this.yieldName);
        out.writeInt(this.growth_day);
        out.writeString(this.s_rank_name);
        out.writeString(this.s_rank);
        out.writeString(this.tips);
        out.writeString(this.sales);
        out.writeString(this.saleStatus);
        out.writeString(this.trup_name);
        out.writeString(this.type_desc);
        out.writeInt(this.follower_count);
        out.writeInt(this.status_count);
        out.writeString(this.rating_desc);
    }

    /**
     * Must stay public, static and named CREATOR for Android to find it when unparcelling.
     */
    public static final Creator<FundDetail> CREATOR = new Creator<FundDetail>() {
        @Override
        public FundDetail createFromParcel(Parcel source) {
            return new FundDetail(source);
        }

        @Override
        public FundDetail[] newArray(int size) {
            return new FundDetail[size];
        }
    };
}
