/*
 * Maps a simple fund portfolio, which has a manager, link, plan code, type, name and navGrbase
 * string, from JSON in one of two ways: Gson using the @SerializedName keys, or the manual
 * getSimpleFundCombine factory that reads the same keys. It can also be passed through a Parcel,
 * which writes and reads the six strings in a fixed order, so the constructor and writeToParcel
 * must stay in step.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.base.util.JsonParser2;

/**
 * 简单基金组合模型
 */

public class SimpleFundCube implements Parcelable {
    @Expose
    @SerializedName("manager_name")
    private String managerName;//掌舵人

    @Expose
    @SerializedName("xq_url")
    private String xqUrl;//链接

    @Expose
    @SerializedName("nav_grbase")
    private String navGrbase;

    @Expose
    @SerializedName("plan_code")
    private String planCode;//组合代码

    @Expose
    private String type;//组合类型

    @Expose
    @SerializedName("plan_name")
    private String planName;//组合名称

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public String getXqUrl() {
        return xqUrl;
    }

    public void setXqUrl(String xqUrl) {
        this.xqUrl = xqUrl;
    }

    public String getNavGrbase() {
        return navGrbase;
    }

    public void setNavGrbase(String navGrbase) {
        this.navGrbase = navGrbase;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public static SimpleFundCube getSimpleFundCombine(JsonObject obj) {
        SimpleFundCube sfc = new SimpleFundCube();
        if (!JsonParser2.isMissing(obj, "manager_name")) {
            // getAsString takes the JSON value as a string; a key that holds an object or array is
            // not expected here.
            sfc.setManagerName(obj.get("manager_name").getAsString());
        }

        if (!JsonParser2.isMissing(obj, "xq_url")) {
            sfc.setXqUrl(obj.get("xq_url").getAsString());
        }

        if (!JsonParser2.isMissing(obj, "nav_grbase")) {
            sfc.setNavGrbase(obj.get("nav_grbase").getAsString());
        }

        if (!JsonParser2.isMissing(obj, "plan_code")) {
            sfc.setPlanCode(obj.get("plan_code").getAsString());
        }

        if (!JsonParser2.isMissing(obj, "type")) {
            sfc.setType(obj.get("type").getAsString());
        }

        if (!JsonParser2.isMissing(obj, "plan_name")) {
            sfc.setPlanName(obj.get("plan_name").getAsString());
        }

        return sfc;
    }

    /**
     * No-argument constructor, used by getSimpleFundCombine and available for Gson to instantiate
     * the class.
     */
    public SimpleFundCube(){

    }

    /**
     * Field order here must match writeToParcel exactly, because Parcel strings carry no names and
     * are read back strictly by position.
     */
    protected SimpleFundCube(Parcel in) {
        managerName = in.readString();
        xqUrl = in.readString();
        navGrbase = in.readString();
        planCode = in.readString();
        type = in.readString();
        planName = in.readString();
    }

    public static final Creator<SimpleFundCube> CREATOR = new Creator<SimpleFundCube>() {
        @Override
        public SimpleFundCube createFromParcel(Parcel in) {
            return new SimpleFundCube(in);
        }

        @Override
        public SimpleFundCube[] newArray(int size) {
            return new SimpleFundCube[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings in declaration order, and the Parcel constructor reads them back in
     * that same order. Null fields are written as null strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(managerName);
        dest.writeString(xqUrl);
        dest.writeString(navGrbase);
        dest.writeString(planCode);
        dest.writeString(type);
        dest.writeString(planName);
    }
}
