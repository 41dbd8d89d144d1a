package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

/**
 * An edit text that can hold emoji images; getPlainText gives the text with each image put back
 * as its source text.
 */
public class SnowBallEditText extends AppCompatEditText {

    public SnowBallEditText(Context context) {
        super(context);
    }

    public SnowBallEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence getPlainText() {
        Editable text = getText();
        if (text == null) {
            return "";
        }
        StringBuilder plain = new StringBuilder(text);
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        // Replaced from the last image back, so earlier offsets stay valid.
        java.util.Arrays.sort(spans, (a, b) -> text.getSpanStart(b) - text.getSpanStart(a));
        for (ImageSpan span : spans) {
            if (span.getSource() != null) {
                plain.replace(text.getSpanStart(span), text.getSpanEnd(span), span.getSource());
            }
        }
        return plain;
    }
}
