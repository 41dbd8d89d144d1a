/*
 * Keeps a comma-joined list of downloaded update file names in the default preferences, and asks
 * the server for the update dialog resource, opening UpdateDialogActivity with its fields when a
 * download link is offered. addRecord only appends to the list. checkUpdate, and open, which calls
 * it, each send one request and do all their work in the response callback, which starts the
 * dialog from the activity passed in.
 */
package com.sollenex.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.UpdateDialogActivity;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * Remembers the update packages the user downloaded, and checks for a newer version.
 */
public class DownloadRecordManager {

    /**
     * Preference key for the list of file names, stored as one comma-separated string.
     */
    private static final String KEY_RECORDS = "download_records";

    private static final DownloadRecordManager instance = new DownloadRecordManager();

    public static DownloadRecordManager getInstance() {
        return instance;
    }

    public void addRecord(String filename) {
        Context context = ThemeManager.getInstance().getContext();
        String records = PreferenceHelper.getString(KEY_RECORDS, "", context);
        // The first name is stored as it is and later ones are appended after a comma, so "a.apk"
        // then "b.apk" gives "a.apk,b.apk"; no duplicate check is made, so a name added twice is
        // kept twice.
        PreferenceHelper.putString(KEY_RECORDS, TextUtils.isEmpty(records) ? filename : records + "," + filename, context);
    }

    /**
     * Asks for the update that is offered now and shows it; with showTip the user hears when none
     * is offered. A check the user asks for counts no app open and is not held back by the start's
     * interval and times.
     */
    public void checkUpdate(final Activity activity, final boolean showTip) {
        // The response nests the offer as data.update_dialog_resource.content, which onResponse
        // unwraps one level at a time.
        ApiSession.getHttpClient().getDialogResources("update_dialog_resource", "0", new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // Each level becomes null when its field is missing, so a missing level anywhere
                // leaves content null and falls into the no-update branch below.
                JsonObject data = JsonUtils.isJsonFieldMissing(object, "data") ? null : object.getAsJsonObject("data");
                JsonObject resource = JsonUtils.isJsonFieldMissing(data, "update_dialog_resource") ? null : data.getAsJsonObject("update_dialog_resource");
                JsonObject content = JsonUtils.isJsonFieldMissing(resource, "content") ? null : resource.getAsJsonObject("content");
                // No content or no download link means no update is offered; only a user-requested
                // check (showTip) hears that the version is already the latest.
                if (content == null || TextUtils.isEmpty(JsonParser2.getStringOrNull(content, "update_download_url"))) {
                    if (showTip) {
                        ToastUtil.show(R.string.already_latest_version);
                    }
                    return;
                }
                Intent intent = new Intent(activity, UpdateDialogActivity.class);
                intent.putExtra("extra_download_url", JsonParser2.getStringOrNull(content, "update_download_url"));
                intent.putExtra("extra_update_content", JsonParser2.getStringOrNull(content, "update_content"));
                // A check from here never passes a gray update to the dialog.
                intent.putExtra("extra_is_gray_update", false);
                intent.putExtra("extra_update_button", JsonParser2.getStringOrNull(content, "update_button"));
                intent.putExtra("extra_update_image_url", JsonParser2.getStringOrNull(content, "update_image_url"));
                intent.putExtra("extra_update_title", JsonParser2.getStringOrNull(content, "update_title"));
                intent.putExtra("extra_version", JsonParser2.getStringOrNull(content, "update_download_version"));
                activity.startActivity(intent);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // Errors, like the no-update case, reach the user only with showTip, so a
                // background check fails silently.
                if (showTip) {
                    ToastUtil.showError(e);
                }
            }
        });
    }

    public void open(Activity activity, boolean showTip) {
        checkUpdate(activity, showTip);
    }
}
