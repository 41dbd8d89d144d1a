/*
 * Edits a single text value that the calling screen passes in, and returns the edited text as the
 * activity result. onCreate reads the type and initial text from the intent, and then initInput
 * configures the field. The back control closes without a result. Save reports a result only when
 * the text changed.
 */
package com.sollenex.android.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;

public class EditUserInfoActivity extends BaseActivity {

    @BindView(R.id.action_title)
    TextView titleView;
    @BindView(R.id.action_back)
    View backView;
    @BindView(R.id.input_text)
    EditText inputTextView;
    @BindView(R.id.tip)
    TextView tipView;
    private String extraType;
    private String extraInputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar is dereferenced directly, so the applied theme must supply a support
        // action bar.
        getSupportActionBar().hide();//隐藏ActionBar

        setContentView(R.layout.activity_edit_user_info);
        // Binding must follow setContentView so the annotated views exist to be found.
        ButterKnife.bind(this);

        extraType = getIntent().getStringExtra("EXTRA_TYPE");
        extraInputText = getIntent().getStringExtra("EXTRA_INPUT_TEXT");
        initInput();
    }

    private void initInput() {

        // Only the description type changes the title, line limit, length cap and tip; any other
        // type keeps the layout's defaults.
        if ("type_description".equals(extraType)) {
            titleView.setText(getString(R.string.edit_description_title));
            inputTextView.setMaxLines(Integer.MAX_VALUE);
            InputFilter[] filters = {new InputFilter.LengthFilter(200)};
            inputTextView.setFilters(filters);
            tipView.setText(getString(R.string.edit_description_tip));
        }

        inputTextView.setText(extraInputText);
        // extraInputText must be non-null, since its length places the cursor after the prefilled
        // text, e.g. at index 5 for "hello".
        inputTextView.setSelection(extraInputText.length());
    }

    @OnClick(R.id.action_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.action_save)
    public void save() {
        String text = inputTextView.getText().toString();
        // Unchanged text sets no result, so the caller keeps the default canceled result; "abc"
        // edited to "abcd" returns RESULT_OK with "abcd".
        if (!extraInputText.equals(text)) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_INPUT_TEXT", text);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void applyTheme() {
        // Night mode swaps in the night style; otherwise BaseActivity's own theme choice applies.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
