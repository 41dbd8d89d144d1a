/*
 * Drives a live feed of trade statuses. An initial request fills the list, then a one-second
 * main-thread ticker shows one queued status at a time and tops up the queue with small fetches. A
 * separate ticker plays special messages every six seconds. Every reply goes through
 * handleResponse, which decrypts it with that request's session id and the key set up in the
 * constructor, then keeps sinceId at the last special message and maxId at the last ordinary one.
 * onPause cancels both tickers and saves sinceId so the next presenter resumes from it.
 */
package com.sollenex.android.trade.presenter;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.CipherHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.SessionIdHelper;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.contract.SpLiveStatusContract;
import com.sollenex.android.trade.model.SpLiveStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class SpLiveStatusPresenter implements SpLiveStatusContract.SpLiveStatusPresenter {

    private SpLiveStatusContract.SpLiveStatusView view = null;
    private Subscription timerSubscription = null;
    private Subscription specialSubscription = null;


    /**
     * Queue of statuses waiting for the ticker; the skip-list set keeps them ordered and
     * deduplicated by SpLiveStatus's own comparison, and the ticker always takes first().
     */
    private ConcurrentSkipListSet<SpLiveStatus> pendingStatuses = new ConcurrentSkipListSet<>();

    /**
     * Id of the last special message received, sent with every request; it is read from
     * preferences here and written back in onPause, with -1 meaning nothing stored.
     */
    private long sinceId = -1;

    private String cipherKey = "";

    /**
     * Becomes true on the first loadNewestStatus call, so later calls start the ticker instead of
     * repeating the initial load.
     */
    private boolean initialLoaded = false;
    /**
     * Id of the last ordinary status received; loadMoreStatuses fetches from this point.
     */
    private long maxId = -1;
    /**
     * Set when an extend request returns no statuses; while it is set, top-ups wait five seconds
     * instead of running on every tick.
     */
    private boolean reachedEnd = false;
    /**
     * Pending delayed top-up; it is checked so that only one is scheduled at a time.
     */
    private Subscription delayedSubscription = null;

    public SpLiveStatusPresenter(SpLiveStatusContract.SpLiveStatusView view) {
        this.view = view;
        sinceId = PrivilegePreferences.getLong(ThemeManager.getInstance().getContext(), "sp_live_special_status_since_id", -1);
        // The reply cipher key comes from an embedded Base64 value passed through CipherHelper and
        // is reused for every reply in handleResponse.
        cipherKey = CipherHelper.getInstance().decode(Base64.decode("mEd6gQwIsMb6HFq2eSBycg==\n", Base64.DEFAULT));
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onPause() {
        cancelTickers();
        // Saving sinceId here lets the constructor of a later presenter pick up where this one
        // stopped.
        PrivilegePreferences.putLong(ThemeManager.getInstance().getContext(), "sp_live_special_status_since_id", sinceId);
    }

    /*
    首次加载，用于获取最新的数据和历史数据
     */
    private void loadInitialStatuses() {
        this.view.showProgress();
        ApiSession.getOrCreateInstance();
        final ApiService apiService = ApiSession.getHttpClient();
        // The session id is built per request and captured by the callback, because the matching
        // reply must be decrypted with it.
        final String sessionId = SessionIdHelper.buildSessionId();
        // Asks for 30 statuses with -1 as the max id; type 1 in handleResponse fills the list and
        // then calls loadNewestStatus again to start the ticker.
        apiService.getSpLiveStatuses(30, -1, sinceId, new HostBoundRequest<String>((BaseFragment) view) {

            @Override
            public void onError(SNBFClientException snbfError) {
                ToastUtil.showError(snbfError);
                view.dismissProgress();
            }

            @Override
            public void onSuccess(String json) {
                handleResponse(json, 1, sessionId);//REQUEST_TYPE_INITIAL
                view.dismissProgress();
            }
        });
    }

    /*
    向后滚动时加载更早的数据.
     */
    @Override
    public void loadStatusesBefore(long maxId) {
        ApiSession.getOrCreateInstance();
        final ApiService apiService = ApiSession.getHttpClient();
        final String sessionId = SessionIdHelper.buildSessionId();
        // Asks for 30 statuses before the given id; a type 3 reply with fewer than 30 turns off
        // the list's load-more.
        apiService.getSpLiveStatusesBefore(30, maxId, sinceId, new HostBoundRequest<String>((BaseFragment) view) {

            @Override
            public void onError(SNBFClientException snbfError) {
                ToastUtil.showError(snbfError);
            }

            @Override
            public void onSuccess(String json) {
                handleResponse(json, 3, sessionId);//REQUEST_TYPE_LOAD_BEFORE

            }
        });
    }

    /*
    取消滚动消息和特色消息的定时订阅
     */
    @Override
    public void cancelTickers() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
        if (specialSubscription != null && !specialSubscription.isUnsubscribed()) {
            specialSubscription.unsubscribe();
        }
    }

    /*
    最新一条消息的滚动消息
     */
    @Override
    public void loadNewestStatus() {

        // The old ticker is cancelled first, so repeated calls never leave two periodic tasks
        // running.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }

        // The first call only starts the initial load; after a non-empty initial reply,
        // handleResponse calls this method again, and that call reaches the ticker below.
        if (!initialLoaded) {
            loadInitialStatuses();
            initialLoaded = true;
            return;
        }
        // Starting immediately and then every 1000 ms, the task tops up the queue if needed, then
        // shows and removes the first queued status.
        timerSubscription = ThreadUtils.mainThreadWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                checkAndLoadMore();
                if (pendingStatuses.size() == 0) {
                    return;
                }
                final SpLiveStatus status = pendingStatuses.first();
                view.showTheNewestOne(status);
                pendingStatuses.remove(status);
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
        ((BaseFragment) view).addSubscription(timerSubscription);
    }

    /*
    用于检测是否自动加载更多
     */
    private void checkAndLoadMore() {
        // When 3 or fewer statuses are queued, more are fetched: at once normally, or after 5
        // seconds once the server has returned an empty batch.
        if (pendingStatuses.size() <= 3) {
            if (reachedEnd) {
                // A new delayed fetch is scheduled only when none is pending; the task
                // unsubscribes itself after it runs, so a later check can schedule another.
                if (delayedSubscription == null || delayedSubscription.isUnsubscribed()) {
                    delayedSubscription = ThreadUtils.mainThreadWorker.schedule(new Action0() {
                        @Override
                        public void call() {
                            loadMoreStatuses();
                            delayedSubscription.unsubscribe();
                        }
                    }, 5, TimeUnit.SECONDS);
                }
            } else {
                loadMoreStatuses();
            }
        }
    }

    /*
    内部使用，用于加载更多消息
     */
    private void loadMoreStatuses() {
        ApiSession.getOrCreateInstance();
        final ApiService apiService = ApiSession.getHttpClient();
        final String sessionId = SessionIdHelper.buildSessionId();
        // Fetches 5 statuses from maxId as type 2, which appends them to the queue.
        apiService.getSpLiveStatuses(5, maxId, sinceId, new HostBoundRequest<String>((BaseFragment) view) {
            @Override
            public void onError(SNBFClientException snbfError) {
                ToastUtil.showError(snbfError);
            }

            @Override
            public void onSuccess(String json) {
                handleResponse(json, 2, sessionId);//REQUEST_TYPE_EXTEND
            }
        });
    }

    private void handleResponse(String json, int requestType, String sessionId) {
        JsonObject result = null;
        try {
            // If decryption or parsing throws, a toast is shown and result stays null, so the
            // reply is ignored.
            String dec = TradeAccountManager.decryptResponse(json, sessionId, cipherKey);
            result = GsonUtil.getGson().fromJson(dec, JsonObject.class);
        } catch (Exception e) {
            ToastUtil.showError(e);
        }

        if (result == null) {
            return;
        }


        //处理特色信息
        if (result.has("happy_msg")
                && result.get("happy_msg") != null
                && result.getAsJsonArray("happy_msg").size() > 0) {
            // Special messages are parsed, filtered and handed to the special ticker, and the last
            // one's id becomes sinceId; for example, ids 10, 11, 12 give sinceId 12. sinceId is
            // read at once, before the ticker's first run two seconds later removes anything.
            JsonArray happyMsg = result.getAsJsonArray("happy_msg");
            //将服务端返回的消息序列化为结构化数据
            ArrayList<SpLiveStatus> messages
                    = GsonUtil.getGson().fromJson(happyMsg, new TypeToken<List<SpLiveStatus>>() {
            }.getType());
            messages = filterSupportedTypes(messages);//过滤不支持的类型
            startSpecialTicker(messages);
            if (messages.size() > 0) {
                sinceId = messages.get(messages.size() - 1).getId();
            }

        }

        //处理普通信息
        if (result.has("tran_msg")
                && result.get("tran_msg") != null) {
            // Ordinary messages are routed by request type: 1 fills the list, 2 extends the queue,
            // 3 adds older entries.
            JsonArray messages = result.getAsJsonArray("tran_msg");
            //将服务端返回的消息序列化为结构化数据
            ArrayList<SpLiveStatus> statuses
                    = GsonUtil.getGson().fromJson(messages, new TypeToken<ArrayList<SpLiveStatus>>() {
            }.getType());
            statuses = filterSupportedTypes(statuses);//过滤不支持的类型
            if (requestType == 1/*REQUEST_TYPE_INITIAL*/) {
                // The initial list is shown; only a non-empty reply starts the ticker and sets
                // maxId to the last entry's id.
                view.initListViewData(statuses);
                if (statuses.size() > 0) {
                    loadNewestStatus();
                    maxId = statuses.get(statuses.size() - 1).getId();
                }
            } else if (requestType == 2 /*REQUEST_TYPE_EXTEND*/) {
                if (statuses.size() > 0) {
                    // For example, 5 statuses ending with id 480 are queued and maxId becomes 480;
                    // an empty reply sets reachedEnd so the next top-up waits 5 seconds.
                    pendingStatuses.addAll(statuses);
                    maxId = statuses.get(statuses.size() - 1).getId();
                    reachedEnd = false;
                } else {
                    reachedEnd = true;
                }

            } else if (requestType == 3 /*REQUEST_TYPE_LOAD_BEFORE*/) {
                // Fewer than the 30 requested means no older page remains, so load-more is
                // switched off; whatever arrived is still shown.
                if (statuses.size() < 30) {
                    view.setListViewLoadMore(false);
                }
                view.showOlderStatues(statuses);

            }
        }
    }

    //每隔6秒依次展示一条特色消息，展示完后取消订阅
    private void startSpecialTicker(final List<SpLiveStatus> statuses) {
        // Any running special ticker is replaced. The first message shows after 2 s and then one
        // every 6 s, each removed after it is shown, and the subscription ends when the list is
        // empty; three messages appear at 2, 8 and 14 s.
        if (statuses == null || statuses.size() == 0) {
            return;
        }
        if (specialSubscription != null && !specialSubscription.isUnsubscribed()) {
            specialSubscription.unsubscribe();
        }
        specialSubscription = ThreadUtils.mainThreadWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                SpLiveStatus status = statuses.get(0);
                view.showSpecialStatus(status);
                statuses.remove(status);
                if (statuses == null || statuses.size() == 0) {
                    specialSubscription.unsubscribe();
                }
            }
        }, 2, 6, TimeUnit.SECONDS);
    }


    /**
     * Unsupported entries are removed in place through the iterator, which avoids a
     * ConcurrentModificationException, and the same list is returned.
     */
    private ArrayList<SpLiveStatus> filterSupportedTypes(ArrayList<SpLiveStatus> statuses) {
        Iterator<SpLiveStatus> iterator = statuses.iterator();
        while (iterator.hasNext()) {
            SpLiveStatus status = iterator.next();
            if (!status.isSupportedType()) {
                iterator.remove();
            }
        }
        return statuses;
    }


}
