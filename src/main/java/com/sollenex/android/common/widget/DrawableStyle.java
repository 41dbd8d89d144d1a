/*
 * Holds, as plain settable values, every option for a state-aware background and text colour set.
 * These are a fill colour or drawable resource per state (normal, pressed, disabled, focused,
 * selected), a black overlay strength per state, corner radii, a stroke, an overall shade and
 * per-state text colours. DrawableStyleHelper fills it from layout attributes and reads it back to
 * build the drawables; this class does no checking or defaulting itself. Zero means unset
 * throughout and is turned into a fallback by the helper, so a fully transparent colour cannot be
 * chosen explicitly.
 */
package com.sollenex.android.common.widget;

import android.content.Context;

public class DrawableStyle {
    /**
     * Used by the helper to reach resources when a resource id is set, so it matters only for
     * resource-based states.
     */
    private Context context;

    /**
     * Base fill colour. State colours of 0 fall back to it, and it wins over normalResId when both
     * are set.
     */
    private int normalColor;

    private int normalResId;

    /**
     * Eight floats as x/y radius pairs for top-left, top-right, bottom-right and bottom-left, in
     * the layout RoundRectShape expects.
     */
    private float[] cornerRadii;

    /**
     * True when all four radii are zero. The helper then uses a plain ColorDrawable, or the
     * resource as it is, instead of a rounded shape.
     */
    private boolean rectangular;

    /**
     * A stroke is drawn only when both the width (in pixels) and the colour are non-zero.
     */
    private float strokeWidth;

    private int strokeColor;

    /**
     * Alpha of a black overlay put on every state's drawable, with 0 meaning none. It is passed to
     * Color.argb, so it is meant to lie in 0-255.
     */
    private int shadeAlpha;

    private int shape;

    private int pressedColor;

    private int pressedResId;

    /**
     * Alpha of a black overlay added only to the pressed state, on top of shadeAlpha.
     */
    private int pressedAlpha;

    private int disabledColor;

    private int disabledResId;

    private int disabledAlpha;

    private int focusedColor;

    private int focusedResId;

    private int focusedAlpha;

    private int selectedColor;

    private int selectedResId;

    private int selectedAlpha;

    /**
     * 0 means keep the TextView's current default colour. The other text colours fall back to this
     * default when they are 0.
     */
    private int defaultTextColor;

    private int pressedTextColor;

    private int disabledTextColor;

    private int focusedTextColor;

    private int selectedTextColor;

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    public int getDisabledColor() {
        return disabledColor;
    }

    public void setDisabledColor(int disabledColor) {
        this.disabledColor = disabledColor;
    }

    public int getFocusedColor() {
        return focusedColor;
    }

    public void setFocusedColor(int focusedColor) {
        this.focusedColor = focusedColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getNormalResId() {
        return normalResId;
    }

    public void setNormalResId(int normalResId) {
        this.normalResId = normalResId;
    }

    public int getPressedResId() {
        return pressedResId;
    }

    public void setPressedResId(int pressedResId) {
        this.pressedResId = pressedResId;
    }

    public int getDisabledResId() {
        return disabledResId;
    }

    public void setDisabledResId(int disabledResId) {
        this.disabledResId = disabledResId;
    }

    public int getFocusedResId() {
        return focusedResId;
    }

    public void setFocusedResId(int focusedResId) {
        this.focusedResId = focusedResId;
    }

    public int getSelectedResId() {
        return selectedResId;
    }

    public void setSelectedResId(int selectedResId) {
        this.selectedResId = selectedResId;
    }

    public float[] getCornerRadii() {
        return cornerRadii;
    }

    public void setCornerRadii(float[] cornerRadii) {
        this.cornerRadii = cornerRadii;
    }

    public boolean isRectangular() {
        return rectangular;
    }

    public void setRectangular(boolean rectangular) {
        this.rectangular = rectangular;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getShadeAlpha() {
        return shadeAlpha;
    }

    public void setShadeAlpha(int shadeAlpha) {
        this.shadeAlpha = shadeAlpha;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public int getPressedAlpha() {
        return pressedAlpha;
    }

    public void setPressedAlpha(int pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    public int getDisabledAlpha() {
        return disabledAlpha;
    }

    public void setDisabledAlpha(int disabledAlpha) {
        this.disabledAlpha = disabledAlpha;
    }

    public int getFocusedAlpha() {
        return focusedAlpha;
    }

    public void setFocusedAlpha(int focusedAlpha) {
        this.focusedAlpha = focusedAlpha;
    }

    public int getSelectedAlpha() {
        return selectedAlpha;
    }

    public void setSelectedAlpha(int selectedAlpha) {
        this.selectedAlpha = selectedAlpha;
    }

    public int getDefaultTextColor() {
        return defaultTextColor;
    }

    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    public int getPressedTextColor() {
        return pressedTextColor;
    }

    public void setPressedTextColor(int pressedTextColor) {
        this.pressedTextColor = pressedTextColor;
    }

    public int getDisabledTextColor() {
        return disabledTextColor;
    }

    public void setDisabledTextColor(int disabledTextColor) {
        this.disabledTextColor = disabledTextColor;
    }

    public int getFocusedTextColor() {
        return focusedTextColor;
    }

    public void setFocusedTextColor(int focusedTextColor) {
        this.focusedTextColor = focusedTextColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
