/*
 * Holds one page of index valuation rows: PE, PB, their percentiles, ROE, yields, a valuation type
 * and timestamps. As a DetailData it joins the rows' index_code values into a comma-separated
 * parameter. Unlike the gain pages, it reports false from isNeedColor. Each row extends BaseResult
 * and is Parcelable, so a single row can be passed between components on its own.
 */
package com.sollenex.android.index.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.android.community.model.BaseResult;
import com.sollenex.android.index.protocols.DetailData;

import java.util.List;

public class IndexEvaRankRsp implements DetailData {

    /**
     * Holds the simple class name, IndexEvaRankRsp, and is what getTypeName returns.
     */
    public static final String TYPE_EVA_RANK = IndexEvaRankRsp.class.getSimpleName();

    public int current_page;
    public int size;
    public int total_items;
    public int total_pages;
    public List<ItemsBean> items;

    public String getTypeName() {
        return TYPE_EVA_RANK;
    }

    @Override
    public String getCodesParam() {
        StringBuffer sb = new StringBuffer();
        // A null or empty page gives null. Rows with codes C1 and C2 give C1,C2, since only the
        // row that indexOf places last gets no comma.
        if (items == null || items.size() == 0) {
            return null;
        }
        // The loop variable hides the field, hence this.items for the list.
        for (ItemsBean items : items) {
            if (this.items.indexOf(items) < this.items.size() - 1) {
                sb.append(items.index_code + ",");
            } else {
                sb.append(items.index_code);
            }
        }

        return sb.toString();
    }

    @Override
    public boolean isNeedColor() {
        return false;
    }

    /**
     * Parcels BaseResult's state first and its own fields after it, in a fixed order shared by the
     * Parcel constructor and writeToParcel.
     */
    public static class ItemsBean extends BaseResult implements Parcelable {

        public int         id;
        public String      index_code;
        public String      name;
        public double      pe;
        public double      pb;
        public double      pe_percentile;
        public double      pb_percentile;
        public double      roe;
        public double      yeild;
        public long        ts;
        public String      eva_type;
        public int         eva_type_int;
        public String      url;
        public double      bond_yeild;
        public long        begin_at;
        public int         created_at;
        public int         updated_at;

        /**
         * This flag is never written to or read from the Parcel, so a row rebuilt from a Parcel
         * always has false here.
         */
        public boolean hasCoupon = false;

        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
            @Override
            public ItemsBean createFromParcel(Parcel in) {
                return new ItemsBean(in);
            }

            @Override
            public ItemsBean[] newArray(int size) {
                return new ItemsBean[size];
            }
        };

        protected ItemsBean(Parcel in) {
            // super(in) must come first because writeToParcel lets BaseResult write before these
            // fields. The reads then follow the exact write order, so any change to one list of
            // fields must be made in the other.
            super(in);
            id = in.readInt();
            index_code = in.readString();
            name = in.readString();
            pe = in.readDouble();
            pb = in.readDouble();
            pe_percentile = in.readDouble();
            pb_percentile = in.readDouble();
            roe = in.readDouble();
            yeild = in.readDouble();
            ts = in.readLong();
            eva_type = in.readString();
            eva_type_int = in.readInt();
            url = in.readString();
            bond_yeild = in.readDouble();
            begin_at = in.readLong();
            created_at = in.readInt();
            updated_at = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writing the parent's data first keeps this in step with the constructor's super(in)
            // call.
            super.writeToParcel(dest, flags);
            dest.writeInt(id);
            dest.writeString(index_code);
            dest.writeString(name);
            dest.writeDouble(pe);
            dest.writeDouble(pb);
            dest.writeDouble(pe_percentile);
            dest.writeDouble(pb_percentile);
            dest.writeDouble(roe);
            dest.writeDouble(yeild);
            dest.writeLong(ts);
            dest.writeString(eva_type);
            dest.writeInt(eva_type_int);
            dest.writeString(url);
            dest.writeDouble(bond_yeild);
            dest.writeLong(begin_at);
            dest.writeInt(created_at);
            dest.writeInt(updated_at);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
