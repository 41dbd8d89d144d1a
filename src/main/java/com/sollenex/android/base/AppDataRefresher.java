package com.sollenex.android.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.community.model.SimpleAdBanner;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * Ads, promotions, notices and the search hot word that the server hands out. The notice, the
 * search box's promotion and the search hot word are server configs ("/configs", fetched in the
 * three waves and kept in the user's preferences); ads stand in here: there are none, so none is
 * shown, fetched or recorded.
 */
public class AppDataRefresher {

    private static final AppDataRefresher instance = new AppDataRefresher();

    public static AppDataRefresher getInstance() {
        return instance;
    }

    private static final String KEY_NOTICE = "general_notice";
    private static final String KEY_PROMOTION = "search_promotion";
    private static final String KEY_SEARCH_HOT_WORD = "search_hot_word";

    // Refreshes of the server-side config after login, push and the timer.

    public void refreshPrimary() {
        fetchConfig(KEY_SEARCH_HOT_WORD);
    }

    public void refreshSecondary() {
        fetchConfig(KEY_PROMOTION);
    }

    /**
     * Last, so that a notice opens over the timeline when the user comes back to it, not over the
     * first screen.
     */
    public void refreshTertiary() {
        fetchConfig(KEY_NOTICE);
    }

    /**
     * Asks for the config under key with the time of the kept one; on an update, keeps its content
     * (none when the server sends no content) and its time.
     */
    private void fetchConfig(final String key) {
        final Context context = ThemeManager.getInstance().getAppContext();
        long updated = PrivilegePreferences.getLong(context, key + "_updated", 0);
        ApiSession.getHttpClient().getConfigs(key, String.valueOf(updated), new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                JsonObject config = response == null || !response.has(key) ? null : response.getAsJsonObject(key);
                if (config == null || !JsonParser2.getBoolean(config, "has_update", false)) {
                    return;
                }
                PrivilegePreferences.putString(context, key,
                        JsonParser2.isMissing(config, "content") ? "" : config.get("content").toString());
                PrivilegePreferences.putLong(context, key + "_updated", config.get("updated").getAsLong());
            }

            @Override
            public void onError(SNBFClientException e) {
            }
        });
    }

    private JsonObject keptConfig(String key) {
        String content = PrivilegePreferences.getString(ThemeManager.getInstance().getAppContext(), key, "");
        return TextUtils.isEmpty(content) ? null : GsonUtil.getGson().fromJson(content, JsonObject.class);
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

    /**
     * Whether a promotion is kept that has been neither shown nor read.
     */
    public boolean hasPromotion() {
        long promotionId = JsonParser2.getLongOrZero(getPromotion(), "promotion_id");
        return getPromotion() != null && !isMarked(KEY_PROMOTION + "_shown", promotionId)
                && !isMarked(KEY_PROMOTION + "_read", promotionId);
    }

    public JsonObject getPromotion() {
        return keptConfig(KEY_PROMOTION);
    }

    /**
     * The promotion was opened: it counts as read, and the promotion config is asked for again.
     */
    public void refreshPromotion(long promotionId, Context context) {
        markPromotionRead(promotionId);
        fetchConfig(KEY_PROMOTION);
    }

    public void markPromotionShown(long promotionId) {
        mark(KEY_PROMOTION + "_shown", promotionId);
    }

    public void markPromotionRead(long promotionId) {
        mark(KEY_PROMOTION + "_read", promotionId);
    }

    public void markEditorialRead(long editorialId) {
        mark("editorial_read", editorialId);
    }

    /**
     * Keeps id among the comma-separated ids under key in the user's preferences.
     */
    private void mark(String key, long id) {
        if (!isMarked(key, id)) {
            Context context = ThemeManager.getInstance().getAppContext();
            PrivilegePreferences.putString(context, key, PrivilegePreferences.getString(context, key, "") + id + ",");
        }
    }

    private boolean isMarked(String key, long id) {
        return ("," + PrivilegePreferences.getString(ThemeManager.getInstance().getAppContext(), key, "")).contains("," + id + ",");
    }

    /**
     * Whether the kept notice is for the page ("index", ...) and not yet shown.
     */
    public boolean hasNotice(String page) {
        JsonObject notice = keptConfig(KEY_NOTICE);
        return notice != null && page.equals(JsonParser2.getStringOrNull(notice, "page"))
                && JsonParser2.getLongOrZero(notice, "notice_id") != PrivilegePreferences.getLong(
                ThemeManager.getInstance().getAppContext(), KEY_NOTICE + "_shown", 0);
    }

    public boolean shouldShowNotice(String page) {
        return hasNotice(page);
    }

    /**
     * The kept notice's id, for the screen that shows it; the notice counts as shown from here on.
     */
    public long getNoticeId() {
        long noticeId = JsonParser2.getLongOrZero(keptConfig(KEY_NOTICE), "notice_id");
        PrivilegePreferences.putLong(ThemeManager.getInstance().getAppContext(), KEY_NOTICE + "_shown", noticeId);
        return noticeId;
    }

    public boolean hasSearchHotWord() {
        return getSearchHotWord() != null;
    }

    public JsonObject getSearchHotWord() {
        return keptConfig(KEY_SEARCH_HOT_WORD);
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
