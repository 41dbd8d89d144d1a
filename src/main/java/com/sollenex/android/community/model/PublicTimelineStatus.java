/*
 * The main timeline post record: text fields, counters, pictures, topic and stock links, an
 * author, feedback, quote cards, and up to two nested posts of the same type in status and
 * retweetedStatus. Gson fills every field through @Expose, and the Parcelable methods copy all
 * thirty fields in one fixed order. writeToParcel and the parcel constructor walk the same list of
 * fields. Any field that is added, removed or reordered must change in both at the same position,
 * or every field after it is read from the wrong bytes.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class PublicTimelineStatus implements Parcelable {
    /**
     * This is the only public field and the only one without a getter, so code reads and writes it
     * directly.
     */
    @Expose
    public Card card;
    @Expose
    private String coverPic;
    @Expose
    private String description;
    /**
     * It is declared as ArrayList rather than List, which matches what Parcel.readValue returns
     * for a written list, so the cast in the parcel constructor holds.
     */
    @Expose
    private ArrayList<TimelineFeedback> feedback;
    @Expose
    private boolean isPrivate;
    @Expose
    private int likeCount;
    @Expose
    private String linkStockDesc;
    @Expose
    private String linkStockSymbol;
    @Expose
    private int mark;
    @Expose
    private int mode;
    @Expose
    private Offer offer;
    @Expose
    private String[] pic;
    @Expose
    private boolean promotion;
    @Expose
    private List<QuoteCards> quoteCards;
    @Expose
    private int replyCount;
    @Expose
    private int replyUserCount;
    @Expose
    private List<String> replyUserImages;
    /**
     * Both nested posts are full instances of this class. When parceled, each one is written
     * together with its own nested posts, so the depth follows the data.
     */
    @Expose
    private PublicTimelineStatus retweetedStatus;
    @Expose
    private PublicTimelineStatus status;
    @Expose
    private long statusId;
    @Expose
    private int strategyId;
    @Expose
    private String tag;
    @Expose
    private String target;
    /**
     * Kept as a ready-made string; this class does no time arithmetic on it.
     */
    @Expose
    private String timeBefore;
    @Expose
    private String title;
    @Expose
    private String topicDesc;
    @Expose
    private String topicSymbol;
    @Expose
    private String topicTitle;
    @Expose
    private User user;
    @Expose
    private int viewCount;

    public PublicTimelineStatus() {
    }

    public String getCoverPic() {
        return coverPic;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<TimelineFeedback> getFeedback() {
        return feedback;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getLinkStockDesc() {
        return linkStockDesc;
    }

    public String getLinkStockSymbol() {
        return linkStockSymbol;
    }

    public int getMark() {
        return mark;
    }

    public int getMode() {
        return mode;
    }

    public Offer getOffer() {
        return offer;
    }

    public String[] getPic() {
        return pic;
    }

    public List<QuoteCards> getQuoteCards() {
        return quoteCards;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getReplyUserCount() {
        return replyUserCount;
    }

    public List<String> getReplyUserImages() {
        return replyUserImages;
    }

    public PublicTimelineStatus getRetweetedStatus() {
        return retweetedStatus;
    }

    public PublicTimelineStatus getStatus() {
        return status;
    }

    public long getStatusId() {
        return statusId;
    }

    public int getStrategyId() {
        return strategyId;
    }

    public String getTag() {
        return tag;
    }

    public String getTarget() {
        return target;
    }

    public String getTimeBefore() {
        return timeBefore;
    }

    public String getTitle() {
        return title;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public String getTopicSymbol() {
        return topicSymbol;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public User getUser() {
        return user;
    }

    public int getViewCount() {
        return viewCount;
    }

    /**
     * Named after the boolean field isPrivate. Gson maps the field itself, not this getter.
     */
    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isPromotion() {
        return promotion;
    }

    protected PublicTimelineStatus(Parcel in) {
        card = (Card) in.readValue(PublicTimelineStatus.class.getClassLoader());
        coverPic = in.readString();
        description = in.readString();
        feedback = (ArrayList<TimelineFeedback>) in.readValue(PublicTimelineStatus.class.getClassLoader());
        // Booleans travel as a single byte written as 1 or 0, and any nonzero byte reads back as
        // true.
        isPrivate = in.readByte() != 0;
        likeCount = in.readInt();
        linkStockDesc = in.readString();
        linkStockSymbol = in.readString();
        mark = in.readInt();
        mode = in.readInt();
        // Offer is Serializable rather than Parcelable, so writeValue stores it through Java
        // serialization and readValue deserializes it.
        offer = (Offer) in.readValue(PublicTimelineStatus.class.getClassLoader());
        // writeValue tags a String array as such, so it comes back as a String[], or as null if
        // null was written.
        pic = (String[]) in.readValue(PublicTimelineStatus.class.getClassLoader());
        promotion = in.readByte() != 0;
        quoteCards = (List<QuoteCards>) in.readValue(PublicTimelineStatus.class.getClassLoader());
        replyCount = in.readInt();
        replyUserCount = in.readInt();
        replyUserImages = (List<String>) in.readValue(PublicTimelineStatus.class.getClassLoader());
        // Reading a nested post goes back through this class's CREATOR, so the nested post's bytes
        // sit inline before statusId.
        retweetedStatus = (PublicTimelineStatus) in.readValue(PublicTimelineStatus.class.getClassLoader());
        status = (PublicTimelineStatus) in.readValue(PublicTimelineStatus.class.getClassLoader());
        statusId = in.readLong();
        strategyId = in.readInt();
        tag = in.readString();
        target = in.readString();
        timeBefore = in.readString();
        title = in.readString();
        topicDesc = in.readString();
        topicSymbol = in.readString();
        topicTitle = in.readString();
        user = (User) in.readValue(PublicTimelineStatus.class.getClassLoader());
        viewCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(card);
        dest.writeString(coverPic);
        dest.writeString(description);
        dest.writeValue(feedback);
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeInt(likeCount);
        dest.writeString(linkStockDesc);
        dest.writeString(linkStockSymbol);
        dest.writeInt(mark);
        dest.writeInt(mode);
        dest.writeValue(offer);
        dest.writeValue(pic);
        dest.writeByte((byte) (promotion ? 1 : 0));
        dest.writeValue(quoteCards);
        dest.writeInt(replyCount);
        dest.writeInt(replyUserCount);
        dest.writeValue(replyUserImages);
        // Nested posts are written inline here, each with all thirty of its own fields.
        dest.writeValue(retweetedStatus);
        dest.writeValue(status);
        dest.writeLong(statusId);
        dest.writeInt(strategyId);
        dest.writeString(tag);
        dest.writeString(target);
        dest.writeString(timeBefore);
        dest.writeString(title);
        dest.writeString(topicDesc);
        dest.writeString(topicSymbol);
        dest.writeString(topicTitle);
        dest.writeValue(user);
        dest.writeInt(viewCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel finds this object by the exact name CREATOR. readValue also uses it to rebuild the
     * nested posts.
     */
    public static final Creator<PublicTimelineStatus> CREATOR = new Creator<PublicTimelineStatus>() {
        @Override
        public PublicTimelineStatus createFromParcel(Parcel in) {
            return new PublicTimelineStatus(in);
        }

        @Override
        public PublicTimelineStatus[] newArray(int size) {
            return new PublicTimelineStatus[size];
        }
    };
}
