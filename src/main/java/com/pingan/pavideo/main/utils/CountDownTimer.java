/*
 * Counts down to a stop time fixed by start(), calling onTick at most once per interval and then
 * onFinish, all on the main looper. start(), cancel() and each tick share the cancelled flag and
 * the stop time under the timer's lock.
 */
package com.pingan.pavideo.main.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down to a time in the future with a tick every interval, like android.os.CountDownTimer,
 * but may be made on any thread: the callbacks run on the main looper.
 */
public abstract class CountDownTimer {

	private final long millisInFuture;
	private final long countdownInterval;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long stopTimeInFuture;
	private boolean cancelled;

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countdownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized final void cancel() {
		cancelled = true;
		handler.removeCallbacks(tick);
	}

	public synchronized final CountDownTimer start() {
		cancelled = false;
		// A zero or negative duration skips ticking and posts onFinish alone.
		if (millisInFuture <= 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onFinish();
				}
			});
			return this;
		}
		stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
		handler.removeCallbacks(tick);
		handler.post(tick);
		return this;
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			synchronized (CountDownTimer.this) {
				if (cancelled) {
					return;
				}
				long left = stopTimeInFuture - SystemClock.elapsedRealtime();
				if (left <= 0) {
					onFinish();
				} else {
					onTick(left);
					// Rechecked because onTick may call cancel() on this thread. The next tick
					// waits the interval or only the remainder: with a 1000 ms interval, 2500 ms
					// left waits 1000 ms and 400 ms left waits 400 ms.
					if (!cancelled) {
						handler.postDelayed(this, Math.min(left, countdownInterval));
					}
				}
			}
		}
	};
}
