/*
 * A cube as parsed from JSON, with name, symbol, market, owner, gains, net value and follow state.
 * Because the owner is only Parcelable, Java serialization swaps the cube for a JsonForm holding
 * its Gson string and rebuilds a Cube from that string on read.
 */
package com.sollenex.android.cube.model;

import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.community.model.User;

import java.io.Serializable;
import java.util.List;

public class Cube implements Serializable {
    @Expose
    private String closedAt;
    @Expose
    private double dailyGain;
    @Expose
    private int followerCount;
    @Expose
    private boolean following;
    @Expose
    private long id;
    @Expose
    private String market;
    @Expose
    private double monthlyGain;
    @Expose
    private String name;
    /**
     * Kept as text and shown as-is by CubeActivity, unlike the numeric gains.
     */
    @Expose
    private String netValue;
    /**
     * CubeActivity compares this user's id with the signed-in user's to decide who may rebalance.
     */
    @Expose
    private User owner;
    @Expose
    private String recommendReason;
    @Expose
    private CubeTopic style;
    @Expose
    private String symbol;
    @Expose
    private List<String> tag;
    @Expose
    private double totalGain;

    public String getClosedAt() {
        return closedAt;
    }

    public double getDailyGain() {
        return dailyGain;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public long getId() {
        return id;
    }

    public String getMarket() {
        return market;
    }

    public double getMonthlyGain() {
        return monthlyGain;
    }

    public String getName() {
        return name;
    }

    public String getNetValue() {
        return netValue;
    }

    public User getOwner() {
        return owner;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public CubeTopic getStyle() {
        return style;
    }

    public String getSymbol() {
        return symbol;
    }

    public List<String> getTag() {
        return tag;
    }

    public double getTotalGain() {
        return totalGain;
    }

    public boolean isFollowing() {
        return following;
    }

    /**
     * Of the counts and flags, only the follower count and the following flag can be set; gains
     * and net value stay as parsed.
     */
    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * The owner is Parcelable only, so Java serialization goes through the JSON form.
     */
    private Object writeReplace() {
        // The stream stores the JsonForm instead of Cube's own fields, so the non-serializable
        // owner never goes through Java serialization.
        return new JsonForm(GsonUtil.getGson().toJson(this));
    }

    private static class JsonForm implements Serializable {
        private final String json;

        JsonForm(String json) {
            this.json = json;
        }

        /**
         * Reading the stream hands callers a Cube rebuilt from the JSON, not the JsonForm.
         */
        private Object readResolve() {
            return GsonUtil.getGson().fromJson(json, Cube.class);
        }
    }
}
