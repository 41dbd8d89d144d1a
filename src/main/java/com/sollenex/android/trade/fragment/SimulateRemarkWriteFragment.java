/*
 * Lets the user edit a trade remark of up to 100 characters and returns it to the calling
 * activity. onViewCreated fills the editor from the arg_origin_remark argument, adds a watcher
 * that shows the remaining or exceeded character count, and raises the soft keyboard. Confirm
 * rejects text longer than 100 characters with a toast. Otherwise it returns the text under
 * ARG_ORIGIN_REMARK in a RESULT_OK intent and finishes the activity. Back asks for confirmation
 * before leaving when the remark may have changed.
 */
package com.sollenex.android.trade.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.KeyboardResizeHelper;
import com.sollenex.android.common.BaseFragment;

import java.util.Locale;

/**
 * 交易备注编辑页面
 */
public class SimulateRemarkWriteFragment extends BaseFragment {

    /**
     * One key carries both the incoming default remark and the outgoing result extra.
     */
    public static final String ARG_ORIGIN_REMARK = "arg_origin_remark";
    private String originRemark;

    private EditText contentEditTextView;
    private TextView charCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        KeyboardResizeHelper.assistActivity(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trade_fragment_simulate_remark_write, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        contentEditTextView = (EditText) findViewById(R.id.content_edit_text);
        charCount = (TextView) findViewById(R.id.input_char_count);

        //接收传递过来的额默认备注
        if (getArguments() != null) {
            // The literal equals ARG_ORIGIN_REMARK. The cursor is then put at the end of the text
            // so typing appends to it.
            originRemark = getArguments().getString("arg_origin_remark");
            contentEditTextView.setText(originRemark);
            contentEditTextView.setSelection(originRemark.length());
        }

        contentEditTextView.addTextChangedListener(inputTextWatcher);

        findViewById(R.id.confirm).setOnClickListener(confirmClickListener);
        findViewById(R.id.cancel).setOnClickListener(cancelClickListener);

        showSoftInputFromWindow(getActivity(), contentEditTextView);
    }

    private TextWatcher inputTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The limit of 100 matches the check in confirmClickListener. For example, 95
            // characters shows "5" in blk_level1, while 103 characters gives diff -3 and shows
            // "已超出3字" in org.
            int diff = 100 - contentEditTextView.getText().toString().length();
            String text = String.valueOf(diff);
            if (diff < 0) {
                text = String.format(Locale.CHINA, "已超出%d字", (0 - diff));
                charCount.setTextColor(ResourceUtils.getColor(R.color.org));
            } else {
                charCount.setTextColor(ResourceUtils.getColor(R.color.blk_level1));
            }
            charCount.setText(text);
        }
    };

    /**
     * Cancel goes through the activity's back handling instead of finishing directly.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String newRemark = contentEditTextView.getText().toString();
            // Exactly 100 characters is accepted, and 101 or more only shows the toast and stays
            // on the page.
            if (newRemark.length() > 100) {
                ToastUtil.show(R.string.trade_simulate_remark_too_long);
            } else {
                Intent retIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(ARG_ORIGIN_REMARK, newRemark);
                retIntent.putExtras(bundle);
                // The result is set before finish() so it is delivered with the closing activity.
                getActivity().setResult(Activity.RESULT_OK, retIntent);
                getActivity().finish();
            }
        }
    };

    /**
     * Only the positive button has a callback, and it finishes without setting a result. Negative
     * just closes the dialog and editing continues.
     */
    private void confirmExit() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.simulation_trade_remark_cancel)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    @Override
    public boolean onBackPressed() {
        // With a non-empty original remark, this counts as changed even if the text is untouched.
        // With no original, it counts as changed only when the editor is non-empty. When changed,
        // the dialog is shown and true is returned.
        boolean hasChanged = TextUtils.isEmpty(originRemark) ? !TextUtils.isEmpty(contentEditTextView.getText().toString()) : true;
        if (hasChanged) {
            confirmExit();
            return true;
        } else {
            return false;
        }

    }

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the window to show the keyboard, after the focus
        // requests above have made the editor focusable.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
