/*
 * Tracks outgoing messages until they are acknowledged and resends them on a backoff sized by the
 * message. add queues a message and posts retryCountdown to the main looper. While isFirstMsg is
 * set, messages are held in retryTempList for a five-second window. doRetryCountDown closes that
 * window by turning retries on and starting timers for held messages that are still queued, while
 * the window expiring turns retries off. Each timer is stored in msgTimerMap, and removeByMsg or
 * removeByErrorMsg cancels it and drops the message from the queue.
 */
package com.pingan.pavideo.main.im.receipt;

import android.os.Handler;
import android.os.Looper;

import com.pingan.pavideo.crash.utils.PaPhoneLog;
import com.pingan.pavideo.main.im.PaPhoneWebSocketHandler;
import com.pingan.pavideo.main.im.PaPhoneWebSocketManager;
import com.pingan.pavideo.main.im.entity.PaPhoneMsgEntity;
import com.pingan.pavideo.main.utils.CountDownTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SendMsgQueue {
    private static final String TAG= "SendMsgQueue";
    private static SendMsgQueue instance;
    private List<PaPhoneMsgEntity.Msg> queue = new Vector<PaPhoneMsgEntity.Msg>();
    /**
     * Retry timers, keyed by the sent message's time and seq followed by its from and to ids.
     */
    private Map<String,CountDownTimer> msgTimerMap = new HashMap<String,CountDownTimer>();
    private Map<String, PaPhoneMsgEntity.Msg> msgHashMap = new HashMap<String,PaPhoneMsgEntity.Msg>();
    /**
     * While true, retryCountdown parks messages in retryTempList instead of timing them;
     * doRetryCountDown or the end of the window timer clears it.
     */
    private boolean isFirstMsg;
    /**
     * Checked by createCountDownTimer: when false, a message gets no retry timer at all.
     */
    private boolean isNeedRetry;
    private Handler mHandler;

    public void setNeedRetry(boolean isNeedRetry) {
        this.isNeedRetry = isNeedRetry;
    }

    public void setFirstMsg(boolean isFirstMsg) {
        this.isFirstMsg = isFirstMsg;
    }

    public static synchronized SendMsgQueue getInstance() {
        if (instance == null) {
            instance = new SendMsgQueue();
        }
        return instance;
    }

    /**
     * retryCountdown only posts its work to the main looper, and the message is queued right after
     * the post.
     */
    public boolean add(PaPhoneMsgEntity.Msg msg){
        PaPhoneLog.d(TAG, "add");
        retryCountdown(msg);
        return queue.add(msg);
    }

    public boolean removeByMsg(PaPhoneMsgEntity.Msg msg) {
        PaPhoneLog.d(TAG, "removeByMsg--" + msg.toString());
        boolean result = false;
        for (int i = 0; i < queue.size(); i++) {
            // A match is a reply: its from and to are the queued message's to and from, with the
            // same time and seq.
            if (queue.get(i).getTime() == msg.getTime() && queue.get(i).getSeq() == msg.getSeq() && queue.get(i).getFrom().equals(msg.getTo()) && queue.get(i).getTo().equals(msg.getFrom())) {
                PaPhoneLog.i(TAG, "removeByMsg--" + queue.get(i).toString() + "-msg=" + msg.toString());
            queue.remove(i);
        }
        }
    //key = time+seq+fromid+toid
        String key = msg.getTime() + msg.getSeq() + msg.getTo() + msg.getFrom();
        // The key swaps to and from back, so it equals the key createCountDownTimer stored for the
        // original. Time and seq are numbers and are summed before the ids are appended, e.g. time
        // 1000 and seq 5 give "1005" followed by the ids. The result is true only if a timer was
        // found and cancelled.
        CountDownTimer timer = msgTimerMap.get(key);
        if (timer != null) {
            timer.cancel();
            msgTimerMap.remove(key);
            result = true;
        }
        return result;
    }

    /**
     * 发送失败的消息 queue中删除该消息
     * @param msg
     * @return
     */
    public boolean removeByErrorMsg(PaPhoneMsgEntity.Msg msg){
        PaPhoneLog.d(TAG, "removeByMsg--seq=" + msg.getSeq());
        boolean result = false;
        for (int i = 0;i < queue.size(); i++){
            // Matches the message as it was sent, with from and to in their original order,
            // because it is called with the queued message itself.
            if (queue.get(i).getTime() == msg.getTime() && queue.get(i).getSeq() == msg.getSeq() && queue.get(i).getFrom().equals(msg.getFrom()) && queue.get(i).getTo().equals(msg.getTo())) {
                queue.remove(i);
            }
        }

        String key = msg.getTime() + msg.getSeq() + msg.getFrom() + msg.getTo();
        // Same key layout as createCountDownTimer, with no swap.
        CountDownTimer timer = msgTimerMap.get(key);
        if (timer != null) {
            PaPhoneLog.d(TAG, "timer.cancel()");
            timer.cancel();
            msgTimerMap.remove(key);
            result = true;
        }
        return result;
    }

    public void removeAllMsg() {

        // Every pending retry timer is cancelled and removed before the queue is cleared;
        // retryTempList is left as it is.
        for (Iterator<Map.Entry<String, CountDownTimer>> it = msgTimerMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, CountDownTimer> entry = it.next();
            String key = entry.getKey();
            CountDownTimer timer = entry.getValue();
            timer.cancel();
            mHandler = null;
            it.remove();
        }
        if (queue != null) {
            queue.clear();
        }
    }

    CountDownTimer retryTempTimer;
    List<PaPhoneMsgEntity.Msg> retryTempList;
    /**
     * Closes the hold window opened by setFirstMsg(true). It does nothing once the window is
     * closed, whether by an earlier call or by the five-second timer.
     */
    public void doRetryCountDown() {
            if (!isFirstMsg) {
                PaPhoneLog.d(TAG, "doRetryCountDown--isFirstMsg=" + isFirstMsg);
                return;
            }
        isFirstMsg = false;
        // Turns retries on. Each held message gets a timer only if it is still queued, that is, if
        // it was not acknowledged meanwhile.
        isNeedRetry = true;
        // If nothing was held, the window still closes and retries are turned on, but no timer
        // starts.
        if (retryTempList != null && queue != null) {
            isFirstMsg = false;
            for (PaPhoneMsgEntity.Msg msg : retryTempList) {
                if (queue.contains(msg)) {
                    PaPhoneLog.d(TAG, "queue.contains(msg)");
                    createCountDownTimer(msg);
                }
            }

            if (retryTempTimer != null) {
                retryTempTimer.cancel();
                retryTempTimer = null;
            }

            if (retryTempList != null) {
                retryTempList.clear();
                retryTempList = null;
            }
        } else {
            PaPhoneLog.d(TAG, "retryTempList==null||queue==null");
            return;
        }
    }

    /**
     * 重发机制，根据消息大小发送消息
     * @param msg
     */
    private void retryCountdown(final PaPhoneMsgEntity.Msg msg) {
        // The handler is created lazily on the main looper, so the hold-list and timer work in the
        // runnable runs on the main thread.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PaPhoneLog.d(TAG, "retryCountdown-isFirstMsg=" + isFirstMsg);
                //首次发送消息
                if (isFirstMsg) {
                    // Every message added while the window is open is held, and gets its retry
                    // timer in doRetryCountDown.
                    if (retryTempList == null) {
                        retryTempList = new ArrayList<PaPhoneMsgEntity.Msg>();
                    }
                    retryTempList.add(msg);
                    if (retryTempTimer == null) {
                        PaPhoneLog.d(TAG, "retryCountdown-112=");
                        // One shared five-second window covers all held messages; its 2000 ms
                        // ticks do nothing.
                        retryTempTimer = new CountDownTimer(5000, 2000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                PaPhoneLog.d(TAG, "retryCountdown-首次判断超时");
                                // The window expired before doRetryCountDown was called, so
                                // retries stay off and held or later messages get no timer until
                                // setNeedRetry(true).
                                isNeedRetry = false;
                                isFirstMsg = false;
                                if (retryTempList != null) {
                                    retryTempList.clear();
                                    retryTempList = null;
                                }
                                if (retryTempTimer != null) {
                                    retryTempTimer.cancel();
                                    retryTempTimer = null;
                                }
                            }
                        };

                        retryTempTimer.start();
                    }
                }
                //第一次，第二次，第三次，第四次，第五次重发
                else {
                    createCountDownTimer(msg);
                }
            }
        });
    }

    private void createCountDownTimer(final PaPhoneMsgEntity.Msg msg) {
        if (!isNeedRetry) {
            PaPhoneLog.d(TAG, "createCountDownTimer-消息不需要重试");
            return;
        }
        // first is both the tick interval and the backoff unit, and the timer runs for 33 units.
        final long first = getMsgSize(msg);
        final long millisInFuture = first * 33;
        PaPhoneLog.i(TAG, "first--" + first);
        CountDownTimer timer = new CountDownTimer(millisInFuture, first) {
            @Override
            public void onTick(long millisUntilFinished) {

                PaPhoneLog.i(TAG, "millisInFuture-" + millisInFuture + ",millisUntilFinished-" + millisUntilFinished);
                // Elapsed time since the start. A resend fires when the elapsed time is within 100
                // ms of 1, 3, 7, 15 or 31 units, so the gaps double. With first 1000 the resends
                // fall near 1, 3, 7, 15 and 31 s and the timer ends at 33 s. With first 2000 the
                // fifth mark, 62 s, is past the 60 s limit, so that tick fails the message instead
                // of resending it.
                long until = millisInFuture - millisUntilFinished;
                // Past 60 s the message is dropped and its timer cancelled whatever its type, but
                // only types 1 and 10 report through sendMsgCallback with 11.
                if (until > 1000 * 60) {
                    PaPhoneLog.d(TAG, "until==" + until + "发送超时");
                    removeByErrorMsg(msg);
                    if (msg.getType() == 1 || msg.getType() == 10) {
                        PaPhoneWebSocketHandler.getInstance().sendMsgCallback(11, msg);
                    }
                    return;
                }

                // Messages of 1 MB or more (first 16000) are never resent; they only time out, at
                // about 64 s.
                if (first > 8000) {
                    return;
                } else {
                    PaPhoneLog.i(TAG, "until--" + until);

                    if (until > (first - 100) && until < (first + 100)) {
                        PaPhoneLog.d(TAG, "1|seq=" + msg.getSeq()+"|from="+msg.getFrom()+"|to="+msg.getTo());
                        PaPhoneWebSocketManager.getInstance().sendMsg(msg);
                        return;
                    } else if (until > (first * 3 - 100) && until < (first * 3 + 100)) {
                        PaPhoneLog.d(TAG, "2|seq=" + msg.getSeq()+"|from="+msg.getFrom()+"|to="+msg.getTo());
                        PaPhoneWebSocketManager.getInstance().sendMsg(msg);
                        return;
                    } else if (until > (first * 7 - 100) && until < (first * 7 + 100)) {
                        PaPhoneLog.d(TAG, "3|seq=" + msg.getSeq()+"|from="+msg.getFrom()+"|to="+msg.getTo());
                        PaPhoneWebSocketManager.getInstance().sendMsg(msg);
                        return;
                    } else if (until > (first * 15 - 100) && until < (first * 15 + 100)) {
                        PaPhoneLog.d(TAG, "4|seq=" + msg.getSeq()+"|from="+msg.getFrom()+"|to="+msg.getTo());
                        PaPhoneWebSocketManager.getInstance().sendMsg(msg);
                        return;
                    } else if (until > (first * 31 - 100) && until < (first * 31 + 100)) {
                        PaPhoneLog.d(TAG, "5|seq=" + msg.getSeq()+"|from="+msg.getFrom()+"|to="+msg.getTo());
                        PaPhoneWebSocketManager.getInstance().sendMsg(msg);
                        return;
                    }
                }
            }

            @Override
            public void onFinish() {
                PaPhoneLog.i(TAG, "onFinish");
                // Reached when the 33 units run out before the 60 s limit, as with first 1000;
                // other types expire with no callback.
                if (msg.getType() == 1 || msg.getType() == 10) {
                    removeByErrorMsg(msg);
                    PaPhoneWebSocketHandler.getInstance().sendMsgCallback(11, msg);
                }
            }
        };

        timer.start();
    //key = time+seq+fromid+toid
        String key = msg.getTime() + msg.getSeq() + msg.getFrom() + msg.getTo();
        // Keyed as in removeByErrorMsg, so a message with the same time, seq and ids replaces the
        // earlier entry.
        msgTimerMap.put(key, timer);
    }

    /**
     * Sizes the whole serialized message, file data included. For example, a 50,000-byte message
     * falls in the 1–99 KB band and gets a 2000 ms unit.
     */
    private long getMsgSize(PaPhoneMsgEntity.Msg msg) {
        int byteLength = msg.toByteArray().length;
        PaPhoneLog.d(TAG, "byteLength-" + byteLength);
        //0.9999kb
        if (byteLength < 1024) {
            return 1 * 1000;
        }
        //1-99kb
        else if (1024 <= byteLength && byteLength < 1024 * 100) {
            return 2 * 1000;
        }
        //100-499.999kb
        else if (1024 * 100 <= byteLength && byteLength < 1024 * 500) {
            return 4 * 1000;
        }
        //500kb-1m
        else if (1024 * 500 <= byteLength && byteLength < 1024 * 1024) {
            return 8 * 1000;
        } else {
            return 16 * 1000;
        }
    }
}
