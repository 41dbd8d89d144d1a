package com.sollenex.android.base;

/**
 * The engine's name for ThemeManager, which holds the night mode.
 */
public class AppEngine {

    public static ThemeManager getInstance() {
        return ThemeManager.getInstance();
    }
}
