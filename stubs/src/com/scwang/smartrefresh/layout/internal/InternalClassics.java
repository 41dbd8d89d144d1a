// Stand-in for SmartRefreshLayout's InternalClassics (not served).
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Stand-in for SmartRefreshLayout's InternalClassics (not served), under the shrunk member names the code
 * uses: the classic header/footer body, a title text with an arrow and a progress spinner to its left.
 * o title, p arrow, q progress, r the centre column, t/u their drawables, w spinner style, B finish delay.
 */
public abstract class InternalClassics<T extends InternalClassics> extends RelativeLayout {

    protected TextView o;
    protected ImageView p;
    protected ImageView q;
    protected LinearLayout r;
    protected ArrowDrawable t;
    protected ProgressDrawable u;
    protected SpinnerStyle w = SpinnerStyle.Translate;
    protected int B = 500;

    public InternalClassics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int dp20 = DensityUtil.dp2px(20);
        setMinimumHeight(DensityUtil.dp2px(60));
        r = new LinearLayout(context);
        r.setId(android.R.id.widget_frame);
        r.setOrientation(LinearLayout.VERTICAL);
        r.setGravity(Gravity.CENTER_HORIZONTAL);
        o = new TextView(context);
        o.setId(android.R.id.title);
        r.addView(o, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams lpCenter = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpCenter.addRule(CENTER_IN_PARENT);
        addView(r, lpCenter);

        p = new ImageView(context);
        q = new ImageView(context);
        q.setVisibility(GONE);
        for (ImageView v : new ImageView[]{p, q}) {
            LayoutParams lp = new LayoutParams(dp20, dp20);
            lp.addRule(CENTER_VERTICAL);
            lp.addRule(LEFT_OF, r.getId());
            addView(v, lp);
        }
    }

    /** The refresh or load started: shows and turns the spinner. */
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        p.setVisibility(GONE);
        q.setVisibility(VISIBLE);
        if (u != null) {
            u.start();
        } else {
            q.animate().rotation(36000).setDuration(100000);
        }
    }

    /** The refresh or load finished: stops the spinner; returns how long the result stays shown. */
    public int onFinish(RefreshLayout layout, boolean success) {
        if (u != null) {
            u.stop();
        } else {
            q.animate().rotation(0).setDuration(0);
        }
        q.setVisibility(GONE);
        return B;
    }

    /** Sets the background colour; returns this. */
    @SuppressWarnings("unchecked")
    public T b(int primaryColor) {
        setBackgroundColor(primaryColor);
        return (T) this;
    }

    /** Sets the colour of the text, arrow and spinner; returns this. */
    @SuppressWarnings("unchecked")
    public T c(int accentColor) {
        o.setTextColor(accentColor);
        if (t != null) {
            t.setColor(accentColor);
        }
        if (u != null) {
            u.setColor(accentColor);
        }
        return (T) this;
    }

    /** The first colour is the background, the second the accent. */
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            b(colors[0]);
        }
        if (colors.length > 1) {
            c(colors[1]);
        }
    }
}
