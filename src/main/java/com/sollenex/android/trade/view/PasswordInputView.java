/*
 * An EditText that can draw its own boxed code field in place of the text. When fixed-length mode
 * is on, it draws a rounded border, an inner fill, dividers that split the width into
 * passwordLength cells, and one dot per entered character. Attributes set the colors, widths and
 * radii. Each text change updates the character count, redraws, and calls onInputComplete when the
 * count reaches passwordLength. With the mode off, normal EditText drawing is used.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sollenex.android.R;

public class PasswordInputView extends EditText {

    private int fillColor = Color.WHITE;
    private float dividerWidth = 1f;

    private float borderWidth = 1;
    private int borderColor = Color.LTGRAY;
    private float borderRadius = 0f;

    /**
     * Sets the number of cells drawn. Input is only capped at this length once setPasswordLength
     * installs a LengthFilter.
     */
    private int passwordLength = 6;
    private int passwordColor = Color.LTGRAY;
    private float passwordRadius = 8f;
    private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Draws both rounded rectangles and the dividers; its color and stroke width are changed
     * during onDraw.
     */
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int inputLength;
    private boolean showFixedLengthInput = false;
    private PasswordInputListener inputListener = null;

    public interface PasswordInputListener {
        void onInputComplete();
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indexes: 0 fill color, 1 border color, 2 border radius, 3 dot color, 4 dot
        // radius, 5 border width, 6 divider width.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordInput, 0, 0);
        
        fillColor = a.getColor(0, fillColor);
        dividerWidth = a.getDimension(6, dividerWidth);
        
        borderWidth = a.getDimension(5, borderWidth);
        borderColor = a.getColor(1, borderColor);
        borderRadius = a.getDimension(2, borderRadius);
        passwordColor = a.getColor(3, passwordColor);
        passwordRadius = a.getDimension(4, passwordRadius);
        a.recycle();

        passwordPaint.setStrokeWidth(passwordRadius);
        passwordPaint.setStyle(Paint.Style.FILL);
        passwordPaint.setColor(passwordColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showFixedLengthInput) {
            int w = getWidth();
            int h = getHeight();

            // The border color fills the whole rectangle first. The fill rectangle then covers all
            // but a borderWidth-wide ring around the edge.
            RectF rect = new RectF(0, 0, w, h);
            borderPaint.setColor(borderColor);
            canvas.drawRoundRect(rect, borderRadius, borderRadius, borderPaint);

            rect = new RectF(rect.left + borderWidth, rect.top + borderWidth, rect.right - borderWidth, rect.bottom - borderWidth);
            borderPaint.setColor(fillColor);
            canvas.drawRoundRect(rect, borderRadius, borderRadius, borderPaint);

            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(dividerWidth);

            // x is computed in int arithmetic. With w 600 and length 6, dividers fall at 100, 200,
            // 300, 400 and 500.
            for (int i = 1; i < passwordLength; i++) {
                float x = w * i / passwordLength;
                canvas.drawLine(x, 0, x, h, borderPaint);
            }

            float y = h / 2;
            // Half a cell, in int arithmetic: 600/6/2 gives 50. The dots are therefore centered at
            // 50, 150, 250 and so on, each at mid height.
            float x = w / passwordLength / 2;
            for (int i = 0; i < inputLength; i++) {
                float xx = w * i / passwordLength;
                canvas.drawCircle(x + xx, y, passwordRadius, passwordPaint);
            }

        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Stored for onDraw, which draws this many dots.
        inputLength = text.toString().length();

        // Fires every time the count reaches passwordLength, including when it is reached again
        // after deleting and retyping a character.
        if (showFixedLengthInput && inputLength == passwordLength && inputListener != null) {
            inputListener.onInputComplete();
        }

        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        // Replaces any existing input filters with a single length cap.
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(passwordLength)});
        invalidate();
    }

    public int getPasswordColor() {
        return passwordColor;
    }

    public void setPasswordColor(int passwordColor) {
        this.passwordColor = passwordColor;
        passwordPaint.setColor(passwordColor);
        invalidate();
    }

    public float getPasswordRadius() {
        return passwordRadius;
    }

    public void setPasswordRadius(float passwordRadius) {
        this.passwordRadius = passwordRadius;
        passwordPaint.setStrokeWidth(passwordRadius);
        invalidate();
    }

    /**
     * Does not invalidate, so the change shows at the next redraw.
     */
    public void setShowFixedLengthInput(boolean showFixedLengthInput) {
        this.showFixedLengthInput = showFixedLengthInput;
    }

    public void setPasswordInputListener(PasswordInputListener inputListener) {
        this.inputListener = inputListener;
    }
}
