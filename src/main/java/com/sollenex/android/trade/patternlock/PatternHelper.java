/*
 * Keeps the trade pattern lock in PrivilegePreferences under one key, as the string that
 * PatternCodec.cellsToSha1String makes from the cells, and starts the screens that set or check
 * it. Setting overwrites the stored string, checking compares a fresh encoding with it, and
 * clearing writes an empty string, which isPatternSet reads as no pattern.
 */
package com.sollenex.android.trade.patternlock;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.trade.ConfirmPatternActivity;

import java.util.List;

/**
 * The trade pattern lock: the pattern is kept as the Base64 of its SHA-1, never as cells.
 */
public class PatternHelper {

    private static final String KEY_PATTERN = "key_trade_pattern_sha1";
    /** Wrong attempts allowed before the pattern is dropped. */
    public static final int MAX_ATTEMPTS = 5;

    public static boolean isPatternSet(Context context) {
        return !TextUtils.isEmpty(PrivilegePreferences.getString(context, KEY_PATTERN, ""));
    }

    /**
     * Gives the same answer as isPatternSet, because no separate on/off switch is stored.
     */
    public static boolean isPatternEnabled(Context context) {
        return isPatternSet(context);
    }

    public static void setPattern(Context context, List<PatternView.Cell> pattern) {
        PrivilegePreferences.putString(context, KEY_PATTERN, PatternCodec.cellsToSha1String(pattern));
    }

    public static boolean isPatternCorrect(Context context, List<PatternView.Cell> pattern) {
        // Encodes the drawing the same way setPattern does, so a drawing matches only if it
        // encodes to the stored string.
        return TextUtils.equals(PrivilegePreferences.getString(context, KEY_PATTERN, ""),
                PatternCodec.cellsToSha1String(pattern));
    }

    public static void clearPattern(Context context) {
        PrivilegePreferences.putString(context, KEY_PATTERN, "");
    }

    /**
     * clearPatternLock and resetPattern both do nothing but call clearPattern.
     */
    public static void clearPatternLock(Context context) {
        clearPattern(context);
    }

    public static void resetPattern(Context context) {
        clearPattern(context);
    }

    /**
     * Draw a new pattern twice; RESULT_OK when it is saved.
     */
    public static void startPatternActivity(Activity activity, int requestCode) {
        Bundle args = new Bundle();
        // This flag switches ConfirmPatternFragment into its draw-twice mode.
        args.putBoolean(ConfirmPatternFragment.ARG_SET_PATTERN, true);
        activity.startActivityForResult(
                SingleFragmentActivity.createIntent(activity, ConfirmPatternFragment.class, args), requestCode);
    }

    /**
     * Draw the stored pattern; RESULT_OK when it matches.
     */
    public static void startPatternVerify(Activity activity, int requestCode) {
        // The request code goes both to startActivityForResult and, as extra_request_code, into
        // the intent.
        activity.startActivityForResult(
                new android.content.Intent(activity, ConfirmPatternActivity.class)
                        .putExtra("extra_request_code", requestCode), requestCode);
    }
}
