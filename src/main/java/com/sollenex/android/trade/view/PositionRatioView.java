/*
 * Four text buttons from an inflated layout let the user pick a share of a position: all, half,
 * one third or one quarter, coded 1 to 4, with 0 meaning none. A click or setPositionRatio clears
 * the other buttons, marks one as selected, stores the code and reports it to
 * PositionRatioListener. setPositionRatio does nothing until setEnabled(true) has been called.
 * setEnabled clears the marks and switches the text color between the saved color and a theme
 * stroke color. setVisibleTypes hides every button except the listed codes.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;

public class PositionRatioView extends LinearLayout implements View.OnClickListener {

    public Context context;
    private TextView allButton;
    private TextView halfButton;
    private TextView oneThirdButton;
    private TextView quarterButton;
    private int selectedType = 0; // 0:none 1:all 2:half 3:1/3 4:1/4
    /**
     * The enabled text color, restored by setEnabled(true) and updated by setTextColor.
     */
    private int positionTextColor;
    /**
     * False until setEnabled(true), so setPositionRatio calls made earlier are ignored.
     */
    private boolean ratioEnabled;

    private PositionRatioListener ratioSelectListener;

    public interface PositionRatioListener {
        void onPositionRatioSelected(int positionType);
    }

    public PositionRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context  = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.order_position_type_layout, this, false);

        allButton = (TextView) root.findViewById(R.id.order_amount_position_all);
        halfButton = (TextView) root.findViewById(R.id.order_amount_position_half);
        oneThirdButton = (TextView) root.findViewById(R.id.order_amount_position_one_third);
        quarterButton = (TextView) root.findViewById(R.id.order_amount_position_quarter);

        // Read before the next lines change the color, so the layout's own color is kept for later
        // use.
        positionTextColor = allButton.getCurrentTextColor();

        // The buttons start in the stroke color and get their normal color only when
        // setEnabled(true) is called.
        allButton.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_cell_stroke_color, context.getTheme()));
        halfButton.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_cell_stroke_color, context.getTheme()));
        oneThirdButton.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_cell_stroke_color, context.getTheme()));
        quarterButton.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_cell_stroke_color, context.getTheme()));

        // The theme background is expected to show the selected state that onClick and
        // setPositionRatio toggle.
        allButton.setBackgroundDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_bg_order_position_selector, context.getTheme()));
        halfButton.setBackgroundDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_bg_order_position_selector, context.getTheme()));
        oneThirdButton.setBackgroundDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_bg_order_position_selector, context.getTheme()));
        quarterButton.setBackgroundDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_bg_order_position_selector, context.getTheme()));

        allButton.setOnClickListener(this);
        halfButton.setOnClickListener(this);
        oneThirdButton.setOnClickListener(this);
        quarterButton.setOnClickListener(this);

        allButton.setSelected(false);
        halfButton.setSelected(false);
        oneThirdButton.setSelected(false);
        quarterButton.setSelected(false);

        addView(root);
    }

    public void setOnPositionRatioSelectListener(PositionRatioListener listener) {
        ratioSelectListener = listener;
    }

    /**
     * Overridden to style the four buttons instead of this layout, giving each of them the same
     * drawable.
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
        allButton.setBackgroundDrawable(d);
        halfButton.setBackgroundDrawable(d);
        oneThirdButton.setBackgroundDrawable(d);
        quarterButton.setBackgroundDrawable(d);
    }

    /**
     * Stored as well as applied, so later setEnabled(true) calls keep using this color.
     */
    public void setTextColor(int color) {
        positionTextColor = color;
        allButton.setTextColor(color);
        halfButton.setTextColor(color);
        oneThirdButton.setTextColor(color);
        quarterButton.setTextColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Clears the button marks but leaves selectedType at its old value.
        ratioEnabled = enabled;

        clearSelection();

        allButton.setEnabled(enabled);
        halfButton.setEnabled(enabled);
        oneThirdButton.setEnabled(enabled);
        quarterButton.setEnabled(enabled);

        int color = enabled ? positionTextColor : ResourceUtils.getThemeColor(R.attr.attr_cell_stroke_color, context.getTheme());

        allButton.setTextColor(color);
        halfButton.setTextColor(color);
        oneThirdButton.setTextColor(color);
        quarterButton.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        // No check of ratioEnabled here. A disabled button does not deliver clicks, and that is
        // what blocks this path.
        clearSelection();
        v.setSelected(true);

        int ratio;

        if (v == allButton) {
            ratio = 1;
        } else if (v == halfButton) {
            ratio = 2;
        } else if (v == oneThirdButton) {
            ratio = 3;
        } else if (v == quarterButton) {
            ratio = 4;
        } else {
            // Any other view maps to 0, the "none" code.
            ratio = 0;
        }

        selectedType = ratio;

        if (ratioSelectListener != null) {
            ratioSelectListener.onPositionRatioSelected(ratio);
        }
    }

    /**
     * Codes outside 1 to 4, such as 0, leave every button unmarked, but the code is still stored
     * and reported to the listener.
     */
    public void setPositionRatio(int ratio) {
        if (!isRatioEnabled()) return;

        clearSelection();

        View button = null;

        if (ratio == 1) {
            button = allButton;
        } else if (ratio == 2) {
            button = halfButton;
        } else if (ratio == 3) {
            button = oneThirdButton;
        } else if (ratio == 4) {
            button = quarterButton;
        }

        if (button != null) {
            button.setSelected(true);
        }

        selectedType = ratio;

        if (ratioSelectListener != null) {
            ratioSelectListener.onPositionRatioSelected(ratio);
        }
    }

    /**
     * INVISIBLE keeps each hidden button's space, so the visible ones stay in place. Unknown codes
     * are skipped, and calling with no codes hides all four. The selection is not changed.
     */
    public void setVisibleTypes(int... types) {
        allButton.setVisibility(INVISIBLE);
        halfButton.setVisibility(INVISIBLE);
        oneThirdButton.setVisibility(INVISIBLE);
        quarterButton.setVisibility(INVISIBLE);

        for (int i = 0; i < types.length; i++) {
            View view = null;

            switch (types[i]) {
                case 1:
                    view = allButton;
                    break;
                case 2:
                    view = halfButton;
                    break;
                case 3:
                    view = oneThirdButton;
                    break;
                case 4:
                    view = quarterButton;
                    break;
            }
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    public int getSelectedType() {
        return selectedType;
    }

    private boolean isRatioEnabled() {
        return ratioEnabled;
    }

    /**
     * Only removes the marks; selectedType is unchanged and the listener is not called.
     */
    public void clearSelection() {
        allButton.setSelected(false);
        halfButton.setSelected(false);
        oneThirdButton.setSelected(false);
        quarterButton.setSelected(false);
    }
}
