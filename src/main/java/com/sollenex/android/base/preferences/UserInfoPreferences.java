/*
 * Keeps the signed-in account's state in one private preferences file. That state covers the user
 * id, account status flags, the access and refresh tokens with their timing values, the phone
 * number, and third-party login data saved as Gson JSON. Every accessor goes through
 * getPreferences, which opens the file on first use and caches it in a static field. The user id
 * read here also names PrivilegePreferences' per-user file, so changing it moves those reads and
 * writes to another file. All writes use apply.
 */
package com.sollenex.android.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.community.model.ThirdAuthLogonData;

public class UserInfoPreferences {

    public static Context appContext;

    private static final String PREFERENCE_NAME = "logon_user_info_file_name";
    private static final String USER_ID_KEY = "userid";

    private static final String USER_CREATED_TIME = "user_created_time";
    private static final String USER_TYPE_ANONYMOUS = "user_type_anonymous";
    private static final String USER_EMAIL_ACCOUNT_UNBIND_PHONE = "user_email_account_unbind_phone";
    private static final String USER_HAD_BOUND_PHONE = "user_had_bound_phone";
    private static final String USER_THIRD_AUTH_UN_COMPLETE = "user_third_auth_un_complete";
    private static final String USER_SPAM = "is_spam_user";

    private static final String ACCESS_TOKEN_ENCRYPTED = "access_token_encrypted";
    private static final String EXPIRES_IN = "expires_in";
    private static final String GET_TOKEN_TIME = "get_token_time";
    private static final String REFRESH_TOKEN = "refresh_token";

    private static final String USER_TELPHONE = "user_telphone";
    private static final String USER_THIRD_AUTH_LOGON_DATA = "user_third_auth_logon_data";

    private static final String CAN_POST = "user_can_post";

    /**
     * Cached on first access and never reset, so later changes to appContext do not change which
     * file is used.
     */
    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences() {
        // appContext must already be set by PreferenceInitializer.init; if it is still null on the
        // first call, getSharedPreferences is invoked on null and throws NullPointerException.
        if (preferences == null) {
            preferences = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        return preferences;
    }

    public static long getUserId() {
        // Returns 0 when no id has been saved, including after clear.
        return getPreferences().getLong(USER_ID_KEY, 0);
    }

    public static void setUserId(long id) {
        getPreferences().edit().putLong(USER_ID_KEY, id).apply();
    }

    public static void setUserCreatedTime(long createdTime) {
        getPreferences().edit().putLong(USER_CREATED_TIME, createdTime).apply();
    }

    public static boolean isUserTypeAnonymous() {
        // Defaults to true, so before setUserTypeAnonymous is called, and after clear, the user
        // counts as anonymous.
        return getPreferences().getBoolean(USER_TYPE_ANONYMOUS, true);
    }

    public static void setUserTypeAnonymous(boolean isAnonymous) {
        getPreferences().edit().putBoolean(USER_TYPE_ANONYMOUS, isAnonymous).apply();
    }

    public static boolean isEmailAccountUnbindPhone() {
        return getPreferences().getBoolean(USER_EMAIL_ACCOUNT_UNBIND_PHONE, false);
    }

    public static void setEmailAccountUnbindPhone(boolean isUnbind) {
        getPreferences().edit().putBoolean(USER_EMAIL_ACCOUNT_UNBIND_PHONE, isUnbind).apply();
    }

    public static void setHadBoundPhone(boolean hadBound) {
        getPreferences().edit().putBoolean(USER_HAD_BOUND_PHONE, hadBound).apply();
    }

    public static boolean isHadBoundPhone() {
        return getPreferences().getBoolean(USER_HAD_BOUND_PHONE, false);
    }

    public static boolean isThirdAuthUnComplete() {
        return getPreferences().getBoolean(USER_THIRD_AUTH_UN_COMPLETE, false);
    }

    public static void setThirdAuthUnComplete(boolean isUnComplete) {
        getPreferences().edit().putBoolean(USER_THIRD_AUTH_UN_COMPLETE, isUnComplete).apply();
    }

    public static boolean isSpamUser() {
        return getPreferences().getBoolean(USER_SPAM, false);
    }

    public static void setSpamUser(boolean isSpam){
        getPreferences().edit().putBoolean(USER_SPAM, isSpam).apply();
    }

    public static String getAccessToken() {
        // Returns the stored token text as given, or an empty string when none is saved; nothing
        // here encrypts or decrypts it.
        return getPreferences().getString(ACCESS_TOKEN_ENCRYPTED, "");
    }

    public static void setAccessToken(String token) {
        getPreferences().edit().putString(ACCESS_TOKEN_ENCRYPTED, token).apply();
    }

    public static long getExpiresIn() {
        // The expiry value and the token time are stored as raw longs with 0 as the unset default;
        // their units are decided by the callers that write them.
        return getPreferences().getLong(EXPIRES_IN, 0);
    }

    public static void setExpiresIn(long expiresIn) {
        getPreferences().edit().putLong(EXPIRES_IN, expiresIn).apply();
    }

    public static long getTokenTime() {
        return getPreferences().getLong(GET_TOKEN_TIME, 0);
    }

    public static void setTokenTime(long tokenTime) {
        getPreferences().edit().putLong(GET_TOKEN_TIME, tokenTime).apply();
    }

    public static String getRefreshToken() {
        return getPreferences().getString(REFRESH_TOKEN, "");
    }

    public static void setRefreshToken(String refreshToken) {
        getPreferences().edit().putString(REFRESH_TOKEN, refreshToken).apply();
    }


    public static String getTelphone () {
        return getPreferences().getString (USER_TELPHONE, "");
    }

    public static void setTelphone (String telphone) {
        getPreferences().edit().putString(USER_TELPHONE, telphone).apply();
    }

    public static void clear() {
        // Removes every key in this file at once, the tokens and user id included, so each getter
        // falls back to its default.
        getPreferences().edit().clear().apply();
    }

    public static void setThirdAuthLogonData (ThirdAuthLogonData thirdAuthLogonData) {
        Gson gson = new Gson();
        // The whole object is stored as one JSON string; a null argument is saved as the JSON text
        // null.
        String value = gson.toJson(thirdAuthLogonData);
        getPreferences().edit().putString(USER_THIRD_AUTH_LOGON_DATA, value).apply();
    }

    public static ThirdAuthLogonData getThirdAuthLogonData() {
        String value = getPreferences().getString(USER_THIRD_AUTH_LOGON_DATA, "");
        // When nothing is saved, the empty default reaches Gson, which returns null for empty
        // input, so callers must handle a null result.
        return new Gson().fromJson(value, new TypeToken<ThirdAuthLogonData>() {
        }.getType());
    }

    public static boolean canPost() {
        // Defaults to false until setCanPost stores a value.
        return getPreferences().getBoolean(CAN_POST, false);
    }

    public static void setCanPost(boolean canPost) {
        getPreferences().edit().putBoolean(CAN_POST, canPost).apply();
    }
}
