/*
 * Builds a numeric input row from an inflated layout: an EditText with plus and minus buttons
 * beside it and a selector on the left that can open a drop-down menu of key/value options. Plus
 * and minus clicks parse the current text, add or subtract stepSize, write the text back and
 * notify the OrderInputListener. Each text change is checked with the listener's isInputValid, and
 * rejected text is replaced by the last accepted text. The selector does nothing until setMenu
 * receives a non-empty map. setMenu builds the popup rows, enables input and attaches the click
 * handler. The chosen entry is kept as the selector TextView's tag.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberUtils2;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.common.widget.AutoResizeTextView;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class OrderInputLayout extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Kept so that setMenu can inflate the menu and look up theme colors after construction.
     */
    private final Context context;

    private LinearLayout containerLayout;
    private AutoResizeTextView titleText;
    private EditText editText;
    private TextView selectorText;
    private View selectorArrow;
    private LinearLayout selectorLayout;
    private ImageView plusImage, minusImage;
    private TextView plusText, minusText;
    private View plusLayout;
    private View minusLayout;

    /**
     * Recreated on each showSelectorMenu call; itemClickListener dismisses the latest one.
     */
    private PopupWindow menuPopup;
    /**
     * Stays null until setMenu runs, and showSelectorMenu returns early while it is null.
     */
    private LinearLayout menuLayout;
    /**
     * Held by reference, in insertion order. The first entry is the fallback selection in
     * updateSelectorSelection.
     */
    private LinkedHashMap<String, String> menuItems;

    /**
     * Read from styleable index 4 in init and reused as the width of every menu row in setMenu.
     */
    private int selectorWidth;

    /**
     * These two codes are only used to build the TrackEvent sent on each plus or minus click. Both
     * stay 0 until setOrderCodes is called.
     */
    private int secondaryCode;
    private int primaryCode;

    /**
     * Also picks the display format: a step of 1 or more writes whole numbers, and a smaller step
     * uses PriceFormatter.
     */
    private double stepSize = 1f;

    private OrderInputListener inputListener;

    /**
     * Set only through setEnabled. It blocks plus and minus clicks but does not stop typing by
     * itself.
     */
    private boolean inputEnabled = true;

    public interface OrderInputListener {
        void onValueAdjusted();
        void onSelectorClicked(View view);
        void onInputTextChanged(CharSequence s, int start, int before, int count);
        void onMenuItemSelected(String optionType);
        void onFocusChanged(boolean hasFocus);

        /**
         * Called twice per edit. beforeTextChanged uses it to decide whether to remember the old
         * text, and onTextChanged uses it to decide whether the new text is passed on or reverted.
         */
        boolean isInputValid(CharSequence s);
    }

    public OrderInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        init(attrs);
    }

    /**
     * The layout is inflated with attachToRoot false and then added with addView. Styleable
     * attributes are read by index: 0 is the hint, 2 shows or hides the plus/minus buttons
     * (default true), 3 is the selector text and 4 is the selector width.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.order_input_layout, this, false);

        containerLayout = (LinearLayout) root.findViewById(R.id.order_input_container);

        titleText = (AutoResizeTextView) root.findViewById(R.id.order_input_selector_text);
        editText = (EditText) root.findViewById(R.id.order_input_editText);
        // The same instance handles focus, text and click events for the field, so the listener
        // sees all of them through this class.
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        editText.setOnClickListener(this);

        selectorLayout = (LinearLayout) root.findViewById(R.id.order_input_selector);
        selectorArrow = root.findViewById(R.id.order_input_selector_arrow);
        selectorText = (TextView) root.findViewById(R.id.order_input_selector_text);
        // Selector clicks stay off until setMenu attaches this class as the handler.
        selectorLayout.setOnClickListener(null);

        plusImage = (ImageView) root.findViewById(R.id.order_input_plus);
        minusImage = (ImageView) root.findViewById(R.id.order_input_minus);
        // Minus starts disabled because the field starts empty. onTextChanged enables it once the
        // value parses to something other than 0.
        minusImage.setEnabled(false);
        plusText = (TextView) root.findViewById(R.id.order_input_plus_text);
        minusText = (TextView) root.findViewById(R.id.order_input_minus_text);

        plusLayout = root.findViewById(R.id.order_input_plus_layout);
        minusLayout = root.findViewById(R.id.order_input_minus_layout);
        plusLayout.setOnClickListener(this);
        minusLayout.setOnClickListener(this);

        // The step labels are hidden until setPlusVisible or setMinusVisible shows them.
        plusText.setVisibility(View.GONE);
        minusText.setVisibility(View.GONE);

        addView(root);

        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.OrderInputLayout);

        String selectorTextValue = styles.getString(3);

        String hintText = styles.getString(0);

        boolean showPlusMinusButton = styles.getBoolean(2, true);

        // getDimension returns pixels. When the attribute is missing, the default is 56dp
        // converted to pixels.
        selectorWidth = (int) styles.getDimension(4, DensityUtil.dpToPx(getContext(), 56));
        // Replaces the selector's LayoutParams so its width is fixed and its height fills the row.
        selectorLayout.setLayoutParams(new LinearLayout.LayoutParams(selectorWidth, LayoutParams.MATCH_PARENT));

        if (!TextUtils.isEmpty(selectorTextValue)) {
            selectorText.setText(selectorTextValue);
        }

        if (!TextUtils.isEmpty(hintText)) {
            editText.setHint(hintText);
        }

        plusLayout.setVisibility(showPlusMinusButton ? View.VISIBLE : View.GONE);
        minusLayout.setVisibility(showPlusMinusButton ? View.VISIBLE : View.GONE);

        styles.recycle();
    }

    public void setInputLayoutListener(OrderInputListener listener) {
        this.inputListener = listener;
    }

    public void setLeftContainerBackground(Drawable drawable) {
        containerLayout.setBackgroundDrawable(drawable);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Mirrors focus into the container's selected state, so a state-list background can
        // highlight the focused field.
        containerLayout.setSelected(hasFocus);

        if (inputListener != null) {
            inputListener.onFocusChanged(hasFocus);
        }
    }

    /**
     * The labels show String.valueOf of the step, so 1.0 appears as "1.0" and 0.01 as "0.01".
     */
    public void setStepSize(double stepSize) {
        this.stepSize = stepSize;
        plusText.setText(String.valueOf(stepSize));
        minusText.setText(String.valueOf(stepSize));
    }

    /**
     * Builds a DecimalFormat pattern of "0" followed by the given number of zero decimals. For
     * example, decimal 2 gives "0.00", so a step of 0.5 shows as "0.50". Decimal 0 gives "0", so
     * 5.0 shows as "5".
     */
    public void setStepSizeWithDecimals(double stepSize, int decimal) {
        this.stepSize = stepSize;

        String s = "0";
        if (decimal > 0) {
            s += ".";
            while (decimal > 0) {
                s += "0";
                decimal--;
            }
        }

        DecimalFormat decimalFormat = new DecimalFormat(s);
        plusText.setText(decimalFormat.format(stepSize));
        minusText.setText(decimalFormat.format(stepSize));
    }

    public void setPlusButtonImage(Drawable drawable) {
        plusImage.setImageDrawable(drawable);
    }

    public void setMinusButtonImage(Drawable drawable) {
        minusImage.setImageDrawable(drawable);
    }

    /**
     * Only toggles the step label; the plus button itself stays as init left it.
     */
    public void setPlusVisible(boolean visible) {
        plusText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMinusVisible(boolean visible) {
        minusText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Routes a click by comparing the view. The plus and minus branches match either the image or
     * the layout id, and only act while inputEnabled is true.
     */
    @Override
    public void onClick(View v) {
        if (v == selectorLayout) {
            // selector click

            showSelectorMenu(v);
        } else if (v == plusImage || v.getId() == R.id.order_input_plus_layout) {
            // plus button click

            if (inputEnabled) {
                increase();
            }
        } else if (v == minusImage || v.getId() == R.id.order_input_minus_layout) {
            // minus button click

            if (inputEnabled) {
                decrease();
            }
        } else if (v == editText) {
            // Tapping the text field is reported as onSelectorClicked, with the EditText as the
            // view.
            if (inputListener != null) {
                inputListener.onSelectorClicked(v);
            }
        }
    }

    /**
     * Parses the text, subtracts stepSize with NumberUtils2 and clamps the result at 0. For
     * example, "3" with step 1 gives "2", and "0.5" with step 1 gives -0.5, which is clamped and
     * shown as "0".
     */
    private void decrease() {
        EventTracker.track(new TrackEvent(secondaryCode, primaryCode));

        double currentValue = NumberUtils2.parse(editText.getText().toString());

        currentValue = NumberUtils2.subtract(currentValue, stepSize);

        if (currentValue < 0) {
            currentValue = 0;
        }

        if (stepSize >= 1f) {
            // The int cast drops any fraction: "2.7" minus 1 is 1.7, which is written as "1".
            editText.setText(String.valueOf((int) currentValue));

        } else {
            editText.setText(PriceFormatter.format(stepSize, currentValue));
        }

        // setText has already run onTextChanged, so validation and onInputTextChanged happen
        // before onValueAdjusted. The cursor is then moved to the end.
        editText.setSelection(editText.getText().length());

        if (inputListener != null) {
            inputListener.onValueAdjusted();
        }
    }

    /**
     * Same steps as decrease, with no upper bound on the result.
     */
    private void increase() {
        EventTracker.track(new TrackEvent(secondaryCode, primaryCode));

        double currentValue = NumberUtils2.parse(editText.getText().toString());

        currentValue = NumberUtils2.add(currentValue, stepSize);

        if (stepSize >= 1f) {
            editText.setText(String.valueOf((int) currentValue));

        } else {
            editText.setText(PriceFormatter.format(stepSize, currentValue));
        }

        editText.setSelection(editText.getText().length());

        if (inputListener != null) {
            inputListener.onValueAdjusted();
        }
    }

    private void showSelectorMenu(View v) {
        if (menuLayout == null) {
            return;
        }

        // The same menuLayout is reused for every popup. It must be detached from the previous
        // popup's container first, because Android does not allow a view to have two parents.
        if (menuLayout.getParent() != null) {
            ((ViewGroup) menuLayout.getParent()).removeAllViews();
        }

        // Passing true makes the popup focusable, so together with setOutsideTouchable a touch
        // outside it closes it.
        menuPopup = new PopupWindow(menuLayout,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        menuPopup.setOutsideTouchable(true);

        menuPopup.showAsDropDown(v);
    }

    public void setEditTextHint(String hint) {
        editText.setHint(hint);
    }

    public void setSelectorText(String text) {
        selectorText.setText(text);
    }

    /**
     * Keeps the current choice when the new map has an entry with the same value, and otherwise
     * falls back to the first entry. For example, a tag of ("Limit","L") and a new map
     * {"Market":"M","Limit order":"L"} shows "Limit order". The listener is not notified here.
     */
    public void updateSelectorSelection() {
        if (menuItems == null) {
            return;
        }

        Set<Map.Entry<String, String>> entries = menuItems.entrySet();
        boolean equal = false;

        if (selectorText.getTag() != null) {
            // Only this class sets this tag, and it always sets a map entry, so the cast holds.
            Map.Entry<String, String> original = (Map.Entry<String, String>) selectorText.getTag();

            for (Map.Entry<String, String> entry : entries) {
                if (entry.getValue().equals(original.getValue())) {
                    equal = true;

                    selectorText.setText(entry.getKey());
                    selectorText.setTag(entry);
                    break;
                }
            }
        }

        if (!equal) {
            // Each call to iterator() starts again, so both lines use the first entry. setMenu
            // guarantees the map is not empty.
            selectorText.setText(entries.iterator().next().getKey());
            selectorText.setTag(entries.iterator().next());
        }
    }

    /**
     * An empty map is ignored and the previous menu is kept. Otherwise the map is stored, the
     * selection is re-resolved, input is enabled and a new menuLayout is inflated, with one
     * fixed-size row per entry tagged with that entry.
     */
    public void setMenu(LinkedHashMap<String, String> items) {
        if (items.isEmpty()) {
            return;
        }

        menuItems = items;

        updateSelectorSelection();
        setEnabled(true);

        menuLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_order_select_menu, null);

        int width = selectorWidth;
        // Each row is 35dp tall with 8dp horizontal padding.
        int height = (int) DensityUtil.dpToPx(35);
        int padding = (int) DensityUtil.dpToPx(8);

        Iterator<Map.Entry<String, String>> iterator = items.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            AutoResizeTextView item = new AutoResizeTextView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    width,
                    LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(layoutParams);
            item.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, context.getTheme()));
            item.setTextSize(13);
            item.setMaxLines(1);
            item.setPadding(padding, 0, padding, 0);

            item.setOnClickListener(itemClickListener);
            item.setTag(entry);
            item.setText(entry.getKey());

            RelativeLayout container = new RelativeLayout(getContext());
            container.setGravity(Gravity.CENTER);

            LayoutParams containerParams = new LayoutParams(width, height);
            container.setLayoutParams(containerParams);
            container.addView(item);

            menuLayout.addView(container);

            // A divider is added only when another entry follows, so n items get n-1 dividers.
            if (iterator.hasNext()) {
                // add divider

                TextView dividerText = new TextView(context);
                LinearLayout.LayoutParams dividerParams = new LayoutParams(
                        (int) DensityUtil.dpToPx(40f), 1);
                dividerParams.gravity = Gravity.CENTER;
                dividerText.setLayoutParams(dividerParams);
                dividerText.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_cell_stroke_color, context.getTheme()));

                menuLayout.addView(dividerText);
            }
        }

        selectorArrow.setVisibility(View.VISIBLE);

        selectorLayout.setOnClickListener(this);
    }

    /**
     * Selects the first entry whose value matches, and does nothing when none matches. setMenu
     * must have run first so that menuItems is set.
     */
    public void selectByValue(String value) {
        Set<Map.Entry<String, String>> entries = menuItems.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            if (entry.getValue().equals(value)) {
                selectEntry(entry);
                break;
            }
        }
    }

    /**
     * Shared by all menu rows. The popup is dismissed even when the tag is not an entry.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Map.Entry) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) v.getTag();
                selectEntry(entry);
            }

            menuPopup.dismiss();
        }
    };

    /**
     * Compares by reference. Picking the same row again sends no callback, but an equal entry from
     * a newly set map is a different object and does notify.
     */
    private void selectEntry(Map.Entry<String, String> entry) {
        if (entry == selectorText.getTag()) {
            return;
        }

        selectorText.setTag(entry);
        selectorText.setText(entry.getKey());

        if (inputListener != null) {
            inputListener.onMenuItemSelected(entry.getValue());
        }
    }

    /**
     * Only changes inputEnabled and the EditText; super is not called. Disabling also clears
     * focus, so onFocusChange reports false.
     */
    @Override
    public void setEnabled(boolean enabled) {
        inputEnabled = enabled;

        editText.setEnabled(enabled);
        editText.setFocusable(enabled);
        editText.setClickable(enabled);

        if (!enabled) {
            editText.clearFocus();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public AutoResizeTextView getTitleText() {
        return titleText;
    }

    public View getSelectorArrow() {
        return selectorArrow;
    }

    /**
     * The last text the listener accepted, captured in beforeTextChanged and used to revert
     * rejected edits.
     */
    private String lastText;
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unchanged text and a lone "." return early. The revert below calls setText(lastText),
        // which calls this method again, and this check stops that second call at once.
        if (TextUtils.equals(s.toString(), lastText) || TextUtils.equals(s.toString(), ".")) {
            return;
        }

        if (inputListener != null) {
            if (inputListener.isInputValid(s)) {
                inputListener.onInputTextChanged(s, start, before, count);
            } else {
                // Rejected text is replaced by lastText when one exists. With no earlier valid
                // text, the rejected text is still passed to the listener.
                if (!TextUtils.isEmpty(lastText)) {
                    editText.setText(lastText);
                    editText.setSelection(editText.getText().length());
                    return;
                } else {
                    inputListener.onInputTextChanged(s, start, before, count);
                }
            }
        }

        // Minus is disabled when the field is empty or parses to 0, so "0.00" also disables it.
        boolean emptyValue = editText.getText() == null ||
                TextUtils.isEmpty(editText.getText()) ||
                NumberUtils2.parse(editText.getText().toString()) == 0;
        minusImage.setEnabled(!emptyValue);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Remembers the text before the change only when the listener accepts it.
        if (inputListener != null && inputListener.isInputValid(s)) {
            lastText = s.toString();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setOrderCodes(int secondaryCode, int primaryCode) {
        this.secondaryCode = secondaryCode;
        this.primaryCode = primaryCode;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }
}
