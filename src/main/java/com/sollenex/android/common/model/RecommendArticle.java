/*
 * A recommended article with a description, a reply count, status and strategy ids, a title and a
 * User. It is mapped from JSON and passed between components as a Parcelable, and the parcel
 * constructor mirrors writeToParcel field for field.
 */
package com.sollenex.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.android.community.model.User;

public class RecommendArticle implements Parcelable {
    @Expose
    private String description;
    @Expose
    private int replyCount;
    @Expose
    private long statusId;
    @Expose
    private long strategyId;
    @Expose
    private String title;
    @Expose
    private User user;

    public RecommendArticle() {
    }

    public String getDescription() {
        return description;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public long getStatusId() {
        return statusId;
    }

    public long getStrategyId() {
        return strategyId;
    }

    public String getTitle() {
        return title;
    }

    public User getUser() {
        return user;
    }

    /**
     * Reads description, replyCount, statusId, strategyId, title and then user, the order
     * writeToParcel uses; any mismatch shifts every later value.
     */
    protected RecommendArticle(Parcel in) {
        description = in.readString();
        replyCount = in.readInt();
        statusId = in.readLong();
        strategyId = in.readLong();
        title = in.readString();
        // readValue returns null when writeValue was given null, so a missing user survives the
        // round trip.
        user = (User) in.readValue(RecommendArticle.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeInt(replyCount);
        dest.writeLong(statusId);
        dest.writeLong(strategyId);
        dest.writeString(title);
        // writeValue writes a type tag and then the object, so User must be a kind that Parcel
        // supports or writing throws.
        dest.writeValue(user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel rebuilds instances through createFromParcel; newArray only allocates.
     */
    public static final Creator<RecommendArticle> CREATOR = new Creator<RecommendArticle>() {
        @Override
        public RecommendArticle createFromParcel(Parcel in) {
            return new RecommendArticle(in);
        }

        @Override
        public RecommendArticle[] newArray(int size) {
            return new RecommendArticle[size];
        }
    };
}
