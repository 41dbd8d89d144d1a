/*
 * Runs a screen where the user proves control of an account by entering a code sent by SMS or
 * mail. A third mode first confirms the current phone number before the user moves on to rebinding
 * it. Intent extras choose the starting mode and prefill the account, mail address and area code.
 * User actions go to a login presenter. startCountdown and onVerifyResult are public and never
 * called inside this class, so other code uses them to report back. initMode is the shared state:
 * switchMode rewrites it, and the text watcher, countdown, click and send paths all branch on it.
 */
package com.sollenex.android.common.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DeviceUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.KeyboardResizeHelper;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.account.contract.LoginContract;
import com.sollenex.android.common.account.presenter.LoginPresenterImpl;
import com.sollenex.android.common.model.RequestResult;

public class AccountVerificationActivity extends MVPBaseActivity implements View.OnClickListener {
    private static final String TAG = "AccountVerificationActivity";

    /**
     * Possible values of initMode; when the intent has no mode extra, the screen starts in
     * MODE_PHONE.
     */
    private static final int MODE_PHONE = 1;
    private static final int MODE_MAIL = 2;
    private static final int MODE_CHANGE_PHONE = 3;

    private int initMode;
    private String account;
    private String mailAccount;
    /**
     * Static, so it is resolved once when the class loads; areaCode keeps this value unless the
     * intent supplies a non-empty area code.
     */
    private static String defaultAreaCode = ResourceUtils.getString(R.string.country_code_cn);
    private String areaCode = defaultAreaCode;
    private TextView lostPhoneHint;
    private TextView descriptionView;
    private ImageButton closeButton;
    private TextView mailHintView;
    private EditText verifyCodeInput;
    private EditText accountInput;
    private TextView accountLabel;
    private TextView otherVerifyButton;
    private TextView completeButton;
    private TextWatcher textWatcher;
    private LinearLayout remindLayout;
    private TextView getCodeButton;
    /**
     * Created lazily by the first startCountdown call, then reused; onDestroy clears its queue.
     */
    private Handler handler = null;
    private int countdownSeconds = 0;
    /**
     * Stays true once a mail code has been requested, so switchMode can show the mail hint again
     * when the user returns to mail mode.
     */
    private boolean mailHintShown = false;
    private ViewGroup rootLayout;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden; the layout's own close button (ib_close) takes its place.
        getSupportActionBar().hide();
        initMode = getIntent().getIntExtra("extra_init_mode", MODE_PHONE);
        account = getIntent().getStringExtra("extra_account");
        mailAccount = getIntent().getStringExtra("extra_mail_account");
        String areaCodeStr = getIntent().getStringExtra("extra_area_code");
        // A missing or empty extra leaves areaCode at the default country code.
        if (!TextUtils.isEmpty(areaCodeStr)) {
            this.areaCode = areaCodeStr;
        }

        setContentView(R.layout.activity_account_verification);
        // initViews calls findViewById, so the content view must be set first.
        initViews();
    }

    @Override
    protected void initData() {
        initPresenter();
    }

    private void initViews() {
        this.lostPhoneHint = (TextView) findViewById(R.id.tv_lost_phone_hint);
        this.descriptionView = (TextView) findViewById(R.id.tv_description);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        closeButton.setOnClickListener(this);
        this.mailHintView = (TextView) findViewById(R.id.tv_mail_hint);
        accountLabel = (TextView) findViewById(R.id.tv_account);
        accountInput = (EditText) findViewById(R.id.et_account);
        verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);
        getCodeButton = (TextView) findViewById(R.id.tv_get_verify_code);
        getCodeButton.setOnClickListener(this);
        completeButton = (TextView) findViewById(R.id.complete_verify);
        completeButton.setOnClickListener(this);
        this.otherVerifyButton = (TextView) findViewById(R.id.tv_other_verify);
        this.otherVerifyButton.setOnClickListener(this);
        remindLayout = (LinearLayout) findViewById(R.id.ll_remind);
        // Starts visible; from then on the global layout listener toggles it as the keyboard opens
        // and closes.
        remindLayout.setVisibility(View.VISIBLE);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In phone mode, a four-character code is submitted at once through
                // registerAccount with the typed account and areaCode, without waiting for the
                // complete button. The button is enabled only later, by onVerifyResult.
                if (initMode == MODE_PHONE) {
                    if (s.length() == 4 && !TextUtils.isEmpty(verifyCodeInput.getText())) {
                        String verifyCode = verifyCodeInput.getText().toString();
                        ((LoginContract.LoginPresenter) mPresenter).registerAccount(verifyCode, accountInput.getText().toString(), areaCode, null, null);
                    } else {
                        setCompleteEnabled(false);
                    }
                } else if (initMode == MODE_CHANGE_PHONE) {
                    // Change-phone mode only enables the button at four characters; the request
                    // itself goes out in onClick.
                    if (s.length() == 4 && !TextUtils.isEmpty(verifyCodeInput.getText())) {
                        setCompleteEnabled(true);
                    } else {
                        setCompleteEnabled(false);
                    }
                } else if (initMode == MODE_MAIL) {
                    // Mail codes need six characters: typing the fifth leaves the button disabled,
                    // the sixth enables it, and deleting one disables it again.
                    if (s.length() == 6 && !TextUtils.isEmpty(verifyCodeInput.getText())) {
                        setCompleteEnabled(true);
                    } else {
                        setCompleteEnabled(false);
                    }
                }
            }
        };

        // Only the code field is watched, so editing the account field does not re-evaluate the
        // button state.
        verifyCodeInput.addTextChangedListener(textWatcher);
        this.rootLayout = (ViewGroup) findViewById(R.id.rl_root);
        // Fires on every layout pass and compares the visible window frame with the root height to
        // tell whether the keyboard is open.
        this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        KeyboardResizeHelper.assistActivity(this, false);


        switchMode(initMode, true);
        setCompleteEnabled(false);
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootLayout.getRootView().getHeight();
            // Example: a root height of 1920 px and a visible frame from 0 to 1100 give a
            // difference of 820 px. That exceeds 100dp (300 px at 3x density), so the keyboard
            // counts as open.
            int heightDiff = screenHeight - (r.bottom - r.top);
            if (heightDiff > DensityUtil.dp2px(100.0f)) {
                // showRemindBar runs while the keyboard takes space, and it fades the bar out to
                // GONE; hideRemindBar brings it back.
                showRemindBar();
            } else {
                hideRemindBar();
            }
        }
    };

    private void hideRemindBar() {
        Logger2.debug(TAG, "onHideKeyboard");
        // translationY is 0 in both directions, so only alpha animates. Visibility changes only
        // when the animation ends, so a GONE bar reappears only once the fade to full opacity
        // finishes.
        remindLayout.animate().translationY(0).alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        remindLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void showRemindBar() {
        Logger2.debug(TAG, "onShowKeyboard");
        remindLayout.animate().translationY(0).alpha(0.5f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        remindLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Keeps the enabled state and the background in step; a color resource loaded as a drawable
     * yields a plain color fill.
     */
    private void setCompleteEnabled(boolean enabled) {
        completeButton.setEnabled(enabled);
        Drawable drawable;
        if (enabled) {
            drawable = getResources().getDrawable(R.color.button_blue_text_color);
        } else {
            drawable = getResources().getDrawable(R.color.complete_verify_disable_color);
        }
        ViewUtil.setBackground(completeButton, drawable);
    }

    /**
     * Fills the label, account field and texts for the given mode, then stores the mode in
     * initMode. The code field is cleared and focus moved only when clearInput is false, which is
     * how the menu calls it; initViews passes true.
     */
    private void switchMode(int mode, boolean clearInput) {
        if (mode == MODE_PHONE) {
            // 手机验证
            this.accountLabel.setText(getString(R.string.bind_phone));
            // The field is reset to the intent's account on every switch, so anything typed before
            // switching is replaced.
            this.accountInput.setText(this.account);
            this.accountInput.setSelection(!TextUtils.isEmpty(this.account) ? this.account.length() : 0);
            this.otherVerifyButton.setVisibility(View.VISIBLE);
            descriptionView.setText(getResources().getString(R.string.security_hint));
            completeButton.setText(getResources().getString(R.string.complete_verify));
            this.lostPhoneHint.setVisibility(View.GONE);
            this.otherVerifyButton.setVisibility(View.VISIBLE);
        } else if (mode == MODE_CHANGE_PHONE) {
            // 验证完原手机号换绑之前
            accountLabel.setText(getString(R.string.bind_phone));
            accountInput.setText(account);
            this.accountInput.setSelection(!TextUtils.isEmpty(this.account) ? this.account.length() : 0);
            // The number cannot be edited in this mode. The other-verify button is hidden here, so
            // the menu cannot switch modes and the field stays disabled.
            this.accountInput.setEnabled(false);
            String hintStr = getResources().getString(R.string.phone_lost);
            // Looks for a fixed 20-character literal inside the localized hint. If it is missing
            // (-1), the hint is shown uncolored; otherwise the span covers exactly those 20
            // characters.
            int start = hintStr.indexOf("contact@mail.example");
            SpannableStringBuilder style = new SpannableStringBuilder(hintStr);
            if (start >= 0) {
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blu_level2)), start, start + 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            this.otherVerifyButton.setVisibility(View.GONE);
            this.lostPhoneHint.setVisibility(View.VISIBLE);
            this.lostPhoneHint.setText(style);
            descriptionView.setText(getResources().getString(R.string.change_phone_num_hint));

            this.completeButton.setText(getResources().getString(R.string.next_step));
        } else if (mode == MODE_MAIL) {
            this.accountLabel.setText(getString(R.string.bind_mail));
            this.accountInput.setText(mailAccount);
            this.accountInput.setSelection(!TextUtils.isEmpty(this.mailAccount) ? this.mailAccount.length() : 0);
            this.otherVerifyButton.setVisibility(View.VISIBLE);
            descriptionView.setText(getResources().getString(R.string.security_hint));
            completeButton.setText(getResources().getString(R.string.complete_verify));
            this.lostPhoneHint.setVisibility(View.GONE);
            this.otherVerifyButton.setVisibility(View.VISIBLE);
        }

        if (!clearInput) {
            verifyCodeInput.setText("");
            // Focus goes to the account field when it is empty, otherwise straight to the code
            // field.
            if (TextUtils.isEmpty(accountInput.getText())) {
                accountInput.requestFocus();
            } else {
                verifyCodeInput.requestFocus();
            }
        }

        // With the mail hint showing, the complete button sits 11dp below it; otherwise the hint
        // is hidden and the gap returns to 40dp.
        if (mailHintShown && mode == MODE_MAIL) {
            mailHintView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) completeButton.getLayoutParams();
            params.topMargin = (int) DensityUtil.dp2px(11.0f);
            completeButton.setLayoutParams(params);
        } else {
            mailHintView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) completeButton.getLayoutParams();
            params.topMargin = (int) DensityUtil.dp2px(40.0f);
            completeButton.setLayoutParams(params);
        }
        // Assigned last, so every check above uses the mode parameter rather than the previous
        // mode.
        this.initMode = mode;
    }

    public LoginPresenterImpl newPresenter() {
        return new LoginPresenterImpl(this);
    }

    /**
     * Disables the get-code button and counts down once per second: 60 seconds for mail, 30 for
     * either phone mode. area and phone are captured for the voice-code offer when the countdown
     * ends.
     */
    public void startCountdown(final String area, final String phone) {
        if (this.initMode == MODE_MAIL) {
            countdownSeconds = 60;
        } else if (this.initMode == MODE_PHONE || this.initMode == MODE_CHANGE_PHONE) {
            countdownSeconds = 30;
        }

        if (handler == null) {
            handler = new Handler();
        }
        getCodeButton.setEnabled(false);
        ViewUtil.setBackground(getCodeButton, getResources().getDrawable(R.color.complete_verify_disable_color));
        Runnable processTimer = new Runnable() {
            @Override
            public void run() {
                // Trace for phone mode: the label shows 30 right away, the first tick after one
                // second shows 29, and the thirtieth tick reaches 0 and restores the button,
                // thirty seconds in total.
                countdownSeconds--;
                if (0 != countdownSeconds) {
                    getCodeButton.setText(ResourceUtils.getFormattedString(R.string.second_after, countdownSeconds));
                    // Each tick re-posts this same runnable, so only one pending callback exists
                    // per countdown.
                    handler.postDelayed(this, 1000);
                } else {
                    getCodeButton.setText(ResourceUtils.getString(R.string.get_verify_code));
                    ViewUtil.setBackground(getCodeButton, getResources().getDrawable(R.color.org));
                    getCodeButton.setEnabled(true);
                    // A voice code is offered only if no code has been typed and the activity is
                    // still alive. Phone mode also requires the area to equal the default country
                    // code; change-phone mode has no area check.
                    if (initMode == MODE_PHONE
                            && 0 == verifyCodeInput.getText().length()
                            && ResourceUtils.getString(R.string.country_code_cn).equals(area)
                            && !isDestroyed()) {
                        showVoiceDialog(area, phone);
                    } else if (initMode == MODE_CHANGE_PHONE
                            && 0 == verifyCodeInput.getText().length()
                            && !isDestroyed()) {
                        showVoiceDialog(area, phone);
                    }
                }
            }
        };
        // Until the first tick runs, the label set just below shows the full starting count.
        handler.postDelayed(processTimer, 1000);
        getCodeButton.setText(ResourceUtils.getFormattedString(R.string.second_after, countdownSeconds));
        // In mail mode, the hint appears and mailHintShown is set, so a later switchMode back to
        // mail restores it.
        if (initMode == MODE_MAIL) {
            mailHintView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) completeButton.getLayoutParams();
            params.topMargin = (int) DensityUtil.dp2px(11.0f);
            completeButton.setLayoutParams(params);
            mailHintShown = true;
        } else {
            mailHintView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示语音验证提示框
     */
    private void showVoiceDialog(final String area, final String phone) {
        // The positive button asks the presenter for a voice-call code using the captured area and
        // number. Both buttons record a tracking event; the two events differ only in their second
        // argument.
        new MaterialDialog.Builder(this)
                .title("语音验证")
                .content(R.string.register_voice_tip)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ((LoginContract.LoginPresenter) mPresenter).sendCallCode(area, phone);
                        EventTracker.track(new TrackEvent(2400,3));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EventTracker.track(new TrackEvent(2400,2));
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown runnable so it cannot touch views after destruction;
        // handler is null if no countdown ever started.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * In change-phone mode, success shows a toast, opens VerifyPhoneNumActivity with the current
     * number and finishes this screen. Failure shows the server message and disables the button.
     * In the other modes, the result only sets the button state, which in phone mode follows the
     * automatic submit from the text watcher.
     */
    public void onVerifyResult(RequestResult pullItemListResult) {
        if (initMode == MODE_CHANGE_PHONE) {
            if (pullItemListResult.isSuccess()) {
                setCompleteEnabled(true);
                ToastUtil.show(getResources().getString(R.string.verified_success));
                Intent intent = new Intent(this, VerifyPhoneNumActivity.class);
                // Passes the constant 4 as the intent extra, plus the number shown in the disabled
                // account field.
                intent.putExtra("extra_verify_phone_intent", 4);
                intent.putExtra("extra_original_phone", accountInput.getText().toString());
                startActivity(intent);
                finish();
            } else {
                DialogUtils.showMessage(pullItemListResult.getMessage(), this);
                setCompleteEnabled(false);
            }
        } else {
            setCompleteEnabled(pullItemListResult.isSuccess());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete_verify:
                // Change-phone mode sends only the code, the "update_tel" type and the device id;
                // the account and area arguments are null.
                if (this.initMode == MODE_CHANGE_PHONE) {
                    String verifyCode = verifyCodeInput.getText().toString();
                    ((LoginContract.LoginPresenter) mPresenter).registerAccount(verifyCode, null, null, "update_tel", DeviceUtil.getDeviceId());

                } else {
                    submitVerify();
                }
                break;
            case R.id.tv_get_verify_code:
                sendVerifyCode();
                break;
            case R.id.ib_close:
                finish();
                break;
            case R.id.tv_other_verify:
                showOtherVerifyMenu();
                break;
        }
    }

    /**
     * Removes the option for the mode already active. In change-phone mode neither is removed, but
     * the button that opens this menu is hidden there.
     */
    private void showOtherVerifyMenu() {
        BottomSheetMenu menu = new BottomSheetMenu(this);
        getMenuInflater().inflate(R.menu.verify_account_menu, menu);
        if (this.initMode == MODE_MAIL) {
            menu.removeItem(R.id.menu_verify_by_mail);
        } else if (this.initMode == MODE_PHONE) {
            menu.removeItem(R.id.menu_verify_by_phone);
        }
        BottomSheetListener l = new BottomSheetListener() {
            @Override
            public void onSheetShown(@NonNull BottomSheet bottomSheet) {

            }

            @Override
            public void onSheetItemSelected(@NonNull BottomSheet sheet, MenuItem item) {
                switch (item.getItemId()) {
                    // Opens the appeal web page for users who can use neither phone nor mail.
                    case R.id.menu_manual_service: {
                        UrlOpener.open("https://site.example/security/appeal", AccountVerificationActivity.this);

                        break;
                    }
                    case R.id.menu_verify_by_phone: {
                        switchMode(MODE_PHONE, false);
                        break;
                    }
                    case R.id.menu_verify_by_mail: {
                        switchMode(MODE_MAIL, false);
                        break;
                    }
                }
            }

            @Override
            public void onSheetDismissed(@NonNull BottomSheet bottomSheet, int i) {

            }
        };

        // Picks the night or day bottom-sheet style from the theme manager's current mode.
        BottomSheet.Builder builder = new BottomSheet.Builder(this, ThemeManager.getInstance().isNightMode()
                ? R.style.MyBottomSheetNightStyle
                : R.style.MyBottomSheetStyle).setMenu(menu
        ).setListener(l);

        builder.show();

    }

    private void submitVerify() {
        // Phone mode passes the code as the third argument of loginWithPassword; mail mode uses
        // loginWithoutPassword. Change-phone mode never reaches here because onClick routes it to
        // registerAccount.
        if (initMode == MODE_PHONE) {
            ((LoginContract.LoginPresenter) mPresenter).loginWithPassword(areaCode, accountInput.getText().toString(), verifyCodeInput.getText().toString());
        } else if (initMode == MODE_MAIL) {
            ((LoginContract.LoginPresenter) mPresenter).loginWithoutPassword(accountInput.getText().toString(), verifyCodeInput.getText().toString());
        }
    }

    public void sendVerifyCode() {
        // Change-phone mode passes null area and number, leaving the presenter to decide where the
        // SMS goes; the disabled field only displays the number.
        if (initMode == MODE_PHONE) {
            ((LoginContract.LoginPresenter) mPresenter).sendSmsCode(areaCode, accountInput.getText().toString(), false);
        } else if (initMode == MODE_MAIL) {
            ((LoginContract.LoginPresenter) mPresenter).requestVerifyCode(accountInput.getText().toString());
        } else if (initMode == MODE_CHANGE_PHONE) {
            ((LoginContract.LoginPresenter) mPresenter).sendSmsCode(null, null, false);
        }
    }
}
