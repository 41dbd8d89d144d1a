package com.sollenex.android.community.widget;

import android.content.Context;
import android.text.Editable;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import com.sollenex.android.common.widget.SnowBallEditText;

/**
 * The status editor's text field. It reports selection changes, so the editor can keep the cursor
 * out of @mention, $stock$ and link spans, and gives its text as the HTML a status is sent in.
 */
public class SNBRichEditText extends SnowBallEditText {

    public interface SelectionListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    private SelectionListener listener;

    public SNBRichEditText(Context context) {
        super(context);
    }

    public SNBRichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (listener != null) {
            listener.onSelectionChanged(selStart, selEnd);
        }
    }

    /**
     * With escape, the text is HTML-escaped, links become &lt;a href&gt; and line breaks &lt;br/&gt;;
     * without, it is the plain text.
     */
    public CharSequence toHtml(boolean escape) {
        Editable text = getText();
        if (!escape) {
            return text.toString();
        }
        StringBuilder html = new StringBuilder();
        int index = 0;
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        java.util.Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        for (URLSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start < index) {
                continue;
            }
            html.append(escape(text.subSequence(index, start)));
            html.append("<a href=\"").append(span.getURL().replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\"", "&quot;")).append("\">")
                    .append(escape(text.subSequence(start, end))).append("</a>");
            index = end;
        }
        html.append(escape(text.subSequence(index, text.length())));
        return html.toString();
    }

    private static String escape(CharSequence text) {
        return text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\n", "<br/>");
    }
}
