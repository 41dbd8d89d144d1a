/*
 * Horizontal row, inflated from a layout into itself, that shows a title, a subtitle and an
 * optional arrow. setTitleData fills all three and picks the click handler. A single click
 * listener is installed on the whole row at construction and forwards to whichever handler was set
 * most recently, so the handler can change without registering a new listener.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

public class LimitUpAndDownTitleView extends LinearLayout {
    private TextView titleView;
    private TextView subTitleView;
    private ImageView arrowView;
    private View.OnClickListener clickListener;

    public LimitUpAndDownTitleView(Context context) {
        this(context, null);
    }

    public LimitUpAndDownTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitUpAndDownTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        initViews();
    }

    /**
     * Must run in the constructor before any setTitleData call, because setTitleData dereferences
     * the three child views looked up here.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.quotes_center_limit_up_and_down_title, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * The arrow uses GONE rather than INVISIBLE, so hiding it also frees its space. A null
     * listener makes taps on the row do nothing.
     */
    public void setTitleData(@NonNull String title, @NonNull String subTitle, boolean showArrow, @Nullable View.OnClickListener listener) {
        titleView.setText(title);
        subTitleView.setText(subTitle);
        arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        clickListener = listener;
    }
}
