/*
 * A dialog with a title, an optional subtitle, one text field and two buttons, whose behaviour
 * comes from an InputListener. A TextWatcher checks the input after every edit: the right button
 * is enabled and turns blue only when the listener judges the trimmed text valid, and text the
 * listener rejects as unacceptable loses a character. The views are looked up once in the
 * constructor, so the setters work at any time after construction, and the confirm button hands
 * the trimmed text to onConfirm.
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
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.ViewUtil;

public class InputSettingDialog extends Dialog {

    private TextView titleView;
    private TextView subTitleView;
    private TextView leftButton;
    private TextView rightButton;
    private EditText inputText;
    private InputListener listener;
    private TextView unitView;

    /**
     * With no listener set, any edit leaves the confirm button disabled and grey.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text returns early, so isAcceptable is never asked about an empty field.
            if (TextUtils.isEmpty(editable)) {
                rightButton.setClickable(false);
                rightButton.setTextColor(ResourceUtils.getColor(R.color.gray));
                return;
            }

            // isValid receives the trimmed text, while isAcceptable below receives it as typed.
            if (listener != null && listener.isValid(editable.toString().trim())) {
                rightButton.setClickable(true);
                rightButton.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
            } else {
                rightButton.setClickable(false);
                rightButton.setTextColor(ResourceUtils.getColor(R.color.gray));
            }

            if (listener != null && !listener.isAcceptable(editable.toString())) {
                // Deletes the second-to-last character, e.g. "abc" becomes "ac"; a lone character
                // is deleted itself. This edit fires the watcher again.
                int start = Math.max(0, editable.length() - 2);
                inputText.getText().delete(start, start + 1);
            }
        }
    };

    public InputSettingDialog(Context context) {
        super(context);

        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.input_setting_dialog);

        View inputView = findViewById(R.id.dialog_input_container);

        // Night mode uses a flat colour; the day theme uses a selector drawable with a stroke.
        if (ThemeManager.getInstance().isNightMode()) {
            inputView.setBackgroundColor(ResourceUtils.getColor(R.color.blk_level8_night));
        } else {
            ViewUtil.setBackground(inputView, ResourceUtils.getDrawable(R.drawable.cell_bg_with_stroke_selector));
        }

        titleView = (TextView) findViewById(R.id.dialog_title);
        subTitleView = (TextView) findViewById(R.id.dialog_sub_title);
        leftButton = (TextView) findViewById(R.id.bt_left);
        rightButton = (TextView) findViewById(R.id.bt_right);
        inputText = (EditText) findViewById(R.id.dialog_input_text);
        unitView = (TextView) findViewById(R.id.dialog_unit);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });

        // Setting this listener makes the button clickable, so until the first edit it stays
        // enabled whatever the text.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    String content = inputText.getText().toString().trim();
                    listener.onConfirm(content);
                }
            }
        });

        inputText.addTextChangedListener(textWatcher);

        // Touching outside does not close the dialog, but the dialog stays cancelable by other
        // means, such as the back key.
        setCanceledOnTouchOutside(false);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public void setDialogTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setVisibility(View.VISIBLE);
        subTitleView.setText(subTitle);
    }

    public void setHint(String hint) {
        inputText.setHint(hint);
    }

    public void setInputText(String text) {
        // Setting the text fires the watcher, so a listener set beforehand validates the new text
        // at once.
        inputText.setText(text);
    }

    public void setLeftText(String leftText) {
        leftButton.setText(leftText);
    }

    public void setRightText(String rightText) {
        rightButton.setText(rightText);
    }

    public void setInputType(int inputType) {
        inputText.setInputType(inputType);
    }

    public void hideUnit() {
        unitView.setVisibility(View.GONE);
    }

    /**
     * 设置输入限制
     */
    public void setFilters(InputFilter[] filters) {
        // Filters act on text as it is entered, before the watcher sees it, and they replace any
        // filters set earlier.
        inputText.setFilters(filters);
    }

    /**
     * isValid decides whether confirming is allowed; isAcceptable decides whether the latest edit
     * may stay.
     */
    public interface InputListener {

        void onLeftClick();

        void onConfirm(String text);

        boolean isValid(String text);

        boolean isAcceptable(String text);
    }
}
