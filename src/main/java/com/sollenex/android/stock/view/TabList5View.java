/*
 * Shows five text cells from an inflated layout inside this LinearLayout. All constructors end in
 * the three-argument one, which inflates the layout into this view and caches the five TextViews;
 * setTexts then fills them in place. There is no text-size setter here, so sizes come from the
 * layout alone.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

public class TabList5View extends LinearLayout{

    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;
    TextView text5;

    public TabList5View(Context context) {
        this(context, null);
    }

    public TabList5View(Context context,  @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation must follow super(), because LayoutInflater needs the Context that getContext()
     * returns and the children are attached to this view.
     */
    public TabList5View(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.item_f10_tab_5, this);
        text1 = (TextView) findViewById(R.id.tv_1_of_5);
        text2 = (TextView) findViewById(R.id.tv_2_of_5);
        text3 = (TextView) findViewById(R.id.tv_3_of_5);
        text4 = (TextView) findViewById(R.id.tv_4_of_5);
        text5 = (TextView) findViewById(R.id.tv_5_of_5);
    }
    /**
     * Nulls are skipped rather than written, so setTexts(null, null, null, null, "9%") updates
     * only the fifth cell and leaves the first four as they were.
     */
    public void setTexts(CharSequence value1,CharSequence value2,CharSequence value3,CharSequence value4,CharSequence value5){
        if(value1 != null)
            text1.setText(value1);
        if(value2 != null)
            text2.setText(value2);
        if(value3 != null)
            text3.setText(value3);
        if(value4 != null)
            text4.setText(value4);
        if(value5 != null)
            text5.setText(value5);
    }
}
