/*
 * Keeps a number in sync between an EditText and a SeekBar whose progress is the number minus
 * minProgress, next to an on/off switch, and reports changes to a setting-change listener. Typed
 * text is parsed and pushed to the seek bar, seek bar moves are written back as text, and
 * currentNumber stops the echo after one round. Empty or out-of-range input is reset to
 * defaultNumber, with a range toast, when the field loses focus or the keyboard hides. Callers set
 * minProgress and the default value, then call setup to attach the keyboard and switch listeners.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.stock.adapter.KlineSettingAdapter;
import com.sollenex.android.stock.keyboard.KeyboardVisibilityHelper;

public class DynamicNumberSettingView extends LinearLayout {

    private Activity activity;
    private int minProgress;
    /**
     * Holds the last value applied to both views. updateNumber and onInputChanged return early
     * when a value already matches it, which ends the text and seek bar feedback loop.
     */
    private int currentNumber;
    private int defaultNumber;
    /**
     * While true, the next notifyChange skips the listener and clears the flag.
     */
    private boolean isRestore;
    private boolean tracking;
    private TextView firstText;//第一项 文案
    private EditText dynamicNumberEdit;
    private TextView explainText;
    private TextView minNumberText;
    private SeekBar seekBar;
    private TextView maxNumberText;
    private SwitchButton switchButton;
    private View divider;
    private String type;

    private KlineSettingAdapter.OnSettingChangeListener settingChangeListener;

    public DynamicNumberSettingView(Context context) {
        this(context, null);
    }

    public DynamicNumberSettingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicNumberSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.dynamic_explain_setting_view, this);
        bindViews(view);
        initListeners();
    }

    private void bindViews(View view) {
        firstText = (TextView) view.findViewById(R.id.first_text);
        dynamicNumberEdit = (EditText) view.findViewById(R.id.dynamic_number_edit_text);
        explainText = (TextView) view.findViewById(R.id.explain_text);
        minNumberText = (TextView) view.findViewById(R.id.min_number);
        seekBar = (SeekBar) view.findViewById(R.id.dynamic_number_seek_bar);
        maxNumberText = (TextView) view.findViewById(R.id.max_number);
        switchButton = (SwitchButton) view.findViewById(R.id.explain_switch_button);
        divider = view.findViewById(R.id.explain_divider);
    }

    /**
     * The bounds come from the min and max label texts, not from minProgress. For example, labels
     * 1 and 100 with the text 150 give false.
     */
    private boolean isValidNumber() {
        boolean isValid = true;
        try {
            isValid = Integer.valueOf(dynamicNumberEdit.getText().toString()) <= Integer.valueOf(maxNumberText
                    .getText().toString()) && Integer
                    .valueOf(dynamicNumberEdit.getText().toString()) >= Integer.valueOf(minNumberText.getText().toString
                            ());
        } catch (Exception e) {
            // unparsable values are not rejected here
            isValid = true;
        }
        return isValid;
    }

    private void showRangeToast() {
        ToastUtil.show("数值区间:  " + minNumberText.getText() + " - " + maxNumberText.getText());
    }

    /**
     * Empty text moves the seek bar to 0 and sets currentNumber to minProgress without writing any
     * text. The field stays blank until focus loss or keyboard hide resets it.
     */
    private void onInputChanged(String s) {
        if (TextUtils.isEmpty(s)) {
            int value = minProgress;
            currentNumber = value;
            seekBar.setProgress(value - minProgress);
        } else {
            int value;
            try {
                // Text that fails to parse, such as a number too large for int, becomes
                // defaultNumber. updateNumber then writes it back into the field, unless
                // currentNumber already equals it.
                value = Integer.parseInt(s);
            } catch (Exception e) {
                value = defaultNumber;
            }
            if (currentNumber == value) {
                return;
            }
            updateNumber(value);
        }
    }

    /**
     * Setting the text re-enters onInputChanged through the text watcher, which parses the same
     * value and stops at the equality check. setProgress likewise calls onProgressChanged, which
     * finds the value unchanged and only notifies.
     */
    private void updateNumber(int value) {
        if (currentNumber == value) {
            return;
        }
        currentNumber = value;
        seekBar.setProgress(currentNumber - minProgress);
        dynamicNumberEdit.setText(String.valueOf(currentNumber));
    }

    /**
     * Exactly one change goes unreported per setIsRestore(true). For example, the first change
     * fired while restoring values is skipped and the next one reaches the listener.
     */
    private void notifyChange() {
        if (settingChangeListener != null && !isRestore) {
            settingChangeListener.onSettingChanged();
        }
        if (isRestore)
            isRestore = false;
    }

    private void initListeners() {
        // Gaining focus only sends a tracking event; losing focus resets empty or out-of-range
        // text to defaultNumber. Both cases then notify.
        dynamicNumberEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The focus, seek-stop and switch events share the first id and differ in the
                    // second argument: 0, 1 and 2.
                    TrackEvent ev = new TrackEvent(1609, 0);
                    ev.addParam("name", type);
                    ev.addParam("uid", String.valueOf(UserSession.getInstance().getUid()));
                    EventTracker.track(ev);
                } else {
                    if (TextUtils.isEmpty(dynamicNumberEdit.getText().toString()) || !isValidNumber()) {
                        currentNumber = defaultNumber;
                        seekBar.setProgress(currentNumber - minProgress);
                        dynamicNumberEdit.setText(String.valueOf(currentNumber));
                        showRangeToast();
                    }
                }
                notifyChange();
            }
        });

        dynamicNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end of the text, including after updateNumber rewrites
                // it.
                if (s.length() > 0)
                    dynamicNumberEdit.setSelection(s.length());
                onInputChanged(s.toString());
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to minProgress; for example, minProgress 5 and progress 10 give
                // 15. This also fires for programmatic setProgress calls, so each typed value
                // notifies here too.
                updateNumber(progress + minProgress);
                notifyChange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                TrackEvent ev = new TrackEvent(1609, 1);
                ev.addParam("name", type);
                ev.addParam("uid", String.valueOf(UserSession.getInstance().getUid()));
                EventTracker.track(ev);
            }
        });

    }

    public TextView getFirstText() {
        return firstText;
    }

    /**
     * These setters replace only the field reference. The inflated child views and the listeners
     * attached in initListeners stay as they are.
     */
    public void setFirstText(TextView firstText) {
        this.firstText = firstText;
    }

    public EditText getDynamicNumber() {
        return dynamicNumberEdit;
    }

    public void setDynamicNumber(EditText dynamicNumberEdit) {
        this.dynamicNumberEdit = dynamicNumberEdit;
    }

    public TextView getExplainTv() {
        return explainText;
    }

    public void setExplainTv(TextView explainText) {
        this.explainText = explainText;
    }

    public TextView getMinNumberTv() {
        return minNumberText;
    }

    public void setMinNumberTv(TextView minNumberText) {
        this.minNumberText = minNumberText;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public TextView getMaxNumberTv() {
        return maxNumberText;
    }

    public void setMaxNumberTv(TextView maxNumberText) {
        this.maxNumberText = maxNumberText;
    }

    public SwitchButton getSwitchButton() {
        return switchButton;
    }

    public void setSwitchButton(SwitchButton switchButton) {
        this.switchButton = switchButton;
    }

    public View getDivider() {
        return divider;
    }

    public void setDivider(View divider) {
        this.divider = divider;
    }

    /**
     * Set this before the seek bar is used, since every conversion between progress and number
     * adds or subtracts this offset.
     */
    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    /**
     * defaultNumber is the value that empty, unparsable and out-of-range input falls back to.
     */
    public void applyDefault(int defaultValue, int maxValue) {
        defaultNumber = defaultValue;
    }

    public int getDefaultNumber() {
        return defaultNumber;
    }

    /**
     * Must be called for keyboard-hide handling and for the switch listener; with a null activity,
     * neither listener is attached.
     */
    public void setup(Activity activity, KlineSettingAdapter.OnSettingChangeListener listener) {
        this.activity = activity;
        this.settingChangeListener = listener;
        setupKeyboardListener();
    }

    private void setupKeyboardListener() {
        if (activity == null) return;
        KeyboardVisibilityHelper.attach(activity, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {

            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                // If the edit held focus, clearFocus first runs the focus listener's loss branch,
                // which performs the same reset check and notifies.
                dynamicNumberEdit.clearFocus();
                if (TextUtils.isEmpty(dynamicNumberEdit.getText().toString()) || !isValidNumber()) {
                    updateNumber(defaultNumber);
                    showRangeToast();
                }
                notifyChange();
            }
        });

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchButton.setChecked(isChecked);
                TrackEvent ev = new TrackEvent(1609, 2);
                ev.addParam("name", type);
                ev.addParam("uid", String.valueOf(UserSession.getInstance().getUid()));
                EventTracker.track(ev);
                notifyChange();

            }
        });
    }

    public void setIsRestore(boolean isRestore) {
        this.isRestore = isRestore;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Takes the row's saved value and switch state as they were loaded, without notifying.
     */
    public void updateState(int value, int onOff) {
        // Only currentNumber changes; the seek bar and the text are left as they are. A later
        // updateNumber with this same value then returns early without moving them.
        currentNumber = value;
        switchButton.setCheckedImmediately(onOff != 0);
    }
}
