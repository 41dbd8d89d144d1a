/*
 * Caps a text field's content by display width, as measured by StringWidthUtils.getDisplayWidth,
 * instead of by character count.
 */
package com.sollenex.android.base.util;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthInputFilter implements InputFilter {

    private int maxLength;
    public MaxLengthInputFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned destination, int destinationStart, int destinationEnd) {
        // The whole destination is measured, including any range being replaced, so once the field
        // is full even replacing a selection is refused.
        int currentTextLen = StringWidthUtils.getDisplayWidth(destination);
        if(currentTextLen >= maxLength) {
            return "";
        }

        int max = maxLength - StringWidthUtils.getDisplayWidth(destination);
        CharSequence keep = null;
        // Returning null accepts the insertion unchanged. With max 3 and source character widths
        // 1, 2, 1, i=3 reaches width 4, so only the first two characters are kept.
        for(int i=0; i<=source.length(); ++i) {
            if(StringWidthUtils.getDisplayWidth(source.subSequence(0, i)) > max) {
                keep = source.subSequence(0, i-1);
                break;
            }
        }

        return keep;
    }
}
