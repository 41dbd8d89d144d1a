/*
 * Keeps one last-in-first-out pool of views for each type index from 0 to typeCount minus 1.
 * obtain returns the most recently recycled view of that type, or null when none is pooled.
 */
package com.sollenex.android.stock.view;

import android.view.View;

import java.util.EmptyStackException;
import java.util.Stack;

public class ViewRecycler {
    private Stack<View> pools[];

    public ViewRecycler(int typeCount) {
        pools = new Stack[typeCount];
        for (int i = 0; i < typeCount; i++) {
            pools[i] = new Stack<>();
        }
    }

    public void recycle(View v, int type) {
        pools[type].push(v);
    }

    public View obtain(int type) {
        try {
            return pools[type].pop();
        } catch (EmptyStackException e) {
            return null;
        }
    }
}
