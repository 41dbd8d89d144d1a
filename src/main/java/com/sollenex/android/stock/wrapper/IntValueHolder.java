package com.sollenex.android.stock.wrapper;

/**
 * Wrapper 类，用来传递 int 值。
 */

public class IntValueHolder {

    /**
     * Public and mutable, so any holder of this object can change the value in place.
     */
    public int value;

    public IntValueHolder(int value) {
        this.value = value;
    }
}
