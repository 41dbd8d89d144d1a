/*
 * Holds a user profile from the API, with Gson filling the @Expose fields and the Parcel
 * constructor and writeToParcel copying every field in one fixed order. Most members are plain
 * getters and setters. The logic lies in the three avatar getters, which lazily derive the
 * default, large and origin image URLs from profileImageUrls and photoDomain through parseUrls and
 * keep the result in their fields. getAlphabets falls back to pinyinScreenName, and the nested
 * Gender enum maps one-letter JSON codes to constants.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * Entity mapped to table "USER" (see UserDao); also the Gson bean of the API.
 */
public class User implements Parcelable {
    @Expose
    private long userId;
    @Expose
    private int type;
    @Expose
    private boolean verifiedRealName;
    @Expose
    private String screenName;
    @Expose
    private String description;
    @Expose
    private String domain;
    @Expose
    private String province;
    @Expose
    private String city;
    @Expose
    private String location;
    @Expose
    private String blogUrl;
    @Expose
    private String photoDomain;
    /**
     * The JSON key profile_image_url feeds this field, which may hold one image name or a
     * comma-separated list; parseUrls handles both forms.
     */
    @Expose
    @SerializedName("profile_image_url")
    private String profileImageUrls;
    /**
     * These three act as caches: their getters fill them from profileImageUrls only while they are
     * null or empty, and a non-empty value from JSON, a setter or a Parcel is returned as is.
     */
    @Expose
    private String profileDefaultImageUrl;
    @Expose
    private String profileLargeImageUrl;
    @Expose
    private String profileOriginImageUrl;
    @Expose
    private int followersCount;
    @Expose
    private int friendsCount;
    @Expose
    private int statusesCount;
    @Expose
    private int stocksCount;
    /**
     * Crosses a Parcel through writeValue, where a Date goes through Java serialization and null
     * is kept as null.
     */
    @Expose
    private Date createdAt;
    @Expose
    private int favouritesCount;
    @Expose
    private int cubeCount;
    @Expose
    private boolean verified;
    /**
     * Sent through writeValue as a List, so readValue gives back an ArrayList rebuilt with User's
     * class loader.
     */
    @Expose
    private ArrayList<UserVerifiedType> verifiedFlags;
    @Expose
    private String verifiedDescription;
    @Expose
    private String step;
    @Expose
    private boolean following;
    @Expose
    private boolean followMe;
    @Expose
    private String recommend;
    @Expose
    private String recommendReason;
    @Expose
    private int commonCount;
    @Expose
    private int stockStatusCount;
    @Expose
    private String remark;
    @Expose
    private boolean blocking;
    @Expose
    private int blockStatus;
    @Expose
    private String pinyinRemark;
    @Expose
    private String pinyinScreenName;
    @Expose
    private String telephone;
    @Expose
    private boolean anonymous;
    @Expose
    private boolean allowAllActMsg;
    @Expose
    private boolean geoEnabled;
    @Expose
    private String recExtraMsg;
    @Expose
    private long oAuthUserId;
    @Expose
    private String traceSource;
    @Expose
    private boolean showFollowedButton;
    @Expose
    private UserVerifyType verifyType;
    /**
     * isFemale compares this against FEMALE; an absent JSON key leaves it null.
     */
    @Expose
    private Gender gender;
    /**
     * Has no setter or constructor parameter; getAlphabets reads it and falls back to
     * pinyinScreenName when it is null.
     */
    @Expose
    private String alphabets;
    @Expose
    private String newVerifiedDescription;
    /**
     * Like alphabets and newVerifiedDescription, only Gson or the Parcel constructor fills it, as
     * no setter or constructor parameter writes it.
     */
    @Expose
    private String profileImageWidth_100;

    /**
     * Gives Gson a no-argument constructor to use; every field starts at null, zero or false.
     */
    public User() {
    }

    /**
     * Copies each argument into the field of the same name. alphabets, newVerifiedDescription and
     * profileImageWidth_100 have no parameter and stay null, and non-empty derived image URLs
     * passed here keep their getters from calling parseUrls.
     */
    public User(long userId, int type, boolean verifiedRealName, String screenName, String description, String domain, String province, String city, String location, String blogUrl, String photoDomain, String profileImageUrls, String profileDefaultImageUrl, String profileLargeImageUrl, String profileOriginImageUrl, int followersCount, int friendsCount, int statusesCount, int stocksCount, Date createdAt, int favouritesCount, int cubeCount, boolean verified, ArrayList<UserVerifiedType> verifiedFlags, String verifiedDescription, String step, boolean following, boolean followMe, String recommend, String recommendReason, int commonCount, int stockStatusCount, String remark, boolean blocking, int blockStatus, String pinyinRemark, String pinyinScreenName, String telephone, boolean anonymous, boolean allowAllActMsg, boolean geoEnabled, String recExtraMsg, long oAuthUserId, String traceSource, boolean showFollowedButton, UserVerifyType verifyType, Gender gender) {
        this.userId = userId;
        this.type = type;
        this.verifiedRealName = verifiedRealName;
        this.screenName = screenName;
        this.description = description;
        this.domain = domain;
        this.province = province;
        this.city = city;
        this.location = location;
        this.blogUrl = blogUrl;
        this.photoDomain = photoDomain;
        this.profileImageUrls = profileImageUrls;
        this.profileDefaultImageUrl = profileDefaultImageUrl;
        this.profileLargeImageUrl = profileLargeImageUrl;
        this.profileOriginImageUrl = profileOriginImageUrl;
        this.followersCount = followersCount;
        this.friendsCount = friendsCount;
        this.statusesCount = statusesCount;
        this.stocksCount = stocksCount;
        this.createdAt = createdAt;
        this.favouritesCount = favouritesCount;
        this.cubeCount = cubeCount;
        this.verified = verified;
        this.verifiedFlags = verifiedFlags;
        this.verifiedDescription = verifiedDescription;
        this.step = step;
        this.following = following;
        this.followMe = followMe;
        this.recommend = recommend;
        this.recommendReason = recommendReason;
        this.commonCount = commonCount;
        this.stockStatusCount = stockStatusCount;
        this.remark = remark;
        this.blocking = blocking;
        this.blockStatus = blockStatus;
        this.pinyinRemark = pinyinRemark;
        this.pinyinScreenName = pinyinScreenName;
        this.telephone = telephone;
        this.anonymous = anonymous;
        this.allowAllActMsg = allowAllActMsg;
        this.geoEnabled = geoEnabled;
        this.recExtraMsg = recExtraMsg;
        this.oAuthUserId = oAuthUserId;
        this.traceSource = traceSource;
        this.showFollowedButton = showFollowedButton;
        this.verifyType = verifyType;
        this.gender = gender;
    }

    public boolean getAllowAllActMsg() {
        return allowAllActMsg;
    }

    /**
     * Only null triggers the fallback: with alphabets null and pinyinScreenName "abc" it returns
     * "abc", but an empty alphabets is returned as the empty string.
     */
    public String getAlphabets() {
        return alphabets != null ? alphabets : pinyinScreenName;
    }

    public boolean getAnonymous() {
        return anonymous;
    }

    public int getBlockStatus() {
        return blockStatus;
    }

    public boolean getBlocking() {
        return blocking;
    }

    public String getBlogUrl() {
        return blogUrl;
    }

    public String getCity() {
        return city;
    }

    public int getCommonCount() {
        return commonCount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public int getCubeCount() {
        return cubeCount;
    }

    public String getDescription() {
        return description;
    }

    public String getDomain() {
        return domain;
    }

    public int getFavouritesCount() {
        return favouritesCount;
    }

    public boolean getFollowMe() {
        return followMe;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public boolean getFollowing() {
        return following;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public Gender getGender() {
        return gender;
    }

    public boolean getGeoEnabled() {
        return geoEnabled;
    }

    public String getLocation() {
        return location;
    }

    public String getNewVerifiedDescription() {
        return newVerifiedDescription;
    }

    public long getOAuthUserId() {
        return oAuthUserId;
    }

    public String getPhotoDomain() {
        return photoDomain;
    }

    public String getPinyinRemark() {
        return pinyinRemark;
    }

    public String getPinyinScreenName() {
        return pinyinScreenName;
    }

    public String getProfileImageUrls() {
        return profileImageUrls;
    }

    public String getProfileImageWidth_100() {
        return profileImageWidth_100;
    }

    public String getProvince() {
        return province;
    }

    public String getRecExtraMsg() {
        return recExtraMsg;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public String getRemark() {
        return remark;
    }

    public String getScreenName() {
        return screenName;
    }

    public boolean getShowFollowedButton() {
        return showFollowedButton;
    }

    public int getStatusesCount() {
        return statusesCount;
    }

    public String getStep() {
        return step;
    }

    public int getStockStatusCount() {
        return stockStatusCount;
    }

    public int getStocksCount() {
        return stocksCount;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTraceSource() {
        return traceSource;
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public boolean getVerified() {
        return verified;
    }

    public String getVerifiedDescription() {
        return verifiedDescription;
    }

    public ArrayList<UserVerifiedType> getVerifiedFlags() {
        return verifiedFlags;
    }

    public boolean getVerifiedRealName() {
        return verifiedRealName;
    }

    public UserVerifyType getVerifyType() {
        return verifyType;
    }

    /**
     * Same value as getBlocking; the is-prefixed getters here duplicate the get-prefixed ones for
     * blocking, followMe, following, verified and verifiedRealName.
     */
    public boolean isBlocking() {
        return blocking;
    }

    public boolean isFollowMe() {
        return followMe;
    }

    public boolean isFollowing() {
        return following;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isVerifiedRealName() {
        return verifiedRealName;
    }

    public void setAllowAllActMsg(boolean allowAllActMsg) {
        this.allowAllActMsg = allowAllActMsg;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setBlockStatus(int blockStatus) {
        this.blockStatus = blockStatus;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public void setBlogUrl(String blogUrl) {
        this.blogUrl = blogUrl;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCommonCount(int commonCount) {
        this.commonCount = commonCount;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCubeCount(int cubeCount) {
        this.cubeCount = cubeCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFavouritesCount(int favouritesCount) {
        this.favouritesCount = favouritesCount;
    }

    public void setFollowMe(boolean followMe) {
        this.followMe = followMe;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setGeoEnabled(boolean geoEnabled) {
        this.geoEnabled = geoEnabled;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setOAuthUserId(long oAuthUserId) {
        this.oAuthUserId = oAuthUserId;
    }

    /**
     * Changing photoDomain after the image getters have run does not refresh the derived URLs,
     * since they are rebuilt only while empty.
     */
    public void setPhotoDomain(String photoDomain) {
        this.photoDomain = photoDomain;
    }

    public void setPinyinRemark(String pinyinRemark) {
        this.pinyinRemark = pinyinRemark;
    }

    public void setPinyinScreenName(String pinyinScreenName) {
        this.pinyinScreenName = pinyinScreenName;
    }

    public void setProfileDefaultImageUrl(String profileDefaultImageUrl) {
        this.profileDefaultImageUrl = profileDefaultImageUrl;
    }

    /**
     * Writes the same field as setProfileImageUrls; neither clears the derived URLs, so getters
     * keep returning earlier results once those are filled.
     */
    public void setProfileImageUrl(String profileImageUrls) {
        this.profileImageUrls = profileImageUrls;
    }

    public void setProfileImageUrls(String profileImageUrls) {
        this.profileImageUrls = profileImageUrls;
    }

    public void setProfileLargeImageUrl(String profileLargeImageUrl) {
        this.profileLargeImageUrl = profileLargeImageUrl;
    }

    public void setProfileOriginImageUrl(String profileOriginImageUrl) {
        this.profileOriginImageUrl = profileOriginImageUrl;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRecExtraMsg(String recExtraMsg) {
        this.recExtraMsg = recExtraMsg;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setShowFollowedButton(boolean showFollowedButton) {
        this.showFollowedButton = showFollowedButton;
    }

    public void setStatusesCount(int statusesCount) {
        this.statusesCount = statusesCount;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setStockStatusCount(int stockStatusCount) {
        this.stockStatusCount = stockStatusCount;
    }

    public void setStocksCount(int stocksCount) {
        this.stocksCount = stocksCount;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTraceSource(String traceSource) {
        this.traceSource = traceSource;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setVerifiedDescription(String verifiedDescription) {
        this.verifiedDescription = verifiedDescription;
    }

    public void setVerifiedFlags(ArrayList<UserVerifiedType> verifiedFlags) {
        this.verifiedFlags = verifiedFlags;
    }

    public void setVerifiedRealName(boolean verifiedRealName) {
        this.verifiedRealName = verifiedRealName;
    }

    public void setVerifyType(UserVerifyType verifyType) {
        this.verifyType = verifyType;
    }

    /**
     * Gives false for a null gender as well as for MALE and UNKNOW; only FEMALE gives true.
     */
    public boolean isFemale() {
        return gender == Gender.FEMALE;
    }

    /**
     * Returns the raw field unparsed, which may be a bare name or a comma-separated list rather
     * than a full URL.
     */
    public String getProfileImageUrl() {
        return profileImageUrls;
    }

    /**
     * When the field is null or empty, parseUrls fills all three derived URLs at once, so one call
     * here also prepares the large and origin getters. If parsing yields nothing for this size,
     * each call parses again.
     */
    public String getProfileDefaultImageUrl() {
        if (TextUtils.isEmpty(profileDefaultImageUrl)) {
            parseUrls();
        }
        return profileDefaultImageUrl;
    }

    /**
     * Same lazy rule as the default image, for the 180x180 variant.
     */
    public String getProfileLargeImageUrl() {
        if (TextUtils.isEmpty(profileLargeImageUrl)) {
            parseUrls();
        }
        return profileLargeImageUrl;
    }

    /**
     * Same lazy rule; the origin entry is the one without a size suffix.
     */
    public String getProfileOriginImageUrl() {
        if (TextUtils.isEmpty(profileOriginImageUrl)) {
            parseUrls();
        }
        return profileOriginImageUrl;
    }

    /**
     * Same rule as RecommendUser: one name gets the size suffixes after photoDomain, a list picks
     * its entries by their suffix.
     */
    private void parseUrls() {
        // With a null or empty source there is nothing to derive, so the derived fields keep
        // whatever they held.
        if (TextUtils.isEmpty(profileImageUrls)) {
            return;
        }
        // A null photoDomain becomes an empty prefix, so names are used bare instead of
        // String.format inserting the text null.
        String domain = photoDomain == null ? "" : photoDomain;
        // split drops trailing empty strings, so "a.jpg," yields a single element and takes the
        // one-name branch.
        String[] urls = profileImageUrls.split(",");
        // One name gets all three sizes built from it: with photoDomain "d/" and name "a.jpg" the
        // results are "d/a.jpg!50x50.png", "d/a.jpg!180x180.png" and "d/a.jpg". This branch always
        // prefixes the domain, even to a name starting with http.
        if (urls.length == 1) {
            profileDefaultImageUrl = String.format("%s%s!50x50.png", domain, urls[0]);
            profileLargeImageUrl = String.format("%s%s!180x180.png", domain, urls[0]);
            profileOriginImageUrl = String.format("%s%s", domain, urls[0]);
            return;
        }
        // Each entry is sorted by its content, and a later entry of the same kind overwrites an
        // earlier one; a size with no matching entry leaves its field unchanged.
        for (String url : urls) {
            // Entries that already start with http are taken as full URLs and get no domain;
            // others get the same prefix as in the single-name case.
            String prefix = url.startsWith("http") ? "" : domain;
            // Tested before 180x180. For "a.jpg!50x50.png,a.jpg!180x180.png,a.jpg" this sets the
            // default to domain plus "a.jpg!50x50.png", the large to domain plus
            // "a.jpg!180x180.png" and the origin to domain plus "a.jpg".
            if (url.contains("50x50")) {
                profileDefaultImageUrl = prefix + url;
            } else if (url.contains("180x180")) {
                profileLargeImageUrl = prefix + url;
            } else if (!url.contains("!")) {
                profileOriginImageUrl = prefix + url;
            }
        }
    }

    /**
     * Used by CREATOR; reads every field in the exact order writeToParcel writes them. A field
     * added or moved in one method must be added or moved the same way in the other, or every
     * later read is misaligned.
     */
    protected User(Parcel in) {
        userId = in.readLong();
        type = in.readInt();
        // Booleans are stored as a byte, 1 or 0, and any nonzero byte reads back as true.
        verifiedRealName = in.readByte() != 0;
        screenName = in.readString();
        description = in.readString();
        domain = in.readString();
        province = in.readString();
        city = in.readString();
        location = in.readString();
        blogUrl = in.readString();
        photoDomain = in.readString();
        profileImageUrls = in.readString();
        // The derived image URLs travel too, so a rebuilt User does not run parseUrls again when
        // they were already filled.
        profileDefaultImageUrl = in.readString();
        profileLargeImageUrl = in.readString();
        profileOriginImageUrl = in.readString();
        followersCount = in.readInt();
        friendsCount = in.readInt();
        statusesCount = in.readInt();
        stocksCount = in.readInt();
        // readValue returns whatever type writeValue tagged, so null comes back as null and the
        // cast matches what writeToParcel stored.
        createdAt = (Date) in.readValue(User.class.getClassLoader());
        favouritesCount = in.readInt();
        cubeCount = in.readInt();
        verified = in.readByte() != 0;
        verifiedFlags = (ArrayList<UserVerifiedType>) in.readValue(User.class.getClassLoader());
        verifiedDescription = in.readString();
        step = in.readString();
        following = in.readByte() != 0;
        followMe = in.readByte() != 0;
        recommend = in.readString();
        recommendReason = in.readString();
        commonCount = in.readInt();
        stockStatusCount = in.readInt();
        remark = in.readString();
        blocking = in.readByte() != 0;
        blockStatus = in.readInt();
        pinyinRemark = in.readString();
        pinyinScreenName = in.readString();
        telephone = in.readString();
        anonymous = in.readByte() != 0;
        allowAllActMsg = in.readByte() != 0;
        geoEnabled = in.readByte() != 0;
        recExtraMsg = in.readString();
        oAuthUserId = in.readLong();
        traceSource = in.readString();
        showFollowedButton = in.readByte() != 0;
        verifyType = (UserVerifyType) in.readValue(User.class.getClassLoader());
        // gender, an enum and therefore Serializable, goes through Java serialization in
        // writeValue and readValue, with null kept as null.
        gender = (Gender) in.readValue(User.class.getClassLoader());
        // These three fields are read last because writeToParcel writes them last.
        alphabets = in.readString();
        newVerifiedDescription = in.readString();
        profileImageWidth_100 = in.readString();
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; strings may be null, and
     * writeString and readString carry null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeInt(type);
        dest.writeByte((byte) (verifiedRealName ? 1 : 0));
        dest.writeString(screenName);
        dest.writeString(description);
        dest.writeString(domain);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(location);
        dest.writeString(blogUrl);
        dest.writeString(photoDomain);
        dest.writeString(profileImageUrls);
        dest.writeString(profileDefaultImageUrl);
        dest.writeString(profileLargeImageUrl);
        dest.writeString(profileOriginImageUrl);
        dest.writeInt(followersCount);
        dest.writeInt(friendsCount);
        dest.writeInt(statusesCount);
        dest.writeInt(stocksCount);
        dest.writeValue(createdAt);
        dest.writeInt(favouritesCount);
        dest.writeInt(cubeCount);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeValue(verifiedFlags);
        dest.writeString(verifiedDescription);
        dest.writeString(step);
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeByte((byte) (followMe ? 1 : 0));
        dest.writeString(recommend);
        dest.writeString(recommendReason);
        dest.writeInt(commonCount);
        dest.writeInt(stockStatusCount);
        dest.writeString(remark);
        dest.writeByte((byte) (blocking ? 1 : 0));
        dest.writeInt(blockStatus);
        dest.writeString(pinyinRemark);
        dest.writeString(pinyinScreenName);
        dest.writeString(telephone);
        dest.writeByte((byte) (anonymous ? 1 : 0));
        dest.writeByte((byte) (allowAllActMsg ? 1 : 0));
        dest.writeByte((byte) (geoEnabled ? 1 : 0));
        dest.writeString(recExtraMsg);
        dest.writeLong(oAuthUserId);
        dest.writeString(traceSource);
        dest.writeByte((byte) (showFollowedButton ? 1 : 0));
        dest.writeValue(verifyType);
        dest.writeValue(gender);
        dest.writeString(alphabets);
        dest.writeString(newVerifiedDescription);
        dest.writeString(profileImageWidth_100);
    }

    /**
     * Returns 0, reporting no special objects such as file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to unparcel a User; createFromParcel delegates to
     * the Parcel constructor, and newArray supplies typed arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * SerializedName ties each constant to its one-letter JSON code, so m, f and n read as MALE,
     * FEMALE and UNKNOW, and Gson writes the same letters back out.
     */
    public enum Gender {
        @SerializedName("m") MALE,
        @SerializedName("f") FEMALE,
        @SerializedName("n") UNKNOW;
    }
}
