package com.sollenex.android.base;

/**
 * The settings' name for ThemeManager, which holds the night mode.
 */
public class AppSettings {

    public static ThemeManager getInstance() {
        return ThemeManager.getInstance();
    }
}
