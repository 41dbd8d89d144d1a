/*
 * Turns styled layout attributes into a DrawableStyle, and turns a DrawableStyle into a
 * StateListDrawable background and a ColorStateList of text colours. fromAttributes must run
 * first, because the style's context, corner radii and rectangular flag are set only there and the
 * build methods rely on them. buildStateLayer builds each state's drawable as a base fill or
 * resource. It then optionally wraps that base in LayerDrawables adding a stroke ring, a shared
 * black shade and a per-state black overlay. All methods are static and keep no state between
 * calls.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.R;

import java.util.ArrayList;

public class DrawableStyleHelper {
    public static DrawableStyle fromAttributes(Context context, AttributeSet attrs) {
        // The numeric indexes below are positions in the XmlCustomView styleable, each passed
        // straight to the setter around it. The TypedArray is recycled before returning, so
        // nothing may read it afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XmlCustomView, 0, 0);

        DrawableStyle drawableStyle = new DrawableStyle();
        drawableStyle.setContext(context);

        drawableStyle.setNormalColor(a.getColor(2, 0));
        drawableStyle.setNormalResId(a.getResourceId(12, 0));
        drawableStyle.setShape(a.getInt(1, 0));
        drawableStyle.setPressedColor(a.getColor(10, 0)); // 0 : same to normal
        drawableStyle.setPressedResId(a.getResourceId(11, 0));
        // Pressed is the only state whose overlay alpha defaults to a non-zero value, so pressed
        // views darken even when no pressed colour is set.
        drawableStyle.setPressedAlpha(a.getInt(9, 25));

        drawableStyle.setSelectedColor(a.getColor(14, 0)); // 0 : same to normal
        drawableStyle.setSelectedResId(a.getResourceId(15, 0));
        drawableStyle.setSelectedAlpha(a.getInt(13, 0));

        drawableStyle.setFocusedColor(a.getColor(7, 0)); // 0 : same to normal
        drawableStyle.setFocusedResId(a.getResourceId(8, 0));
        drawableStyle.setFocusedAlpha(a.getInt(6, 0));

        drawableStyle.setDisabledColor(a.getColor(4, 0)); // 0 : same to normal
        drawableStyle.setDisabledResId(a.getResourceId(5, 0));
        drawableStyle.setDisabledAlpha(a.getInt(3, 0));

        readCornerAttrs(drawableStyle, a);
        readStrokeAttrs(drawableStyle, a);

        drawableStyle.setShadeAlpha(a.getInt(0, 0));

        drawableStyle.setDefaultTextColor(a.getColor(23, 0));
        drawableStyle.setPressedTextColor(a.getColor(26, 0));
        drawableStyle.setDisabledTextColor(a.getColor(24, 0));
        drawableStyle.setFocusedTextColor(a.getColor(25, 0));
        drawableStyle.setSelectedTextColor(a.getColor(27, 0));

        a.recycle();
        return drawableStyle;
    }

    private static void readStrokeAttrs(DrawableStyle drawableStyle, TypedArray a) {
        drawableStyle.setStrokeWidth(a.getDimension(22, 0));
        drawableStyle.setStrokeColor(a.getColor(21, 0));
    }

    public static Drawable buildBackground(DrawableStyle style) {

        // Initialize the drawables for different states.
        Drawable normalDrawable = buildStateLayer(style, style.getNormalColor(), style.getNormalResId(), 0);

        Drawable pressedDrawable = buildStateLayer(style, style.getPressedColor(), style.getPressedResId(), style.getPressedAlpha());

        Drawable focusedDrawable = buildStateLayer(style, style.getFocusedColor(), style.getFocusedResId(), style.getFocusedAlpha());

        Drawable disabledDrawable = buildStateLayer(style, style.getDisabledColor(), style.getDisabledResId(), style.getDisabledAlpha());

        Drawable selectedDrawable = buildStateLayer(style, style.getSelectedColor(), style.getSelectedResId(), style.getSelectedAlpha());

        // Null only when no colour or resource resolves for any state and no stroke is configured;
        // the caller then gets no background.
        if (normalDrawable == null &&
                pressedDrawable == null &&
                focusedDrawable == null &&
                disabledDrawable == null &&
                selectedDrawable == null) {
            return null;
        }

        // Create a new StateListDrawable
        StateListDrawable drawable = new StateListDrawable();

        // Update the drawables according to states.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                pressedDrawable);
        // The order of these calls sets priority. StateListDrawable picks the first entry matching
        // the view's state, so pressed (added just above) beats focused, focused beats selected,
        // and selected beats disabled. The empty set added last matches anything and serves as the
        // normal state.
        drawable.addState(new int[]{android.R.attr.state_focused},
                focusedDrawable);
        drawable.addState(new int[]{android.R.attr.state_selected},
                selectedDrawable);
        drawable.addState(new int[]{-android.R.attr.state_enabled},
                disabledDrawable);
        drawable.addState(new int[]{},
                normalDrawable);

        return drawable;
    }

    /**
     * Picks the base for one state: its own colour, else its own resource, else the normal colour,
     * else the normal resource, else null. Example: pressedColor 0, pressedResId 0, normalColor
     * red and pressedAlpha 25 give a red fill, plus any stroke and shade, topped with black at
     * alpha 25. Layers go base, stroke, shade, then state overlay, so the overlay darkens the
     * stroke too.
     */
    private static Drawable buildStateLayer(DrawableStyle style, int color, int resId, int alpha) {
        Drawable drawable = null;
        if (color != 0) {
            drawable = buildSolidDrawable(style, color);
        } else if (resId != 0) {
            drawable = loadDrawable(style, resId);
        } else {
            if(style.getNormalColor() != 0) {
                drawable = buildSolidDrawable(style, style.getNormalColor());
            } else  if(style.getNormalResId() != 0) {
                drawable = loadDrawable(style, style.getNormalResId());
            }
        }

        drawable = addStrokeLayer(style, drawable);

        drawable = addShadeLayer(style, drawable);

        drawable = addAlphaLayer(style, drawable, alpha);
        return drawable;
    }

    /**
     * Each corner falls back to the general radius when it is not given. Example: radius 8 with
     * only top-left 12 gives {12,12, 8,8, 8,8, 8,8}. Only when all four corners resolve to 0 is
     * the style marked rectangular, which switches the builders to unrounded drawables.
     */
    private static void readCornerAttrs(DrawableStyle drawableStyle, TypedArray a) {
        float corner_radius = a.getDimension(16, 0);
        float corner_radius_top_left = a.getDimension(18, corner_radius);
        float corner_radius_top_right = a.getDimension(20, corner_radius);
        float corner_radius_bottom_right = a.getDimension(19, corner_radius);
        float corner_radius_bottom_left = a.getDimension(17, corner_radius);

        if (corner_radius_bottom_left == 0f
                && corner_radius_top_left == 0f
                && corner_radius_bottom_right == 0f
                && corner_radius_top_right == 0f) {
            drawableStyle.setRectangular(true);
            drawableStyle.setCornerRadii(new float[]{
                    0, 0, 0, 0,
                    0, 0, 0, 0
            });
            return;
        }
        drawableStyle.setRectangular(false);
        drawableStyle.setCornerRadii(new float[]{
                corner_radius_top_left, corner_radius_top_left,
                corner_radius_top_right, corner_radius_top_right,
                corner_radius_bottom_right, corner_radius_bottom_right,
                corner_radius_bottom_left, corner_radius_bottom_left
        });
    }

    /**
     * Rectangular styles get the resource drawable as it is. Otherwise the resource is decoded as
     * a bitmap and rounded with one uniform radius, the top-left x radius, so every corner of an
     * image background uses that value.
     */
    private static Drawable loadDrawable(DrawableStyle drawableStyle, int resId) {
        if (resId == 0 && drawableStyle.getContext() == null) {
            return null;
        }
        Resources resources = drawableStyle.getContext().getResources();
        if (drawableStyle.isRectangular()) {
            return resources.getDrawable(resId);
        }
        Bitmap bitMap = BitmapFactory.decodeResource(resources, resId);
        RoundedBitmapDrawable brd = RoundedBitmapDrawableFactory.create(resources, bitMap);

        brd.setCornerRadius(drawableStyle.getCornerRadii()[0]);
        return brd;
    }

    /**
     * Returns null for colour 0, which is how unset colours drop out. Otherwise it returns a plain
     * ColorDrawable for rectangular styles, or a filled shape using the style's corner radii.
     */
    private static Drawable buildSolidDrawable(DrawableStyle drawableStyle, int color) {
        if (color == 0) {
            return null;
        }
        if (drawableStyle.isRectangular()) {
            return new ColorDrawable(color);
        }

        RoundRectShape rr = new RoundRectShape(drawableStyle.getCornerRadii(), null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * The ring is a single filled RoundRectShape whose inner rectangle is inset by strokeWidth on
     * every side and has the same radii as the outer edge. Only the band between the two is
     * painted, and it sits above the base, so the base fill shows through the middle.
     */
    private static Drawable addStrokeLayer(DrawableStyle drawableStyle, Drawable drawable) {
        float strokeWidth = drawableStyle.getStrokeWidth();
        int strokeColor = drawableStyle.getStrokeColor();
        if (strokeWidth == 0 || strokeColor == 0) return drawable;

        float[] outerRadii = drawableStyle.getCornerRadii();
        RectF inset = new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        float[] innerRadii = outerRadii;

        //Setup RoundRectShape
        RoundRectShape roundRect = new RoundRectShape(outerRadii,
                inset,
                innerRadii);

        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRect);
        shapeDrawable.getPaint().setColor(strokeColor);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        // With no base, the ring alone is returned, so a stroke-only style still yields a
        // background.
        if (drawable == null) {
            return shapeDrawable;
        }

        ArrayList<Drawable> layers = new ArrayList<Drawable>();
        layers.add(drawable);
        layers.add(shapeDrawable);
        return new LayerDrawable(layers.toArray(new Drawable[2]));
    }

    /**
     * Adds the same black overlay at shadeAlpha to every state. 0 leaves the drawable unchanged,
     * and a null base stays null.
     */
    private static Drawable addShadeLayer(DrawableStyle drawableStyle, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int shadeAlpha = drawableStyle.getShadeAlpha();
        if (shadeAlpha == 0) {
            return drawable;
        }
        Drawable shadeLayerDrawable = buildSolidDrawable(
                drawableStyle,
                Color.argb(shadeAlpha, 0, 0, 0)
        );
        ArrayList<Drawable> layers = new ArrayList<Drawable>();
        layers.add(drawable);
        layers.add(shadeLayerDrawable);
        return new LayerDrawable(layers.toArray(new Drawable[2]));
    }

    /**
     * Adds the per-state black overlay; for example, alpha 25 gives Color.argb(25,0,0,0), about
     * 10% black. It is built with the style's corner shape, so rounded corners stay clear.
     */
    private static Drawable addAlphaLayer(DrawableStyle drawableStyle, Drawable drawable, int alpha) {
        if (drawable == null) {
            return null;
        }
        if (alpha == 0) {
            return drawable;
        }
        Drawable shadeLayerDrawable = buildSolidDrawable(
                drawableStyle,
                Color.argb(alpha, 0, 0, 0)
        );
        ArrayList<Drawable> layers = new ArrayList<Drawable>();
        layers.add(drawable);
        layers.add(shadeLayerDrawable);
        return new LayerDrawable(layers.toArray(new Drawable[2]));
    }

    /**
     * Each state's text colour falls back to defaultColor, which in turn falls back to the
     * TextView's current default, so the view's existing colour is kept. Returns null only when
     * all five colours resolve to 0.
     */
    public static ColorStateList createTextColors(TextView target, DrawableStyle drawableStyle) {
        int[][] states;
        int defaultColor;
        if (drawableStyle.getDefaultTextColor() == 0) {
            defaultColor = target.getTextColors().getDefaultColor();
        } else {
            defaultColor = drawableStyle.getDefaultTextColor();
        }

        int pressedColor;
        if (drawableStyle.getPressedTextColor() == 0) {
            pressedColor = defaultColor;
        } else {
            pressedColor = drawableStyle.getPressedTextColor();
        }

        int disabledColor;
        if (drawableStyle.getDisabledTextColor() == 0) {
            disabledColor = defaultColor;
        } else {
            disabledColor = drawableStyle.getDisabledTextColor();
        }

        int focusedColor;
        if (drawableStyle.getFocusedTextColor() == 0) {
            focusedColor = defaultColor;
        } else {
            focusedColor = drawableStyle.getFocusedTextColor();
        }

        int selectedColor;
        if (drawableStyle.getSelectedTextColor() == 0) {
            selectedColor = defaultColor;
        } else {
            selectedColor = drawableStyle.getSelectedTextColor();
        }

        if (defaultColor == 0 &&
                pressedColor == 0 &&
                disabledColor == 0 &&
                focusedColor == 0 &&
                selectedColor == 0
                )
            return null;

        int[] textColors = new int[]{
                pressedColor,
                selectedColor,
                focusedColor,
                disabledColor,
                defaultColor,

        };
        // These rows are index-matched with textColors, and ColorStateList takes the first row
        // that matches. The pressed row excludes selected views, so a view that is both pressed
        // and selected gets the selected colour. The empty row comes last as the default.
        states = new int[][]{
                new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected},
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        return new ColorStateList(states, textColors);
    }

    /**
     * Swaps the TextView's default text colour for color while keeping any state that already has
     * its own colour. A state's current colour is replaced only when it equals the current
     * default. Example: default grey, pressed blue, color red gives pressed blue, red for
     * selected, focused and disabled, and a red default. Colour 0 returns the existing list
     * unchanged.
     */
    public static ColorStateList createTextColorsFor(TextView textView, int color) {
        if (color == 0) {
            return textView.getTextColors();
        }

        int[][] states;
        int[] textColors;

        states = new int[][] {
                new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected},
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        textColors = new int[5];

        ColorStateList currentColorStateList = textView.getTextColors();
        int defaultColor = currentColorStateList.getDefaultColor();

        // color is what getColorForState returns when no row of the current list matches, so
        // unmatched states also receive the new colour.
        int changedPressed = currentColorStateList.getColorForState(states[0], color);
        changedPressed = changedPressed == defaultColor ? color : changedPressed;
        textColors[0] = changedPressed;

        int changedSelected = currentColorStateList.getColorForState(states[1], color);
        changedSelected = changedSelected == defaultColor ? color : changedSelected;
        textColors[1] = changedSelected;

        int changedFocused = currentColorStateList.getColorForState(states[2], color);
        changedFocused = changedFocused == defaultColor ? color : changedFocused;
        textColors[2] = changedFocused;

        int changedDisabled = currentColorStateList.getColorForState(states[3], color);
        changedDisabled = changedDisabled == defaultColor ? color : changedDisabled;
        textColors[3] = changedDisabled;

        textColors[4] = color;
        return new ColorStateList(states, textColors);
    }
    
    public interface StyleCallback {
        void onDone();
    }
}
