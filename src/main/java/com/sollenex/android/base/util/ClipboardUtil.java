/*
 * Copies text to the system clipboard as a single plain-text clip. The clip's label is the
 * plain-text MIME type string, and the context is used only to reach the clipboard service.
 */
package com.sollenex.android.base.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Utility methods for clipboard
 */
public class ClipboardUtil {
    /**
     * 复制文本到剪贴板
     */
    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(
                ClipDescription.MIMETYPE_TEXT_PLAIN, text));
    }
}
