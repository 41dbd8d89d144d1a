package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.callback.TouchListener;
import com.sollenex.android.stockchart.util.ScaleDetector;

/**
 * The transparent layer over a chart that turns touches into its gestures: a long press and the
 * drag after it (the cross line), a drag (moving the K-line), a pinch (scaling) and a tap. On the
 * small chart the press ends when the finger lifts; on the big one it stays until the next tap.
 */
public class EventView extends View {

    /**
     * The layout that scrolls the page: it may not take the touches of a press, drag or pinch.
     */
    public LinearLayout parentLayout;
    public LinearLayout parent;

    private String type = "small";
    private boolean simpleMode;

    private DragListener pressListener;
    private TouchListener dragListener;
    private OnEventViewClickListener clickListener;
    private ScaleDetector scaleDetector;

    private Handler handler = new Handler();
    private int touchSlop;
    private float downX, downY;
    private float pressedX, pressedY;
    private boolean pressing;
    private boolean dragging;
    private boolean scaling;
    private boolean kept;
    private boolean moved;

    private Runnable longPress = new Runnable() {
        @Override
        public void run() {
            pressing = true;
            holdParent(true);
            if (pressListener != null) {
                pressListener.onDragStart(pressedX, pressedY);
            }
        }
    };

    public EventView(Context context) {
        this(context, null);
    }

    public EventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleDetector(context);
    }

    /**
     * "small" or "big".
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public void setOnPressListener(DragListener listener) {
        this.pressListener = listener;
    }

    public void setOnDragEventListener(TouchListener listener) {
        this.dragListener = listener;
    }

    public void setOnScaleListener(ScaleDetector.OnScaleListener listener) {
        scaleDetector.setListener(listener);
    }

    public void setOnEventViewClickListener(OnEventViewClickListener listener) {
        this.clickListener = listener;
    }

    public float getPressedX() {
        return pressedX;
    }

    /**
     * Sends the pressed point again, after the chart under it moved.
     */
    public void refreshPress() {
        if (pressing && pressListener != null) {
            pressListener.onDrag(pressedX, pressedY);
        }
    }

    /**
     * Ends a press that stays on the big chart.
     */
    public void reset() {
        handler.removeCallbacks(longPress);
        if (pressing) {
            pressing = false;
            if (pressListener != null) {
                pressListener.onPressEnd();
            }
        }
        kept = false;
        dragging = false;
        scaling = false;
    }

    private void holdParent(boolean hold) {
        LinearLayout layout = parentLayout != null ? parentLayout : parent;
        if (layout != null) {
            layout.requestDisallowInterceptTouchEvent(hold);
        } else if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(hold);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getPointerCount() > 1) {
            handler.removeCallbacks(longPress);
            if (!pressing) {
                scaling = true;
                holdParent(true);
                scaleDetector.onTouchEvent(event);
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                scaling = false;
                if (pressing) {
                    // A press left on the big chart: a tap ends it, a move takes the cross line.
                    holdParent(true);
                } else {
                    pressedX = x;
                    pressedY = y;
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                if (dragListener != null) {
                    dragListener.onTouchDown(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressing) {
                    moved = moved || Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop;
                    pressedX = x;
                    pressedY = y;
                    if (pressListener != null) {
                        pressListener.onDrag(x, y);
                    }
                } else if (!scaling) {
                    if (!dragging && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                        handler.removeCallbacks(longPress);
                        dragging = Math.abs(x - downX) > Math.abs(y - downY);
                        if (dragging) {
                            holdParent(true);
                        } else {
                            // A vertical drag goes to the page, which a chart may have held at the finger's down.
                            for (ViewParent p = getParent(); p != null; p = p.getParent()) {
                                p.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                    if (dragging && dragListener != null) {
                        dragListener.onTouchMove(x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                holdParent(false);
                if (dragListener != null) {
                    dragListener.onTouchUp(x, y);
                }
                if (pressing) {
                    if (pressListener != null) {
                        pressListener.onDragEnd(x, y);
                    }
                    if ("small".equals(type) || (kept && !moved)) {
                        reset();
                    }
                } else if (!dragging && !scaling && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop) {
                    if (clickListener != null) {
                        clickListener.onEventViewClick(x, y);
                    }
                }
                if (scaling) {
                    scaleDetector.onTouchEvent(event);
                }
                kept = pressing;
                moved = false;
                dragging = false;
                scaling = false;
                break;
        }
        return true;
    }

    /**
     * Listeners implement one of the three names; each name hands on to the next.
     */
    public interface OnEventViewClickListener {
        default void onEventViewClick(float x, float y) {
            onClick(x, y);
        }

        default void onClick(float x, float y) {
            onEventClick(x, y);
        }

        default void onEventClick(float x, float y) {
        }
    }

}
