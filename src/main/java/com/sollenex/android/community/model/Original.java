/*
 * Carries a title, a description, an integer state, a total and an owning user, which Gson maps
 * through the exposed fields and which is passed as a Parcelable. The total is kept as a string,
 * so no arithmetic is done on it here. The parcel constructor reads the fields in the same order
 * writeToParcel writes them, with the user last through writeValue.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Original implements Parcelable {
    @Expose
    private String description;
    @Expose
    private int state;
    @Expose
    private String title;
    @Expose
    private String total;
    @Expose
    private User user;

    public Original() {
    }

    public String getDescription() {
        return description;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public User getUser() {
        return user;
    }

    protected Original(Parcel in) {
        description = in.readString();
        state = in.readInt();
        title = in.readString();
        total = in.readString();
        // A null user survives the round trip as null, because writeValue records the null.
        user = (User) in.readValue(Original.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeInt(state);
        dest.writeString(title);
        dest.writeString(total);
        dest.writeValue(user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Original> CREATOR = new Creator<Original>() {
        @Override
        public Original createFromParcel(Parcel in) {
            return new Original(in);
        }

        @Override
        public Original[] newArray(int size) {
            return new Original[size];
        }
    };
}
