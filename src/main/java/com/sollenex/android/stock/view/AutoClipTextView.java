/*
 * Instead of ellipsizing, cuts characters off the end of its text until the rest fits the view's
 * width. Each setText triggers the check, which is deferred with post until the view has a width.
 * The clipped text is set back on the view, and the removed characters are not kept.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.common.widget.DINTextView;

public class AutoClipTextView extends DINTextView {

    public AutoClipTextView(Context context) {
        super(context);
        setupView();
    }

    public AutoClipTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        // disable ellipsize, the text is clipped instead
        setEllipsize(null);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        clipWhenReady();
    }


    private void clipWhenReady() {
        // Hidden views and empty text are left alone.
        if (getVisibility() == VISIBLE && getText().length() > 0) {
            View view = this;
            if (view.getWidth() == 0) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        clipText();
                    }
                });
            } else {
                clipText();
            }
        }
    }

    private void clipText() {
        float textWidth = getPaint().measureText(getText().toString());
        if(textWidth <= getWidth()){
            return;
        }
        CharSequence text = getText();
        while (getPaint().measureText(text.toString()) > getWidth()) {
            // Drops one trailing character per pass. An empty sequence measures 0, so at worst the
            // loop ends with no text.
            text = text.subSequence(0, text.length() - 1);
        }
        // This setText re-enters clipWhenReady, but clipText then returns early because the text
        // now fits.
        setText(text);
    }

}
