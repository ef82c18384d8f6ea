/*
 * Holds one process-wide set of executors: normal, long, download and upload pools, an unbounded
 * short pool, a single-thread scheduler and a Handler on the main looper. Callers pick a pool by
 * method; the uploaders in this package, for example, finish HTTP callbacks on the short pool.
 * When the normal, long or upload pool is saturated, its rejection handler posts the task to the
 * main handler to be executed again 2 seconds later, and the long pool also reports the rejection.
 */
package com.quavovo.hsing.async;

import android.os.Handler;
import android.os.Looper;

import com.quavovo.hsing.utils.ReportUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile ThreadPoolManager instance;
    /**
     * Tied to the main looper, so posted runnables run on the main thread whatever thread builds
     * the manager.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static int imCounter = 0;
    /**
     * Core 4, max 10, queue of 10: the first 4 tasks start threads, the next 10 wait in the queue,
     * then threads grow to 10, so a 25th pending task is rejected. Threads beyond 4 stop after 60
     * idle seconds.
     */
    private final ExecutorService normalPool = new ThreadPoolExecutor(4, 10, 60L,
            TimeUnit.SECONDS, new LinkedBlockingQueue(10), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "imlong--" + imCounter++);
        }
    }
            , new ThreadPoolExecutor.DiscardOldestPolicy() {

        // rejectedExecution 是DiscardOldestPolicy中的拒绝执行策略，任务会被丢弃，但是IM短链接
        // 无法容忍丢弃，因此这里复写，2秒后通过主线程Handler重新提交
        @Override
        public void rejectedExecution(final Runnable r, final ThreadPoolExecutor e) {
            // After shutdown a rejected task is dropped. Otherwise the retry goes through execute
            // again, so if the pool is still full it is rejected and delayed once more.
            if (!e.isShutdown()) {
                if (r != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            e.execute(r);
                        }
                    }, 2000);
                }
            }
        }
    });

    private static int shortCounter = 0;
    /**
     * No queue and no thread limit: each task takes an idle thread or starts a new one, idle
     * threads end after 60 seconds, and rejection only comes after shutdown.
     */
    private final ExecutorService shortPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
            TimeUnit.SECONDS, new SynchronousQueue(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "short--" + shortCounter++);
                }
            }
    );

    private static int longCounter = 0;
    private final ExecutorService longPool = new ThreadPoolExecutor(4, 10, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue(10), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "long--" + longCounter++);
        }
    }
            , new ThreadPoolExecutor.DiscardOldestPolicy() {

        @Override
        public void rejectedExecution(final Runnable r, final ThreadPoolExecutor e) {
            // Each rejection is reported before the retry is scheduled.
            ReportUtil.reportType("thread_pool_full", "rejectedExecution");

            if (!e.isShutdown()) {
                if (r != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            e.execute(r);
                        }
                    }, 2000);
                }
            }
        }
    });


    private static int downloadCounter = 0;
    /**
     * Same sizes as the normal pool, but keeps the plain DiscardOldestPolicy: when full, the
     * oldest queued download is dropped and the new one is queued, with no retry.
     */
    private final ExecutorService downloadPool = new ThreadPoolExecutor(4, 10, 60L,
            TimeUnit.SECONDS, new LinkedBlockingQueue(10), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "download--" + downloadCounter++);
        }
    }
            , new ThreadPoolExecutor.DiscardOldestPolicy());

    private static int uploadCounter = 0;
    /**
     * This pool has no queue and runs at most 10 uploads at the same time. An upload rejected
     * while all 10 run is submitted again 2 seconds later, as in the pools above.
     */
    private final ExecutorService uploadPool = new ThreadPoolExecutor(0, 10, 60L,
            TimeUnit.SECONDS, new SynchronousQueue(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "upload--" + uploadCounter++);
        }
    }, new ThreadPoolExecutor.DiscardOldestPolicy() {

        @Override
        public void rejectedExecution(final Runnable r, final ThreadPoolExecutor e) {
            if (!e.isShutdown()) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        e.execute(r);
                    }
                }, 2000);
            }
        }
    });

    /**
     * One thread, so scheduled tasks never overlap; with a fixed delay, each run starts the given
     * delay after the previous run ends.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        // The first check skips locking once the instance exists; the second, under the lock,
        // stops two threads from both creating one.
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void executeNormal(Runnable runnable) {
        normalPool.execute(runnable);
    }

    public void executeLong(Runnable runnable) {
        longPool.execute(runnable);
    }

    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable callable, long initialDelay, long delay, TimeUnit unit) {
        return scheduler.scheduleWithFixedDelay(callable, initialDelay, delay, unit);
    }

    public void executeShort(Runnable runnable) {
        shortPool.execute(runnable);
    }

    /**
     * submit wraps the task in a Future, so an exception thrown by the upload is held in the
     * Future instead of reaching the pool thread.
     */
    public Future submitUpload(Runnable runnable) {
        return uploadPool.submit(runnable);
    }

    /**
     * Callers get the pool itself and can submit to it or shut it down directly.
     */
    public ExecutorService getDownloadPool() {
        return downloadPool;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public ExecutorService getNormalPool() {
        return normalPool;
    }

    public ExecutorService getShortPool() {
        return shortPool;
    }
}
