package com.sollenex.android.common.widget;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sollenex.android.R;

/**
 * The app's own number and code keyboards, shown at the bottom of the screen (or of a dialog's
 * container) in place of the system keyboard. Types: 1 amount, 2 price, 3 signed number,
 * 4 stock code, 5 letters and digits, 6 password digits. Digits, "." and letters go into the
 * edit text, delete removes one character, hide closes the keyboard; every key is then passed
 * to the KeyboardKeyListener, which handles the custom keys (next, "00", code prefixes, ...).
 */
public class CustomKeyboardUtil {
    private final Activity activity;
    private final boolean inDialog;
    private int type;
    private EditText editText;
    private KeyboardView keyboardView;
    private FrameLayout backgroundContainer;
    private KeyboardKeyListener keyListener;
    private KeyboardViewChangedListener viewChangedListener;

    public CustomKeyboardUtil(Activity activity, int type) {
        this(activity, type, null, false);
    }

    public CustomKeyboardUtil(Activity activity, int type, EditText editText) {
        this(activity, type, editText, false);
    }

    /**
     * @param inDialog true when the keyboard goes into the container given to
     *                 setBackgroundContainer instead of the activity's content
     */
    public CustomKeyboardUtil(Activity activity, int type, EditText editText, boolean inDialog) {
        this.activity = activity;
        this.type = type;
        this.inDialog = inDialog;
        if (editText != null) {
            attachTo(editText);
        }
    }

    public void setBackgroundContainer(FrameLayout container) {
        backgroundContainer = container;
    }

    public void setViewChangedListener(KeyboardViewChangedListener listener) {
        viewChangedListener = listener;
    }

    public void setKeyboardViewChangedListener(KeyboardViewChangedListener listener) {
        setViewChangedListener(listener);
    }

    public KeyboardView getKeyboardView() {
        initKeyboard();
        return keyboardView;
    }

    /**
     * Builds the keyboard view and puts it, hidden, at the bottom of its container.
     */
    public void initKeyboard() {
        if (keyboardView != null) {
            return;
        }
        keyboardView = new KeyboardView(activity, null);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setVisibility(View.GONE);
        keyboardView.setOnKeyboardActionListener(actionListener);
        ViewGroup parent = inDialog && backgroundContainer != null ? backgroundContainer
                : (ViewGroup) activity.findViewById(android.R.id.content);
        parent.addView(keyboardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void showKeyboard(int type, EditText editText, KeyboardKeyListener listener) {
        initKeyboard();
        if (this.type != type || keyboardView.getKeyboard() == null) {
            keyboardView.setKeyboard(new Keyboard(activity, getLayout(type)));
        }
        this.type = type;
        this.keyListener = listener;
        attachTo(editText);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (keyboardView.getVisibility() != View.VISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.measure(View.MeasureSpec.makeMeasureSpec(activity.getWindow().getDecorView().getWidth(),
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (viewChangedListener != null) {
                viewChangedListener.onKeyboardViewChanged(true);
            }
        }
    }

    public void show(int type, EditText editText, KeyboardKeyListener listener) {
        showKeyboard(type, editText, listener);
    }

    public void hideKeyboard() {
        if (isShowing()) {
            keyboardView.setVisibility(View.GONE);
            if (viewChangedListener != null) {
                viewChangedListener.onKeyboardViewChanged(false);
            }
        }
    }

    public void hide() {
        hideKeyboard();
    }

    public boolean isShowing() {
        return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE;
    }

    private void attachTo(EditText editText) {
        this.editText = editText;
        // The system keyboard stays away from this field; the cursor is kept.
        if (Build.VERSION.SDK_INT >= 21) {
            editText.setShowSoftInputOnFocus(false);
        }
    }

    private int getLayout(int type) {
        switch (type) {
            case 1:
                return R.xml.keyboard_amount;
            case 3:
                return R.xml.keyboard_number;
            case 4:
                return R.xml.keyboard_code;
            case 5:
                return R.xml.keyboard_letters;
            case 6:
                return R.xml.keyboard_password;
            default:
                return R.xml.keyboard_price;
        }
    }

    private final KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (editText == null) {
                return;
            }
            Editable editable = editText.getText();
            int start = Math.max(editText.getSelectionStart(), 0);
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (editable.length() > 0 && start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                hideKeyboard();
            } else if (primaryCode > 0 && primaryCode < 100000) {
                editable.insert(start, Character.toString((char) primaryCode));
            }
            if (keyListener != null) {
                keyListener.onKey(editText, primaryCode);
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * A listener implements one of the two names; the keyboard calls onKey, which hands the key
     * on to onKeyClick when that is the one implemented.
     */
    public interface KeyboardKeyListener {
        default void onKey(EditText editText, int primaryCode) {
            onKeyClick(editText, primaryCode);
        }

        default void onKeyClick(EditText cannotEdit, int keyCode) {
        }
    }

    /**
     * A listener implements one of the two names; the keyboard calls onKeyboardViewChanged,
     * which hands the change on to onViewChanged when that is the one implemented.
     */
    public interface KeyboardViewChangedListener {
        default void onKeyboardViewChanged(boolean shown) {
            onViewChanged(shown);
        }

        default void onViewChanged(boolean shown) {
        }
    }
}
