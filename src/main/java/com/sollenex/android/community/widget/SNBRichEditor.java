/*
 * Builds a long-article editor from the cmy_rich_editor layout: a title field, an SNBRichEditText
 * body and a toolbar. Bold, italic and header buttons toggle spans over the body's selection, the
 * link button asks for a URL and wraps it in a URLSpan, and the emoji button shows or hides an
 * EmotionWidget whose taps insert or delete text at the cursor. Topic, image, mention, stock and
 * privacy buttons only report their view id to the OnToolClickListener. The host answers later
 * through insertText, insertLink or setPrivate, and reads the result with getTitle,
 * getContentLength and getHtml.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;

import butterknife.ButterKnife;

/**
 * The long-article editor: a title, the text, and a toolbar. Bold, italic, header and link style
 * the selected text here; topic, image, @mention, stock and privacy go to the host through the
 * OnToolClickListener, which hands results back with insertText and setPrivate.
 */
public class SNBRichEditor extends LinearLayout {

    public interface OnToolClickListener {
        /**
         * One of R.id.hash_tag, R.id.image, R.id.at, R.id.stock, R.id.status_privacy.
         */
        void onToolClick(int toolId);
    }

    LinearLayout mToolBar;
    EmotionWidget mEmotionWidget;
    ImageButton mBoldIB;
    ImageButton mItalicIB;
    ImageButton mHeadIB;
    ImageButton mLinkIB;
    ImageButton hashTagIB;
    ImageButton mImageIB;
    ImageButton mAtIB;
    ImageButton mStockIB;
    ImageButton mEmojiIB;
    ImageView serviceCloseTipIcon;
    RelativeLayout serviceTipContainer;
    TextView serviceTipText;
    View publicState;
    View privateState;
    View statusPrivacy;

    private EditText titleEdit;
    private SNBRichEditText contentEdit;
    private OnToolClickListener toolClickListener;
    /**
     * Matches which of publicState and privateState is visible; only setPrivate changes it.
     */
    private boolean isPrivate = false;

    public SNBRichEditor(Context context) {
        this(context, null);
    }

    public SNBRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.cmy_rich_editor, this, true);
        ButterKnife.bind(this);
        titleEdit = (EditText) findViewById(R.id.rich_title);
        contentEdit = (SNBRichEditText) findViewById(R.id.rich_content);

        mBoldIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh span, because setting an already attached span object
                // again moves it instead of adding a second one.
                toggleSpan(new StyleSpan(Typeface.BOLD));
            }
        });
        mItalicIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSpan(new StyleSpan(Typeface.ITALIC));
            }
        });
        mHeadIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header style is text at 1.25 times size; sameStyle treats every
                // RelativeSizeSpan as the same style, whatever its factor.
                toggleSpan(new RelativeSizeSpan(1.25f));
            }
        });
        mLinkIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                askLink();
            }
        });
        mEmojiIB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmotionWidget.setVisibility(mEmotionWidget.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        mEmotionWidget.setEmotionClickListener(new EmotionWidget.EmotionClickListener() {
            @Override
            public void onEmotionClick(String code) {
                // Math.max turns a missing selection (-1) into 0; the emoji goes in at the
                // selection end, so selected text stays.
                contentEdit.getText().insert(Math.max(0, contentEdit.getSelectionEnd()), code);
            }

            @Override
            public void onDeleteClick() {
                int end = contentEdit.getSelectionEnd();
                // Deletes the single character before the selection end; at the start of the text
                // nothing happens.
                if (end > 0) {
                    contentEdit.getText().delete(end - 1, end);
                }
            }
        });
        serviceCloseTipIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceTipContainer.setVisibility(GONE);
            }
        });
        // One listener for the five host tools; the view id tells the host which was tapped, and
        // without a listener the tap is dropped.
        OnClickListener toHost = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolClickListener != null) {
                    toolClickListener.onToolClick(v.getId());
                }
            }
        };
        hashTagIB.setOnClickListener(toHost);
        mImageIB.setOnClickListener(toHost);
        mAtIB.setOnClickListener(toHost);
        mStockIB.setOnClickListener(toHost);
        statusPrivacy.setOnClickListener(toHost);
        // Starts in the public state so the two state views agree with isPrivate from the outset.
        setPrivate(false);
    }

    public void setOnToolClickListener(OnToolClickListener listener) {
        this.toolClickListener = listener;
    }

    /**
     * Puts the span on the selection, or takes it off where a span of its kind already starts.
     */
    private void toggleSpan(Object span) {
        int start = Math.min(contentEdit.getSelectionStart(), contentEdit.getSelectionEnd());
        int end = Math.max(contentEdit.getSelectionStart(), contentEdit.getSelectionEnd());
        // The selection ends can come in either order; no selection (-1) or a bare cursor, e.g.
        // 5..5, does nothing.
        if (start < 0 || start == end) {
            return;
        }
        Editable text = contentEdit.getText();
        // Only a span of the same style covering the whole selection is removed, and removed
        // entirely: bold over 2..10 with 4..6 selected loses all of 2..10.
        for (Object old : text.getSpans(start, end, span.getClass())) {
            if (sameStyle(old, span) && text.getSpanStart(old) <= start && text.getSpanEnd(old) >= end) {
                text.removeSpan(old);
                return;
            }
        }
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the style.
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static boolean sameStyle(Object a, Object b) {
        if (a instanceof StyleSpan && b instanceof StyleSpan) {
            return ((StyleSpan) a).getStyle() == ((StyleSpan) b).getStyle();
        }
        // StyleSpans match only on equal style, so bold and italic don't cancel each other; any
        // other pair of one class counts as a match.
        return true;
    }

    private void askLink() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.rich_editor_link)
                .inputType(InputType.TYPE_TEXT_VARIATION_URI)
                .input("http://", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String url = input.toString().trim();
                        // Blank or whitespace-only input inserts nothing; otherwise the trimmed
                        // URL is both the shown text and the target.
                        if (!TextUtils.isEmpty(url)) {
                            insertLink(url, url);
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * A link at the cursor: on the selection if there is one, otherwise as new text.
     */
    public void insertLink(String text, String url) {
        int start = Math.max(0, Math.min(contentEdit.getSelectionStart(), contentEdit.getSelectionEnd()));
        int end = Math.max(0, Math.max(contentEdit.getSelectionStart(), contentEdit.getSelectionEnd()));
        Editable editable = contentEdit.getText();
        // With no selection the text is inserted and the span covers it, e.g. cursor 4 and "abc"
        // gives 4..7; with a selection the text argument is ignored and the selection becomes the
        // link.
        if (start == end) {
            editable.insert(start, text);
            end = start + text.length();
        }
        editable.setSpan(new URLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Plain marked text at the cursor: "@name", "$name(SYMBOL)$" or "#topic#", then a space.
     */
    public void insertText(String text) {
        int end = Math.max(0, contentEdit.getSelectionEnd());
        // Inserted at the selection end, after any selected text, followed by one space.
        contentEdit.getText().insert(end, text + " ");
    }

    public void showServiceTip(String text) {
        serviceTipText.setText(text);
        // The tip stays shown until its close icon hides it.
        serviceTipContainer.setVisibility(VISIBLE);
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
        publicState.setVisibility(isPrivate ? GONE : VISIBLE);
        privateState.setVisibility(isPrivate ? VISIBLE : GONE);
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public String getTitle() {
        return titleEdit.getText().toString().trim();
    }

    public int getContentLength() {
        // Counted after trimming, so leading and trailing spaces and line breaks don't count; an
        // all-space body gives 0.
        return contentEdit.getText().toString().trim().length();
    }

    /**
     * The article as HTML, with the styles and links of the text.
     */
    public String getHtml() {
        // Html.toHtml turns the bold, italic, size and link spans into tags, so the styles set
        // here survive in the result.
        return Html.toHtml(contentEdit.getText());
    }
}
