/*
 * Tracks who is signed in: the id, token and account flags read from and written to
 * UserInfoPreferences, static flags for a login in progress, a new registration and a pending
 * agreement, per-instance flags for the screen name and pattern lock, and an in-memory map of
 * broker tokens. saveLogonData writes a login's results to the preferences, onLogin clears the
 * in-progress flags and broadcasts LOGGED_IN locally, and logout clears tokens, preferences and
 * instance flags. Most other methods delegate to isAnonymous, showLogin or getBrokerToken. The
 * showLogin family sets loggingIn before opening LoginOptionActivity, and onLogin, onLoginClosed
 * or onGuestLoginFailed reset it.
 */
package com.sollenex.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.common.account.LoginOptionActivity;
import com.sollenex.android.community.model.ThirdAuthLogonData;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserLogonData;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in or guest user: its id and token (kept in UserInfoPreferences), the flags that
 * the screens read after a login, the broker tokens of this run, and the login prompts. A user
 * without an id, or marked anonymous, is a guest.
 */
public class UserSession {

    /**
     * False once the user declined the privacy agreement in this run; the check then stops.
     */
    public static boolean sessionFlag = true;

    /**
     * Created on first use in the synchronized getInstance and then shared for the rest of the
     * process.
     */
    private static UserSession instance;
    /**
     * Static and shared: set by showLogin, cleared by onLogin, onLoginClosed and
     * onGuestLoginFailed.
     */
    private static boolean loggingIn;
    private static boolean newRegistration;
    private static boolean agreementPending;

    /**
     * The logon data last handed over or saved; saveLogonData() with no argument writes this one.
     */
    private UserLogonData logonData;
    private boolean guestLoggingIn;
    private boolean needsScreenName;
    private boolean patternLocked;
    /**
     * Kept only in memory for this run and keyed by the token's aid, so a second token for the
     * same aid replaces the first.
     */
    private final Map<String, BrokerAccountToken> brokerTokens = new HashMap<>();

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public long getUserId() {
        // Gives 0 before UserInfoPreferences has a context, which isAnonymous treats as a guest.
        return UserInfoPreferences.appContext == null ? 0 : UserInfoPreferences.getUserId();
    }

    public long getUid() {
        return getUserId();
    }

    public long getCurrentUserId() {
        return getUserId();
    }

    public User getCurrentUser() {
        return UserStore.getInstance().getCurrentUser();
    }

    public String getAccessToken() {
        // Gives an empty token before the preferences have a context, rather than reading them.
        return UserInfoPreferences.appContext == null ? "" : UserInfoPreferences.getAccessToken();
    }

    public String getToken() {
        return getAccessToken();
    }

    public void setAccessToken(String token) {
        UserInfoPreferences.setAccessToken(token);
    }

    public static boolean isAnonymous() {
        // A guest is any user whose id is 0 or negative or whom the preferences mark anonymous; id
        // 42 with the anonymous flag set is still a guest.
        return getInstance().getUserId() <= 0 || UserInfoPreferences.isUserTypeAnonymous();
    }

    public static boolean isGuest() {
        return isAnonymous();
    }

    public static boolean isLoggedIn() {
        return !isAnonymous();
    }

    public static boolean isLoggedOut() {
        return isAnonymous();
    }

    public boolean isNotLoggedIn() {
        return isAnonymous();
    }

    public static boolean hasSession() {
        return isLoggedIn();
    }

    public static boolean hasLoginSession() {
        return isLoggedIn();
    }

    public static boolean needsLogin() {
        return isAnonymous();
    }

    public static boolean needLogin() {
        return isAnonymous();
    }

    public static boolean needsLoginForComment() {
        return isAnonymous();
    }

    public boolean requiresLogin() {
        return isAnonymous();
    }

    public static boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * True while a login is under way: on the login screen, or the launcher's guest login that gives
     * a device without a user its user, until it is answered.
     */
    public boolean isPending() {
        // The two flags cover separate paths: loggingIn for the login screen, guestLoggingIn for
        // the launcher's guest login; onLogin clears both.
        return loggingIn || guestLoggingIn;
    }

    public void onGuestLoginStarted() {
        guestLoggingIn = true;
    }

    public boolean isInitialized() {
        return UserInfoPreferences.appContext != null;
    }

    /**
     * A guest may read, but writing (reports, refreshes of the user's own data) needs a login.
     */
    public static boolean isGuestAccessEnabled() {
        // Fixed at false, so guest-only access is never enabled from here; the two checks below
        // grant only a signed-in user.
        return false;
    }

    public static boolean isGuestAccessGranted() {
        return isLoggedIn();
    }

    public static boolean isGuestRefreshAllowed() {
        return isLoggedIn();
    }

    public static boolean hasBoundAccount() {
        return UserInfoPreferences.isHadBoundPhone();
    }

    public static boolean isRestricted() {
        return UserInfoPreferences.isSpamUser();
    }

    public static boolean needsProfileCompletion() {
        return UserInfoPreferences.isThirdAuthUnComplete();
    }

    public static boolean hasPendingRegistration() {
        return needsProfileCompletion();
    }

    public static ThirdAuthLogonData getThirdAuthLogonData() {
        return UserInfoPreferences.getThirdAuthLogonData();
    }

    public static ThirdAuthLogonData getPendingProfile() {
        return getThirdAuthLogonData();
    }

    public static ThirdAuthLogonData getPendingAccount() {
        return getThirdAuthLogonData();
    }

    public void setThirdAuthLogonData(ThirdAuthLogonData data) {
        UserInfoPreferences.setThirdAuthLogonData(data);
    }

    public void setInfoIncomplete(boolean incomplete) {
        UserInfoPreferences.setThirdAuthUnComplete(incomplete);
    }

    public void setNeedsBindPhone(boolean needsBindPhone) {
        // Stored inverted: needsBindPhone true records that no phone has been bound.
        UserInfoPreferences.setHadBoundPhone(!needsBindPhone);
    }

    public boolean needsScreenName() {
        return needsScreenName;
    }

    public static boolean needsScreenNameSetup() {
        return getInstance().needsScreenName;
    }

    public void setNeedsScreenName(boolean needsScreenName) {
        this.needsScreenName = needsScreenName;
    }

    public static boolean isNewRegistration() {
        return newRegistration;
    }

    public void setNewRegistration(boolean isNew) {
        newRegistration = isNew;
    }

    public boolean isAgreementPending() {
        return agreementPending;
    }

    public static void setAgreementPending(Activity activity, boolean pending) {
        // Static, though read through the instance method isAgreementPending.
        agreementPending = pending;
    }

    public boolean shouldSkipPrivacyCheck() {
        // Skips the privacy check only after sessionFlag was set false in this run.
        return !sessionFlag;
    }

    public boolean isTradeDisabled() {
        return false;
    }

    public boolean isShareAfterFollowDisabled() {
        return false;
    }

    public void setUserLogonData(UserLogonData logonData) {
        this.logonData = logonData;
    }

    /**
     * Stores the logon data that setUserLogonData handed over.
     */
    public void saveLogonData() {
        saveLogonData(logonData);
    }

    public void saveLogonData(UserLogonData data) {
        // Null is ignored and the previous logon data stays.
        if (data == null) {
            return;
        }
        logonData = data;
        // Each field goes to its own preference, so getUserId, getAccessToken and isAnonymous
        // answer from the new login once this returns.
        UserInfoPreferences.setUserId(data.getUserId());
        UserInfoPreferences.setUserCreatedTime(data.getCreateAt());
        UserInfoPreferences.setUserTypeAnonymous(data.isAnonymousUser());
        UserInfoPreferences.setThirdAuthUnComplete(data.isThirdAuthUnComplete());
        UserInfoPreferences.setSpamUser(data.isSpamUser());
        UserInfoPreferences.setAccessToken(data.getAccessToken());
        UserInfoPreferences.setRefreshToken(data.getRefreshToken());
        UserInfoPreferences.setExpiresIn(data.getExpiresInByInMillis());
        UserInfoPreferences.setTokenTime(data.getGetTokenTime());
        // An empty phone number leaves the stored one in place, so a login that sends none keeps
        // the earlier number.
        if (!TextUtils.isEmpty(data.getTelephone())) {
            UserInfoPreferences.setTelphone(data.getTelephone());
        }
    }

    public void onLogin(Context context) {
        // The flags are cleared before the broadcast so a receiver already sees isPending and
        // isLoggingIn as false.
        loggingIn = false;
        guestLoggingIn = false;
        patternLocked = false;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sollenex.android.intent.action.LOGGED_IN"));
    }

    public void notifyLoggedIn(Context context) {
        onLogin(context);
    }

    /**
     * Reloads the user of this session from the server and stores it in UserStore, where the
     * screens read it; an error keeps the stored one.
     */
    public void refreshUser() {
        // Without an id there is no user to ask for, so no request is sent.
        if (getUserId() <= 0) {
            return;
        }
        ApiSession.getHttpClient().fetchUser(getUserId(), new HttpCallback<User>() {
            @Override
            public void onResponse(User user) {
                // A null user keeps the stored one, as an error does.
                if (user != null) {
                    UserStore.getInstance().saveUser(user);
                }
            }

            @Override
            public void onError(SNBFClientException e) {
            }
        });
    }

    public void refreshUserData() {
        refreshUser();
    }

    public void refreshCurrentUser() {
        refreshUser();
    }

    public BrokerAccountToken getBrokerToken(String aid) {
        return brokerTokens.get(aid);
    }

    public void putBrokerToken(BrokerAccountToken token) {
        brokerTokens.put(token.getAid(), token);
    }

    public BrokerAccountToken getAccountInfo(String aid) {
        return getBrokerToken(aid);
    }

    public BrokerAccountToken getAccount(String aid) {
        return getBrokerToken(aid);
    }

    public BrokerAccountToken getSession(String aid) {
        return getBrokerToken(aid);
    }

    public BrokerAccountToken getTradeSession(String aid) {
        return getBrokerToken(aid);
    }

    public void clearTradeToken(String tid) {
        // Removes only the first entry whose token carries tid, and returns right after the
        // removal so the iteration never goes on over the changed map; a null tid removes nothing.
        for (Map.Entry<String, BrokerAccountToken> entry : brokerTokens.entrySet()) {
            if (tid != null && tid.equals(entry.getValue().getTid())) {
                brokerTokens.remove(entry.getKey());
                return;
            }
        }
    }

    public void lockPattern() {
        patternLocked = true;
    }

    public void unlockPattern() {
        patternLocked = false;
    }

    public boolean isPatternLocked() {
        return patternLocked;
    }

    /**
     * Forgets the token and the broker tokens; the user id stays.
     */
    public void clearSession() {
        // Tokens are set to empty strings rather than removed; the user id is untouched, so
        // isAnonymous can still report a signed-in user.
        UserInfoPreferences.setAccessToken("");
        UserInfoPreferences.setRefreshToken("");
        brokerTokens.clear();
    }

    public void resetSession() {
        clearSession();
    }

    public void resetAccount(Context context) {
        logout();
    }

    public void logout() {
        clearSession();
        // After the tokens, the rest of the stored user data goes through
        // UserInfoPreferences.clear, then the in-memory state of this instance.
        UserInfoPreferences.clear();
        logonData = null;
        needsScreenName = false;
        patternLocked = false;
    }

    // Login prompts: each opens the login screen.

    public static void showLogin(Activity activity) {
        showLogin(activity, false);
    }

    /**
     * @param clearTop true when the screens above the login screen go away (the session ended)
     */
    public static void showLogin(Activity activity, boolean clearTop) {
        // A null activity returns before loggingIn is set, so no login counts as under way.
        if (activity == null) {
            return;
        }
        // Set before the screen starts so isPending is already true while it opens.
        loggingIn = true;
        Intent intent = new Intent(activity, LoginOptionActivity.class);
        if (clearTop) {
            // With clearTop, screens above an existing login screen in the task are closed instead
            // of a second one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    /**
     * The login screen is gone: signed in there or left without, no login is under way.
     */
    public static void onLoginClosed() {
        loggingIn = false;
    }

    public static void startLogin(Activity activity) {
        showLogin(activity);
    }

    public static void requireLogin(Activity activity) {
        showLogin(activity);
    }

    public static void promptLogin(Activity activity) {
        showLogin(activity);
    }

    public static void requestLogin(Activity activity) {
        showLogin(activity);
    }

    public static void showLoginDialog(Activity activity) {
        showLogin(activity);
    }

    public static void openLogin(Activity activity) {
        showLogin(activity);
    }

    public static void openLogin(Activity activity, boolean clearTop) {
        showLogin(activity, clearTop);
    }

    public static void login(Activity activity) {
        showLogin(activity);
    }

    public static void login(Activity activity, boolean clearTop) {
        showLogin(activity, clearTop);
    }

    /**
     * Opens the login screen; no login is under way until the user signs in there (a first start
     * without network may never), so the start's syncs end without a user.
     */
    public static void onGuestLoginFailed(Activity activity, boolean clearTop) {
        showLogin(activity, clearTop);
        // showLogin has just set loggingIn, so both flags are reset afterwards and isPending reads
        // false.
        loggingIn = false;
        getInstance().guestLoggingIn = false;
    }

    /**
     * Opens the login screen for a guest and tells the caller to stop.
     */
    public static boolean checkLoginRequired(Activity activity) {
        // Returns true only for a guest, after the login screen is opened, so the caller can stop
        // what needed a user.
        if (isAnonymous()) {
            showLogin(activity);
            return true;
        }
        return false;
    }
}
