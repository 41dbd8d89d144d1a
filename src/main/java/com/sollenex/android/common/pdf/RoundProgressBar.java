/*
 * Draws a circular progress indicator: a background ring, the percentage in the middle, and an arc
 * whose sweep is progress out of max. Appearance comes from styled attributes read in the
 * constructor, with defaults, and can be changed through setters. setProgress clamps its input and
 * requests a redraw from any thread. progressStyle 0 draws an outlined arc with text, and 1 draws
 * a filled wedge without text.
 */
package com.sollenex.android.common.pdf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.util.Logger2;

public class RoundProgressBar extends View {

    private Paint paint;

    // 圆环的颜色
    private int cricleColor;
    // 圆环进度的颜色
    private int cricleProgressColor;
    // 中间进度百分比的字符串的颜色
    private int textColor;
    // 中间进度百分比的字符串的字体
    private float textSize;
    // 圆环的宽度
    private float roundWidth;
    // 最大进度
    private int max;
    // 当前进度
    private int progress;
    // 是否显示中间的进度
    private boolean showText;
    // 进度的风格，实心(1)或者空心(0)
    private int progressStyle;


    public RoundProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Each constructor chains to the three-argument one, which reads the attributes.
     */
    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        // Attributes missing from XML fall back to the defaults given here; the TypedArray is
        // recycled once it has been read.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        //获取自定义属性和默认值
        cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, getResources().getColor(R.color.gray));
        cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.WHITE);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, getResources().getDimensionPixelSize(R.dimen.loading_image_fillter_width));
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        showText = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        progressStyle = mTypedArray.getInt(R.styleable.RoundProgressBar_progressStyle, 0);

        mTypedArray.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int viewWidth = getWidth();

        int center = viewWidth / 2;
        // The radius is pulled in by half the stroke so the ring fits the view: width 200 and
        // roundWidth 10 give center 100 and radius 95, with the stroke reaching out to 100.
        int radius = (int) (center - roundWidth / 2);// 圆环的半径

        // 画出圆环
        paint.setColor(cricleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(center, center, radius, paint);

        Logger2.errorAlways("log", "" +
                center);

        // 画进度百分比
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
        // Example: progress 33 with max 100 gives 33; zero percent draws no text.
        int percent = (int) (((float) progress / (float) max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
        float textWidth = paint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        if (showText && percent != 0 && progressStyle == 0) {
            // The text is centered horizontally by its measured width and moved down by half the
            // text size so it sits near the middle.
            canvas.drawText(percent + "%", center - textWidth / 2, center + textSize / 2, paint); //画出进度百分比
        }

        // 设置进度是实心还是空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(cricleProgressColor);  //设置进度的颜色

        //用于定义的圆弧的形状和大小的界限
        RectF oval = new RectF(center - radius, center - radius, center
                + radius, center + radius);

        switch (progressStyle) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                // The sweep starts at the right-hand side and uses integer division, so progress
                // 33 of 100 gives 118 degrees; a max of 0 skips the arc, avoiding division by
                // zero.
                if (max != 0)
                    canvas.drawArc(oval, 0, 360 * progress / max, false, paint);
                break;
            case 1: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // useCenter true draws a filled pie wedge; zero progress draws nothing.
                if (progress != 0 && max != 0)
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
                break;
            }
        }


    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值使用这个方法在进度条上直观的显示
     */
    public synchronized void setMax(int max) {
        // A negative max is rejected; zero is allowed and makes onDraw skip the arc.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度
     */
    public synchronized void setProgress(int progress) {
        // Input is clamped into 0..max, so -5 becomes 0 and 150 with max 100 becomes 100;
        // postInvalidate lets worker threads call this.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public int getCricleColor() {
        return cricleColor;
    }

    /**
     * The colour and size setters only store the value, which shows on the next redraw, such as
     * one triggered by setProgress.
     */
    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
