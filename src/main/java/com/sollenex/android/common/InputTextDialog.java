/*
 * Shows a title, subtitle, one EditText and two text buttons in a borderless dialog, and hands the
 * input to an InputTextCallback. A TextWatcher runs after every change to the field. It shows the
 * delete icon for non-empty text, and it enables and tints the right button only when
 * isConfirmable accepts the trimmed text. It also deletes characters that isAcceptable rejects.
 * The buttons only report to the callback, so dismissing the dialog is left to it.
 */
package com.sollenex.android.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.ViewUtil;

/**
 * Dialog for provide input text
 */
public class InputTextDialog extends Dialog {
    private TextView leftButton;
    private TextView rightButton;
    private EditText inputEditText;
    private ImageView deleteView;
    private TextView titleView;
    private TextView subTitleView;
    /**
     * The watcher and both buttons check this for null on every event, so it may be set at any
     * time; with none set, any change leaves the right button disabled.
     */
    private InputTextCallback listener;

    //文本变化监听
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // A rejected edit deletes from the Editable, so one keystroke can run this method several
        // times. If the callback rejects both "ab" and "b", then "ab" becomes "b" and then "", and
        // the empty branch ends the chain.
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                rightButton.setClickable(false);
                rightButton.setTextColor(ResourceUtils.getColor(R.color.gray));
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
                // isConfirmable sees trimmed text, so "  ab " is judged as "ab". Whitespace-only
                // text such as "   " reaches it as "", yet it still counts as non-empty and shows
                // the delete icon.
                if (listener != null && listener.isConfirmable(s.toString().trim())) {
                    rightButton.setClickable(true);
                    rightButton.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
                } else {
                    rightButton.setClickable(false);
                    rightButton.setTextColor(ResourceUtils.getColor(R.color.gray));
                }

                // isAcceptable gets the untrimmed text. A rejection removes the character before
                // the last one, or the only one: "abcd" becomes "abd". Editing the Editable runs this watcher again
                // on the shorter text.
                if (listener != null && !listener.isAcceptable(s.toString())) {
                    //不合法输入时，删除倒数第二个字符
                    inputEditText.getText().delete(Math.max(0, s.length() - 2), Math.max(1, s.length() - 1));
                }
            }

        }
    };

    public InputTextDialog(Context context) {
        super(context);
        // Must come before setContentView, because a window refuses feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.input_text_dialog);

        View container = findViewById(R.id.dialog_input_container);
        if (ThemeManager.getInstance().isNightMode()) {
            container.setBackgroundColor(ResourceUtils.getColor(R.color.blk_level8_night));
        } else {
            ViewUtil.setBackground(container, ResourceUtils.getDrawable(R.drawable.cell_bg_with_stroke_selector));
        }

        titleView = (TextView) findViewById(R.id.dialog_title);
        subTitleView = (TextView) findViewById(R.id.dialog_sub_title);
        leftButton = (TextView) findViewById(R.id.bt_left);
        rightButton = (TextView) findViewById(R.id.bt_right);
        inputEditText = (EditText) findViewById(R.id.dialog_input_text);
        deleteView = (ImageView) findViewById(R.id.dialog_delete);

        // setText("") runs the watcher's empty branch, which hides this icon and disables the
        // right button.
        deleteView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.setText("");
            }
        });

        // Only reports the cancel; the dialog stays open unless the callback dismisses it.
        leftButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // setOnClickListener also makes the view clickable, so this button takes clicks until the
        // watcher first runs.
        rightButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Trimmed in the same way as the text that isConfirmable approved.
                    String input = inputEditText.getText().toString().trim();
                    listener.onConfirm(input);
                }
            }
        });
        inputEditText.addTextChangedListener(textWatcher);
        // Touches outside the window no longer cancel the dialog; the back key still does, because
        // a Dialog is cancelable by default.
        setCanceledOnTouchOutside(false);
    }

    public void setListener(InputTextCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // Writes the layout's own title view, since FEATURE_NO_TITLE removed the window title.
        titleView.setText(title);
    }

    /**
     * 设置输入框提示文本
     */
    public void setHint(String hintText) {
        inputEditText.setHint(hintText);
    }

    /**
     * 设置输入框文本
     */
    public void setText(String text) {
        // This runs the watcher, so the callback judges preset text as if it had been typed.
        inputEditText.setText(text);
        inputEditText.setSelection(text.length());
    }

    /**
     * 设置左边按钮文本
     */
    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    /**
     * 设置右边按钮文本
     */
    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setInputType(int type) {
        inputEditText.setInputType(type);
    }

    public void setFilters(InputFilter[] inputFilters) {
        // Replaces the whole filter array, which drops filters the layout set on the field, such
        // as a maximum length, unless they are passed again.
        inputEditText.setFilters(inputFilters);
    }

    /**
     * A callback whose isAcceptable rejects every text would erase the field one character at a
     * time.
     */
    public interface InputTextCallback {
        /**
         * callback when user click cancel button
         */
        void onCancel();

        /**
         * 当前内容是否满足合法输入格式
         */
        boolean isAcceptable(String description);

        /**
         * 当前内容是否满足确定按钮可点击条件
         */
        boolean isConfirmable(String description);

        /**
         * callback when user click confirm button
         *
         * @param description user inputed description text
         */
        void onConfirm(String description);
    }


}
