/*
 * Holds one recommended user: its id, name, follow flag, reason text, and a comma-separated image
 * field that is expanded on demand into small, large and original picture URLs. The three derived
 * URL getters call parseUrls only while their field is still empty, so the first read fills the
 * cache and later reads reuse it. The derived URLs are not written to the Parcel, so after a
 * Parcel round trip they are rebuilt from photoDomain and profileImageUrl on first access.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 推荐用户
 */
public class RecommendUser implements Parcelable {

    /**
     * Filled from the JSON key "id" rather than a field-named key.
     */
    @Expose
    @SerializedName("id")
    private long userId;

    @Expose
    private String screenName;

    /**
     * Prefix joined in front of relative image paths; parseUrls replaces an empty or null value
     * with "" before building URLs.
     */
    @Expose
    private String photoDomain;

    /**
     * Either one relative path or a comma-separated list of sized and original variants, which
     * parseUrls sorts into the three fields below.
     */
    @Expose
    private String profileImageUrl;

    @Expose
    private boolean following;

    @Expose
    private String recommendReason;

    private String profileSmallImageUrl;

    private String profileLargeImageUrl;

    private String profileOriginImageUrl;

    public RecommendUser(long uid, boolean following) {
        this.userId = uid;
        this.following = following;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected RecommendUser(Parcel in) {
        userId = in.readLong();
        screenName = in.readString();
        photoDomain = in.readString();
        profileImageUrl = in.readString();
        recommendReason = in.readString();
        following = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RecommendUser> CREATOR = new Parcelable.Creator<RecommendUser>() {
        @Override
        public RecommendUser createFromParcel(Parcel in) {
            return new RecommendUser(in);
        }

        @Override
        public RecommendUser[] newArray(int size) {
            return new RecommendUser[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getPhotoDomain() {
        return photoDomain;
    }

    public void setPhotoDomain(String photoDomain) {
        this.photoDomain = photoDomain;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public String getProfileSmallImageUrl() {
        // If parseUrls cannot set this field, for example when profileImageUrl is empty or no list
        // entry contains "50x50", the result stays null and every call parses again.
        if (TextUtils.isEmpty(profileSmallImageUrl)) {
            parseUrls();
        }

        return profileSmallImageUrl;
    }

    public void setProfileSmallImageUrl(String profileSmallImageUrl) {
        this.profileSmallImageUrl = profileSmallImageUrl;
    }

    public String getProfileLargeImageUrl() {
        if (TextUtils.isEmpty(profileLargeImageUrl)) {
            parseUrls();
        }

        return profileLargeImageUrl;
    }

    public void setProfileLargeImageUrl(String profileLargeImageUrl) {
        this.profileLargeImageUrl = profileLargeImageUrl;
    }

    public String getProfileOriginImageUrl() {
        if (TextUtils.isEmpty(profileOriginImageUrl)) {
            parseUrls();
        }

        return profileOriginImageUrl;
    }

    public void setProfileOriginImageUrl(String profileOriginImageUrl) {
        this.profileOriginImageUrl = profileOriginImageUrl;
    }

    /**
     * With no image string there is nothing to derive, so all three URL fields keep their current
     * values.
     */
    private void parseUrls() {
        if (TextUtils.isEmpty(profileImageUrl)) {
            return;
        }

        if (TextUtils.isEmpty(photoDomain)) {
            photoDomain = "";
        }

        // With a single entry, all three URLs come from the same path: photoDomain "D/" and
        // profileImageUrl "p.jpg" give "D/p.jpg!50x50.png", "D/p.jpg!180x180.png" and "D/p.jpg".
        String[] iamgeUrls = profileImageUrl.split(",");
        if (iamgeUrls.length == 1) {
            this.setProfileSmallImageUrl(String.format("%s%s!50x50.png", photoDomain, iamgeUrls[0]));
            this.setProfileLargeImageUrl(String.format("%s%s!180x180.png", photoDomain, iamgeUrls[0]));
            this.setProfileOriginImageUrl(String.format("%s%s", photoDomain, iamgeUrls[0]));
        } else if (iamgeUrls.length > 0) {
            String domain;
            for (String url : iamgeUrls) {
                if (url.matches("(?:ftp://|https://|http://|www\\.)[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*\\.[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*?")) {
                    domain = "";
                } else {
                    domain = photoDomain;
                }

                // Checks run in order, so an entry holding both size markers counts only as small.
                // An entry with "!" but neither marker is ignored, and a later entry of the same
                // kind overwrites an earlier one.
                if (url.contains("50x50")) {
                    this.setProfileSmallImageUrl(domain + url);
                } else if (url.contains("180x180")) {
                    this.setProfileLargeImageUrl(domain + url);
                } else if (!url.contains("!")) {
                    this.setProfileOriginImageUrl(domain + url);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(screenName);
        dest.writeString(photoDomain);
        dest.writeString(profileImageUrl);
        dest.writeString(recommendReason);
        dest.writeInt(following ? 1 : 0);
    }
}
