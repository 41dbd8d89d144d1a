/*
 * Turns single callback-based requests on the given ApiService into RxJava Observables that emit
 * one Boolean and then complete. Nothing is sent until something subscribes, and every
 * subscription sends its own request. A server answer that reports failure still arrives through
 * onNext as false. Only a client exception from the callback ends the stream with onError.
 */
package com.sollenex.android.base.http;

import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

import rx.Observable;
import rx.Subscriber;

public class RequestObservables {

    /**
     * 获取 type 成功与否的Observable
     */
    public static Observable<Boolean> observeTypedResult(final ApiService apiService, final String type) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The type and the fixed value 3 are passed through unchanged. Only the success
                // flag of the RequestResult is emitted, and the rest of the result is dropped.
                apiService.requestTypedResult(type, 3, new HttpCallback<RequestResult>() {
                    @Override
                    public void onFailure(SNBFClientException error) {
                        subscriber.onError(error);
                    }

                    @Override
                    public void onSuccess(RequestResult result) {
                        subscriber.onNext(result.isSuccess());
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * 获取 type 成功与否的Observable
     */
    public static Observable<Boolean> observeResult(final ApiService apiService, final String type) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // Works the same way as observeTypedResult, except that it uses requestResult,
                // which takes no numeric argument.
                apiService.requestResult(type, new HttpCallback<RequestResult>() {
                    @Override
                    public void onFailure(SNBFClientException error) {
                        subscriber.onError(error);
                    }

                    @Override
                    public void onSuccess(RequestResult result) {
                        subscriber.onNext(result.isSuccess());
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

}
