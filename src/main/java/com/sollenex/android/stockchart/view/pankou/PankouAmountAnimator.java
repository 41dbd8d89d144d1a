package com.sollenex.android.stockchart.view.pankou;

import android.widget.TextView;

/**
 * Flashes the background of one amount cell of the order book in the colour of its change.
 */
public class PankouAmountAnimator extends ColorFadeAnimator {

    public void start(TextView amountView, int color) {
        flash(amountView, color);
    }
}
