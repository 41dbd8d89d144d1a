/*
 * Carries PE, PB and ROE series, each value paired with a ts, plus named horizontal reference
 * lines. Gson fills it from JSON, and it moves between Android components as a Parcelable. Growth
 * writes its four lists with writeList, and its Parcel constructor reads them back in the same
 * order into lists that the field initializers have already created. Each nested bean's Parcel
 * constructor reads its fields in exactly the order its writeToParcel writes them, so adding or
 * moving a field means changing both methods together.
 */
package com.sollenex.android.index.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Growth implements Parcelable {

    @Expose
    @SerializedName("index_eva_pe_growths")
    public List<IndexEvaPeGrowthsBean> indexEvaPeGrowthsBeans = new ArrayList<>();
    @Expose
    @SerializedName("index_eva_pb_growths")
    public List<IndexEvaPbGrowthsBean> indexEvaPbGrowthsBeans = new ArrayList<>();
    @Expose
    @SerializedName("index_eva_roe_growths")
    public List<IndexEvaRoeGrowthsBean> indexEvaRoeGrowthsBeans = new ArrayList<>();
    /**
     * The reference lines travel with the three series and are parcelled last.
     */
    @Expose
    @SerializedName("horizontal_lines")
    public List<HorizontalLinesBean> horizontalLinesBeans = new ArrayList<>();
    /**
     * Android calls this creator to rebuild a Growth, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Growth> CREATOR
            = new Parcelable.Creator<Growth>() {

        @Override
        public Growth createFromParcel(Parcel source) {
            return new Growth(source);
        }

        @Override
        public Growth[] newArray(int size) {
            return new Growth[size];
        }
    };

    /**
     * Reads the four lists in the order writeToParcel wrote them. Each readList appends to its
     * already created list and uses the element class's loader to resolve the Parcelables, which
     * writeList stored with their class names.
     */
    protected Growth(Parcel in) {
        in.readList(this.indexEvaPeGrowthsBeans, IndexEvaPeGrowthsBean.class.getClassLoader());
        in.readList(this.indexEvaPbGrowthsBeans, IndexEvaPbGrowthsBean.class.getClassLoader());
        in.readList(this.indexEvaRoeGrowthsBeans, IndexEvaRoeGrowthsBean.class.getClassLoader());
        in.readList(this.horizontalLinesBeans, HorizontalLinesBean.class.getClassLoader());
    }

    /**
     * Leaves all four lists empty until they are filled.
     */
    public Growth() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order in the Parcel constructor; swapping two lines would
        // put one series' points into another list.
        dest.writeList(this.indexEvaPeGrowthsBeans);
        dest.writeList(this.indexEvaPbGrowthsBeans);
        dest.writeList(this.indexEvaRoeGrowthsBeans);
        dest.writeList(this.horizontalLinesBeans);
    }

    /**
     * One PE value paired with its ts value.
     */
    public static class IndexEvaPeGrowthsBean implements Parcelable {

        @Expose
        @SerializedName("pe")
        public double pe;
        @Expose
        @SerializedName("ts")
        public long ts;

        public static final Creator<IndexEvaPeGrowthsBean> CREATOR
                = new Creator<IndexEvaPeGrowthsBean>() {

            @Override
            public IndexEvaPeGrowthsBean createFromParcel(Parcel source) {
                return new IndexEvaPeGrowthsBean(source);
            }

            @Override
            public IndexEvaPeGrowthsBean[] newArray(int size) {
                return new IndexEvaPeGrowthsBean[size];
            }
        };

        protected IndexEvaPeGrowthsBean(Parcel in) {
            // writeValue boxed pe as a Double and ts as a Long, so readValue returns those types
            // and the casts unbox them. The pe-then-ts order must match writeToParcel.
            this.pe = (Double) in.readValue(double.class.getClassLoader());
            this.ts = (Long) in.readValue(long.class.getClassLoader());
        }

        public IndexEvaPeGrowthsBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes pe before ts, the order the Parcel constructor reads them.
            dest.writeValue(this.pe);
            dest.writeValue(this.ts);
        }
    }

    /**
     * Same layout as the PE bean, with pb in place of pe.
     */
    public static class IndexEvaPbGrowthsBean implements Parcelable {

        @Expose
        @SerializedName("pb")
        public double pb;
        @Expose
        @SerializedName("ts")
        public long ts;

        public static final Creator<IndexEvaPbGrowthsBean> CREATOR
                = new Creator<IndexEvaPbGrowthsBean>() {

            @Override
            public IndexEvaPbGrowthsBean createFromParcel(Parcel source) {
                return new IndexEvaPbGrowthsBean(source);
            }

            @Override
            public IndexEvaPbGrowthsBean[] newArray(int size) {
                return new IndexEvaPbGrowthsBean[size];
            }
        };

        protected IndexEvaPbGrowthsBean(Parcel in) {
            // Reads pb then ts as boxed values, mirroring writeToParcel.
            this.pb = (Double) in.readValue(double.class.getClassLoader());
            this.ts = (Long) in.readValue(long.class.getClassLoader());
        }

        public IndexEvaPbGrowthsBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.pb);
            dest.writeValue(this.ts);
        }
    }

    /**
     * Same layout again, holding roe.
     */
    public static class IndexEvaRoeGrowthsBean implements Parcelable {

        @Expose
        @SerializedName("roe")
        public double roe;
        @Expose
        @SerializedName("ts")
        public long ts;

        public static final Creator<IndexEvaRoeGrowthsBean> CREATOR
                = new Creator<IndexEvaRoeGrowthsBean>() {

            @Override
            public IndexEvaRoeGrowthsBean createFromParcel(Parcel source) {
                return new IndexEvaRoeGrowthsBean(source);
            }

            @Override
            public IndexEvaRoeGrowthsBean[] newArray(int size) {
                return new IndexEvaRoeGrowthsBean[size];
            }
        };

        protected IndexEvaRoeGrowthsBean(Parcel in) {
            // Reads roe then ts, unboxing the Double and Long that writeValue stored.
            this.roe = (Double) in.readValue(double.class.getClassLoader());
            this.ts = (Long) in.readValue(long.class.getClassLoader());
        }

        public IndexEvaRoeGrowthsBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.roe);
            dest.writeValue(this.ts);
        }
    }

    /**
     * A horizontal line with a name, a value and a color; lineValue is a boxed Double and may be
     * null.
     */
    public static class HorizontalLinesBean implements Parcelable {

        @Expose
        @SerializedName("line_name")
        public String lineName;
        @Expose
        @SerializedName("line_value")
        public Double lineValue;
        @Expose
        @SerializedName("line_color")
        public String lineColor;

        public static final Parcelable.Creator<HorizontalLinesBean> CREATOR
                = new Parcelable.Creator<HorizontalLinesBean>() {

            @Override
            public HorizontalLinesBean createFromParcel(Parcel source) {
                return new HorizontalLinesBean(source);
            }

            @Override
            public HorizontalLinesBean[] newArray(int size) {
                return new HorizontalLinesBean[size];
            }
        };

        /**
         * writeValue and readValue carry nulls, so a missing name, value or color comes back null.
         * The three fields are read in the order they were written.
         */
        protected HorizontalLinesBean(Parcel in) {
            this.lineName = (String) in.readValue(String.class.getClassLoader());
            this.lineValue = (Double) in.readValue(Double.class.getClassLoader());
            this.lineColor = (String) in.readValue(String.class.getClassLoader());
        }

        public HorizontalLinesBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes name, value, then color; the constructor above reads them in this same
            // sequence.
            dest.writeValue(this.lineName);
            dest.writeValue(this.lineValue);
            dest.writeValue(this.lineColor);
        }
    }
}
