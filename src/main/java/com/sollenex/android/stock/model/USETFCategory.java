/*
 * Carries a category title with its list of type strings and lets Android pass it between
 * components as a Parcelable. writeToParcel writes the fields and CREATOR rebuilds them in the
 * same order.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

public class USETFCategory implements Parcelable {

    /**
     * Package-private, so CREATOR can fill these directly after calling the no-argument
     * constructor.
     */
    String title;
    String[] types;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public String[] getTypes() {
        return types;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    public USETFCategory() {
    }

    public USETFCategory(String title, String[] types) {
        this.title = title;
        this.types = types;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeStringArray(types);
    }

    public static final Creator<USETFCategory> CREATOR = new Creator<USETFCategory>() {
        // Reads must follow writeToParcel's order, title first and then the array; swapping them
        // would misread the parcel.
        public USETFCategory createFromParcel(Parcel in) {
            USETFCategory category = new USETFCategory();
            category.title = in.readString();
            category.types = in.createStringArray();
            return category;
        }

        public USETFCategory[] newArray(int size) {
            return new USETFCategory[size];
        }
    };
}
