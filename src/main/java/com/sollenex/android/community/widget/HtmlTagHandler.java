/*
 * Gives Html parsing support for the custom tags center, gray, size and androidP, compared without
 * regard to case. Other tags are ignored. For center, gray and size, the opening tag drops a
 * zero-width marker span at the current end of the output. The closing tag finds that marker,
 * removes it and applies the real style span from the marker to the current end. androidP adds
 * paragraph spacing at both its opening and its closing through appendBlankLine.
 */
package com.sollenex.android.community.widget;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import org.xml.sax.XMLReader;

/**
 *    由于安卓的Html接口默认行为只对安卓所支持几个有限的标签进行解析。所以有些需要自定义标签的时候，就需要用到接口方法Html.TagHandler
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * 要处理自定义标签，就要先解析开始标签并在输出中放入标记，
     * 再解析结束标签并将开始标记和结束标签之间的所有内容应用到相应的包装中。
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

        if (tag.equalsIgnoreCase("center")){

            if (opening){
                // Only records where the centered text begins. Alignment is applied when the
                // matching closing tag arrives.
                markSpanStart(output, new CenterTag());

            }else {
                //tag close
                closeSpan(output, CenterTag.class,
                        new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
            }

        }else if (tag.equalsIgnoreCase("gray")){

            if (opening){
                markSpanStart(output, new GrayTag());
            }else {
                closeSpan(output, GrayTag.class,
                        new ForegroundColorSpan(Color.parseColor("#aaaaaa"))
                );
            }
        }else if (tag.equalsIgnoreCase("size")){

            if (opening){
                markSpanStart(output, new SizeTag());
            }else {
                // Text inside size is set to a fixed 14, in density-independent units because the
                // second argument is true.
                closeSpan(output, SizeTag.class,
                        new AbsoluteSizeSpan(14, true)
                );
            }
        }else if (tag.equalsIgnoreCase("androidP")){
            if (opening){
                // Spacing on both sides separates the paragraph from the text before it and the
                // text after it.
                appendBlankLine(output);
            }else {
                appendBlankLine(output);
            }
        }
    }

    /**
     * 标记开始标签的标记类
     */
    private static class CenterTag{}
    /**
     * Each tag has its own marker class, so an open gray cannot be closed by a size end tag.
     */
    private static class GrayTag{}
    private static class SizeTag{}

    /**
     * 检查是否为新的字符串无需文字等新行
     */
    private static void appendBlankLine(Editable output) {

        // Makes the output end in an empty line without stacking extra breaks. An image span at
        // the end counts as a line break. Examples: "abc" gets "\n\n", "abc\n" gets "\n", and
        // "abc\n\n" gets nothing. Empty output also gets nothing, so a paragraph at the very start
        // adds no leading gap.
        int len = output.length();

        if (len >= 1) {
            if (output.getSpans(len - 1, len, ImageSpan.class).length >= 1) {
                output.append("\n");
                return;
            }
            if (output.charAt(len - 1) == '\n') {
                if (len >= 2 && (output.getSpans(len - 2, len, ImageSpan.class).length >= 1
                        || output.charAt(len - 2) == '\n')) {
                    return;
                }
                output.append("\n");
                return;
            }
        }
        if (len != 0) {
            output.append("\n\n");
        }
    }

    /**
     * 将标记附加到开始标签的输出
     */
    private static void markSpanStart(Editable text, Object mark) {

        int len = text.length();

        // With SPAN_MARK_MARK, the zero-length marker stays at this offset while later text is
        // appended after it. The flag is also how findMarkerSpan tells markers apart.
        text.setSpan(mark, len, len, Spanned.SPAN_MARK_MARK);

    }

    /**
     * 将标记附加到结束标签的输出，并在标记和文本结束处应用一个跨度
     */
    private static <T> void closeSpan(Editable text, Class<T> kind, Object repl) {

        int len = text.length();
        T obj = findMarkerSpan((Spanned) text, kind);
        int where = text.getSpanStart(obj);

        text.removeSpan(obj);

        // If nothing was written between the opening and closing tags, no span is applied. The
        // marker is still removed.
        if (where != len) {
            text.setSpan(repl, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 标记时需要检测的
     */
    private static <T> T findMarkerSpan(Spanned text, Class<T>  kind) {
        T[] spans = text.getSpans(0, text.length(), kind);

        if (spans.length == 0) {
            return null;
        }

        // Walks the returned array from the end. It returns the last span still flagged as a
        // marker. Spans already applied use SPAN_EXCLUSIVE_EXCLUSIVE, so they are never picked.
        for (int i = spans.length; i > 0; i--) {
            if (text.getSpanFlags(spans[i-1]) == Spanned.SPAN_MARK_MARK) {
                return spans[i-1];
            }
        }
        return null;
    }
}
