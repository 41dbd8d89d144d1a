/*
 * Builds the post editor as a compound view: one edit text inside a scroll view, plus a draggable
 * image grid and a one-time drag tip. Mention, stock and topic tokens are kept as whole units by a
 * text watcher. Before each edit it captures the colored or URL span under the edit position.
 * After the edit it either deletes that whole token or re-creates the span over the shifted range,
 * and a selection listener pushes the cursor past any token. insertMarkupText parses marked-up
 * text and hands each piece to insertText, insertLinkSpan, insertGoldSpan or insertImage, with
 * typed-character reports switched off while it runs. A host-supplied InputListener receives
 * length, line-count, typed-character, span-removal and image-count events, and
 * getImageFilePathList returns an empty list until setImages has run.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.adapter.UploadImageAdapter;
import com.sollenex.android.common.widget.DragGridView;
import com.sollenex.android.common.widget.SNBScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * 发讨论的编辑控件.
 * 只负责视图的更新
 */
public class SNBEditor extends LinearLayout {
    /**
     * Prefix joined onto an image name by deleteDraftImage to form the file path.
     */
    private static final String draftImageDir = PicUtil.draftDir;

    @BindView(R.id.upload_images)
    DragGridView imageGridView;

    @BindView(R.id.status_edit)
    SNBRichEditText statusEditText;

    @BindView(R.id.scrollview)
    SNBScrollView scrollView;

    @BindView(R.id.drag_tip)
    RelativeLayout dragTipView;

    @BindView(R.id.drag_tip_close)
    View dragTipCloseView;

    // 允许添加的最大图片数
    private int maxImageCount = 1;
    /**
     * Text length recorded in beforeTextChanged; afterTextChanged compares it with the new length
     * to detect deletion, e.g. 10 before and 9 after means a delete.
     */
    int contentLength = 0;
    /**
     * Set from the first path passed to setImages; getImageName only returns it while the grid
     * still has images.
     */
    private String imageName; // 第一张图片的名字
    /**
     * Last line count reported, so onLineCountChanged fires only when the count actually differs.
     */
    private int lineCount; // 记录编辑框行数
    /**
     * The three callbacks of one edit share the fields below: before stores the token span and its
     * bounds, on stores the inserted count, and after acts on both.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // Foreground or URL span found under the edit start; at most one of these is captured per
        // edit, and each is cleared after being handled.
        ForegroundColorSpan colorSpan;
        URLSpan urlSpan;
        // Bounds of the captured span as they were before the edit.
        int spanStart = 0;
        int spanEnd = 0;
        // Number of characters inserted by the edit; used both to shift span bounds and to detect
        // a single typed character.
        int cursorOffset = 0;
        boolean isDeleting = false;
        // Set by onTextChanged so afterTextChanged only acts after a real change.
        boolean textChanged = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Editable editable = statusEditText.getText();
            contentLength = statusEditText.getText().length();
            // The span covering the first changed character is captured only when exactly one such
            // foreground span exists; otherwise the URL span lookup is tried.
            ForegroundColorSpan[] spans = editable.getSpans(start, start + 1, ForegroundColorSpan.class);
            if (spans.length == 1) {
                colorSpan = spans[0];
                spanStart = editable.getSpanStart(spans[0]);
                spanEnd = editable.getSpanEnd(spans[0]);
            } else {
                URLSpan[] urlSpans = statusEditText.getText().getSpans(start, start + 1, URLSpan.class);
                if (urlSpans.length == 1) {
                    urlSpan = urlSpans[0];
                    spanStart = editable.getSpanStart(urlSpans[0]);
                    spanEnd = editable.getSpanEnd(urlSpans[0]);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.cursorOffset = count;
            this.textChanged = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Line-count and length reports run before the skip check, so they fire even for
            // changes that are otherwise ignored.
            if (statusEditText.getLineCount() != lineCount) {
                lineCount = statusEditText.getLineCount();
                if (inputListener != null) {
                    inputListener.onLineCountChanged(lineCount);
                }
            }

            if (inputListener != null) {
                inputListener.onLengthChanged(s.length());
            }

            // deleteImageSpan sets this flag just before its own delete so that the removal does
            // not also trigger token or image cleanup; clearing it here limits the skip to that
            // single change.
            if (skipTextChange) {
                skipTextChange = false;
                return;
            }
            if (textChanged) {
                textChanged = false;
                isDeleting = (contentLength > s.length());
                // 输入单个字符且不在Span上时, 通知监听者
                if (!isDeleting && colorSpan == null && urlSpan == null && cursorOffset == 1 && s.length() > 0 && inputListener != null && textWatchEnabled) {
                    // The selection sits just after the typed character, so one is subtracted;
                    // typing at index 4 leaves the cursor at 5 and reads charAt(4).
                    int cursorPosition = statusEditText.getSelectionStart() - 1;
                    if (cursorPosition > -1 && cursorPosition < s.length()) {
                        char c = s.charAt(cursorPosition);
                        inputListener.onCharTyped(c);
                    }
                }
                // 替换Span
                if (colorSpan != null) {
                    if (this.isDeleting) {
                        // Deleting any character of a token removes the whole token, not just that
                        // character.
                        removeSpansAtCursor();
                    } else {
                        // The old span is replaced by one shifted by the inserted count, e.g. a
                        // span at 3..8 with one character inserted becomes 4..9.
                        replaceForegroundSpan(colorSpan, spanStart + cursorOffset, spanEnd + cursorOffset);
                    }
                    colorSpan = null;
                }
                if (urlSpan != null) {
                    if (isDeleting) {
                        removeSpansAtCursor();
                    } else {
                        replaceUrlSpan(urlSpan, spanStart + cursorOffset, spanEnd + cursorOffset);
                    }
                    urlSpan = null;
                }
                // 删除末尾图片
                if (isDeleting) {
                    // On deletion, the last image span touching the end of the text is detached;
                    // its characters are left in place.
                    int len = s.length();
                    ImageSpan[] imageSpans = s.getSpans(len, len + 1, ImageSpan.class);
                    if (imageSpans.length > 0) {
                        s.removeSpan(imageSpans[imageSpans.length - 1]);
                    }
                }
            }
        }
    };

    /**
     * Cleared by insertMarkupText for its whole run so parsed characters are not reported through
     * onCharTyped.
     */
    private boolean textWatchEnabled = true;

    /**
     * 是否忽略下一次TextChanged的处理
     */
    boolean skipTextChange = false;

    public SNBEditor(Context context) {
        this(context, null);
    }

    public SNBEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent and then added with MATCH_PARENT in both directions; the
        // binding must follow addView so the bound views can be found.
        View view = LayoutInflater.from(context).inflate(R.layout.cmy_editor_root_new, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // init dereferences the bound views, so it has to run after bind.
        ButterKnife.bind(this);
        init();
    }

    /**
     * Only read when setImages builds its adapter, so a change takes effect on the next setImages
     * call.
     */
    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    private void init() {
        initListeners();
    }

    private void initListeners() {
        // A drag in the grid is cancelled as soon as the scroll view starts scrolling, so the two
        // gestures do not run together.
        imageGridView.setParentView(scrollView);
        scrollView.setStartScrollListener(new SNBScrollView.OnStartScrollListener() {
            @Override
            public void onStartScroll() {
                imageGridView.cancelDrag();
            }
        });
        // hideKeyboard and showKeyboard rely on this being set here.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        statusEditText.addTextChangedListener(textWatcher);
        statusEditText.setListener(new SNBRichEditText.SelectionListener() {
            @Override
            public void onSelectionChanged(int selStart, int selEnd) {
                // Every selection change is checked, so a tap or arrow move can never leave the
                // cursor inside a token.
                moveCursorPastSpans(selStart, selEnd);
            }
        });
        statusEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the edit text still handle the touch normally after the
                // content-change report.
                notifyContentChanged();
                return false;
            }
        });
    }

    /**
     * 删除文字里面的Spans
     */
    private void removeSpansAtCursor() {
        // Looks only at the character before the cursor; the first foreground span there is
        // removed together with all its text, then the first URL span found there is handled the
        // same way, and removing a GoldSpan is reported to the listener.
        int cursorPosition = statusEditText.getSelectionEnd();
        if (cursorPosition > 0) {
            Editable editable = statusEditText.getText();
            ForegroundColorSpan[] spans = editable.getSpans(cursorPosition - 1, cursorPosition, ForegroundColorSpan.class);
            if (spans.length > 0) {
                ForegroundColorSpan span = spans[0];
                if (span instanceof GoldSpan && inputListener != null) {
                    inputListener.onGoldSpanRemoved();
                }
                int start = editable.getSpanStart(span);
                int end = editable.getSpanEnd(span);
                editable.removeSpan(span);
                statusEditText.getText().delete(start, end);
            }
            URLSpan[] urlSpans = editable.getSpans(cursorPosition - 1, cursorPosition, URLSpan.class);
            if (urlSpans.length > 0) {
                URLSpan span = urlSpans[0];
                int start = editable.getSpanStart(span);
                int end = editable.getSpanEnd(span);
                editable.removeSpan(span);
                statusEditText.getText().delete(start, end);
            }
        }
    }

    /**
     * 如果选中区域上面含有Span或URLSpan，将光标移动到末尾
     *
     * @param selStart 光标起点
     * @param selEnd   光标终点
     */
    private void moveCursorPastSpans(int selStart, int selEnd) {
        // With the selection end at 0 there is no character before it, so there is nothing to
        // check.
        if (selEnd == 0) {
            return;
        }
        Editable editable = statusEditText.getText();
        // Any token covering the character before the selection end moves the cursor to that
        // token's end, e.g. a cursor at 5 inside a span at 3..8 jumps to 8.
        ForegroundColorSpan[] spans = editable.getSpans(selEnd - 1, selEnd, ForegroundColorSpan.class);
        for (ForegroundColorSpan span : spans) {
            int end = editable.getSpanEnd(span);
            statusEditText.setSelection(end);
        }
        URLSpan[] urlSpans = editable.getSpans(selEnd - 1, selEnd, URLSpan.class);
        for (URLSpan span : urlSpans) {
            int end = editable.getSpanEnd(span);
            statusEditText.setSelection(end);
        }
    }

    /**
     * A new span of the same kind is built rather than moving the old one: a LinkSpan gets the
     * theme's link color, and any other foreground span becomes a GoldSpan.
     */
    private void replaceForegroundSpan(ForegroundColorSpan oldSpan, int start, int end) {
        int len = statusEditText.getEditableText().length();
        // Leaves the old span untouched when the new range is out of bounds. A range ending
        // exactly at the text end is accepted.
        if (start < 0 || end > len || len == 0) {
            return;
        }
        ForegroundColorSpan replacementSpan;
        if (oldSpan instanceof LinkSpan) {
            int[] attrs = new int[]{R.attr.attr_text_link_color};
            // The link color comes from a theme attribute, falling back to 0 if the attribute is
            // missing, and the TypedArray is recycled after the read.
            TypedArray a = getContext().obtainStyledAttributes(attrs);
            replacementSpan = new LinkSpan(a.getColor(0, 0));
            a.recycle();
        } else {
            replacementSpan = new GoldSpan();
        }
        statusEditText.getEditableText().removeSpan(oldSpan);
        statusEditText.getEditableText().setSpan(replacementSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Uses the same bounds check as replaceForegroundSpan, but the URL span is replaced by a
     * colored LinkSpan, so later lookups find it as a foreground span.
     */
    private void replaceUrlSpan(URLSpan oldSpan, int start, int end) {
        int len = statusEditText.getEditableText().length();
        if (start < 0 || end > len || len == 0) {
            return;
        }
        int[] attrs = new int[]{R.attr.attr_text_link_color};
        TypedArray a = getContext().obtainStyledAttributes(attrs);
        ForegroundColorSpan replacementSpan = new LinkSpan(a.getColor(0, 0));
        a.recycle();
        statusEditText.getEditableText().removeSpan(oldSpan);
        statusEditText.getEditableText().setSpan(replacementSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * The list must not be null. A new adapter is built on every call, the first path is
     * remembered as the image name, and the drag tip is offered only when there are two or more
     * images.
     */
    public void setImages(List<String> imageFilePathList) {
        if (imageFilePathList.size() > 0) {
            imageName = imageFilePathList.get(0);
        }
        if (imageFilePathList.size() > 1) {
            showDragTip();
        }
        imageGridView.setVisibility(View.VISIBLE);
        UploadImageAdapter uploadAdapter = new UploadImageAdapter(getContext());
        uploadAdapter.setMaxCount(maxImageCount);
        imageGridView.setAdapter(uploadAdapter);
        uploadAdapter.setItems(imageFilePathList);
        uploadAdapter.setOnImageChangeListener(new UploadImageAdapter.OnImageChangeListener() {
            @Override
            public void onImageRemoved() {
                // Removing an image is reported only when the grid becomes empty; removals that
                // leave images behind send no event.
                if (getImageFilePathList().size() == 0 && inputListener != null) {
                    inputListener.onImageCountChanged(getImageFilePathList().size());
                }
            }
        });
        if (inputListener != null) {
            inputListener.onImageCountChanged(getImageFilePathList().size());
        }
    }

    private void showDragTip() {
        // The flag defaults to true, and hideDragTip stores false, so after the first hide the tip
        // is never shown again.
        if (PrivilegePreferences.getBoolean(getContext(), "first_show_drag_image_tip", true)) {
            dragTipView.setVisibility(View.VISIBLE);
            dragTipCloseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDragTip();
                }
            });
            // Auto-hides after five seconds on the main-thread worker; this also persists the
            // flag, even if the user never pressed close.
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    hideDragTip();
                }
            }, 5L, TimeUnit.SECONDS);
        }
    }

    private void hideDragTip() {
        dragTipView.setVisibility(View.GONE);
        PrivilegePreferences.putBoolean(getContext(), "first_show_drag_image_tip", false);
    }

    /**
     * Returns an empty list until setImages has attached an adapter.
     */
    public ArrayList<String> getImageFilePathList() {
        if (imageGridView.getAdapter() != null) {
            return ((UploadImageAdapter) imageGridView.getAdapter()).getImagePaths();
        }
        return new ArrayList<String>();
    }

    /**
     * Deletes the file for the first image name recorded by setImages.
     */
    public void deleteCurrentDraftImage() {
        deleteDraftImage(imageName);
    }

    public void deleteDraftImage(String imagePath) {
        // The name is joined onto the draft directory prefix before the emptiness check and the
        // file lookup.
        imagePath = draftImageDir + imagePath;
        if (!TextUtils.isEmpty(imagePath)) {
            File f = new File(imagePath);
            if (!f.exists()) {
                return;
            }
            // A failed delete is only logged; on success the media scanner is asked to rescan the
            // path so media listings drop the file.
            if (!f.delete()) {
                Logger2.debug("delete draft", "deleteDraftImage imagePath = " + imagePath + " had been deleted");
            } else {
                Logger2.debug("delete draft", "success");
                MediaScannerConnection.scanFile(getContext(), new String[]{f.getAbsolutePath()}, null, null);
            }
        }
    }

    /**
     * The string is parsed as HTML by SNBHtmlUtil and inserted at the selection end; the cursor
     * then goes to the end of the text, or to position 0 when moveCursorToEnd is false.
     */
    public void insertText(CharSequence str, boolean moveCursorToEnd) {
        int selectionEnd = statusEditText.getSelectionEnd();
        Editable editable = statusEditText.getText();
        editable.insert(selectionEnd, SNBHtmlUtil.fromHtml(str, getContext()));
        if (moveCursorToEnd) {
            statusEditText.setSelection(statusEditText.getText().length());
        } else {
            statusEditText.setSelection(0);
        }
        notifyContentChanged();
    }

    /**
     * 将带有@、$、#和[]标记的文本解析后插入到编辑框里面
     */
    public void insertMarkupText(String content) {
        // A small state machine: status 0 is plain text, 1 follows '@', 2 is inside '$..$', 3 is
        // inside '#..#' and 4 is inside '[..]'. For example, "$ABC$" flushes any buffered text,
        // buffers "$ABC" and closes on the second '$' into a link span, while "$$" does not close
        // because the buffer holds only one character.
        textWatchEnabled = false;
        int start = 0;
        StringBuilder text = new StringBuilder();
        int status = 0;
        while (start < content.length()) {
            char c = content.charAt(start++);
            switch (c) {
                case '@': //@人
                    // Starting a mention always flushes the buffer as plain HTML text, including
                    // an unfinished token such as "$AB".
                    insertText(text.toString(), true);
                    text.setLength(0);
                    text.append(c);
                    status = 1;
                    break;
                case '$': //股票
                    if (status == 2 && text.length() > 1) {
                        text.append(c);
                        insertLinkSpan(text.toString(), false);
                        text.setLength(0);
                        status = 0;
                        break;
                    }
                    insertText(text.toString(), true);
                    text.setLength(0);
                    text.append(c);
                    status = 2;
                    break;
                case '#': //话题
                    if (status == 3 && text.length() > 1) {
                        text.append(c);
                        insertLinkSpan(text.toString(), false);
                        text.setLength(0);
                        status = 0;
                        break;
                    }
                    insertText(text.toString(), true);
                    text.setLength(0);
                    text.append(c);
                    status = 3;
                    break;
                case '[': //贴图
                    // '[' starts a sticker only from plain state; inside another token it is just
                    // kept as text.
                    if (status == 0) {
                        insertText(text.toString(), true);
                        text.setLength(0);
                        status = 4;
                    }
                    text.append(c);
                    break;
                case ']':
                    text.append(c);
                    // A closing bracket turns the buffer, e.g. "[smile]", into an image through
                    // insertImage.
                    if (status == 4 && text.length() > 1) {
                        insertImage(text.toString());
                        text.setLength(0);
                        status = 0;
                    }
                    break;
                case ' ':
                    // A space ends a mention of at least one character after '@'; insertLinkSpan
                    // and insertGoldSpan each add their own trailing space.
                    if (status == 1 && text.length() > 1) {
                        //含有[]时作为GoldSpan插入, 否则作为链接插入
                        String mathText = text.toString();
                        if (mathText.contains("[") && mathText.contains("]"))
                            insertGoldSpan(text.toString());
                        else
                            insertLinkSpan(text.toString(), false);
                        text.setLength(0);
                        status = 0;
                    }
                // The space case falls through to here, so the space is also kept in the buffer
                // after a mention is inserted.
                default:
                    text.append(c);
                    break;
            }
        }
        // Whatever is left, including an unclosed token, is flushed as plain text.
        insertText(text.toString(), true);
        textWatchEnabled = true;
    }

    /**
     * Inserts the text as one span at the cursor and then a space. The selection end is read again
     * because inserting at the cursor advances it, which places the space after the token.
     */
    public void insertGoldSpan(CharSequence str) {
        GoldSpan linkSpan = new GoldSpan();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(str);
        builder.setSpan(linkSpan, 0, builder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int end = statusEditText.getSelectionEnd();
        statusEditText.getText().insert(end, builder);
        end = statusEditText.getSelectionEnd();
        statusEditText.getText().insert(end, " ");
        notifyContentChanged();
    }

    /**
     * With replaceCharUnderCursor the single character just before the cursor is replaced by the
     * token instead of inserting beside it; a space is always added after the token.
     */
    public void insertLinkSpan(CharSequence str, boolean replaceCharUnderCursor) {
        int[] attrs = new int[]{R.attr.attr_text_link_color};
        TypedArray a = getContext().obtainStyledAttributes(attrs);
        LinkSpan linkSpan = new LinkSpan(a.getColor(0, 0));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(str);
        builder.setSpan(linkSpan, 0, builder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int end = statusEditText.getSelectionEnd();
        if (replaceCharUnderCursor) {
            statusEditText.getText().replace(end - 1, end, builder);
        } else {
            statusEditText.getText().insert(end, builder);
        }
        end = statusEditText.getSelectionEnd();
        statusEditText.getText().insert(end, " ");
        a.recycle();
        notifyContentChanged();
    }

    public void notifyContentChanged() {
        if (inputListener != null) {
            inputListener.onContentChanged();
        }
    }

    public Editable getEditableText() {
        return statusEditText.getText();
    }

    public void setHint(String hint) {
        statusEditText.setHint(hint);
    }

    InputListener inputListener;
    InputMethodManager inputMethodManager;

    /**
     * May be left null; every callback site checks for null first.
     */
    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public interface InputListener {
        void onContentChanged();

        void onLengthChanged(int length);

        void onCharTyped(char c);

        void onLineCountChanged(int lineCount);

        void onGoldSpanRemoved();

        void onImageCountChanged(int imageCount);
    }

    /**
     * 获取编辑器内容的html格式
     */
    public String getContent() {
        // Returns the edit text's own HTML conversion, not the raw characters.
        return statusEditText.toHtml(true).toString();
    }

    /**
     * 获取编辑器文字的长度
     */
    public int getContentLength() {
        return statusEditText.getText().length();
    }

    public void setSelection(int i) {
        // Positions outside 0..length, both ends inclusive, are ignored rather than passed on to
        // the edit text.
        if (i < 0 || i > getContentLength()) {
            return;
        }
        statusEditText.setSelection(i);
    }

    public String getImageName() {
        // Returns null once the grid is empty, even though imageName itself keeps its old value.
        return getImageFilePathList().size() > 0 ? imageName : null;
    }

    /**
     * Fixed-color span used for mentions that contain brackets; removeSpansAtCursor and
     * replaceForegroundSpan tell it apart from LinkSpan with instanceof checks. Its creator
     * ignores the parcel contents and returns a new default span.
     */
    class GoldSpan extends ForegroundColorSpan {
        private String colorHex = "#C0A26F";
        private Creator<GoldSpan> creator = new Creator<GoldSpan>() {
            @Override
            public GoldSpan createFromParcel(Parcel source) {
                return createSpan(source);
            }

            @Override
            public GoldSpan[] newArray(int size) {
                return newSpanArray(size);
            }

            public GoldSpan createSpan(Parcel source) {
                return new GoldSpan();
            }

            public GoldSpan[] newSpanArray(int size) {
                return new GoldSpan[size];
            }
        };

        GoldSpan() {
            super(Color.parseColor("#C0A26F"));

        }
    }

    /**
     * Span colored with the theme link color passed in by the caller. It is an inner class, so its
     * creator can read the enclosing editor's context to rebuild that color instead of reading it
     * from the parcel.
     */
    class LinkSpan extends ForegroundColorSpan {
        LinkSpan(int color) {
            super(color);
        }

        private Creator<LinkSpan> creator = new Creator<LinkSpan>() {
            @Override
            public LinkSpan createFromParcel(Parcel source) {
                return createSpan(source);
            }

            @Override
            public LinkSpan[] newArray(int size) {
                return newSpanArray(size);
            }

            public LinkSpan createSpan(Parcel source) {
                int[] attrs = new int[]{R.attr.attr_text_link_color};
                TypedArray a = getContext().obtainStyledAttributes(attrs);
                LinkSpan linkSpan = new LinkSpan(a.getColor(0, 0));
                a.recycle();
                return linkSpan;
            }

            public LinkSpan[] newSpanArray(int size) {
                return new LinkSpan[size];
            }

        };
    }

    /**
     * 插入图片标签
     */
    public void insertImage(String imageUrl) {
        // Turns a token into an image tag, e.g. "[smile]" gives src "[smile].png" with the same
        // alt and title, parses it with SNBHtmlUtil, and moves the cursor one position past the
        // old insertion point.
        String imageTag = "<img src=\"" + imageUrl + ".png" + "\" alt=\"" + imageUrl + "\" title=\"" + imageUrl + "\" />";
        int selectionEnd = statusEditText.getSelectionEnd();
        statusEditText.getText().insert(selectionEnd, SNBHtmlUtil.fromHtml((CharSequence) imageTag, getContext(), false, 16));
        statusEditText.setSelection(selectionEnd + 1);
    }

    public void deleteImageSpan() {
        Editable editable = statusEditText.getText();
        // Works only when the cursor is between 1 and the text length, so there is a character
        // before it.
        int pos = statusEditText.getSelectionEnd();
        int len = editable.length();
        if (pos <= 0 || pos > len) {
            return;
        }

        ImageSpan[] spans = editable.getSpans(pos - 1, pos, ImageSpan.class);
        if (spans.length > 0) {
            ImageSpan span = spans[spans.length - 1];
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            editable.removeSpan(span);
            // The flag is set before the delete so the text watcher skips token and image cleanup
            // for this change.
            skipTextChange = true;
            statusEditText.getText().delete(start, end);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Depends on inputMethodManager, which is assigned during construction in initListeners.
        inputMethodManager.hideSoftInputFromWindow(statusEditText.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        inputMethodManager.showSoftInput(statusEditText, 0);
    }

    /**
     * 获取图片编辑区的高度
     */
    public int getImageViewHeight() {
        // Measured heights are 0 until the view has gone through a measure pass.
        return imageGridView.getMeasuredHeight();
    }

    /**
     * 获取编辑框的行高
     */
    public int getEditTextLineHeight() {
        return statusEditText.getLineHeight();
    }

    /**
     * 获取编辑框的行数
     */
    public int getEditTextLineCount() {
        return statusEditText.getLineCount();
    }

    /**
     * 获取编辑框的高度
     */
    public int getEditTextHeight() {
        return statusEditText.getMeasuredHeight();
    }

    /**
     * Fixes the grid at 200dp wide, drops the edit text's minimum height and uses margins of 10
     * instead of the 16 used by setFullLayout.
     */
    public void setCompactLayout() {
        imageGridView.getLayoutParams().width = (int) DensityUtil.dpToPx(200.0F);
        statusEditText.setMinHeight(0);
        statusEditText.setMinimumHeight(0);
        DensityUtil.setMargins(statusEditText, 10, 0, 10, 0);
        DensityUtil.setMargins(imageGridView, 10, 10, 10, 0);
    }

    public void setFullLayout() {
        // Brings back a 110dp minimum height for the edit text and a full-width grid.
        statusEditText.setMinHeight((int) DensityUtil.dpToPx(110.0F));
        imageGridView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        DensityUtil.setMargins(statusEditText, 16, 0, 16, 0);
        DensityUtil.setMargins(imageGridView, 16, 10, 16, 0);
    }

    /**
     * Only hides the grid; the adapter stays attached, so getImageFilePathList still returns its
     * paths.
     */
    public void hideImageGrid() {
        imageGridView.setVisibility(GONE);
    }
}
