package com.sollenex.android.base;

import com.sollenex.android.base.util.ToastUtil;

import rx.Subscriber;

/**
 * Subscriber with default subscribe behavior
 * Override this to provide your own handling
 */
public abstract class DefaultSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    /**
     * By default, errors are shown through ToastUtil; override to handle them differently.
     */
    @Override
    public void onError(Throwable throwable) {
        ToastUtil.show(throwable);
    }

}
