/*
 * Shows four text cells from an inflated layout inside this LinearLayout. The one- and
 * two-argument constructors pass null attrs and a 0 style to the three-argument one, so initViews
 * runs exactly once on every construction path and the four TextViews are cached before setTexts
 * can be called.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

public class TabList4View extends LinearLayout{

    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;

    public TabList4View(Context context) {
        this(context, null);
    }

    public TabList4View(Context context,  @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabList4View(Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    private void initViews(){
        // Inflating with this as the root attaches the layout's views as children of this view,
        // which is why findViewById on this finds them right after.
        LayoutInflater.from(getContext()).inflate(R.layout.item_f10_tab_4, this);
        text1 = (TextView) findViewById(R.id.tv_1_of_4);
        text2 = (TextView) findViewById(R.id.tv_2_of_4);
        text3 = (TextView) findViewById(R.id.tv_3_of_4);
        text4 = (TextView) findViewById(R.id.tv_4_of_4);
    }
    /**
     * Each null argument is skipped and keeps its cell's previous text, e.g. setTexts("A", null,
     * null, "D") rewrites only the first and last cells.
     */
    public void setTexts(CharSequence value1,CharSequence value2,CharSequence value3,CharSequence value4){
        if(value1 != null)
            text1.setText(value1);
        if(value2 != null)
            text2.setText(value2);
        if(value3 != null)
            text3.setText(value3);
        if(value4 != null)
            text4.setText(value4);

    }
}
