/*
 * Shows one tab: a centering LinearLayout that holds an inflated layout with a text view and an
 * underline view. Selection is shown by a gradient underline and a bold typeface. Both
 * constructors read the styleable attributes and pass them to initView, which takes the text, an
 * optional replacement layout and a horizontal text padding.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

public class IndicatorTabView extends LinearLayout {

    private View underlineView;
    private TextView textView;


    public IndicatorTabView(Context context) {
        super(context);
        TypedArray a = context.obtainStyledAttributes(R.styleable.IndicatorTabView);
        initView(context, a);
    }

    public IndicatorTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorTabView, 0, 0);
        initView(context, a);
    }

    private void initView(Context context, TypedArray a) {
        setGravity(Gravity.CENTER);

        // Attributes are read by position in the styleable array: 0 is the text, 1 the layout
        // resource and 2 the padding. Recycling right after is fine because the values are already
        // held in locals.
        String text = a.getString(0);
        int layoutRes = a.getResourceId(1, 0);
        int textPadding = a.getDimensionPixelSize(2, 0);

        a.recycle();

        // A resource id of 0 means the attribute is absent, so the default layout is used. A
        // replacement layout needs views with ids textView and underlineView, or findViewById
        // leaves the fields null.
        if (layoutRes == 0) {
            layoutRes = R.layout.widget_indicator_tab_textview;
        }

        View view = LayoutInflater.from(context).inflate(layoutRes, this, false);
        textView = (TextView) view.findViewById(R.id.textView);
        underlineView = view.findViewById(R.id.underlineView);
        // A padding of 0 leaves the layout's own padding untouched.
        if (textPadding != 0) {
            textView.setPadding(textPadding, 0, textPadding, 0);
        }
        addView(view);
        setText(text);
    }

    public void setText(String text) {
        // Null, as when the text attribute is missing, keeps whatever text the layout already has.
        if (text != null) {
            textView.setText(text);
        }
    }

    public String getText() {
        // Never returns null; a tab with no text gives an empty string.
        return textView.getText() == null ? "" : textView.getText().toString();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The text view gets the selected state too, so state-based colors or drawables on it
        // follow the tab.
        textView.setSelected(selected);
        if (selected) {
            underlineView.setBackgroundResource(R.drawable.gradient_blu_level1_corner_4dp);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            underlineView.setBackgroundResource(R.color.transparent);
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    public TextView getTextView() {
        return textView;
    }
}
