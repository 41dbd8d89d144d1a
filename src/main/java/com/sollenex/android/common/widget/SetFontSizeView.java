/*
 * A horizontal font-size slider with one step per label. The level is restored from default
 * SharedPreferences at construction, and onSizeChanged lays out the step points that onDraw and
 * the touch code both use, so a size must be set before either runs. The user drags the knob or
 * taps near a step. On release nearestPoint snaps level, which is then saved and passed to the
 * listener.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.stockchart.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

public class SetFontSizeView extends View {
    private int viewWidth;
    private int viewHeight;
    /**
     * Theme attributes by index: 0 is the knob fill, 1 the knob border and line, 2 the main text
     * and 3 the secondary text. Each is read as a resource id and resolved through ResourceUtils.
     */
    private TypedArray typedArray;
    private int circleRadius;
    private int edgeMargin;

    private Paint linePaint;
    private Paint knobFillPaint;
    private Paint knobBorderPaint;
    private Paint labelPaint;

    private int stepWidth;
    /**
     * The label count sets how many step points are laid out, and level indexes both this array
     * and stepPoints.
     */
    private String[] fontSizeLabels = new String[]{"小", "标准", "中", "大"};
    private int defaultLevel = 1;
    private int level = defaultLevel;
    /**
     * Raw finger x while the knob is dragged; onDraw clamps it.
     */
    private float dragX = 0;
    private List<Point> stepPoints = new ArrayList<>();
    private OnPointResultListener pointListener;

    public SetFontSizeView(Context context) {
        this(context, null);
    }

    public SetFontSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        typedArray = getContext().getTheme().obtainStyledAttributes(
                new int[]{
                        R.attr.attr_set_font_size_circle_fill_color,
                        R.attr.attr_set_font_size_circle_border_color,
                        R.attr.attr_text_level1_color,
                        R.attr.attr_text_level3_color,
                });
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Restores the level saved under key_font_size_level, default 1, the same key the touch
        // release writes.
        level = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(ResourceUtils.getString(R.string.key_font_size_level), 1);
        circleRadius = dp2px(context, 12);
        edgeMargin = dp2px(context, 50);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(ResourceUtils.getColor(typedArray.getResourceId(1, 0)));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp2px(context, 0.5f));

        knobFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobFillPaint.setColor(ResourceUtils.getColor(typedArray.getResourceId(0, 0)));
        knobFillPaint.setStyle(Paint.Style.FILL);

        knobBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobBorderPaint.setStyle(Paint.Style.STROKE);
        knobBorderPaint.setColor(ResourceUtils.getColor(typedArray.getResourceId(1, 0)));
        knobBorderPaint.setShadowLayer(2, 0, 1, ResourceUtils.getColor(typedArray.getResourceId(1, 0)));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(DensityUtil2.spToPx(getContext(), 13));
        labelPaint.setColor(ResourceUtils.getColor(typedArray.getResourceId(2, 0)));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        // knobBorderPaint uses setShadowLayer, which hardware rendering ignores for shapes before
        // API 28, so the view draws in a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        int last = fontSizeLabels.length - 1;
        // Example: width 1080 with a 150 px edge margin gives (1080 - 300) / 3 = 260, so the
        // points sit at 150, 410, 670 and 930. Integer division can leave the last point a pixel
        // or two left of width minus margin.
        stepWidth = (viewWidth - edgeMargin * 2) / last;
        // Cleared first, so a resize replaces the points instead of appending a second set.
        stepPoints.clear();
        for (int i = 0; i <= last; i++) {
            stepPoints.add(new Point(edgeMargin + i * stepWidth, viewHeight / 2));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerY = viewHeight / 2;


        // Reset every frame, because the step-1 label below leaves the paint in the secondary
        // color.
        labelPaint.setColor(ResourceUtils.getColor(typedArray.getResourceId(2, 0)));
        labelPaint.setTextSize(dp2px(getContext(), 14));
        canvas.drawText("A", edgeMargin / 2, centerY + 5, labelPaint);

        labelPaint.setTextSize(dp2px(getContext(), 24));
        canvas.drawText("A", viewWidth - edgeMargin / 2, centerY + 5, labelPaint);

        // The track runs from the first to the last step point; get(0) throws if onSizeChanged has
        // not yet filled stepPoints.
        canvas.drawLine(stepPoints.get(0).x, centerY, stepPoints.get(stepPoints.size() - 1).x, centerY, linePaint);

        labelPaint.setTextSize(dp2px(getContext(), 13));
        for (int i = 0; i < stepPoints.size(); i++) {
            Point point = stepPoints.get(i);
            canvas.drawLine(point.x, centerY - 5, point.x, centerY + 5, linePaint);

            if (i == level)
                canvas.drawText(fontSizeLabels[i], point.x, centerY - dp2px(getContext(), 24), labelPaint);
        }


        // When another step is selected, step 1 still shows its label, in the secondary color, as
        // a reference.
        if (level != 1) {
            labelPaint.setColor(ResourceUtils.getColor(typedArray.getResourceId(3, 0)));
            canvas.drawText("标准", stepPoints.get(1).x, centerY - dp2px(getContext(), 24), labelPaint);
        }


        float circleX;

        // Clamping writes back into dragX so the knob stays between the outer margins; with the
        // 1080 px example, x 1000 draws at 930.
        if (dragging) {
            if (dragX < edgeMargin) dragX = edgeMargin;
            if (dragX > viewWidth - edgeMargin) dragX = viewWidth - edgeMargin;
            circleX = dragX;
        } else {
            circleX = stepPoints.get(level).x;
        }

        canvas.drawCircle(circleX, centerY, circleRadius, knobFillPaint);
        canvas.drawCircle(circleX, centerY, circleRadius, knobBorderPaint);
    }

    private boolean dragging = false;

    float downX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture mid-drag. It is released again
                // on ACTION_UP or ACTION_CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);

                downX = event.getX();
                // A drag starts only when the press lands within circleRadius of the knob
                // horizontally; the vertical position is ignored.
                dragging = isTouchingKnob(downX);

                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragX = event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);

                dragX = 0;
                float x = event.getX();
                if (dragging) {
                    if (nearestPoint(x) != null)
                        invalidate();
                } else {
                    // A tap counts only if the finger moved less than half a step. With stepWidth
                    // 260, a 100 px slide selects the step nearest the release point, and a 200 px
                    // slide changes nothing.
                    if (Math.abs(downX - x) < stepWidth / 2 && nearestPoint(x) != null)
                        invalidate();
                }

                // The level is saved and reported on every release, changed or not, but only while
                // a listener is set.
                if (pointListener != null) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putInt(ResourceUtils.getString(R.string.key_font_size_level), level)
                            .apply();

                    pointListener.onPointResult(level);
                }

                downX = 0;
                dragging = false;
                break;
            // Cancel selects nothing; the redraw puts the knob back on level.
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                dragX = 0;
                downX = 0;
                dragging = false;
                invalidate();
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps MOVE and UP coming to this view.
        return true;
    }

    /**
     * Sets level as a side effect and returns the matched point. An x left of the first point
     * picks 0, right of the last picks the last, and otherwise the step within half a step wins.
     * An x exactly halfway between two steps matches none, returns null and leaves level
     * unchanged.
     */
    private Point nearestPoint(float x) {
        for (int i = 0; i < stepPoints.size(); i++) {
            Point point = stepPoints.get(i);
            if (i == 0 && x < point.x) {
                level = i;
                return point;
            }

            if (i == stepPoints.size() - 1 && x > point.x) {
                level = i;
                return point;
            }

            if (Math.abs(point.x - x) < stepWidth / 2) {
                level = i;
                return point;
            }
        }
        return null;
    }

    private boolean isTouchingKnob(float x) {
        return Math.abs(stepPoints.get(level).x - x) < circleRadius;
    }

    public void setOnPointResultListener(OnPointResultListener pointListener) {
        this.pointListener = pointListener;
    }

    public interface OnPointResultListener {
        void onPointResult(int level);
    }

    /**
     * Rounds to the nearest pixel: at density 3, 12dp gives 36.5 and becomes 36, and 0.5dp gives
     * 2.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
