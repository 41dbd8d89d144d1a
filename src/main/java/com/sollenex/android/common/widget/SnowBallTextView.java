/*
 * TextView that parses plain text as HTML on setText and handles taps on clickable spans itself.
 * onTouchEvent maps a touch to a character offset, highlights the span under a press through
 * setHighlightSpan and runs its onClick on release. pressedSpan carries the pressed span between
 * those events. dispatchTouchEvent clears an active selection when a new press starts.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.SNBHtmlUtil;

public class SnowBallTextView extends AppCompatTextView {

    /**
     * Span under the current press; set on ACTION_DOWN and cleared by setHighlightSpan(false).
     */
    private ClickableSpan pressedSpan;

    public SnowBallTextView(Context context) {
        super(context);
    }

    public SnowBallTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnowBallTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only non-empty text that is not Spanned is parsed, so already styled text, such as the
        // value from getText(), is not parsed twice. Any exception leaves the view empty and logs
        // the message.
        try {
            // isInEditMode避免插件错误
            if (!isInEditMode() && !TextUtils.isEmpty(text) && !(text instanceof Spanned)) {
                text = SNBHtmlUtil.parseHtml(text, getContext(), true);
            }
            super.setText(text, type);
        } catch (Exception e) {
            super.setText("", type);
            Logger2.debug("SnowBallTextView", e.getMessage());
        }
    }

    private void setHighlightSpan(boolean pressed) {
        // Only URLSpanNoUnderline spans get a highlight. A DrawableSpan touching the character
        // just before the span is highlighted too if its source is one of the two fixed labels; it
        // is placed at the x position of the span's first character.
        if (pressedSpan != null && pressedSpan instanceof SNBHtmlUtil.URLSpanNoUnderline) {
            ((SNBHtmlUtil.URLSpanNoUnderline) pressedSpan).setHighlight(pressed, this);
            int start = ((Spanned) getText()).getSpanStart(pressedSpan);
            //如果当前点中颜色处理的对象是Span,
            SNBHtmlUtil.DrawableSpan[] drawableSpans = ((Spanned) getText()).getSpans(start - 1, start, SNBHtmlUtil.DrawableSpan.class);
            if (drawableSpans.length != 0 && isImageOrLinkSpan(drawableSpans[0])) {
                float startPosition = getSpanHorizontalPosition(this, pressedSpan);
                drawableSpans[0].setHighlight(pressed, startPosition, this);
            }
            invalidate();
        }
        // A release or cancel forgets the pressed span even when it could not be highlighted.
        if (!pressed) {
            pressedSpan = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            int action = event.getAction();

            Logger2.debug("MotionEvent", "MotionEvent value:  " + event.toString());
            if (action == MotionEvent.ACTION_CANCEL) {
                setHighlightSpan(false);
            }

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Touch coordinates are moved into text-layout space by removing the total padding
                // and adding the scroll offset. They are then turned into a line and a character
                // offset, and spans covering that offset count as hit.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                //找到点击的Clickablespan
                ClickableSpan[] clickSpans = spanned.getSpans(off, off + 1, ClickableSpan.class);
                if (clickSpans.length != 0) {
                    // ACTION_UP clears the highlight and clicks the first span; ACTION_DOWN
                    // records and highlights it. Either way the event is consumed, so the
                    // superclass never sees it.
                    if (action == MotionEvent.ACTION_UP) {
                        //这里触发的原因是点击事件
                        setHighlightSpan(false);
                        clickSpans[0].onClick(this);
                    } else {
                        //这里触发的原因是Touch事件
                        pressedSpan = clickSpans[0];
                        setHighlightSpan(true);
                    }
                    //表示当前命中点击事件，终止后续的事件传递
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    // A release away from any span still clears a highlight left by the earlier
                    // press.
                    setHighlightSpan(false);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While a selection exists, a new press re-sets the same text, which drops the selection;
        // Spanned text is not parsed again by setText.
        if( getSelectionStart() != getSelectionEnd()) {
            if( event.getActionMasked() == MotionEvent.ACTION_DOWN){
                CharSequence text = getText();
                    setText(null);
                    setText(text);
                }
        }
        return super.dispatchTouchEvent( event );
    }

    private float getSpanHorizontalPosition(TextView textView, ClickableSpan span) {
        Spanned spanned = (Spanned) textView.getText();
        int start = spanned.getSpanStart(span);
        return textView.getLayout().getPrimaryHorizontal(start);
    }

    /**
     * True only for a non-null DrawableSpan whose source equals one of the two fixed labels.
     */
    private boolean isImageOrLinkSpan(SNBHtmlUtil.DrawableSpan drawableSpan) {
        if (drawableSpan == null) {
            return false;
        }
        String displayText = drawableSpan.getSource();
        return "[网页链接]".equals(displayText) || "[查看图片]".equals(displayText);
    }
}
