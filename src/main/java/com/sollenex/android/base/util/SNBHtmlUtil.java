/*
 * Parses HTML with Html.fromHtml, then replaces every URLSpan with a URLSpanNoUnderline over the
 * same range, or drops it when links are off. It can then lay one size span over the whole text.
 * Almost every public method forwards to the four-argument fromHtml, and the TextView overloads
 * also install LinkMovementMethod so taps reach onClick. highlight rewrites search markup before
 * parsing, and the two span classes keep a pressed look that shows after the next invalidate.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.common.UrlOpener;

/**
 * Turns the HTML of posts, comments and titles into styled text: links (stocks, users, topics,
 * pages) open through UrlOpener without an underline, and a size in sp can be set on the whole.
 */
public class SNBHtmlUtil {

    /**
     * Opaque ARGB. PRESSED_COLOR reuses this RGB at alpha 0x33, and highlight writes the same RGB
     * as "#1E82D2", so change the three together.
     */
    private static final int LINK_COLOR = 0xFF1E82D2;
    private static final int PRESSED_COLOR = 0x331E82D2;

    /**
     * @param linkable false leaves the links as plain text
     * @param sizeSp   the text size, or 0 to keep the view's
     */
    public static Spanned fromHtml(CharSequence html, Context context, boolean linkable, int sizeSp) {
        // Null html becomes "" so the parser never sees null. The builder makes the parsed text
        // editable for the span swaps below.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html.toString()));
        // getSpans returns an array, so removing and adding spans inside the loop does not disturb
        // the iteration.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The old span is removed either way. With linkable false, the anchor text stays but
            // nothing in it is clickable.
            text.removeSpan(span);
            if (linkable) {
                // The new span covers exactly the old range and keeps its URL.
                text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (sizeSp > 0) {
            // The true flag makes the size scale with screen density. INCLUSIVE_INCLUSIVE lets
            // text inserted at either end take the size too.
            text.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return text;
    }

    public static Spanned fromHtml(CharSequence html, Context context, boolean linkable) {
        return fromHtml(html, context, linkable, 0);
    }

    public static Spanned fromHtml(CharSequence html, Context context) {
        return fromHtml(html, context, true, 0);
    }

    /**
     * Also lets the view follow the links.
     */
    public static Spanned fromHtml(CharSequence html, Context context, TextView view) {
        // Without a movement method, a TextView does not pass taps to clickable spans, so the
        // links would not open.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return fromHtml(html, context, true, 0);
    }

    public static Spanned parseHtml(CharSequence html, Context context, TextView view, int sizeSp) {
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return fromHtml(html, context, true, sizeSp);
    }

    public static Spanned parseHtml(CharSequence html, Context context, TextView view) {
        return fromHtml(html, context, view);
    }

    public static Spanned parseHtml(CharSequence html, Context context, boolean linkable) {
        return fromHtml(html, context, linkable, 0);
    }

    public static Spanned fromHtmlWithFlag(CharSequence html, Context context, boolean linkable) {
        return fromHtml(html, context, linkable, 0);
    }

    public static Spanned fromHtmlWithPaidMention(CharSequence html, Context context, boolean linkable, int sizeSp) {
        return fromHtml(html, context, linkable, sizeSp);
    }

    public static Spanned toHtml(CharSequence html, Context context, boolean linkable) {
        return fromHtml(html, context, linkable, 0);
    }

    public static Spanned toSpanned(CharSequence html, Context context, boolean linkable) {
        return fromHtml(html, context, linkable, 0);
    }

    public static Spanned toSpanned(CharSequence html, Context context, boolean linkable, int sizeSp) {
        return fromHtml(html, context, linkable, sizeSp);
    }

    public static Spanned toSpannedText(CharSequence html, Context context, boolean linkable, int sizeSp) {
        return fromHtml(html, context, linkable, sizeSp);
    }

    public static Spanned toSpannedWithSize(CharSequence html, Context context, boolean linkable, int sizeSp) {
        return fromHtml(html, context, linkable, sizeSp);
    }

    public static Spanned parseWithSize(CharSequence html, Context context, boolean linkable, int sizeSp) {
        return fromHtml(html, context, linkable, sizeSp);
    }

    public static Spanned parse(CharSequence html, Context context, boolean linkable, int sizeSp) {
        return fromHtml(html, context, linkable, sizeSp);
    }

    public static Spanned buildHtml(CharSequence html, Context context, boolean linkable, int sizeSp) {
        return fromHtml(html, context, linkable, sizeSp);
    }

    /**
     * Search results mark the matched words as &lt;em&gt;; they are shown in the link colour.
     */
    public static String highlight(String html) {
        if (html == null) {
            return "";
        }
        // A plain string replace: other tags pass through unchanged, and null input gives ""
        // rather than null.
        return html.replace("<em>", "<font color=\"#1E82D2\">").replace("</em>", "</font>");
    }

    public static String markHighlight(String html) {
        return highlight(html);
    }

    /**
     * A link without an underline; it is shaded while pressed.
     */
    public static class URLSpanNoUnderline extends URLSpan {

        /**
         * Read on every redraw by updateDrawState, and changed only through setHighlight.
         */
        private boolean pressed;

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        public void setHighlight(boolean pressed, TextView view) {
            this.pressed = pressed;
            // The invalidate forces a redraw, so the new background appears at once.
            view.invalidate();
        }

        @Override
        public void onClick(View widget) {
            // The URL goes to UrlOpener with the tapped view's context, not the context given to
            // fromHtml.
            UrlOpener.open(getURL(), widget.getContext());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(LINK_COLOR);
            ds.setUnderlineText(false);
            // The background is set on every draw, so the shading clears as soon as pressed turns
            // false.
            ds.bgColor = pressed ? PRESSED_COLOR : Color.TRANSPARENT;
        }
    }

    /**
     * An icon in the text (e.g. before "[网页链接]"); source is the text it stands for.
     */
    public static class DrawableSpan extends ImageSpan {

        public DrawableSpan(Drawable drawable, String source, int verticalAlignment) {
            super(drawable, source, verticalAlignment);
        }

        public void setHighlight(boolean pressed, float x, TextView view) {
            if (pressed) {
                // SRC_ATOP paints PRESSED_COLOR over the drawable's opaque pixels only, leaving
                // transparent areas alone.
                getDrawable().setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
            } else {
                // The drawable is changed in place, so the tint stays until this branch clears it.
                getDrawable().clearColorFilter();
            }
            view.invalidate();
        }
    }
}
