/*
 * Callback for one item's change: view, key, index and selected flag.
 */
package com.sollenex.android.common.widget.selection;

import android.view.View;

public interface SelectionListener {
    void onItemChanged(View view, String key, int index, boolean selected);
}
