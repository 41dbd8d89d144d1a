/*
 * Fetches update-dialog settings from the server, caches them in default shared preferences and
 * decides whether to launch UpdateDialogActivity. fetchUpdateDialog sends the stored resource
 * timestamp and raises a persisted app-open counter. On a response it passes the resource through
 * extractContent and applyUpdateDialog, which takes fresh fields or falls back to the cached ones,
 * then calls showUpdateDialog. The open counter in appOpenCount and a persisted show count
 * together decide whether the dialog appears. The public getters read the same cached keys, so
 * callers see whatever the last response stored.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.common.UpdateDialogActivity;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * App更新管理（目前只包括更新对话框）
 */
public class AppUpdateManager {
    /**
     * Context and preferences are captured once when the singleton is built, and every cached
     * dialog value lives in this preference store.
     */
    private Context context = ThemeManager.getInstance().getContext();
    private SharedPreferences prefs = PreferenceHelper.getDefaultPreferences(context);
    /**
     * In-memory copy of the persisted open count: fetchUpdateDialog sets it and showUpdateDialog
     * reads it for the interval check, and it stays 0 until fetchUpdateDialog has run.
     */
    private int appOpenCount;

    private AppUpdateManager() {

    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * only once under the standard class-initialisation rules.
     */
    public static AppUpdateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /* 更新对话框 */

    private String getDialogResourceKey() {
        return NumberFormatter.join(new String[]{"update_dialog_resource"}, ",");
    }

    private String getUpdatedKey(String prefix) {
        return String.format("%s%s", prefix, "_updated");
    }

    /**
     * Returns the last saved timestamp for the dialog resource, or 0 if none was saved, passed
     * through the same join as the key so the two request parameters line up.
     */
    private String getDialogResourceTimestamp() {
        return NumberFormatter.join(new long[]{
                prefs.getLong(getUpdatedKey("update_dialog_resource"), 0),
        }, ",");
    }

    public void fetchUpdateDialog() {
        ApiSession.getHttpClient().getDialogResources(getDialogResourceKey(), getDialogResourceTimestamp(), new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // Errors and responses without data are ignored, so a failed request shows
                // nothing, not even the cached dialog.
                if (object == null || JsonUtils.isJsonFieldMissing(object, "data")) {
                    return;
                }
                JsonObject data = object.getAsJsonObject("data");
                applyUpdateDialog(data.getAsJsonObject("update_dialog_resource"));
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });

        // Each call counts as one app open: the stored count is read, incremented and written back
        // (4 becomes 5), and appOpenCount keeps the new value for showUpdateDialog.
        appOpenCount = prefs.getInt("open_app_count", 0);
        prefs.edit().putInt("open_app_count", ++appOpenCount).apply();
    }

    private JsonObject extractContent(JsonObject object, String resourceKey) {
        // Returns null for a missing, JSON-null or content-less resource, and in that case the
        // saved timestamp is left unchanged.
        if (object == null || object.isJsonNull() || JsonUtils.isJsonFieldMissing(object, "content")) return null;
        int updateType = object.get("update_type").getAsInt();
        long timestamp = object.get("timestamp").getAsLong();
        // The timestamp is saved only when update_type is positive, so the next request sends it;
        // otherwise the previous value stays.
        if (updateType > 0) {
            prefs.edit().putLong(getUpdatedKey(resourceKey), timestamp).apply();
        }
        return object.getAsJsonObject("content");
    }


    private void applyUpdateDialog(JsonObject updateDialogObject) {
        JsonObject content = extractContent(updateDialogObject, "update_dialog_resource");
        String updateImageUrl;
        String updateTitle;
        String updateContent;
        String updateButton;
        String updateDownloadUrl;
        String updateDownloadVersion;
        int updateInterval;
        int updateTimes;
        int showUpdateHolder;
        String updateTips;

        // With no new content, the last cached settings are reused so a configured dialog can
        // still show on later opens; unset fields default to empty strings or 0, and an interval
        // of 0 means no dialog.
        if (content == null || content.isJsonNull()) {
            updateImageUrl = prefs.getString("update_image_url", "");
            updateTitle = prefs.getString("update_title", "");
            updateContent = prefs.getString("update_content", "");
            updateButton = prefs.getString("update_button", "");
            updateDownloadUrl = prefs.getString("update_download_url", "");
            updateDownloadVersion = prefs.getString("update_download_version", "");
            updateInterval = prefs.getInt("update_interval", 0);
            updateTimes = prefs.getInt("update_times", 0);
            showUpdateHolder = prefs.getInt("show_update_holder", 0);
            updateTips = prefs.getString("update_tips","");
            //继续执行showUpdateDialog
        } else {
            updateImageUrl = JsonParser2.getStringOrNull(content, "update_image_url");
            updateTitle = JsonParser2.getStringOrNull(content, "update_title");
            updateContent = JsonParser2.getStringOrNull(content, "update_content");
            updateButton = JsonParser2.getStringOrNull(content, "update_button");
            updateDownloadUrl = JsonParser2.getStringOrNull(content, "update_download_url");
            updateDownloadVersion = JsonParser2.getStringOrNull(content, "update_download_version");
            updateInterval = content.get("update_interval").getAsInt();
            updateTimes = content.get("update_times").getAsInt();
            showUpdateHolder = content.get("show_update_holder").getAsInt();
            updateTips = JsonParser2.getStringOrNull(content, "update_tips");

            // Fresh values are cached before showing, so the getters and later fallbacks use them;
            // showUpdateHolder and updateTips are cached here but not passed to the dialog.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("update_image_url", updateImageUrl);
            editor.putString("update_title", updateTitle);
            editor.putString("update_button", updateButton);
            editor.putString("update_content", updateContent);
            editor.putString("update_download_url", updateDownloadUrl);
            editor.putString("update_download_version", updateDownloadVersion);
            editor.putInt("update_interval", updateInterval);
            editor.putInt("update_times", updateTimes);
            editor.putInt("show_update_holder", showUpdateHolder);
            editor.putString("update_tips", updateTips);
            editor.apply();
        }
        showUpdateDialog(updateImageUrl, updateTitle, updateContent, updateButton, updateDownloadUrl, updateDownloadVersion, updateInterval, updateTimes);
    }

    private void showUpdateDialog(String updateImageUrl, String updateTitle, String updateContent, String updateBt, String downloadUrl, String version, int appOpenInterval, int appOpenTimes) {
        // A zero interval disables the dialog and also keeps the modulo below from dividing by
        // zero.
        if (appOpenInterval == 0) return;
        int interval = appOpenCount % appOpenInterval;
        int showTimes = prefs.getInt("app_update_times", 0);

        // The dialog shows only on every appOpenInterval-th open and at most appOpenTimes times in
        // total: with interval 3 and times 2, opens 3 and 6 show it, and open 9 does not because
        // the show count has reached 2.
        if (showTimes >= appOpenTimes || interval != 0) return;

        // The persisted show count is raised before the activity is launched.
        prefs.edit().putInt("app_update_times", ++showTimes).apply();

        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.putExtra("extra_download_url", downloadUrl);
        intent.putExtra("extra_update_content", updateContent);
        intent.putExtra("extra_is_gray_update", false);
        intent.putExtra("extra_update_button", updateBt);
        intent.putExtra("extra_update_image_url", updateImageUrl);
        intent.putExtra("extra_update_title", updateTitle);
        // The version extra is added only when a version was given.
        if (version != null) {
            intent.putExtra("extra_version", version);
        }
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not an Activity, as this stored context may be.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public String getUpdateImageUrl(){
        return prefs.getString("update_image_url","");
    }

    public String getUpdateTitle(){
        return prefs.getString("update_title","");
    }

    public String getUpdateContent(){
        return prefs.getString("update_content","");
    }
    public String getUpdateButton(){
        return prefs.getString("update_button","");
    }

    public String getUpdateDownloadUrl(){
        return prefs.getString("update_download_url","");
    }

    public String getUpdateDownloadVersion(){
        return prefs.getString("update_download_version","");
    }


    public boolean isUpdateHolderShown(){
        // True only when the cached flag is exactly 1; any other value, including the default 0,
        // gives false.
        return prefs.getInt("show_update_holder",0)==1?true:false;
    }

    public String getUpdateTips(){
        return prefs.getString("update_tips","");
    }


    private static class SingletonHolder {
        public static final AppUpdateManager INSTANCE = new AppUpdateManager();
    }

}
