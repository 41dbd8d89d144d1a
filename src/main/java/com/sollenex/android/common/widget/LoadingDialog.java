/*
 * Dialog whose view is built in code in onCreate: a rounded translucent black box holding a
 * spinner. When the message is not empty, a white line of text goes under the spinner. The window
 * has no title and a transparent background, so only the box shows. The message is fixed at
 * construction.
 */
package com.sollenex.android.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark box with a spinner and a message over the screen. It cannot be cancelled by a
 * touch outside; the back key closes it.
 */
public class LoadingDialog extends Dialog {
    private final String message;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before the content is set, which the setContentView at
        // the end of this method does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        // Sizes are given in dp and turned into pixels with the density; at density 2, the padding
        // is 40 px, the minimum width 220 px and the corner radius 16 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = (int) (20 * density);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth((int) (110 * density));
        GradientDrawable background = new GradientDrawable();
        // 0xcc000000 is black at alpha 0xcc, about 80 percent opaque.
        background.setColor(0xcc000000);
        background.setCornerRadius(8 * density);
        box.setBackgroundDrawable(background);

        box.addView(new ProgressBar(getContext()));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(getContext());
            text.setText(message);
            text.setTextColor(Color.WHITE);
            // The one-argument setTextSize takes the size in sp.
            text.setTextSize(14);
            // Only a top padding, half the box padding, separates the text from the spinner.
            text.setPadding(0, padding / 2, 0, 0);
            box.addView(text);
        }
        setContentView(box);
    }
}
