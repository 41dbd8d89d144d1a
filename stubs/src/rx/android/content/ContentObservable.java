// Stand-in for RxAndroid 0.x's ContentObservable (not in the served RxAndroid 1.2.1).
package rx.android.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Stand-in for RxAndroid 0.x's ContentObservable, which the served RxAndroid 1.2.1 no longer holds: the
 * local broadcasts that match a filter, as an Observable. The receiver is registered on subscribe and
 * unregistered on unsubscribe.
 */
public final class ContentObservable {

    private ContentObservable() {
    }

    public static Observable<Intent> fromLocalBroadcast(final Context context, final IntentFilter filter) {
        return Observable.create(new Observable.OnSubscribe<Intent>() {
            @Override
            public void call(final Subscriber<? super Intent> subscriber) {
                final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        subscriber.onNext(intent);
                    }
                };
                manager.registerReceiver(receiver, filter);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        manager.unregisterReceiver(receiver);
                    }
                }));
            }
        });
    }
}
