package com.sollenex.android.base;

/**
 * Ads, promotions and notices that the server hands out. They stand in here: there are none, so
 * nothing is shown and nothing is recorded.
 */
public class AppDataRefresher {

    private static final AppDataRefresher instance = new AppDataRefresher();

    public static AppDataRefresher getInstance() {
        return instance;
    }
}
