package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublicTimelineStatus implements Serializable {
    @Expose
    public Card card;
    @Expose
    private String coverPic;
    @Expose
    private String description;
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
    private String pic;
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

    public String getPic() {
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

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isPromotion() {
        return promotion;
    }
}
