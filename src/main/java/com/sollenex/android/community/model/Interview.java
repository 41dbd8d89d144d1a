/*
 * Holds an interview's title, description, link and list of users, which Gson fills from the
 * exposed fields, and passes between Android components as a Parcelable. writeToParcel writes the
 * four scalar fields and then the user list. The parcel constructor reads them back in the same
 * order and with matching types, so any new field must go at the same position in both methods.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Interview implements Parcelable {
    @Expose
    private String description;
    @Expose
    private long interviewId;
    @Expose
    private String title;
    @Expose
    private String url;
    @Expose
    private List<User> users;

    public Interview() {
    }

    public String getDescription() {
        return description;
    }

    public long getInterviewId() {
        return interviewId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public List<User> getUsers() {
        return users;
    }

    protected Interview(Parcel in) {
        description = in.readString();
        interviewId = in.readLong();
        title = in.readString();
        url = in.readString();
        // readValue rebuilds the list from the type tag that writeValue stored, so a null list
        // comes back null. The cast is unchecked.
        users = (List<User>) in.readValue(Interview.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeLong(interviewId);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeValue(users);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Interview> CREATOR = new Creator<Interview>() {
        @Override
        public Interview createFromParcel(Parcel in) {
            return new Interview(in);
        }

        @Override
        public Interview[] newArray(int size) {
            return new Interview[size];
        }
    };
}
