/*
 * Turns the raw vertical offsets that AppBarLayout reports into three states. It calls the
 * abstract onStateChanged only when the state changes, keeping the last state in one field.
 * Subclasses implement onStateChanged and register the listener on an AppBarLayout.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.support.design.widget.AppBarLayout;

/**
 * 监听 以得到 AppBar 是否展开，折叠 。
 *
 *
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset in mid range fires nothing while a first offset of 0 fires
     * EXPANDED.
     */
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Offsets run from 0 down to minus the total scroll range; with a range of 300, 0 is
        // EXPANDED, -150 is IDLE and -300 or beyond is COLLAPSED.
        if (i == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
