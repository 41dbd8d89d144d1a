/*
 * Carries a fund's derived figures (net values, growth over several periods, peer ranks, yields)
 * as Gson fills them from JSON, and lets them travel between Android components as a Parcelable.
 * Every figure is kept as a String exactly as delivered, so nothing is parsed or rounded here.
 * writeToParcel and the Parcel constructor form a pair that must list the same fields in the same
 * order, because a Parcel is read back purely by position. The double nav_growth is the one
 * exposed field outside that pair, so a copy rebuilt from a Parcel holds 0.0 there whatever the
 * original held.
 */
package com.sollenex.android.common.model.fund;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class FundDerived implements Parcelable {
    @Expose
    public String fd_code;//基金代码
    @Expose
    public String end_date;//结算日
    @Expose
    public String cur;//货币
    @Expose
    public String unit_nav;//单位净值
    @Expose
    public String unit_acc_nav;//累计单位净值
    @Expose
    public String nav_grtd;//净值增长（日）
    @Expose
    public String nav_grl1w;//净值增长（1周）
    @Expose
    public String nav_grl1m;//净值增长（1月）
    @Expose
    public String nav_grl3m;//净值增长（3月）
    @Expose
    public String nav_grl6m;//净值增长（6月）
    @Expose
    public String nav_grl1y;//净值增长（1年）
    @Expose
    public String nav_grl3y;//净值增长（3年）
    @Expose
    public String nav_grl5y;//净值增长（5年）
    @Expose
    public String nav_grbase;//净值增长（成立）
    @Expose
    public String srank_l1m;//同类排名（1月）
    @Expose
    public String srank_l3m;//同类排名（3月）
    @Expose
    public String srank_l6m;//同类排名（6月）
    @Expose
    public String srank_l1y;//同类排名（1年）
    @Expose
    public String srank_l3y;//同类排名（3年）
    @Expose
    public String srank_base;//同类排名（成立）
    @Expose
    public String srank_l5y;//同类排名（5年）
    @Expose
    public String annual_gain;//年累计盈利
    @Expose
    public String annual_yield7d;// 最近七日年化收益率
    @Expose
    public String annual_yield1y;// 最近一年年化收益率
    @Expose
    public String annual_yield30d;// 最近三十日年化收益率
    @Expose
    public String saleShares3m;// 最近三个月到账份额
    @Expose
    public String updated_at;// 更新时间
    /**
     * As a double it also stays 0.0 when Gson finds no value for it, so 0.0 cannot tell "no data"
     * apart from "no growth".
     */
    @Expose
    public double nav_growth; // 不写入 Parcel


    /**
     * Lets Gson and callers create an empty instance next to the protected Parcel constructor; the
     * strings start null and nav_growth starts at 0.0.
     */
    public FundDerived() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.fd_code);
        out.writeString(this.end_date);
        out.writeString(this.cur);
        out.writeString(this.unit_nav);
        out.writeString(this.unit_acc_nav);
        out.writeString(this.nav_grtd);
        out.writeString(this.nav_grl1w);
        out.writeString(this.nav_grl1m);
        out.writeString(this.nav_grl3m);
        out.writeString(this.nav_grl6m);
        out.writeString(this.nav_grl1y);
        out.writeString(this.nav_grl3y);
        out.writeString(this.nav_grl5y);
        out.writeString(this.nav_grbase);
        out.writeString(this.srank_l1m);
        out.writeString(this.srank_l3m);
        out.writeString(this.srank_l6m);
        out.writeString(this.srank_l1y);
        out.writeString(this.srank_l3y);
        out.writeString(this.srank_base);
        out.writeString(this.srank_l5y);
        out.writeString(this.annual_gain);
        out.writeString(this.annual_yield7d);
        out.writeString(this.annual_yield1y);
        out.writeString(this.annual_yield30d);
        out.writeString(this.saleShares3m);
        out.writeString(this.updated_at);
    }

    protected FundDerived(Parcel in) {
        this.fd_code = in.readString();
        this.end_date = in.readString();
        this.cur = in.readString();
        this.unit_nav = in.readString();
        this.unit_acc_nav = in.readString();
        this.nav_grtd = in.readString();
        this.nav_grl1w = in.readString();
        this.nav_grl1m = in.readString();
        this.nav_grl3m = in.readString();
        this.nav_grl6m = in.readString();
        this.nav_grl1y = in.readString();
        this.nav_grl3y = in.readString();
        this.nav_grl5y = in.readString();
        this.nav_grbase = in.readString();
        this.srank_l1m = in.readString();
        this.srank_l3m = in.readString();
        this.srank_l6m = in.readString();
        this.srank_l1y = in.readString();
        this.srank_l3y = in.readString();
        this.srank_base = in.readString();
        this.srank_l5y = in.readString();
        this.annual_gain = in.readString();
        this.annual_yield7d = in.readString();
        this.annual_yield1y = in.readString();
        this.annual_yield30d = in.readString();
        this.saleShares3m = in.readString();
        this.updated_at = in.readString();
    }

    /**
     * Android finds this field by name to recreate instances, so it must stay public, static and
     * named CREATOR; newArray only allocates an array of nulls.
     */
    public static final Creator<FundDerived> CREATOR = new Creator<FundDerived>() {
        @Override
        public FundDerived createFromParcel(Parcel source) {
            return new FundDerived(source);
        }

        @Override
        public FundDerived[] newArray(int size) {
            return new FundDerived[size];
        }
    };
}
