/*
 * Provides shared RxJava schedulers: one backed by a fixed pool sized to the processor count but
 * never below two threads (one core gives two), plus ready-made workers for that pool and the
 * Android main thread.
 */
package com.sollenex.android.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchedulerUtils {
    private static final int poolSize = Math.max(
            Runtime.getRuntime().availableProcessors(), 2);
    public static final ExecutorService threadPool = Executors
            .newFixedThreadPool(poolSize);

    public static final Scheduler ioScheduler = Schedulers.from(threadPool);
    public static final Scheduler.Worker ioWorker = ioScheduler.createWorker();

    public static final Scheduler.Worker mainWorker =
            AndroidSchedulers.mainThread().createWorker();
}
