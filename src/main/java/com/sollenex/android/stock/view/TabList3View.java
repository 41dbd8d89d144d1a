/*
 * Shows three text cells from an inflated layout inside this LinearLayout. Every constructor
 * chains into the three-argument one, which inflates the layout and caches the three TextViews, so
 * setTexts and setTextSize work right after construction.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

public class TabList3View extends LinearLayout{

    TextView text1;
    TextView text2;
    TextView text3;

    public TabList3View(Context context) {
        this(context, null);
    }

    public TabList3View(Context context,  @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabList3View(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.item_f10_tab_3, this);
        text1 = (TextView) findViewById(R.id.tv_1_of_3);
        text2 = (TextView) findViewById(R.id.tv_2_of_3);
        text3 = (TextView) findViewById(R.id.tv_3_of_3);
    }
    /**
     * A null argument leaves that cell's current text as it was, so setTexts(null, "12.5", null)
     * changes only the middle cell; pass "" to clear a cell instead.
     */
    public void setTexts(CharSequence value1,CharSequence value2,CharSequence value3){
        if(value1 != null)
            text1.setText(value1);
        if(value2 != null)
            text2.setText(value2);
        if(value3 != null)
            text3.setText(value3);

    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels; the int is widened, so 14
     * gives 14sp on all three cells alike.
     */
    public void setTextSize(int size){
        text1.setTextSize(size);
        text2.setTextSize(size);
        text3.setTextSize(size);
    }
}
