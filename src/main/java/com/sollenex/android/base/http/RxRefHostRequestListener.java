/*
 * Request callback tied to a host's liveness that passes its single outcome to an AsyncSubject,
 * which callers read as an Observable. The subject emits the result only after onCompleted, and it
 * replays the result or error to anyone who subscribes later. The bind methods wrap the same
 * subject with RxAndroid's fragment or activity binding.
 */
package com.sollenex.android.base.http;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.foundation.http.SNBFClientException;

import rx.Observable;
import rx.subjects.AsyncSubject;

public final class RxRefHostRequestListener<T> extends HostBoundRequest<T> {
    /**
     * Each listener instance carries exactly one request outcome, because the subject stops
     * accepting events once it has completed or failed.
     */
    private AsyncSubject<T> resultSubject = AsyncSubject.create();

    public RxRefHostRequestListener(HostLiveness hostLiveness) {
        super(hostLiveness);
    }

    /**
     * 返回一个可观察者
     */
    public Observable<T> asObservable() {
        return resultSubject.asObservable();
    }

    public Observable<T> bindToFragment(Fragment fragment) {
        return rx.android.app.AppObservable.bindFragment(fragment, resultSubject.asObservable());
    }

    public Observable<T> bindToActivity(Activity activity) {
        return rx.android.app.AppObservable.bindActivity(activity, resultSubject.asObservable());
    }

    @Override
    public void onSuccess(T result) {
        // onNext by itself delivers nothing from an AsyncSubject, so the onCompleted that follows
        // is what releases the value.
        resultSubject.onNext(result);
        resultSubject.onCompleted();
    }

    @Override
    public void onFailure(SNBFClientException error) {
        // An exception thrown while the error is delivered to subscribers is logged here and does
        // not travel back into the caller of onFailure.
        try {
            resultSubject.onError(error);
        } catch (Throwable e) {
            Logger2.errorWithThrowable("RxRefHostSNBRequestListener", "", e);
        }
    }
}
