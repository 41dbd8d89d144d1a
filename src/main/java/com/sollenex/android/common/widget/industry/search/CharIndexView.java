/*
 * Splits the view's height evenly among the characters, draws each one centred in its slot, and
 * maps a touch's y to a slot. The listener gets onCharChanged and onIndexTextChanged only when the
 * slot under the finger changes, and onIndexTextChanged(null) when the touch ends or is cancelled.
 */
package com.sollenex.android.common.widget.industry.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter strip beside an alphabetical list. Touching or sliding over a letter reports it;
 * lifting the finger reports a null index text.
 */
public class CharIndexView extends View {
    private char[] chars = new char[0];
    /**
     * -1 means no touch is in progress, so the first touch always reports, even on the same letter
     * as last time.
     */
    private int currentIndex = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCharIndexChangedListener listener;

    public CharIndexView(Context context) {
        this(context, null);
    }

    public CharIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xff808080);
    }

    public void setCHARS(char[] chars) {
        // Null is stored as an empty array, so onDraw draws nothing and onTouchEvent declines the
        // touch.
        this.chars = chars != null ? chars : new char[0];
        invalidate();
    }

    public void setOnCharIndexChangedListener(OnCharIndexChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (chars.length == 0) {
            return;
        }
        float itemHeight = (float) getHeight() / chars.length;
        for (int i = 0; i < chars.length; i++) {
            // Centres the glyph vertically in its slot: ascent is negative, so subtracting half of
            // descent plus ascent moves the baseline below the slot centre.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(chars[i]), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (chars.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: height 260 px with 26 chars and y = 135 gives 135 / 260 * 26 = 13.5, so
                // index 13.
                int index = (int) (event.getY() / getHeight() * chars.length);
                // Clamped because a drag keeps reporting moves above or below the view, where y is
                // negative or past the height.
                index = Math.max(0, Math.min(chars.length - 1, index));
                if (index != currentIndex) {
                    currentIndex = index;
                    if (listener != null) {
                        listener.onCharChanged(chars[index]);
                        listener.onIndexTextChanged(String.valueOf(chars[index]));
                    }
                }
                // Consumes the touch so the moves and the up that follow arrive here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentIndex = -1;
                if (listener != null) {
                    listener.onIndexTextChanged(null);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnCharIndexChangedListener {
        void onCharChanged(char c);

        void onIndexTextChanged(String text);
    }
}
