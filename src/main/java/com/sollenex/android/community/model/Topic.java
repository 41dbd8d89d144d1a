/*
 * Carries a topic from the API: display data, counters, follow state and a list of Status items.
 * Gson fills the @Expose fields, while the Parcel constructor and writeToParcel copy all twelve
 * fields across process or activity boundaries. The two Parcel methods form a pair that must list
 * the fields in identical order. Only followerCount, following, imageUrl, isNew, statusCount and
 * tag have setters, so only those can be changed after the object is built.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Topic implements Parcelable {
    @Expose
    private String backgroundColor;
    @Expose
    private String content;
    @Expose
    private int dailyExceStatusCount;
    @Expose
    private List<Status> dailyExceStatusList;
    @Expose
    private int followerCount;
    @Expose
    private boolean following;
    @Expose
    private long id;
    @Expose
    private String imageUrl;
    @Expose
    private boolean isNew;
    @Expose
    private String shareUrl;
    @Expose
    private int statusCount;
    @Expose
    private String tag;

    public Topic() {
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getContent() {
        return content;
    }

    public int getDailyExceStatusCount() {
        return dailyExceStatusCount;
    }

    /**
     * Returns the held list itself, so changes made through it show up in this Topic and in what
     * writeToParcel writes next.
     */
    public List<Status> getDailyExceStatusList() {
        return dailyExceStatusList;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getStatusCount() {
        return statusCount;
    }

    public String getTag() {
        return tag;
    }

    public boolean isFollowing() {
        return following;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setStatusCount(int statusCount) {
        this.statusCount = statusCount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a new field must be added at the
     * same position in both methods.
     */
    protected Topic(Parcel in) {
        backgroundColor = in.readString();
        content = in.readString();
        dailyExceStatusCount = in.readInt();
        // readValue reads the type tag written by writeValue, so a null list comes back as null,
        // and it uses this class's loader to rebuild the elements.
        dailyExceStatusList = (List<Status>) in.readValue(Topic.class.getClassLoader());
        followerCount = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, so any nonzero byte reads back
        // as true.
        following = in.readByte() != 0;
        id = in.readLong();
        imageUrl = in.readString();
        isNew = in.readByte() != 0;
        shareUrl = in.readString();
        statusCount = in.readInt();
        tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(backgroundColor);
        dest.writeString(content);
        dest.writeInt(dailyExceStatusCount);
        dest.writeValue(dailyExceStatusList);
        dest.writeInt(followerCount);
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeLong(id);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeString(shareUrl);
        dest.writeInt(statusCount);
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
