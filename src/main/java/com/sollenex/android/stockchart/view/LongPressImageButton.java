/*
 * An image button that reports long presses. Each ACTION_DOWN schedules a trigger 200 ms later.
 * The trigger calls onLongPress and, when callGap is not 0, keeps calling it every callGap ms.
 * ACTION_UP, ACTION_CANCEL and detaching from the window remove both pending runnables. UP and
 * CANCEL also report a release.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * 长按事件分两种，一种长按一次触发一次事件回调；
 * 一种长按不放，在没放开之前连续触发长按事件回调。
 * <p>
 * 将longPressListener注册到界面后，这两种长按事件都可以触发onLongPress回调，是否开启连续触发由
 * setLongPressEventCallGap 设置的间隔决定
 *
 */

public class LongPressImageButton extends ImageButton {

    private boolean longPressTriggered = false;

    private LongPressTriggerRunnable longPressRunnable = new LongPressTriggerRunnable();
    private RepeatLongPressRunnable repeatRunnable = new RepeatLongPressRunnable();

    private long callGap = 0L;    //长按不放连续触发长按事件回调间隔(ms),若callGap为0，则不连续触发
    private OnLongPressListener longPressListener;

    public LongPressImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongPressImageButton(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                postDelayed(longPressRunnable, 200);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release callback fires on every UP or CANCEL, even after a short tap where
                // onLongPress never ran.
                removeLongPressCallbacks();
                if (longPressListener != null) {
                    longPressListener.onLongPressRelease(this);
                }
        }
        return super.onTouchEvent(event);
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        this.longPressListener = listener;
    }

    /**
     * The gap is read each time a runnable finishes, so a change takes effect at the next
     * reschedule; setting 0 stops repetition after the pending call.
     */
    public void setLongPressEventCallGap(long gap) {
        this.callGap = gap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeLongPressCallbacks();
    }

    private void removeLongPressCallbacks() {
        removeCallbacks(longPressRunnable);
        removeCallbacks(repeatRunnable);
    }

    private class LongPressTriggerRunnable implements Runnable {

        @Override
        public void run() {
            longPressTriggered = true;
            if (longPressListener != null) {
                longPressListener.onLongPress(LongPressImageButton.this);
            }
            if (callGap != 0) {
                postDelayed(repeatRunnable, callGap);
            }
        }
    }

    /**
     * Reposts itself each run until the callbacks are removed or callGap is 0.
     */
    private class RepeatLongPressRunnable implements Runnable {
        @Override
        public void run() {
            if (longPressListener != null) {
                longPressListener.onLongPress(LongPressImageButton.this);
            }
            // 若callGap不为0才循环触发回调
            if (callGap != 0) {
                postDelayed(repeatRunnable, callGap);
            }
        }
    }

    public interface OnLongPressListener {
        void onLongPress(View view);

        void onLongPressRelease(View view);
    }
}
