/*
 * A search bar that inflates a layout with an input field, clear button, loading spinner and close
 * button, then wires them in setup. Callers set the hint, close-button choice and activity, then
 * call setup, or init after setActivity. Text changes toggle the clear button and are forwarded to
 * an optional TextWatcher. showLoading swaps in a placeholder icon and spins the spinner, and
 * resetSearchIcon restores the search icon for the current day or night mode.
 */
package com.sollenex.android.common.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.AppSettings;
import com.sollenex.android.base.util.DensityUtil;

public class SNBSearchView extends FrameLayout {

    @BindView(R.id.input_text) EditText inputTextView;
    @BindView(R.id.clear_text) ImageView clearTextView;
    @BindView(R.id.loading_view) ImageView loadingView;
    @BindView(R.id.action_close) TextView closeView;

    private View contentView;

    private boolean showClose;
    private String hintText;
    private TextWatcher textWatcher;

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /**
     * Activity finished by the close button; set by setActivity, or by setup when it is given a
     * non-null one.
     */
    private Activity hostActivity;

    public SNBSearchView(@NonNull Context context) {
        this(context, null);
    }

    public SNBSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated without a parent, so its root's XML layout parameters are dropped and
     * explicit MATCH_PARENT ones are used. ButterKnife.bind runs after addView so it can find the
     * four bound views among this view's children.
     */
    public SNBSearchView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentView = LayoutInflater.from(context).inflate(R.layout.search_view, null);
        addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    /**
     * showClose and hintText are read only here, so their setters must be called before setup,
     * while textWatcher is read at each text change, so setWatcher may come later. A null activity
     * keeps any activity set earlier.
     */
    public void setup(final Activity activity) {
        if (activity != null) {
            hostActivity = activity;
        }
        inputTextView.setHint(hintText);
        inputTextView.setTextSize(14);
        inputTextView.setSingleLine();
        // Puts a search action on the soft keyboard, labelled with the search string resource.
        inputTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputTextView.setImeActionLabel(ResourceUtils.getString(R.string.search), EditorInfo.IME_ACTION_SEARCH);

        inputTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: the clear button hides and the icon
                // returns to the search icon, ending any loading display, before the outer watcher
                // sees the change.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearTextView.setVisibility(GONE);
                    resetSearchIcon();
                } else {
                    clearTextView.setVisibility(VISIBLE);
                }

                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
            }
        });

        if (showClose) {
            closeView.setVisibility(VISIBLE);
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostActivity.finish();
                }
            });
        } else {
            // Without the close button, the content gets 16dp of horizontal padding on both sides
            // instead.
            closeView.setVisibility(GONE);
            int padding = (int) DensityUtil.dpToPx(16);
            contentView.setPadding(padding, 0, padding, 0);
        }

        clearTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text runs afterTextChanged above, which hides this button and
                // resets the icon.
                inputTextView.setText("");
                inputTextView.clearComposingText();
            }
        });
    }

    /**
     * setup for screens that give their activity (for the close button) through setActivity.
     */
    public void init() {
        setup(hostActivity);
    }

    public void setActivity(Activity activity) {
        hostActivity = activity;
    }

    public void hideLoading() {
        resetSearchIcon();
    }

    public void showLoading() {

        Drawable drawable;
        if (AppSettings.getInstance().isNightMode()) {
            drawable = getResources().getDrawable(R.drawable.search_bar_icon_place_holder_night);
        } else {
            drawable = getResources().getDrawable(R.drawable.search_bar_icon_place_holder);
        }
        // setCompoundDrawables uses bounds exactly as given, so each icon is sized to 20dp square
        // first.
        drawable.setBounds(0, 0, (int) DensityUtil.dpToPx(20), (int) DensityUtil.dpToPx(20));
        inputTextView.setCompoundDrawables(drawable, null, null, null);
        loadingView.setVisibility(View.VISIBLE);
        // 500ms per turn with 4 repeats gives 5 full turns, about 2.5s; the spinner then stays
        // visible until resetSearchIcon hides it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360).setDuration(500);
        animator.setRepeatCount(4);
        animator.start();
    }

    /**
     * Picks the day or night search icon, sizes it like the placeholder and hides the spinner;
     * hideLoading and blank text both lead here.
     */
    public void resetSearchIcon() {
        Drawable drawable = getSearchIconDrawable();
        drawable.setBounds(0, 0, (int) DensityUtil.dpToPx(20), (int) DensityUtil.dpToPx(20));
        inputTextView.setCompoundDrawables(drawable, null, null, null);
        loadingView.setVisibility(View.GONE);
    }

    private Drawable getSearchIconDrawable() {
        if (AppSettings.getInstance().isNightMode()) {
            return getResources().getDrawable(R.drawable.search_icon_search_night);
        } else {
            return getResources().getDrawable(R.drawable.search_icon_search);
        }
    }

    public void requestInputFocus() {
        inputTextView.requestFocus();
    }

    public String getInputText() {
        // Surrounding whitespace is removed, matching how afterTextChanged decides emptiness.
        return inputTextView.getText().toString().trim();
    }

    public void setInputText(String text) {
        inputTextView.setText(text);
        // text must not be null, as its length places the cursor at the end.
        inputTextView.setSelection(text.length());
    }

    public EditText getInputView() {
        return inputTextView;
    }
}
