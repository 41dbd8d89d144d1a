/*
 * Applies every setting once, in the constructor that Builder.build calls. The text view becomes
 * selectable, and the selected colour and handle colour are applied when they are non-zero; after
 * that the helper does nothing more.
 */
package com.sollenex.android.common.widget.customerselect;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

/**
 * Lets the user select and copy a text view's text, with the app's selection and handle
 * colours.
 */
public class SNBSelectHelper {
    private final TextView textView;
    private final int selectedColor;
    private final int cursorHandleColor;

    private SNBSelectHelper(Builder builder) {
        textView = builder.textView;
        selectedColor = builder.selectedColor;
        cursorHandleColor = builder.cursorHandleColor;
        textView.setTextIsSelectable(true);
        // Zero is the Builder default, so it means the colour was never set and the text view
        // keeps its own highlight.
        if (selectedColor != 0) {
            textView.setHighlightColor(selectedColor);
        }
        // The selection handle getters and setters exist only from API 29, so older versions keep
        // their default handles.
        if (cursorHandleColor != 0 && Build.VERSION.SDK_INT >= 29) {
            textView.setTextSelectHandle(tint(textView.getTextSelectHandle()));
            textView.setTextSelectHandleLeft(tint(textView.getTextSelectHandleLeft()));
            textView.setTextSelectHandleRight(tint(textView.getTextSelectHandleRight()));
        }
    }

    private Drawable tint(Drawable handle) {
        // mutate gives this view its own drawable state, so the tint does not reach other views
        // drawing the same handle resource.
        Drawable tinted = handle.mutate();
        tinted.setTint(cursorHandleColor);
        return tinted;
    }

    public static class Builder {
        private final TextView textView;
        private int selectedColor;
        private int cursorHandleColor;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setSelectedColor(int color) {
            selectedColor = color;
            return this;
        }

        public Builder setCursorHandleColor(int color) {
            cursorHandleColor = color;
            return this;
        }

        public SNBSelectHelper build() {
            return new SNBSelectHelper(this);
        }
    }
}
