package com.sollenex.android.base;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.sollenex.android.community.model.SimpleAdBanner;

/**
 * Ads, promotions, notices and the search hot word that the server hands out. They stand in
 * here: there are none, so nothing is shown, fetched or recorded.
 */
public class AppDataRefresher {

    private static final AppDataRefresher instance = new AppDataRefresher();

    public static AppDataRefresher getInstance() {
        return instance;
    }

    // Refreshes of the server-side config after login, push and the timer.

    public void refreshPrimary() {
    }

    public void refreshSecondary() {
    }

    public void refreshTertiary() {
    }

    // Ads, by slot name (e.g. "ad_home_banner_json").

    public boolean hasAd(String slot) {
        return false;
    }

    public SimpleAdBanner getAdBanner(String slot) {
        return null;
    }

    public JsonObject getAdJson(String slot) {
        return null;
    }

    public String getAdId(String slot) {
        return slot;
    }

    public String getAdKey(String slot) {
        return slot;
    }

    public String resolveSlot(String slot) {
        return slot;
    }

    /**
     * @return the view of the ad over a list, or null when there is none
     */
    public View getPullDownAd(String adId, Context context) {
        return null;
    }

    public View buildAdView(String adId, Context context) {
        return null;
    }

    public View loadAdView(String adId, Context context) {
        return null;
    }

    public void recordAdShow(long adId) {
    }

    public void recordAdClick(long adId, Object host) {
    }

    public void closeAd(String type, String adId) {
    }

    // Promotions, notices and the search hot word.

    public boolean hasPromotion() {
        return false;
    }

    public JsonObject getPromotion() {
        return null;
    }

    public void refreshPromotion(long promotionId, Context context) {
    }

    public void markPromotionShown(long promotionId) {
    }

    public void markPromotionRead(long promotionId) {
    }

    public void markEditorialRead(long editorialId) {
    }

    public boolean hasNotice(String page) {
        return false;
    }

    public boolean shouldShowNotice(String page) {
        return hasNotice(page);
    }

    public long getNoticeId() {
        return 0;
    }

    public boolean hasSearchHotWord() {
        return false;
    }

    public JsonObject getSearchHotWord() {
        return null;
    }

    /**
     * The list title as given; the server may rename lists, but sends no names here.
     */
    public String resolveName(String name) {
        return name;
    }

    public String buildTitle(String title, Context context) {
        return title;
    }
}
