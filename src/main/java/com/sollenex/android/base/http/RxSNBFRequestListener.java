/*
 * Adapts HttpCallback to RxJava by passing the single success or failure into an AsyncSubject. A
 * subscriber that arrives before or after the request finishes gets the same final value or error.
 */
package com.sollenex.android.base.http;

import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * 使用 RxJava 来处理请求结果
 */
public final class RxSNBFRequestListener<T> implements HttpCallback<T> {
    private AsyncSubject<T> resultSubject = AsyncSubject.create();

    /**
     * 返回一个可观察者
     */
    public Observable<T> asObservable() {
        return resultSubject.asObservable();
    }

    @Override
    public void onSuccess(T result) {
        // The value is released to subscribers only when onCompleted is called.
        resultSubject.onNext(result);
        resultSubject.onCompleted();
    }

    @Override
    public void onFailure(SNBFClientException error) {
        try {
            // Any throwable from the error delivery is logged, so it never reaches the code that
            // called onFailure.
            resultSubject.onError(error);
        } catch (Throwable e) {
            Logger2.errorWithThrowable("RxSNBFRequestListener", "", e);
        }
    }
}
