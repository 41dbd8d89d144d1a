/*
 * Drives one query's polling cycle on a java.util.Timer. start builds a fresh Timer and
 * HeartbeatTask and schedules the task, repeating every period milliseconds when period is
 * positive. On its first run the task calls fetchInitial, and on each run where shouldRefresh
 * holds it sends the subclass's subscription through the MessageService, falling back to
 * fetchData. A successful subscription reply updates the heartbeat interval and cancels the timer.
 */
package com.sollenex.android.common.querier.engine;

import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.querier.PushLogger;
import com.sollenex.android.common.querier.StockQuoteHeartbeat;
import com.sollenex.android.common.querier.requests.Query;
import com.sollenex.android.message.client.MessageService;

import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * <h6>包含Query对象和Endpoint的query任务</h6>
 */
public abstract class QueryEngine {
	private long period = 0;

	private Timer timer;

	private HeartbeatTask heartbeatTask;

	private Query param;

	/**
	 * Counts heartbeat runs since the last restart or resetCountFlag; reset and stop leave it
	 * unchanged, so fetchInitial does not repeat after them.
	 */
	private int count = 0;

	private MessageService messageService;

	public QueryEngine(long period) {
		this.period = period;
	}

	public void start(long delay) {
		resetTimer();

		if (period > 0) {
			timer.schedule(heartbeatTask, delay, period);
		} else {
			timer.schedule(heartbeatTask, delay);
		}
	}

	public void stop() {
		resetTimer();
		cancelSubscription();
	}

	/**
	 * A cancelled Timer takes no new tasks and a TimerTask can be scheduled only once, so both are
	 * recreated; on the first call timer is null and the exception is swallowed.
	 */
	private void resetTimer() {
		try {
			timer.cancel();
		} catch (Exception ignore) {
		}

		timer = new Timer();
		heartbeatTask = new HeartbeatTask();
	}

	public void setParam(Query param) {
		this.param = param;
	}


	public void setMessageService(MessageService messageService) {
		this.messageService = messageService;
	}

	protected abstract void fetchData();

	protected abstract Request buildSubRequest();

	protected abstract Request buildCancelRequest();

	protected abstract void fetchInitial();

	protected abstract boolean shouldRefresh();

	public Query getParam() {
		return param;
	}

	public void reset() {
		resetTimer();
	}

	protected void cancelSubscription() {
		if (getMessageService() != null) {
			Request request = buildCancelRequest();
			if (request != null) {
				PushLogger.warn("StockPushQueryEngine", request.getEndpoint() + " cancel send");
				getMessageService().send(request);
			}
		}
	}

	/**
	 * Clears the counter and cancels the timer but schedules nothing; start must be called again.
	 */
	public void restart() {
		count = 0;
		resetTimer();
	}

	private class HeartbeatTask extends TimerTask {

		@Override
		public void run() {
			try {
				if (count == 0) {
					fetchInitial();
				}
				if (shouldRefresh()) {
					sendRequest();
				}
				count++;
			} catch (Exception ex) {
				Logger2.errorThrowable("push", ex);
			}
		}
	}

	MessageService getMessageService() {
		return messageService;
	}


	private void sendRequest() {
		if (getMessageService() != null) {
			Request request = buildSubRequest();

			if (request == null) {
				return;
			}
			// The reply must arrive within two seconds, otherwise the error path runs fetchData as
			// the fallback.
			getMessageService().send(request).timeout(2L, TimeUnit.SECONDS).subscribe(new Action1() {
				@Override
				public void call(Object o) {
					onResponse((Response) o);
				}

				public void onResponse(Response message) {
					handleResponse(message);
					// reset cancels the timer after a reply, so no further heartbeats run until
					// start is called again.
					QueryEngine.this.reset();
				}
			}, new Action1() {
				@Override
				public void call(Object o) {
					onError((Throwable) o);
				}

				public void onError(final Throwable e) {
					PushLogger.warn("StockPushQueryEngine", e.toString());
					QueryEngine.this.fetchData();
				}

			});
		} else {
			fetchData();
		}
	}

	void handleResponse(Response response) {
		try {
			String sResponse = new String(response.getBody(), Charset.forName("UTF-8"));
			PushLogger.warn("StockPushQueryEngine", "response:" + sResponse);
			JSONObject jsonObj = new JSONObject(sResponse);
			// The reply must carry an integer ping_interval; a missing field or non-JSON body
			// throws and falls back to fetchData.
			int period = jsonObj.getInt("ping_interval");
			StockQuoteHeartbeat.INSTANCE.reset(period);
		} catch (Exception e) {
			e.printStackTrace();
			fetchData();
		}
	}

	public void resetCountFlag() {
		count = 0;
	}
}
