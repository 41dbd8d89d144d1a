package com.sollenex.android.base.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;

/**
 * Makes part of a text clickable.
 */
public class SpanUtil {

    /**
     * Sets span on the first occurrence of part at or after fromIndex; a text without it is
     * returned as it is.
     */
    public static SpannableStringBuilder setClickSpan(SpannableStringBuilder builder, String part, int fromIndex,
                                                      ClickableSpan span) {
        int start = builder.toString().indexOf(part, fromIndex);
        if (start >= 0) {
            builder.setSpan(span, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
