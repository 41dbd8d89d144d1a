/*
 * Builds a full-screen password dialog on top of CommonDialog that takes a password from a custom
 * on-screen keyboard and passes it to a PasswordDialogListener. The constructor inflates the input
 * layout and wires the DONE editor action, the buttons, the fixed-length completion callback, the
 * switch link and the close view, and calls setupKeyboard last. Every submit path ends in
 * submitPassword, which sends the text to the listener and hides the keyboard. Every cancel path
 * ends in the overridden cancel. The listener is read on each submit, switch and cancel, so
 * setListener has to be called before the user can act.
 */
package com.sollenex.android.trade.fragment;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.UmengAnalyticsHelper;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.CustomKeyboardUtil;
import com.sollenex.android.trade.view.PasswordInputView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class TradePasswordDialog extends CommonDialog {

    private PasswordInputView passwordInput;
    private BaseActivity activity;
    private PasswordDialogListener listener = null;
    private TextView titleView;
    private CustomKeyboardUtil keyboardUtil;
    private Dialog loadingDialog = null;

    /**
     * showSwitch selects fixed-length mode: with true the input takes exactly 6 characters, the
     * switch link is shown and no left or right buttons are added. hint goes through setTitleHint
     * to both the title and the input hint.
     */
    public TradePasswordDialog(BaseActivity activity, boolean showSwitch, String hint) {
        super(activity, android.R.style.Theme);

        setBackgroundColor(R.color.common_dialog_around_background);
        this.activity = activity;

        View view = this.activity.getLayoutInflater().inflate(R.layout.trade_bank_query_password_input, null);
        passwordInput = (PasswordInputView) view.findViewById(R.id.password);
        passwordInput.setShowFixedLengthInput(showSwitch);
        if (showSwitch) {
            // The length of 6 matches the length of 6 that setupKeyboard passes to the custom
            // keyboard.
            passwordInput.setPasswordLength(6);
        }
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the DONE action submits. Empty input
                // returns false and leaves the key to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                        return false;
                    }
                    submitPassword();
                    return true;
                }
                return false;
            }
        });
        titleView = (TextView) view.findViewById(R.id.title);
        setTitleHint(hint);

        // Button index 0 cancels and index 2 submits. Any other index is ignored.
        this.setClickListener(new ButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int button) {
                switch (button) {
                    case 0:
                        TradePasswordDialog.this.cancel();
                        break;
                    case 2:
                        submitPassword();
                        break;
                }
            }
        });
        addContent(view);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // In fixed-length mode no buttons are added, so submission comes from onInputComplete
        // instead of a confirm press.
        if (!showSwitch) {
            setLeftButton(this.activity.getString(R.string.cancel));
            setRightButton(this.activity.getString(R.string.confirm));
        }
        // The right button starts disabled, and the watcher below enables it only while the text
        // length is above 0. Example: typing "1" enables it, and deleting it again disables it.
        getRightButton().setEnabled(false);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                TextView btn = getRightButton();
                if (text.length() > 0) {
                    btn.setEnabled(true);
                } else {
                    btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordInput.setPasswordInputListener(new PasswordInputView.PasswordInputListener() {
            @Override
            public void onInputComplete() {
                // Waits 200 ms on the main-thread worker, then dismisses and submits. It uses
                // dismiss rather than cancel, so the listener's onCancel and the cancel analytics
                // event are not triggered on a successful entry.
                ThreadUtils.mainThreadWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        dismiss();
                        submitPassword();
                    }
                }, 200, TimeUnit.MILLISECONDS);
            }
        });
        View switchView = view.findViewById(R.id.input_switch);
        switchView.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
        if (showSwitch) {
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses dismiss, not cancel, so the listener gets onSwitchInput without a
                    // preceding onCancel.
                    dismiss();
                    if (listener != null) {
                        listener.onSwitchInput();
                    }
                }
            });
        }

        View close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TradePasswordDialog.this.cancel();
            }
        });
        setupKeyboard();
    }

    @Override
    public void cancel() {
        super.cancel();
        if (listener != null) {
            listener.onCancel();
        }
        if (keyboardUtil != null) {
            keyboardUtil.hide();
        }
        UmengAnalyticsHelper.onEventByResource(activity, R.string.uea_tradingPassword_cancel);
    }

    private void submitPassword() {
        listener.onPasswordSubmit(passwordInput.getText().toString());
        if (keyboardUtil != null)
            keyboardUtil.hide();
    }

    /**
     * Creates a 6-character custom keyboard bound to the input and hosts it in the dialog's
     * background frame. On every keyboard show or hide it slides the dialog container, then
     * touching the input brings the keyboard up.
     */
    private void setupKeyboard() {
        keyboardUtil = new CustomKeyboardUtil(activity,
                6, passwordInput, true);
        keyboardUtil.setBackgroundContainer((FrameLayout) findViewById(R.id.common_dialog_background));
        keyboardUtil.setViewChangedListener(new CustomKeyboardUtil.KeyboardViewChangedListener() {
            @Override
            public void onViewChanged(boolean shown) {
                // Example: with a keyboard view 600 px tall, the container slides up 300 px over
                // 200 ms. When the slide ends, adjustBottomPosition gets the full 600 px, and a
                // zero-offset animation replaces the finished one.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
                        -(keyboardUtil.getKeyboardView().getMeasuredHeight() / 2));
                translateAnimation.setDuration(200);
                getDialogContainer().startAnimation(translateAnimation);

                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        adjustBottomPosition(keyboardUtil.getKeyboardView().getMeasuredHeight());
                        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 0);
                        getDialogContainer().setAnimation(ta);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                });
            }
        });
        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focuses the input and shows the custom keyboard on every touch. Returning false
                // lets the EditText still handle the touch itself. The per-key callback does
                // nothing.
                passwordInput.requestFocus();
                keyboardUtil.show(6, passwordInput, new CustomKeyboardUtil.KeyboardKeyListener() {
                    @Override
                    public void onKey(EditText editText, int primaryCode) {

                    }
                });
                return false;
            }
        });
        // initKeyboard runs only after the background container and the view-changed listener have
        // been set.
        keyboardUtil.initKeyboard();
    }

    private void setTitleHint(String title) {
        // A non-empty title gets a fixed prefix. A null or empty title falls back to the string
        // resource. The result is used as both the input hint and the dialog title.
        if (!TextUtils.isEmpty(title)) {
            title = "请输入" + title;
        } else {
            title = this.activity.getString(R.string.input_bank_password_please);
        }
        passwordInput.setHint(title);
        titleView.setText(title);
    }

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }


    /**
     * Callbacks: onPasswordSubmit receives the typed text, onSwitchInput follows a tap on the
     * switch link, and onCancel follows any cancel.
     */
    public interface PasswordDialogListener {

        void onPasswordSubmit(String pass);

        void onSwitchInput();

        void onCancel();
    }
}
