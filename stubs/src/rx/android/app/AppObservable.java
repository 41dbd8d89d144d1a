// Stand-in for RxAndroid 0.x's AppObservable (not in the served RxAndroid 1.2.1).
package rx.android.app;

import android.app.Activity;
import android.support.v4.app.Fragment;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;

/**
 * Stand-in for RxAndroid 0.x's AppObservable, which the served RxAndroid 1.2.1 no longer holds: binds a
 * source to an activity or fragment. Items arrive on the main thread, and once the host is gone
 * (activity finishing, fragment detached) the subscription ends without passing anything on.
 */
public final class AppObservable {

    private AppObservable() {
    }

    public static <T> Observable<T> bindActivity(final Activity activity, Observable<T> source) {
        return bind(source, new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.isFinishing();
            }
        });
    }

    public static <T> Observable<T> bindFragment(final Fragment fragment, Observable<T> source) {
        return bind(source, new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.isAdded() && !fragment.getActivity().isFinishing();
            }
        });
    }

    private static <T> Observable<T> bind(Observable<T> source, final Func0<Boolean> alive) {
        return source.observeOn(AndroidSchedulers.mainThread()).lift(new Observable.Operator<T, T>() {
            @Override
            public Subscriber<? super T> call(final Subscriber<? super T> child) {
                return new Subscriber<T>(child) {
                    @Override
                    public void onNext(T t) {
                        if (alive.call()) {
                            child.onNext(t);
                        } else {
                            unsubscribe();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (alive.call()) {
                            child.onError(e);
                        } else {
                            unsubscribe();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (alive.call()) {
                            child.onCompleted();
                        } else {
                            unsubscribe();
                        }
                    }
                };
            }
        });
    }
}
