/*
 * Holds one page of smart index funds, each with a code, names and a nested set of gain figures,
 * and moves between components as a Parcelable built on BaseResult. The parcel layout is
 * BaseResult's data, then the four paging ints, then the typed item list. Each item writes its
 * three strings and then its gain bean, which in turn writes eleven strings. As a DetailData it
 * joins the fd_code values into a comma-separated parameter and asks for color.
 */
package com.sollenex.android.index.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.android.common.model.fund.FundDerived;
import com.sollenex.android.community.model.BaseResult;
import com.sollenex.android.index.protocols.DetailData;

import java.util.List;

/**
 * 智能指数的详情接口
 */
public class SmartIndexItemRsp extends BaseResult implements Parcelable, DetailData {


    public int current_page;                //当前页数
    public int size;                        //每页展示的数目
    public int total_items;                 //数目数
    public int total_pages;                 //总页数

    public List<ItemsBean> items;


    protected SmartIndexItemRsp(Parcel in) {
        // BaseResult reads its own data first, matching super.writeToParcel at the start of
        // writeToParcel; the four ints then follow in write order.
        super(in);
        current_page = in.readInt();
        size = in.readInt();
        total_items = in.readInt();
        total_pages = in.readInt();
        // createTypedArrayList pairs with writeTypedList and uses ItemsBean.CREATOR for each
        // element; a list written as null comes back null.
        items = in.createTypedArrayList(ItemsBean.CREATOR);

    }
    /**
     * Android calls this creator to rebuild the response from a Parcel.
     */
    public static final Creator<SmartIndexItemRsp> CREATOR = new Creator<SmartIndexItemRsp>() {
        @Override
        public SmartIndexItemRsp createFromParcel(Parcel source) {
            return new SmartIndexItemRsp(source);
        }

        @Override
        public SmartIndexItemRsp[] newArray(int size) {
            return new SmartIndexItemRsp[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(current_page);
        dest.writeInt(size);
        dest.writeInt(total_items);
        dest.writeInt(total_pages);
        // writeTypedList writes each item through its own writeToParcel without a class name,
        // which is why the reader must be handed ItemsBean.CREATOR.
        dest.writeTypedList(items);
    }

    public String getTypeName() {
        // Gives SmartIndexItemRsp, built on each call.
        return SmartIndexItemRsp.class.getSimpleName();
    }

    @Override
    public String getCodesParam() {
        StringBuffer sb = new StringBuffer();
        // Null or empty items give null. Otherwise fd_code values F1, F2, F3 give F1,F2,F3, with a
        // comma after every row except the one indexOf finds at the last position.
        if (items==null||items.size()==0) {
            return null;
        }

        // The loop variable shadows the field, so this.items names the list.
        for (ItemsBean items : items) {

            if (this.items.indexOf(items)<this.items.size()-1) {

                sb.append(items.fd_code + ",");
            } else {
                sb.append(items.fd_code);
            }
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isNeedColor() {
        return true;
    }

    public static class ItemsBean implements Parcelable{

        public String fd_code;                  //智能指数code
        public String fd_name;                  //智能指数Name
        public String fd_full_name;             //全名

        public FundDerivedBean fund_derived;

        /**
         * Reads the three strings in write order, then the nested bean. readParcelable uses the
         * given loader to find the class whose name writeParcelable stored and calls its creator;
         * a fund_derived written as null comes back null.
         */
        protected ItemsBean(Parcel in) {
            fd_code = in.readString();
            fd_name = in.readString();
            fd_full_name = in.readString();
            fund_derived = in.readParcelable(FundDerived.class.getClassLoader());
        }
        /**
         * createTypedArrayList in the outer class uses this to rebuild each item.
         */
        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
            @Override
            public ItemsBean createFromParcel(Parcel source) {
                return new ItemsBean(source);
            }

            @Override
            public ItemsBean[] newArray(int size) {
                return new ItemsBean[size];
            }
        };


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fd_code);
            dest.writeString(fd_name);
            dest.writeString(fd_full_name);
            // writeParcelable stores the bean's class name before its data, and writes a null
            // marker when fund_derived is null.
            dest.writeParcelable(fund_derived, flags);
        }

        //衍生数据
        public static class FundDerivedBean implements Parcelable{

            public String nav_grtd;         //当日涨幅
            public String nav_grl1w;        //最近一周涨幅
            public String nav_grl1m;        //最近一月涨幅
            public String nav_grl3m;        //最近三月涨幅
            public String nav_grl6m;        //最近六月涨幅

            public String nav_grlty;        //今年以来涨幅
            public String nav_grl1y;        //最近一年涨幅
            public String nav_grl2y;        //最近两年涨幅
            public String nav_grl3y;        //最近三年涨幅
            public String nav_grl5y;        //最近五年涨幅

            public String nav_grbase;       //基金成立以来涨幅

            /**
             * Reads the eleven gain strings in the same order writeToParcel writes them; a null
             * string comes back null.
             */
            protected FundDerivedBean(Parcel in) {
                nav_grtd = in.readString();
                nav_grl1w = in.readString();
                nav_grl1m = in.readString();
                nav_grl3m = in.readString();
                nav_grl6m = in.readString();
                nav_grlty = in.readString();
                nav_grl1y = in.readString();
                nav_grl2y = in.readString();
                nav_grl3y = in.readString();
                nav_grl5y = in.readString();
                nav_grbase = in.readString();
            }

            /**
             * readParcelable calls this once it has resolved FundDerivedBean from the stored class
             * name.
             */
            public static final Creator<FundDerivedBean> CREATOR = new Creator<FundDerivedBean>() {
                @Override
                public FundDerivedBean createFromParcel(Parcel in) {
                    return new FundDerivedBean(in);
                }

                @Override
                public FundDerivedBean[] newArray(int size) {
                    return new FundDerivedBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // This sequence must stay identical to the reads in the Parcel constructor, or
                // every later gain lands in the wrong field.
                dest.writeString(nav_grtd);
                dest.writeString(nav_grl1w);
                dest.writeString(nav_grl1m);
                dest.writeString(nav_grl3m);
                dest.writeString(nav_grl6m);
                dest.writeString(nav_grlty);
                dest.writeString(nav_grl1y);
                dest.writeString(nav_grl2y);
                dest.writeString(nav_grl3y);
                dest.writeString(nav_grl5y);
                dest.writeString(nav_grbase);
            }
        }
    }
}
