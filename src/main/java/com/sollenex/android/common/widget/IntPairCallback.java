/*
 * Callback that reports a choice made as two int values together.
 */
package com.sollenex.android.common.widget;

public interface IntPairCallback {

    void onSelected(int selectedValue1, int selectedValue2);
}
