package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import com.sollenex.android.common.BaseFragment;

/**
 * 当前处于要打开的TAB的时候能够自动refresh
 */
public class SnowBallTabHost extends FragmentTabHost {

    private FragmentManager fm;
    private long lastRefreshTime = 0;

    public SnowBallTabHost(Context context) {
        super(context);
    }

    public SnowBallTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentTab(int index) {
        // Reselecting the current tab refreshes a RefreshListener fragment instead of switching. It
        // runs at most once per 500 ms. fm must have been set by setup() first.
        if (index != -1 && index == getCurrentTab()) {
            Fragment fragment = fm.findFragmentByTag(getCurrentTabTag());
            // No fragment behind the current tag means nothing happens, not even the base switch.
            if (fragment == null) {
                return;
            }
            if (fragment instanceof BaseFragment.RefreshListener) {
                if (System.currentTimeMillis() - lastRefreshTime > 500) {
                    // Stamped before the call, so a refreshData that selects this tab again
                    // returns here instead of refreshing in a loop.
                    lastRefreshTime = System.currentTimeMillis();
                    // 属于点击同一个tab执行refreshData
                    ((BaseFragment.RefreshListener) fragment).refreshData();
                }
                return;
            }
        }
        // An IllegalStateException from the base switch is printed and the tab may stay unchanged.
        try {
            super.setCurrentTab(index);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCurrentTabByTag(String tag) {
        super.setCurrentTabByTag(tag);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        fm = manager;
        super.setup(context, manager, containerId);
    }

    @Override
    protected void onAttachedToWindow() {
        // Every Throwable from the base attach is swallowed.
        try {
            super.onAttachedToWindow();
        } catch (Throwable e) {
            // 忽略附加到窗口时的异常
        }
    }
}
