package com.sollenex.android.base;

/**
 * The watch list's name for the signed-in UserSession.
 */
public class SessionManager {

    public static UserSession getInstance() {
        return UserSession.getInstance();
    }
}
