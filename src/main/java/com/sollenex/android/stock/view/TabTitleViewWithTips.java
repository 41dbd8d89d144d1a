/*
 * Renders a title row with a title, a subtitle, an optional arrow and a tips area that has its own
 * callback. initViews wires two listeners: taps on the tips area call
 * TipsClickListener.onTipsClick, and taps elsewhere on the row pass the view to the listener
 * stored by setData. Both listeners are looked up only when a tap happens, so they may be set
 * before or after the data. A null listener makes its tap do nothing.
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

public class TabTitleViewWithTips extends LinearLayout{

    TextView title;
    TextView subTitle;
    ImageView arrow;
    LinearLayout tipsLayout;
    TipsClickListener tipsClickListener;

    public void setOnTipsClickListener(TipsClickListener listener) {
        this.tipsClickListener = listener;
    }

    /**
     * Callback for the tips area only; unlike the row listener, it receives no View.
     */
    public interface TipsClickListener {
        void onTipsClick();
    }

    View.OnClickListener clickListener;

    public TabTitleViewWithTips(Context context) {
        this(context, null);
    }

    public TabTitleViewWithTips(Context context,  @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabTitleViewWithTips(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }



    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_hs_tab_title_with_tips, this);
        title = (TextView) findViewById(R.id.tv_title);
        // The tips area is looked up by R.id.iv_tips and cast to LinearLayout, so the inflated
        // layout must hold a LinearLayout under that id or the cast throws.
        tipsLayout = (LinearLayout) findViewById(R.id.iv_tips);
        subTitle = (TextView) findViewById(R.id.tv_sub_title);
        arrow = (ImageView) findViewById(R.id.iv_arrow);

        tipsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tipsClickListener != null){
                    tipsClickListener.onTipsClick();
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onClick(v);
                }
            }
        });

    }

    /**
     * Leaves the tips area's visibility untouched, so after setDataWithTips(..., true, ...) a
     * later setData keeps the tips shown.
     */
    public void setData(@NonNull String titleStr, @NonNull String subTitleStr, boolean isArrowShow, @Nullable View.OnClickListener listener) {
        title.setText(titleStr);
        subTitle.setText(subTitleStr);
        arrow.setVisibility(isArrowShow ? VISIBLE : GONE);
        this.clickListener = listener;
    }

    /**
     * Sets the tips visibility first, then hands the texts, the arrow and the listener to setData,
     * which does not touch the tips again.
     */
    public void setDataWithTips(@NonNull String titleStr, @NonNull String subTitleStr, boolean isTipsShow, boolean isArrowShow, @Nullable View.OnClickListener listener) {
        setIvTipsIsShow(isTipsShow);
        setData(titleStr, subTitleStr, isArrowShow, listener);
    }

    public void setIvTipsIsShow(boolean isShow) {
        tipsLayout.setVisibility(isShow ? VISIBLE : GONE);
    }
}
