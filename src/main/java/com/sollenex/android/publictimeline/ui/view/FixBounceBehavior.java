/*
 * AppBarLayout behavior that keeps its own handle on the fling scroller so it can cut flings
 * short. The attribute constructor creates an OverScroller and, by reflection, puts it in place of
 * the mScroller field two classes above the runtime class. A touch down seen in
 * onInterceptTouchEvent aborts that scroller's animation, and so does each non-touch pre-scroll
 * step. A non-touch nested scroll is also stopped when the bar is fully expanded.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class FixBounceBehavior extends AppBarLayout.Behavior {

    /**
     * Set only by initScroller, which only the (Context, AttributeSet) constructor calls.
     */
    private OverScroller scroller;

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return abortFlingOnDown(parent, child, ev);
    }

    public FixBounceBehavior() {
        super();
    }

    public FixBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    private void initScroller(Context context) {
        // The null check makes repeated calls keep the first scroller.
        if (scroller != null)
            return;
        scroller = new OverScroller(context);

        //利用到反射，所以可能出现兼容问题，需要注意
        //用自己的 OverScroller 替换父父类 HeaderBehavior 中的 mScroller
        try {
            Field f = getClass().getSuperclass().getSuperclass().getDeclaredField("mScroller");
            f.setAccessible(true);
            // Any failure of the field lookup or assignment is swallowed and construction
            // continues.
            f.set(this, scroller);
        } catch (Exception e) {
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx,
                                  int dy, int[] consumed, int type) {
        // Type 1 is ViewCompat.TYPE_NON_TOUCH.
        if (type == 1) {
            //非触摸滚动时中止正在进行的 fling
            if (scroller.computeScrollOffset()) {
                scroller.abortAnimation();
            }
            // Offset 0 means the bar is fully expanded; the target's non-touch nested scroll is
            // then ended.
            if (getTopAndBottomOffset() == 0) {
                ViewCompat.stopNestedScroll(target, type);
            }
        }
        // The parent still handles this step after the abort.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    /**
     * 按下时中止正在进行的 fling 动画
     */
    public boolean abortFlingOnDown(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // This reads this class's own scroller field. A null result skips the abort.
            Object scroller = this.scroller;
            if (scroller != null && scroller instanceof OverScroller) {
                ((OverScroller) scroller).abortAnimation();
            }
        }
        // The intercept decision itself is left to the parent behavior.
        return super.onInterceptTouchEvent(coordinatorLayout, appBarLayout, event);
    }


    /**
     * Looks up the named field on the class three levels above the runtime class and returns its
     * value. If the lookup or read fails, it prints the stack trace and returns null.
     */
    private Object getPrivateField(Object object, String fieldName) {

        Field field;
        Object ret = null;
        try {
            field = object.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField(fieldName);
            field.setAccessible(true);
            ret = field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
