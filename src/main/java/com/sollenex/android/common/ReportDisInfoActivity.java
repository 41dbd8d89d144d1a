/*
 * Collects a short written explanation for a report and sends it with reportSpam. The item being
 * reported comes from three intent extras that readIntentExtras reads in onCreate. A text watcher
 * enables the done button only when the trimmed text is not empty and shows the tip once it passes
 * 140 characters. The done handler then treats a visible tip as "too long" and refuses to send. A
 * touch listener lets a long description scroll inside its scrollable parent.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

public class ReportDisInfoActivity extends AppCompatActivity {

    /**
     * Keys callers must use when starting this screen. readIntentExtras reads them with defaults
     * of 0, 0 and null when they are absent.
     */
    public static String EXTRA_SPAM_ID = "reportSpamId";
    public static String EXTRA_SPAM_TYPE = "reportSpamType";
    public static String EXTRA_IRRELEVANT_SYMBOL = "irrelevantSymbol";
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_done)
    TextView tvDone;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.action_back)
    RelativeLayout actionBack;
    private long spamId;
    private int spamType;
    private String irrelevantSymbol;

    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Length is measured after trimming, so text of only spaces counts as 0 and keeps the
            // button disabled. At 141 characters the tip appears.
            int len = s.toString().trim().length();
            tvTips.setVisibility(len > 140 ? View.VISIBLE : View.GONE);
            updateDoneButton(len != 0);
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tip's visibility is the over-limit flag, so the 140-character check here stays
            // in step with the watcher without counting again.
            if (tvTips.getVisibility() == View.VISIBLE) {
                ToastUtil.showToast("举报说明不能超过140个字");
            } else {
                // Sends the text exactly as typed, not the trimmed string the watcher measured,
                // together with the fixed value 10.
                ApiSession.getHttpClient()
                        .reportSpam(spamId, spamType, 10, irrelevantSymbol,
                                etContent.getText().toString(),
                                new HttpCallback<JsonObject>() {
                                    @Override
                                    public void onError(SNBFClientException exception) {
                                        ToastUtil.showError(exception);
                                    }

                                    @Override
                                    public void onResponse(JsonObject result) {
                                        ToastUtil.showToast(R.string.post_reportspam_success);
                                        // The screen closes only on success; on error it stays
                                        // open, so the user can retry without retyping.
                                        finish();
                                    }
                                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated views use the
        // day or night style.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_dis_info);

        // Binding must follow setContentView, because the lookups search the inflated layout.
        ButterKnife.bind(this);

        // The action bar is hidden, so actionBack is the on-screen way back.
        getSupportActionBar().hide();

        readIntentExtras();

        etContent.addTextChangedListener(contentWatcher);

        tvDone.setOnClickListener(doneClickListener);

        // Starts disabled because the field is empty and the watcher has not fired yet.
        updateDoneButton(false);

        etContent.setOnTouchListener(touchListener);

        // 设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil2.setStatusBarColor(this, ResourceUtils.getThemeColor(R.attr.attr_nav_color, getTheme()));
        }
        StatusBarUtil2.setStatusBarLightMode(getWindow());

        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            spamId = intent.getLongExtra(EXTRA_SPAM_ID, 0);
            spamType = intent.getIntExtra(EXTRA_SPAM_TYPE, 0);
            irrelevantSymbol = intent.getStringExtra(EXTRA_IRRELEVANT_SYMBOL);
        }
    }

    private void updateDoneButton(boolean enabled) {
        // Only clickability and background change. An unclickable button ignores taps, and the
        // gray drawable shows that state.
        tvDone.setClickable(enabled);
        tvDone.setBackgroundResource(enabled ? R.drawable.gradient_blue_corner_20dp
                : R.drawable.gradient_gray_corner_20dp);
    }

    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the text can scroll, the parent is told not to steal the gesture, so drags
            // scroll the text; the request is released on ACTION_UP. Returning false leaves normal
            // EditText touch handling in place.
            if (canScroll(etContent)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        }
    };

    /**
     * Compares the text layout height with the visible height. For example, layout 500, view 300
     * and paddings 20 and 20 give an extent of 260 and a difference of 240, so scrollY 0 is less
     * than 239 and returns true. Text shorter than the box gives a negative difference, so the
     * result is false.
     */
    private boolean canScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop()
                - editText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;
        if (scrollDifference == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }
}
