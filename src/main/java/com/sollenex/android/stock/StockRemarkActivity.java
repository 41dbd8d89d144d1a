/*
 * Shows a stock's name, price, change and percentage from a quote passed in the launching intent,
 * and lets the user view, edit and save a free-text remark of at most 200 characters for that
 * stock. The screen switches between a read-only mode 0 and an edit mode 1 through setEditMode,
 * which the action-bar button, taps on the input and the loaded remark all drive. A remark passed
 * in the intent is shown at once, then loadRemark fetches the server copy and may replace it.
 * Saving posts the text, sends a local broadcast and closes the screen, while leaving with unsaved
 * edits first asks through a dialog.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.KeyboardResizeHelper;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockRemarkBean;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * Implements View.OnClickListener itself so the back view and the right action-bar text share one
 * onClick, which dispatches by view id.
 */
public class StockRemarkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Quote parceled into the intent under the key symbol; onCreate finishes the activity when it
     * is absent, so the later methods can dereference it.
     */
    private StockQuoteV4 stockQuote;

    private RelativeLayout backView;

    private TextView actionBarRight;

    private TextView stockNameView;

    private TextView stockPriceView;

    private TextView stockPercentageView;

    private TextView stockChangeView;

    private EditText remarkInput;

    private TextView remarkDescription;

    /**
     * Remark treated as the saved baseline: set from the intent, replaced by the server copy, and
     * re-read from the input whenever mode 0 is entered; confirmExit compares the input against it
     * to detect unsaved changes.
     */
    private String remark = "";

    /**
     * 0 is read-only display with an Edit label on the right button, 1 is editing with a Save
     * label.
     */
    private int editMode = 0;

    /**
     * The extras keys written here must match the ones read back in onCreate.
     */
    public static void start(Context context, String stockRemark, StockQuoteV4 stockQuote) {
        Intent intent = new Intent(context, StockRemarkActivity.class);
        intent.putExtra("symbol", stockQuote);
        intent.putExtra("stock_remark", stockRemark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_stock_remark);
        stockQuote = getIntent().getParcelableExtra("symbol");
        // The intent remark may be null; TextUtils.isEmpty below treats null and empty alike, so
        // the input then stays empty until loadRemark answers.
        remark = getIntent().getStringExtra("stock_remark");
        // Checked before any view binding because bindStockViews and loadRemark both read fields
        // of stockQuote.
        if (stockQuote == null) {
            finish();
            return;
        }
        backView = findViewById(R.id.action_back);
        backView.setOnClickListener(this);
        actionBarRight = findViewById(R.id.action_bar_right);
        remarkInput = findViewById(R.id.et_remark);
        editMode = 0;
        remarkDescription = findViewById(R.id.tv_remark_des);
        bindStockViews();
        setUpListeners();
        // Fills the input right away so the screen is not blank while the network request is
        // pending.
        if (!TextUtils.isEmpty(remark)) {
            showRemark(remark);
        }
        KeyboardResizeHelper.assistActivity(this, false);
        // Runs last, after the listeners and mode are set, because its callback reads editMode and
        // the input text.
        loadRemark();
    }

    /**
     * Picks the mode from the text: a non-empty remark goes into the input in read-only mode,
     * while an empty or null one opens edit mode so the user can type at once.
     */
    private void showRemark(String remark) {
        if (!TextUtils.isEmpty(remark)) {
            remarkInput.setText(remark);
            setEditMode(0);
        } else {
            setEditMode(1);
        }
    }


    private void setUpListeners() {
        actionBarRight.setOnClickListener(this);
        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts characters against the 200 limit after each change: 215 characters shows
                // an overrun of 15 in the yellow colour, 180 shows 20 remaining in the theme's
                // level-3 text colour.
                if (editable != null && editable.toString().length() > 200) {
                    remarkDescription.setTextColor(ContextCompat.getColor(StockRemarkActivity.this, R.color.primary_yellow));
                    remarkDescription.setText("已超出" + (editable.toString().length() - 200) + "字");
                } else {
                    remarkDescription.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level3_color, StockRemarkActivity.this));
                    remarkDescription.setText("还可输入" + (200 - editable.toString().length()) + "字");
                }
            }
        });
        // A tap on the read-only input switches to edit mode; setEditMode removes this listener
        // and puts it back.
        remarkInput.setOnClickListener(editClickListener);
    }

    private void bindStockViews() {
        stockNameView = findViewById(R.id.tv_stock_name);
        stockPriceView = findViewById(R.id.tv_stock_price);
        stockPercentageView = findViewById(R.id.tv_stock_percentage);
        stockChangeView = findViewById(R.id.tv_stock_change);
        StockColorScheme colorScheme = StockColorScheme.getInstance();
        stockNameView.setText(stockQuote.getName());
        // Price and change are formatted with the quote's tick size; price and percentage take
        // their colour from the sign of the percentage, while the change view takes it from the
        // change itself.
        stockPriceView.setText(PriceFormatter.formatPrice(stockQuote.getTickSize(), stockQuote.getCurrent()));
        stockChangeView.setText(PriceFormatter.formatSignedChange(stockQuote.getTickSize(), stockQuote.getChange()));
        stockPercentageView.setText(NumberFormatter.formatSignedPercent(stockQuote.getPercentage(), 2));
        stockPriceView.setTextColor(colorScheme.getChangeColor(stockQuote.getPercentage()));
        stockPercentageView.setTextColor(colorScheme.getChangeColor(stockQuote.getPercentage()));
        stockChangeView.setTextColor(colorScheme.getChangeColor(stockQuote.getChange()));
    }

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setEditMode(1);
        }
    };

    public void setEditMode(int mode) {
        if (mode == 0) {
            // Copying the input into remark here makes the text now on screen the baseline for
            // later compares in confirmExit and loadRemark.
            remark = remarkInput.getText().toString();
            editMode = 0;
            actionBarRight.setText("编辑");
            remarkInput.setCursorVisible(false);
            remarkInput.setOnClickListener(editClickListener);
            remarkDescription.setVisibility(View.GONE);
            // Hiding and showing the keyboard are both deferred by 100 ms on the main-thread
            // worker.
            hideKeyboard(this);
        } else {
            editMode = 1;
            actionBarRight.setText("保存");
            remarkInput.setCursorVisible(true);
            // In edit mode, taps must only move the cursor and must not re-enter edit mode. So the
            // listener set in setUpListeners and mode 0 is removed here.
            remarkInput.setOnClickListener(null);
            // Puts the cursor after the last character so typing appends to the remark.
            remarkInput.setSelection(remarkInput.getText().length());
            remarkDescription.setVisibility(View.VISIBLE);
            showKeyboard(this, remarkInput);
        }
    }

    private void loadRemark() {
        ApiSession.getHttpClient().getStockRemark(stockQuote.getSymbol(), new HttpCallback<StockRemarkBean>() {
            @Override
            public void onResponse(StockRemarkBean bean) {
                // Unsaved text typed in edit mode is kept instead of the server copy.
                if (bean != null && !(editMode == 1 && !TextUtils.equals(remark == null ? "" : remark, remarkInput.getText().toString()))) {
                    remark = bean.getRemark();
                    showRemark(bean.getRemark());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException ce) {
                ToastUtil.showError(ce, true);
            }
        });
    }

    private void saveRemark(String remark) {
        // Over-long text is refused locally with a one-button dialog and nothing is sent.
        if (remark != null && remark.length() > 200) {
            CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setMessage("您输入的备注内容超出字数上限");
            commonDialog.setMessageGravity(Gravity.CENTER);
            AppCompatTextView messageTV = commonDialog.getMessageView();
            if (messageTV != null) {
                messageTV.setTextSize(16);
                // The cast relies on the dialog's message view sitting in a RelativeLayout;
                // CENTER_HORIZONTAL centres the view itself, while setMessageGravity centres the
                // text inside it.
                RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) messageTV.getLayoutParams();
                textViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                messageTV.setLayoutParams(textViewLayoutParams);
            }
            commonDialog.setSingleButtonText("确定");
            commonDialog.show();
        } else {
            // Text of 200 characters or fewer, including empty text, is sent for the quote's
            // symbol.
            ApiSession.getHttpClient().saveStockRemark(stockQuote.getSymbol(), remark, new HttpCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject s) {
                    // On success the local broadcast tells receivers in the same process that a
                    // remark was saved, then the screen closes; on failure a toast is shown and
                    // the user stays in edit mode.
                    Intent intent = new Intent("com.sollenex.android.action_STATUS_REMARK_SAVE");
                    LocalBroadcastManager.getInstance(StockRemarkActivity.this).sendBroadcast(intent);
                    finish();
                }

                @Override
                public void onErrorResponse(SNBFClientException ce) {
                    ToastUtil.showError(ce, true);
                }
            });
        }
    }

    @Override
    protected void applyTheme() {
        // The style is chosen from the global night-mode flag.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);

        } else {
            setTheme(R.style.SNB_Theme);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                confirmExit();
                break;
            case R.id.action_bar_right:
                // The right button toggles: in mode 0 it opens editing, in mode 1 it saves the
                // current input.
                if (editMode == 0) {
                    setEditMode(1);
                } else {
                    saveRemark(remarkInput.getText().toString());
                }
                break;
        }
    }

    /**
     * Returns true when a dialog was shown and the activity stays open for now, false when finish
     * has already been called. Only edit mode with text differing from remark counts as unsaved;
     * remark "abc" with input "abc" finishes at once.
     */
    private Boolean confirmExit() {
        if (editMode == 1 && !TextUtils.equals(remark, remarkInput.getText().toString())) {
            CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setMessage("内容发生修改，是否保存");
            commonDialog.setMessageGravity(Gravity.CENTER);
            // Same centred, 16 sp message set-up as the over-limit dialog in saveRemark.
            AppCompatTextView messageTV = commonDialog.getMessageView();
            if (messageTV != null) {
                messageTV.setTextSize(16);
                RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) messageTV.getLayoutParams();
                textViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                messageTV.setLayoutParams(textViewLayoutParams);
            }
            commonDialog.setNegativeButtonText("放弃");
            commonDialog.setPositiveButtonText("保存");
            commonDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int which) {
                    // 2: save button, 0: discard button
                    if (which == 2) {
                        saveRemark(remarkInput.getText().toString());
                    } else if (which == 0) {
                        finish();
                    }
                }
            });
            commonDialog.show();
            return true;
        } else {
            finish();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // A shown dialog consumes the back press; otherwise the default handling runs.
        if (confirmExit()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(final Activity act) {
        // Runs 100 ms later on the main thread; peekDecorView returns null if the window has no
        // decor view yet, and then nothing is done.
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {

                View view = act.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }
        }, 100, TimeUnit.MILLISECONDS);

    }

    public static void showKeyboard(final Context context, final EditText editText) {
        // Makes the input focusable, enabled and focused first, since showSoftInput acts on the
        // focused view; the keyboard request itself is delayed 100 ms.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setCursorVisible(true);
        editText.setEnabled(true);
        editText.requestFocus();
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (editText != null) {
                    InputMethodManager inputManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, 0);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

}
