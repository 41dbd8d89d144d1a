/*
 * Holds shared schedulers: a fixed pool sized to the processor count, with at least two threads,
 * wrapped as an RxJava scheduler with one shared worker, plus a worker on the Android main thread.
 */
package com.sollenex.android.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThreadUtils {
	private static final int CPU_COUNT = Math.max(Runtime.getRuntime().availableProcessors(), 2);
	public static final ExecutorService executor = Executors.newFixedThreadPool(CPU_COUNT);
	public static final Scheduler ioScheduler = Schedulers.from(executor);
	public static final Scheduler.Worker ioWorker = ioScheduler.createWorker();
	public static final Scheduler.Worker mainThreadWorker = AndroidSchedulers.mainThread().createWorker();
}
