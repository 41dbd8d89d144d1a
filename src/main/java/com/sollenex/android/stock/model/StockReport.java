/*
 * Carries one report entry that Gson reads from its exposed fields: title, publisher, publication
 * date, rating text, a target price range, counts of likes, replies and retweets, and a status id.
 * Only the like state, like count and like-animation flag have setters, so a like toggle can
 * update the entry in place while every other field stays as parsed.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StockReport implements Serializable {
    @Expose
    private double likeCount;
    @Expose
    private boolean liked;
    @Expose
    private String pubDate;
    @Expose
    private String ratingDesc;
    @Expose
    private double replyCount;
    @Expose
    private double retweetCount;
    @Expose
    private String rptComp;
    @Expose
    private boolean showLikeAnim;
    @Expose
    private long statusId;
    /**
     * Both ends of the target price range stay strings exactly as received; no number parsing
     * happens here.
     */
    @Expose
    private String targetPriceMax;
    @Expose
    private String targetPriceMin;
    @Expose
    private String title;

    public double getLikeCount() {
        return likeCount;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getRatingDesc() {
        return ratingDesc;
    }

    public double getReplyCount() {
        return replyCount;
    }

    public double getRetweetCount() {
        return retweetCount;
    }

    public String getRptComp() {
        return rptComp;
    }

    public long getStatusId() {
        return statusId;
    }

    public String getTargetPriceMax() {
        return targetPriceMax;
    }

    public String getTargetPriceMin() {
        return targetPriceMin;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isShowLikeAnim() {
        return showLikeAnim;
    }

    /**
     * Callers set the new count themselves; nothing here ties it to the liked flag.
     */
    public void setLikeCount(double likeCount) {
        this.likeCount = likeCount;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setShowLikeAnim(boolean showLikeAnim) {
        this.showLikeAnim = showLikeAnim;
    }
}
