package com.sollenex.android.base;

import com.sollenex.android.base.util.ToastUtil;

import rx.e_2;

/**
 * Subscriber with default subscribe behavior
 * Override this to provide your own handling
 */
public abstract class DefaultSubscriber<T> extends e_2<T> {

    @Override
    public void a() {
    }

    /**
     * By default, errors are shown through ToastUtil; override to handle them differently.
     */
    @Override
    public void a(Throwable throwable) {
        ToastUtil.show(throwable);
    }

}
