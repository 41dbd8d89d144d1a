/*
 * Renders a tappable title row with a title, a subtitle, an optional arrow and an optional tip
 * icon. initViews, run from the constructor, wires both the row and the tip icon to one internal
 * listener. setData or setDataWithTag later fill the texts and store the outside listener that the
 * internal one forwards to. The outside listener is read at click time, so calling setData again
 * swaps or clears it.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

public class TabTitleView extends LinearLayout{

    TextView title;
    TextView subTitle;
    ImageView arrow;
    LinearLayout tipLayout;
    ImageView tipIcon;
    View.OnClickListener clickListener;

    public TabTitleView(Context context) {
        this(context, null);
    }

    public TabTitleView(Context context,  @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabTitleView(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Set by a field initializer, which Java runs right after super() in the three-argument
     * constructor and so before initViews hands it out. The v passed on is either the row or the
     * tip icon, which lets a single outside listener tell the two apart.
     */
    private View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(clickListener != null){
                clickListener.onClick(v);
            }
        }
    };

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_hs_tab_title, this);
        title = (TextView) findViewById(R.id.tv_title);
        subTitle = (TextView) findViewById(R.id.tv_sub_title);
        arrow = (ImageView) findViewById(R.id.iv_arrow);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        tipIcon = (ImageView) findViewById(R.id.iv_tip);
        setOnClickListener(internalClickListener);
        tipIcon.setOnClickListener(internalClickListener);
    }

    /**
     * Passes an empty tag, so on this path the tip icon is always hidden and unclickable.
     */
    public void setData(@NonNull String titleStr, @NonNull String subTitleStr, boolean isArrowShow, @Nullable View.OnClickListener listener) {
        setDataWithTag(titleStr, subTitleStr, "", isArrowShow, listener);
    }

    public void setDataWithTag(@NonNull String titleStr, @NonNull String subTitleStr,String tag, boolean isArrowShow, @Nullable View.OnClickListener listener){
        title.setText(titleStr);
        subTitle.setText(subTitleStr);
        // TextUtils.isEmpty is true for both null and "", so either one hides the icon. A
        // non-empty tag, e.g. "x", shows the icon, makes it clickable and is stored on it, so the
        // listener can read it back through v.getTag().
        if(TextUtils.isEmpty(tag)){
            tipIcon.setVisibility(View.GONE);
            tipIcon.setClickable(false);
        }else{
            tipIcon.setVisibility(View.VISIBLE);
            tipIcon.setClickable(true);
            tipIcon.setTag(tag);
        }
        arrow.setVisibility(isArrowShow ? VISIBLE : GONE);
        this.clickListener = listener;
    }
}
