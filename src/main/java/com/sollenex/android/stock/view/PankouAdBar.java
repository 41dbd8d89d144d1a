/*
 * Frame layout whose stopAnimation hides the bar and halts a frame animation on its background
 * image if one is running.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sollenex.android.R;

public class PankouAdBar extends FrameLayout {


    public PankouAdBar(@NonNull Context context) {
        this(context, null);
    }

    public PankouAdBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the bar first, then returns early when there are no children or no drawable. When
     * children exist, one of them must carry the background image id, because the lookup result is
     * cast and used without a null check.
     */
    public void stopAnimation(){
        setVisibility(View.GONE);
        if(getChildCount()==0){
            return;
        }
        ImageView ivAdBackground = (ImageView) findViewById(R.id.pankou_bar_ad_background);
        if(ivAdBackground.getDrawable() == null){
            return;
        }
        if(ivAdBackground.getDrawable() instanceof AnimationDrawable
                       && ((AnimationDrawable) ivAdBackground.getDrawable()).isRunning()){
            ((AnimationDrawable) ivAdBackground.getDrawable()).stop();
        }
    }

}
