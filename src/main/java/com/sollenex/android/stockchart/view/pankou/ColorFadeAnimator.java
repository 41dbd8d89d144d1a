/*
 * Flashes a view's background once: flash() keeps a weak reference to the view and the RGB parts
 * of a color, then starts the 800 ms decelerating 0-to-1 run that drives onAnimationUpdate, which
 * fades the alpha up and back down. The end of the run and cancel() clear the target, and
 * isTarget() lets a list adapter check whether a recycled view is still flashing.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.sollenex.android.stockchart.R;

import java.lang.ref.WeakReference;

public class ColorFadeAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    private WeakReference<View> target;

    private int red, green, blue;
    private int lastAlpha ;

    ColorFadeAnimator() {
        setFloatValues(0, 1);
        setDuration(800);
        setInterpolator(new DecelerateInterpolator());

        addUpdateListener(this);
    }

    public void flash(View target, int color) {
        this.target = new WeakReference<>(target);

        this.red = Color.red(color);
        this.green = Color.green(color);
        this.blue = Color.blue(color);

        start();
    }

    public boolean isTarget(View view) {
        if (target == null || target.get() == null)
            return false;

        return view == target.get();
    }

    @Override
    public void cancel() {
        if (target == null || target.get() == null)
            return;

        super.cancel();

        target.get().setBackgroundResource(R.color.transparent);
        target.clear();
    }

    /**
     * Alpha rises as value*127.5 up to value 0.4 (alpha 51), is held between 0.4 and 0.6 by
     * skipping those updates, then falls as (1-value)*127.5 from 51 to 0 at value 1; clamping to
     * lastAlpha keeps the falling half from ever going back up.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (target == null || target.get() == null) {
            cancel();
            return;
        }

        View view = target.get();

        float value = (float) animation.getAnimatedValue();

        int alpha = -1;
        if (value <= 0.4) {
            alpha = (int) (255 * value * 0.5);
        } else if (value >= 0.6) {
            alpha = (int) ((1 - value) * 255 * 0.5);
            if (alpha > lastAlpha) {
                alpha = lastAlpha;
            }
        }
        // just to avoid repeatedly invoking
        if (alpha == -1)
            return;

        lastAlpha = alpha;
        view.setBackgroundColor(Color.argb(lastAlpha, red, green, blue));
        if (value == 1) {
            target.clear();
        }
    }
}
