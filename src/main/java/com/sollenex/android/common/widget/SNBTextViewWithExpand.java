/*
 * Extends the project's text view so that text running past a set number of lines is cut to that
 * many lines and ends with a clickable expand label and icon, while the full text instead ends
 * with a fold label and icon. setText keeps the full text and posts a check that runs after
 * layout. That check picks appendExpandLink or appendFoldLink from the expanded flag. Clicking
 * either link flips the flag through setExpand, sets the stored text again and then notifies the
 * matching listener.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;

public class SNBTextViewWithExpand extends SnowBallTextView {

    /**
     * Line budget in the folded state; setMaxShowLines accepts only positive values, so it stays
     * at least 1.
     */
    private int maxShowLines = 3;
    /**
     * Text as last passed to setText, without any appended label, so a click can restore it;
     * appendExpandLink and appendFoldLink write through super.setText and so never overwrite it.
     */
    private CharSequence originalText;
    private boolean expanded;

    private ClickableLinkSpan.OnSpanClickListener expandListener;
    private ClickableLinkSpan.OnSpanClickListener foldListener;

    public SNBTextViewWithExpand(Context context) {
        super(context);
    }

    public SNBTextViewWithExpand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SNBTextViewWithExpand(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only changes the line limit; the labels are rebuilt by the next setText, which is why the
     * click handlers call setText right after this.
     */
    public void setExpand(boolean expand) {
        expanded = expand;
        if (expanded) {
            setMaxLines(Integer.MAX_VALUE);
        } else {
            setMaxLines(maxShowLines);
        }
    }

    public void setOnExpandSpanClickListener(ClickableLinkSpan.OnSpanClickListener listener) {
        expandListener = listener;
    }

    public void setOnFoldSpanClickListener(ClickableLinkSpan.OnSpanClickListener listener) {
        foldListener = listener;
    }

    /**
     * Values of zero or below are ignored. The new limit is used by the line check at once but
     * reaches setMaxLines only on the next setExpand(false).
     */
    public void setMaxShowLines(int maxShowLines) {
        if (maxShowLines > 0) {
            this.maxShowLines = maxShowLines;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        super.setText(text, type);
        //如果行数大于最大显示行数，则自动加上“...展开”或“收起”
        this.post(new Runnable() {
            @Override
            public void run() {
                if (getLineCount() > maxShowLines) {
                    if (expanded) {
                        appendFoldLink();
                    } else {
                        appendExpandLink();
                    }
                }
            }
        });
    }

    private void appendExpandLink() {
        try {
            String expand = "...展开";
            // Room reserved for the label: its pixel width plus 18dp, which leaves space for the
            // icon appended after it.
            int expandWidth = measureText(getPaint(), expand) + (int) DensityUtil.dpToPx(18);
            // Zero-based index of the last visible line, e.g. 2 when maxShowLines is 3.
            int index = maxShowLines - 1;
            Layout layout = getLayout();
            int lineStart = layout.getLineStart(index);
            int lineEnd = layout.getLineEnd(index);
            CharSequence text = getText().subSequence(0, lineEnd);
            CharSequence moreText = getText().subSequence(lineStart, lineEnd);
            // Shows only the text up to the end of that line, so the layout read by the loop below
            // holds the cut text.
            super.setText(text, BufferType.NORMAL);
            // Drops one character at a time from the end of the last line until that line plus the
            // label is narrower than the layout, e.g. with a 600px layout, a 590px line and a 60px
            // label it trims until the line is under 540px.
            while (measureText(getPaint(), moreText.toString()) + expandWidth >= getLayout().getWidth()) {
                lineEnd--;
                text = text.subSequence(0, lineEnd);
                moreText = text.subSequence(lineStart, lineEnd);
            }
            // A trailing line break would push the label onto a new line, so it is removed.
            if (text.toString().endsWith("\n") && text.length() >= 1) {
                text = text.subSequence(0, text.length() - 1);
            }

            final SpannableStringBuilder linkBuilder = new SpannableStringBuilder(text);
            // The trailing x is a placeholder character that the drawable span below draws as the
            // icon.
            linkBuilder.append(expand + "x");
            // Covers the last two characters of the label, the ones just before the placeholder,
            // with a link span.
            linkBuilder.setSpan(new ClickableLinkSpan(getContext(), new ClickableLinkSpan.OnSpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    onExpandClicked(view);
                }
            }), linkBuilder.length() - 3, linkBuilder.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            final Drawable drawable = ResourceUtils.getDrawable(R.drawable.icon_expand);
            int size = getResources().getDimensionPixelOffset(R.dimen.link_width);
            drawable.setBounds(0, 0, size, size);
            linkBuilder.setSpan(new SNBHtmlUtil.DrawableSpan(drawable, null, 1), linkBuilder.length() - 1, linkBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // Makes the icon itself clickable too, with the same handler as the label.
            linkBuilder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    onExpandClicked(widget);
                }
            }, linkBuilder.length() - 1, linkBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            super.setText(linkBuilder, BufferType.NORMAL);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * setText goes through the override, so the full text is shown again and the posted check then
     * adds the fold label if it still runs past maxShowLines.
     */
    private void onExpandClicked(View widget) {
        setExpand(true);
        setText(originalText);
        if (expandListener != null) {
            expandListener.onSpanClick(widget);
        }
    }

    private void onFoldClicked(View view) {
        setExpand(false);
        setText(originalText);
        if (foldListener != null) {
            foldListener.onSpanClick(view);
        }
    }

    private void appendFoldLink() {
        try {
            String fold = " 收起";
            // Starts from the full current text, since no lines are cut in the expanded state;
            // label and icon spans follow the same layout as appendExpandLink.
            final SpannableStringBuilder linkBuilder = new SpannableStringBuilder(getText());
            linkBuilder.append(fold + "x");
            linkBuilder.setSpan(new ClickableLinkSpan(getContext(), new ClickableLinkSpan.OnSpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    onFoldClicked(view);
                }
            }), linkBuilder.length() - 3, linkBuilder.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            final Drawable drawable = ResourceUtils.getDrawable(R.drawable.icon_fold);
            int size = getResources().getDimensionPixelOffset(R.dimen.link_width);
            drawable.setBounds(0, 0, size, size);
            linkBuilder.setSpan(new SNBHtmlUtil.DrawableSpan(drawable, null, 1), linkBuilder.length() - 1, linkBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            linkBuilder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    onFoldClicked(widget);
                }
            }, linkBuilder.length() - 1, linkBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            super.setText(linkBuilder, BufferType.NORMAL);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sums the per-character advance widths, truncating the running total to int at each step:
     * widths 3.6 and 3.6 give 3, then 6, not 7.
     */
    public static int measureText(Paint paint, String str) {
        int iRet = 0;
        int len = str.length();
        float[] widths = new float[len];
        paint.getTextWidths(str, widths);
        for (int j = 0; j < len; j++) {
            iRet = (int) (iRet + widths[j]);
        }
        return iRet;
    }

}
