package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class PublicTimelineStatus implements Serializable {
    @Expose
    public String card;
    @Expose
    private String coverPic;
    @Expose
    private String description;
    @Expose
    private boolean feedback;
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
    private String offer;
    @Expose
    private String pic;
    @Expose
    private boolean private;
    @Expose
    private boolean promotion;
    @Expose
    private List<QuoteCards> quoteCards;
    @Expose
    private int replyCount;
    @Expose
    private int replyUserCount;
    @Expose
    private String replyUserImages;
    @Expose
    private String retweetedStatus;
    @Expose
    private boolean status;
    @Expose
    private long statusId;
    @Expose
    private long strategyId;
    @Expose
    private String tag;
    @Expose
    private int target;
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

    public boolean getFeedback() {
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

    public String getOffer() {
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

    public String getReplyUserImages() {
        return replyUserImages;
    }

    public String getRetweetedStatus() {
        return retweetedStatus;
    }

    public boolean getStatus() {
        return status;
    }

    public long getStatusId() {
        return statusId;
    }

    public long getStrategyId() {
        return strategyId;
    }

    public String getTag() {
        return tag;
    }

    public int getTarget() {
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
        return private;
    }

    public boolean isPromotion() {
        return promotion;
    }
}
