/*
 * Item whose look the manager clears, selects or deselects.
 */
package com.sollenex.android.common.widget.selection;

/**
 * 需要被选中的item
 */
public interface SelectableItem {
    void clearState();
    void onSelected();
    void onDeselected();
}
