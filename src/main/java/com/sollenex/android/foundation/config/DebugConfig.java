package com.sollenex.android.foundation.config;

/**
 * Debug-only checks of the foundation classes; off unless the app turns them on.
 */
public class DebugConfig {
  public static boolean enabled = false;
}
