/*
 * Pulls server-side configuration, feature switches, user settings and account data into local
 * preferences in three timed tiers once the app and user session are ready. startSync waits for
 * the session to initialise, then runs the startup tier at once and schedules the secondary and
 * tertiary tiers 5 and 10 seconds later. Each tier re-checks readiness itself and then starts
 * several asynchronous fetchers. Each fetcher's callback writes results to the default
 * SharedPreferences or to PrivilegePreferences, and many send a local broadcast so screens can
 * reload. The context and preferences captured by the constructor are shared by every tier and
 * callback.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.AppDataRefresher;
import com.sollenex.android.base.AppInfo;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.common.model.EnterButton;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.v2.base.api.UserStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * Construct an instance and call startSync for the full tiered sync; refreshAccountList can also
 * be called alone to refresh only the trade-related data.
 */
public class ConfigSyncManager {

    /**
     * Application context taken from ThemeManager. It is used for every preference write and local
     * broadcast that passes it.
     */
    private Context context;
    /**
     * Default SharedPreferences for that context. Push-period flags, per-key push switches, trade
     * settings and stock colour go here rather than into PrivilegePreferences.
     */
    private SharedPreferences preferences;

    /**
     * If ThemeManager has no app context yet, context stays null, and every tier later returns
     * without fetching anything.
     */
    public ConfigSyncManager() {
        this.context = ThemeManager.getInstance().getAppContext();
        this.preferences = PreferenceHelper.getDefaultPreferences(context);
    }

    /**
     * First tier: the core configs, the update dialog, the switches, the current user and user
     * data, which later screens depend on.
     */
    private void scheduleStartupSync() {
        // Polls once a second on the main-thread worker until the app reports ready and the
        // session is no longer pending, so the tier can start later than startSync scheduled it.
        if (!AppStateUtil.isReady() || UserSession.getInstance().isPending()) {
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    scheduleStartupSync();
                }
            }, 1, TimeUnit.SECONDS);
            return;
        }

        // Unlike the readiness check, this guard gives up for good. With no context, no
        // preferences or no current user, the tier returns and is not scheduled again.
        if (context == null || preferences == null || UserSession.getInstance().getCurrentUser() == null) {
            return;
        }

        // The config fetch and the update-dialog fetch run on the IO worker, so they do not block
        // the main thread that the other fetchers here are started from.
        ThreadUtils.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                ConfigUpdateManager c = new ConfigUpdateManager();
                c.fetchConfigs();
                AppUpdateManager.getInstance().fetchUpdateDialog();
            }
        });

        // public timeline config
        fetchPublicTimelineConfig();

        // switch config
        fetchSwitchConfig();

        // refresh self data
        fetchCurrentUser();

        // This reduces to "not a guest, or guest refresh is allowed". Guests get their user data
        // refreshed only when UserSession permits it.
        if (!UserSession.getInstance().isGuest()
                || (UserSession.getInstance().isGuest() && UserSession.isGuestRefreshAllowed())) {
            UserSession.getInstance().refreshUserData();
        }

        // Hands off to AppDataRefresher for its own first-tier work once this class's fetches have
        // been started, not after they finish.
        AppDataRefresher.getInstance().refreshPrimary();
    }

    /**
     * Second tier: trade accounts, entry buttons and friendship groups. It uses the same readiness
     * polling and null guard as the first tier.
     */
    private void scheduleSecondarySync() {
        if (!AppStateUtil.isReady() || UserSession.getInstance().isPending()) {
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    scheduleSecondarySync();
                }
            }, 1, TimeUnit.SECONDS);
            return;
        }

        if (context == null || preferences == null || UserSession.getInstance().getCurrentUser() == null) {
            return;
        }

        refreshAccountList();

        // enter config
        fetchEnterButtonConfig();

        // friendship groups
        fetchFriendshipGroups();

        AppDataRefresher.getInstance().refreshSecondary();
    }

    /**
     * Third tier: the rank filter, push settings, stock colours, share text, privileges and the
     * time zone. It polls and guards like the other tiers.
     */
    private void scheduleTertiarySync() {
        if (!AppStateUtil.isReady() || UserSession.getInstance().isPending()) {
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    scheduleTertiarySync();
                }
            }, 1, TimeUnit.SECONDS);
            return;
        }

        if (context == null || preferences == null || UserSession.getInstance().getCurrentUser() == null) {
            return;
        }

        // cube rank filter
        fetchCubeRankFilter();

        // push settings
        fetchPushSettings();

        // stock color settings
        fetchStockColorSettings();

        // share content
        fetchShareContent();

        // refresh stock
        refreshStockData();

        AppDataRefresher.getInstance().refreshTertiary();

        // timezone
        if (!UserSession.getInstance().isGuest()) {
            // Guests skip this step, so the server and the stored "time_zone" value are only
            // updated for logged-in users.
            syncTimeZone();
        }
    }

    /**
     * For a non-guest user, refreshes each trade account, stores the trade key and asks listeners
     * to reload the simulated-account list. Trade settings and the broker-list broadcast run for
     * every user, guests included.
     */
    public void refreshAccountList() {
        if (!UserSession.getInstance().isGuest()) {
            updateTradeAccounts();
            fetchTradeKey();
            // refresh simulate account list
            LocalBroadcastManager.getInstance(ThemeManager.getInstance().getAppContext())
                    .sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
        }

        // refresh trade settings
        fetchTradeSettings();

        // refresh broker list
        LocalBroadcastManager.getInstance(ThemeManager.getInstance().getAppContext())
                .sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerList"));
    }

    /**
     * Entry point. It retries every second until UserSession is initialised, then runs the first
     * tier directly and queues the second and third tiers at 5 and 10 seconds. Each tier then
     * waits on its own readiness check, so these delays are minimums and not exact times.
     */
    public void startSync() {
        // Only initialisation is checked here; the stricter ready and pending checks happen inside
        // each tier.
        if (!UserSession.getInstance().isInitialized()) {
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    startSync();

                }
            }, 1, TimeUnit.SECONDS);
            return;
        }
        // first priority
        scheduleStartupSync();

        // second priority
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                scheduleSecondarySync();
            }
        }, 5, TimeUnit.SECONDS);

        // third priority
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                scheduleTertiarySync();
            }
        }, 10, TimeUnit.SECONDS);
    }

    /**
     * Fetches the feature-switch object and copies its flags and timeline layout settings into
     * PrivilegePreferences, then tells listeners that switch sync has completed.
     */
    private void fetchSwitchConfig() {
        ApiSession.getHttpClient().fetchSwitches(new HttpCallback<JsonObject>() {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(JsonObject response) {
                try {
                    Log.e("ConfigureManager", "response=" + response);
                    // Each of the fourteen flags is read with an explicit fallback, so a key
                    // missing from the response still yields a value. For example, "bonus" falls
                    // back to false and "opportunity" falls back to true.
                    boolean mentionPaid = JsonParser2.getBoolean(response, "paid_mention", true);
                    boolean bonus = JsonParser2.getBoolean(response, "bonus", false);
                    boolean shareBonus = JsonParser2.getBoolean(response, "share_bonus", true);
                    boolean tradingOpportunity = JsonParser2.getBoolean(response, "opportunity", true);
                    boolean originColumn = JsonParser2.getBoolean(response, "original", false);
                    boolean publicTimelineBanner = JsonParser2.getBoolean(response, "public_timeline_banner", true);
                    boolean shareH5ToWechatTimeline = JsonParser2.getBoolean(response, "share_h5", true);
                    boolean shareH5ToWechatFriend = JsonParser2.getBoolean(response, "wx_friend_share_h5", false);
                    boolean statusAdSwitch = JsonParser2.getBoolean(response, "ad_fixed_position", false);
                    boolean locationDialog = JsonParser2.getBoolean(response, "location_dialog", true);
                    boolean showShareButton = JsonParser2.getBoolean(response, "fixed_share_button", false);
                    boolean ptlRefreshNewStrategy = JsonParser2.getBoolean(response, "ptl_refresh_new_strategy", false);
                    boolean quickCommentReply = JsonParser2.getBoolean(response, "quick_reply_comment", false);
                    boolean hotSearchStockColorful = JsonParser2.getBoolean(response, "hot_search_stock_colorful", false);
                    // Several local keys differ from the server keys. For example, "paid_mention"
                    // is stored as "paid_mention_availability" and "share_h5" as
                    // "share_h5_to_wechat_timeline", so readers must use the local names.
                    PrivilegePreferences.putBoolean(context, "paid_mention_availability", mentionPaid);
                    PrivilegePreferences.putBoolean(context, "bonus_switch", bonus);
                    PrivilegePreferences.putBoolean(context, "bonus_share_switch", shareBonus);
                    PrivilegePreferences.putBoolean(context, "trading_opportunity_switch", tradingOpportunity);
                    PrivilegePreferences.putBoolean(context, "original_column", originColumn);
                    PrivilegePreferences.putBoolean(context, "public_timeline_banner", publicTimelineBanner);
                    PrivilegePreferences.putBoolean(context, "share_h5_to_wechat_timeline", shareH5ToWechatTimeline);
                    PrivilegePreferences.putBoolean(context, "share_h5_to_wechat_friend", shareH5ToWechatFriend);
                    PrivilegePreferences.putBoolean(context, "status_ad_switch", statusAdSwitch);
                    PrivilegePreferences.putBoolean(context, "location_dialog", locationDialog);
                    PrivilegePreferences.putBoolean(context, "show_share_button", showShareButton);
                    PrivilegePreferences.putBoolean(context, "ptl_refresh_new_strategy", ptlRefreshNewStrategy);
                    PrivilegePreferences.putBoolean(context, "quick_reply_comment", quickCommentReply);
                    PrivilegePreferences.putBoolean(context, "hot_search_stock_colorful", hotSearchStockColorful);

                    boolean homeFriend = JsonParser2.getBoolean(response, "status_update_fab", false);
                    PrivilegePreferences.putBoolean(context, "enable_home_friend", homeFriend);

                    // The home_timeline element is stored as raw JSON text. If the key is absent,
                    // an empty string is written, which overwrites any earlier value instead of
                    // keeping it.
                    String homeTimelineTypeface = "";
                    if (response.has("home_timeline")) {
                        JsonElement element = response.get("home_timeline");
                        homeTimelineTypeface = element.toString();
                    }
                    PrivilegePreferences.putString(context, "home_timeline_config", homeTimelineTypeface);

                    String publicTimelineTypeface = "";
                    if (response.has("public_timeline")) {
                        JsonElement element = response.get("public_timeline");
                        publicTimelineTypeface = element.toString();
                    }
                    PrivilegePreferences.putString(context, "public_timeline_config_typeface", publicTimelineTypeface);

                    // The location-dialog broadcast is sent only when the server enables it and
                    // the guide has not yet been marked as shown locally, so the dialog is
                    // requested at most until that flag gets set.
                    if (locationDialog) {
                        boolean shown = PreferenceHelper.getBoolean("key_is_location_dialog_guide_shown", false, context);
                        if (!shown) {
                            // ask the UI to show the location dialog
                            Intent intent = new Intent("com.sollenex.android.action.locationDialogShow");
                            LocalBroadcastManager.getInstance(ThemeManager.getInstance().getAppContext()).sendBroadcast(intent);
                        }
                    }
                    // Sent only after every write above succeeds. A receiver that reads these
                    // preferences on this broadcast therefore sees the new values.
                    Intent intent = new Intent("intent_action_switch_sync_completed");
                    LocalBroadcastManager.getInstance(ThemeManager.getInstance().getAppContext()).sendBroadcast(intent);
                } catch (Exception e) {
                    // Any parsing or storage failure skips the remaining writes and the completion
                    // broadcast, so the flags written before the failure may be mixed with older
                    // values.
                    ToastUtil.showError(e);
                }
            }

        });
    }

    /**
     * fetch current logged user
     */
    private void fetchCurrentUser() {
        // The numeric uid is sent as a string, and a successful result replaces the cached user in
        // UserStore. Errors are ignored without a message.
        long uid = UserSession.getInstance().getUid();
        ApiSession.getHttpClient().fetchUser(String.valueOf(uid), new HttpCallback<User>() {
            @Override
            public void onResponse(User user) {
                UserStore.getInstance().saveUser(user);
            }

            @Override
            public void onError(SNBFClientException exception) {
            }
        });
    }

    /**
     * Fetches share content and stores the pay-mention answer and refuse suffixes from its text.
     */
    private void fetchShareContent() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchShareContent(8, 0L, new HttpCallback<ShareContent>() {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(ShareContent response) {
                if (response != null) {
                    // The content is split on a literal pipe, which needs escaping because split
                    // takes a regex. "x|y" gives the answer suffix "x" and the refuse suffix "y".
                    String[] args = response.getContent().split("\\|");
                    PreferenceHelper.putString("pay_mention_answer_postfix", args[0], context);
                    // With no pipe, or with a trailing one such as "x|" (split drops trailing
                    // empty strings), only the answer suffix is written and the old refuse suffix
                    // stays.
                    if (args.length > 1) {
                        PreferenceHelper.putString("pay_mention_refuse_postfix",
                                args[1], context);
                    }
                }
            }
        });
    }

    /**
     * Requests entry-button changes since the stored timestamp, or a full reload when the cached
     * buttons belong to a different app version.
     */
    private void fetchEnterButtonConfig() {
        long updated = PrivilegePreferences.getLong(context,
                "enter_button_config_updated", 0);
        boolean forceUpdate = false;
        String config = PrivilegePreferences.getString(context, "enter_button_config",
                null);
        if (!TextUtils.isEmpty(config)) {
            Type type = new TypeToken<ArrayList<EnterButton>>() {
            }.getType();
            ArrayList<EnterButton> buttons = GsonUtil.getGson().fromJson(config, type);
            // Only the first cached button's version is compared. If it is "1.2" while the app
            // version name is "1.3", updated is reset to 0 so the server returns the whole list
            // rather than a delta.
            if (buttons.size() > 0 &&
                    !buttons.get(0).getVersion().equals(AppInfo.getInstance().getVersionName(context))) {
                forceUpdate = true;
            }
        }
        if (forceUpdate) {
            updated = 0;
        }
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchEnterButtons(updated, new HttpCallback<JsonObject>() {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(JsonObject response) {
                // An absent or empty "buttons" array leaves the cache and timestamp unchanged.
                // When buttons are present, the list and its "timeStamp" are stored together and
                // listeners are told to reload.
                if (response.has("buttons")) {
                    JsonArray energyArray = response.getAsJsonArray("buttons");
                    if (energyArray.size() > 0) {
                        long updated = response.get("timeStamp").getAsLong();
                        PrivilegePreferences.putString(context, "enter_button_config",
                                energyArray.toString());
                        PrivilegePreferences.putLong(context, "enter_button_config_updated",
                                updated);
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new Intent("intent_action_enter_button_config_updated"));
                    }
                }
            }
        });
    }

    /**
     * Sends the stored update time (0 on first run), so the server can return the rank filter with
     * its current updateTime.
     */
    private void fetchCubeRankFilter() {
        final long updatedAt = PrivilegePreferences.getLong(context,
                "cube_rank_filter_updated", 0);
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchCubeRankFilter(updatedAt, 0, null,
                new HttpCallback<JsonObject>() {
                    @Override
                    public void onError(SNBFClientException e) {
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onResponse(JsonObject response) {

                        if (response.has("updateTime")) {
                            long time = response.get("updateTime").getAsLong();

                            // An unchanged updateTime means the cached filter is current, so
                            // nothing is written and no broadcast is sent. A response without
                            // updateTime is ignored completely.
                            if (time == updatedAt) {
                                return;
                            }

                            long updated = response.get("updateTime").getAsLong();
                            // The whole response object is cached as JSON text, not just the
                            // filter part, and the new time is stored so the next request can be
                            // compared against it.
                            PrivilegePreferences.putString(context, "cube_rank_filter",
                                    response.toString());
                            PrivilegePreferences.putLong(context, "cube_rank_filter_updated",
                                    updated);
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("intent_action_cube_rank_filter_update"));
                        }
                    }
                });
    }

    /**
     * Syncs the server-side property settings into local preferences.
     */
    private void fetchPushSettings() {

        // Server property names come from string resources, and the property-setting-keys array
        // decides which properties are requested and later copied as boolean flags.
        final String keyBeginTime = ResourceUtils.getString(R.string.server_key_begin_time);
        final String keyEndTime = ResourceUtils.getString(R.string.server_key_end_time);
        final String keyWaterMark = ResourceUtils.getString(R.string.server_key_water_mark);
        final String keyTimeLineRemind = ResourceUtils.getString(R.string.server_key_public_timeline);
        final String keyThumbUpShockProperty = ResourceUtils.getString(R.string.server_key_praise_shake);
        final String[] propertyKeys = ResourceUtils.getStringArray(
                R.array.property_setting_keys);
        // With no keys configured, no request is made.
        if (propertyKeys.length <= 0) return;

        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchPropertySettings(propertyKeys, new HttpCallback<List<LinkedTreeMap<String, String>>>() {
            @Override
            public void onError(SNBFClientException e) {

            }

            @Override
            public void onResponse(List<LinkedTreeMap<String, String>> response) {
                if (response == null || response.size() <= 0) {
                    return;
                }

                // Flattens the response into a type-to-value map, skipping entries that lack
                // either field. If two entries share a type, the later value wins.
                Map<String, String> properties = new LinkedHashTreeMap<>();
                for (LinkedTreeMap<String, String> property : response) {
                    if (property.containsKey("type") && property.containsKey("value")) {
                        properties.put(property.get("type"), property.get("value"));
                    }
                }

                SharedPreferences.Editor editor = preferences.edit();
                // The receive period is stored only when both the begin and end values arrived.
                // They are joined as "begin,end", so begin "23" and end "7" give "23,7". The value
                // is written only if it differs from the stored one, or from the default when
                // nothing is stored yet.
                if (properties.containsKey(keyBeginTime) && properties.containsKey(keyEndTime)) {
                    // 接收时段
                    String timeValue = properties.get(keyBeginTime) + "," +
                            properties.get(keyEndTime);
                    String receivePeriodRemindKey = ResourceUtils.getString(R.string.key_push_receive_period);
                    String defReceivePeriod = ResourceUtils.getString(R.string.receive_period_default_value);
                    String lastReceivePeriodValue = preferences.getString(
                            receivePeriodRemindKey, defReceivePeriod);
                    if (!timeValue.equals(lastReceivePeriodValue)) {
                        editor.putString(receivePeriodRemindKey, timeValue);
                    }
                }

                // The watermark is written straight to PrivilegePreferences, apart from the
                // editor, so it is saved even though the editor is applied later.
                if (properties.containsKey(keyWaterMark)) {
                    // 水印
                    String waterMark = properties.get(keyWaterMark).toString();
                    PrivilegePreferences.putString(context,
                            ResourceUtils.getString(R.string.key_water_mark), waterMark);
                }

                // Only the exact string "1" turns the timeline unread reminder on; any other value
                // turns it off. The flag is stored and also broadcast so a visible timeline can
                // update at once.
                if (properties.containsKey(keyTimeLineRemind)) {
                    // 公共时间线未读红点
                    String timeLineRemindValue = properties.get(keyTimeLineRemind).toString();
                    PrivilegePreferences.putBoolean(context, "TIME_LINE_REMIND_SWITCH",
                            "1".equals(timeLineRemindValue));
                    Intent intent = new Intent("UPDATE_TIMELINE_UNREAD_REMIND");
                    intent.putExtra("EXTRA_TIMELINE_UNREAD_REMIND",
                            "1".equals(timeLineRemindValue));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                if (properties.containsKey(keyThumbUpShockProperty)) {
                    // 点赞震动
                    String thumbUpShockPropertyValue = properties.get(keyThumbUpShockProperty).toString();
                    PrivilegePreferences.putBoolean(context,
                            ResourceUtils.getString(R.string.key_thumb_up_shock), "1".equals(thumbUpShockPropertyValue));
                }

                // Every requested key not handled above becomes a boolean in the default
                // preferences, under the local name from mapServerKeyToLocal. Keys the server did
                // not return keep their old local value.
                for (String key : propertyKeys) {
                    if (key.equals(keyBeginTime) || key.equals(keyEndTime)
                            || key.equals(keyWaterMark) || key.equals(keyThumbUpShockProperty)
                            || key.equals(keyTimeLineRemind)) {
                        continue;
                    }

                    if (properties.containsKey(key)) {
                        editor.putBoolean(mapServerKeyToLocal(key), "1".equals(properties.get(key)));
                    }
                }
                // A single apply saves the receive period and all loop flags together. Returning
                // early above would also drop them.
                editor.apply();
            }
        });
    }

    /**
     * Requests one trade setting, named by a string resource, and copies each returned key and
     * value into the default preferences under the server's key.
     */
    private void fetchTradeSettings() {
        String[] tradeSettings = new String[]{ResourceUtils.getString(R.string.trade_setting_position_card)};
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchTradeSettings(tradeSettings, new HttpCallback<HashMap<String, String>>() {

            @Override
            public void onResponse(HashMap<String, String> response) {
                for (String key : response.keySet()) {
                    String value = response.get(key);
                    // Each pair is saved with its own edit and apply. An empty map writes nothing.
                    preferences.edit().putString(key, value).apply();
                }
            }

            @Override
            public void onError(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    /**
     * Copies the stock colour and comment settings from the user-settings response into the
     * default preferences, under local keys taken from resources.
     */
    private void fetchStockColorSettings() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchUserSettings(new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (response == null) return;
                SharedPreferences.Editor editor = preferences.edit();
                if (response.has("st_color")) {
                    editor.putString(ResourceUtils.getString(R.string.key_stock_color),
                            response.get("st_color").getAsString());
                }

                if (response.has("comment")) {
                    editor.putString(ResourceUtils.getString(R.string.key_comment_my_status),
                            response.get("comment").getAsString());
                }
                editor.apply();
                // The colour-changed broadcast goes out whenever the response is non-null, even if
                // neither key was present and nothing was written.
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("com.sollenex.android.action.stockColorChanged"));

            }

            @Override
            public void onError(SNBFClientException e) {

            }
        });
    }

    /**
     * Caches the friendship groups as JSON and notifies listeners only when the list has changed.
     */
    private void fetchFriendshipGroups() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchFriendshipGroups(new HttpCallback<List<LinkedTreeMap<String, String>>>() {
            @Override
            public void onResponse(List<LinkedTreeMap<String, String>> response) {
                if (response == null || response.size() <= 0) {
                    return;
                }

                String serializedGroups = GsonUtil.getGson().toJson(response);
                String localGroups = PrivilegePreferences.getString(context,
                        "key_friendship_groups", null);

                // Serialized strings are compared, not parsed groups, so the same groups in a
                // different order count as a change and trigger a rewrite and broadcast.
                if (serializedGroups != null && !serializedGroups.equals(localGroups)) {
                    PrivilegePreferences.putString(context, "key_friendship_groups",
                            serializedGroups);

                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(new Intent("com.sollenex.android.action.USER_GROUP_UPDATED"));
                }
            }

            @Override
            public void onError(SNBFClientException e) {

            }
        });
    }

    /**
     * Refreshes each locally known trade account once per tid, using TradeAccountManager. It
     * returns immediately when there are no accounts.
     */
    private void updateTradeAccounts() {
        List<TradeAccount> accounts = TradeAccountManager.getAccounts();
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        Map<String, String> tidAids = new HashMap<>();
        for (TradeAccount account : accounts) {
            // The first aid seen for each tid is kept. For accounts (t1,a1), (t1,a2) and (t2,a3),
            // the refreshes are t1 with a1 and t2 with a3.
            if (!tidAids.containsKey(account.getTid())) {
                tidAids.put(account.getTid(), account.getAid());
            }
        }

        // Iterating a HashMap means the refresh order across tids is not defined.
        for (Map.Entry<String, String> tidAid : tidAids.entrySet()) {
            TradeAccountManager.refreshAccount(tidAid.getKey(), tidAid.getValue(), context);
        }
    }

    /**
     * Stores the trade key string returned by the server. A null response or an error leaves the
     * previous key in place.
     */
    private void fetchTradeKey() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchTradeKey(new HttpCallback<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    PrivilegePreferences.putString(context, "trade_key", response);
                }

            }

            @Override
            public void onError(SNBFClientException e) {

            }
        });
    }

    /**
     * Sends the device's raw UTC offset in whole hours to the server. Integer division truncates
     * toward zero, so +5:30 (19,800,000 ms) is sent as 5 and -3:30 as -3. Daylight saving is not
     * part of the raw offset.
     */
    private void syncTimeZone() {
        // raw offset in whole hours
        final int timeZoneOffset = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
        // Integer.MIN_VALUE is the default when nothing is stored, and it can never equal a real
        // hour offset, so the first run always sends. After that, a request is sent only when the
        // offset has changed.
        if (PreferenceHelper.getInt("time_zone", Integer.MIN_VALUE, this.context) == timeZoneOffset) {
            return;
        }

        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().updateTimeZone(timeZoneOffset, new HttpCallback<RequestResult>() {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(RequestResult response) {

                // The offset is stored only on success, so a failed or rejected update is sent
                // again on the next sync.
                if (response.isSuccess()) {
                    PreferenceHelper.putInt("time_zone", timeZoneOffset, context);
                }
            }
        });

    }

    /**
     * Stores the public timeline "list" element as raw JSON text. A response without "list", or an
     * error, keeps the cached value.
     */
    private void fetchPublicTimelineConfig() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchPublicTimelineConfig(new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (response == null) {
                    return;
                }

                if (response.has("list")) {
                    PrivilegePreferences.putString(context,
                            "public_timeline_config_v9.5", response.get("list").toString());
                }
            }

            @Override
            public void onError(SNBFClientException e) {

            }
        });
    }

    /**
     * refresh stock data.
     */
    private void refreshStockData() {
        // Stock privilege data is refreshed through PrivilegeManager; nothing is stored here.
        PrivilegeManager.getInstance().fetchPrivilege();
    }

    /**
     * 将服务器的property属性值转化为本地的key值
     */
    private String mapServerKeyToLocal(String serverKey) {
        // Maps a known server property name to its local preference key, comparing against string
        // resources one pair at a time.
        if (serverKey.equals(ResourceUtils.getString(R.string.server_key_is_open))) {
            serverKey = ResourceUtils.getString(R.string.key_push_is_open);
        } else if (serverKey.equals(ResourceUtils.getString(R.string.server_key_comment))) {
            serverKey = ResourceUtils.getString(R.string.key_push_comment);
        } else if (serverKey.equals(ResourceUtils.getString(R.string.server_key_mention_me))) {
            serverKey = ResourceUtils.getString(R.string.key_push_mention_me);
        } else if (serverKey.equals(ResourceUtils.getString(R.string.server_key_paid_mention_me))) {
            serverKey = ResourceUtils.getString(R.string.key_push_paid_mention_me);
        } else if (serverKey.equals(ResourceUtils.getString(R.string.server_key_new_follower))) {
            serverKey = ResourceUtils.getString(R.string.key_push_new_follower);
        } else if (serverKey.equals(ResourceUtils.getString(R.string.server_key_news_message))) {
            serverKey = ResourceUtils.getString(R.string.key_push_news_message);
        } else if (serverKey.equals(ResourceUtils.getString(R.string.server_key_trade_message))) {
            serverKey = ResourceUtils.getString(R.string.key_push_trade_message);
        } else if (serverKey.equals(ResourceUtils.getString(R.string.server_key_like_receive))) {
            serverKey = ResourceUtils.getString(R.string.key_like_receive);
        } else if (serverKey.equals(ResourceUtils.getString(R.string.server_key_mart_message))) {
            serverKey = ResourceUtils.getString(R.string.key_push_mart_message);
        } else if (serverKey.equals(ResourceUtils.getString(R.string.server_key_follow))) {
            serverKey = ResourceUtils.getString(R.string.key_push_follow);
        } else if (serverKey.equals(ResourceUtils.getString(R.string.server_key_reject_stranger_msg))) {
            serverKey = ResourceUtils.getString(R.string.key_reject_stranger_msg);
        } else if (serverKey.equals(ResourceUtils.getString(R.string.server_key_stock_notice))) {
            serverKey = ResourceUtils.getString(R.string.key_push_stock_notice);
        }
        // A name that matches none of the pairs is returned unchanged, so its flag is stored under
        // the server's own property name.
        return serverKey;
    }

}
