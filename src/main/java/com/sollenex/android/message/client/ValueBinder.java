package com.sollenex.android.message.client;

import android.os.Binder;

/**
 * A local binder that hands the bound object to the caller in the same process.
 */
public class ValueBinder<T> extends Binder {

    private final T value;

    public ValueBinder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

}
