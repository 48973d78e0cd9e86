/*
 * Creates three shared executors lazily: a bounded background pool, an effectively unbounded
 * cached pool, and one that runs work on the main thread. executeAsync chains two of them, running
 * doInBackground on the cached pool and then handing its result to onResult on the main thread.
 * The getters are synchronized, so each executor is built once per process. Both pools let even
 * their core threads die after 30 seconds idle.
 */
package com.fenterex.lib.utils;

import android.os.Handler;
import android.os.Looper;

import com.melviria.NativeBridge;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtils {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 8 processors give 17 threads at most.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Clamps CPU_COUNT - 1 into the range 2 to 4: 1 CPU gives 2, 4 CPUs give 3 and 8 CPUs give 4.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    private static Executor backgroundExecutor;
    private static Executor cachedExecutor;
    private static MainThreadExecutor mainThreadExecutor;

    public static synchronized MainThreadExecutor getMainThreadExecutor() {
        if (mainThreadExecutor == null) {
            mainThreadExecutor = new MainThreadExecutor();
        }
        return mainThreadExecutor;
    }

    public static synchronized Executor getBackgroundExecutor() {
        if (backgroundExecutor == null) {
            // With a 64-slot queue, threads beyond the core count start only after the queue is
            // full. Once MAX_POOL_SIZE threads are busy and 64 tasks wait, execute throws
            // RejectedExecutionException under the default AbortPolicy.
            backgroundExecutor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAX_POOL_SIZE,
                    30,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(64),
                    new ThreadFactory() {
                        private final AtomicInteger threadCount = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, NativeBridge.decode(new byte[]{}, new byte[]{}) + threadCount.getAndIncrement());
                        }
                    }
            );
            ((ThreadPoolExecutor) backgroundExecutor).allowCoreThreadTimeOut(true);
        }

        return backgroundExecutor;
    }

    /**
     * Nothing catches exceptions. If doInBackground throws, onResult is never called and the
     * exception ends up on the pool thread.
     */
    public static <P, R> void executeAsync(final Task<P, R> task, final P param) {
        getCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final R result = task.doInBackground(param);
                // This always runs on a pool thread, so onResult is posted to the main looper
                // rather than run inline.
                getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        task.onResult(result);
                    }
                });
            }
        });
    }

    public abstract static class Task<Param, Result> {

        protected abstract Result doInBackground(Param param);

        protected abstract void onResult(Result result);
    }

    public static synchronized Executor getCachedExecutor() {
        if (cachedExecutor == null) {
            // A SynchronousQueue holds no tasks, so each execute hands off to an idle thread or
            // starts a new one. The Integer.MAX_VALUE maximum puts no practical cap on the thread
            // count.
            cachedExecutor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    Integer.MAX_VALUE,
                    30,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    new ThreadFactory() {
                        private final AtomicInteger threadCount = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, NativeBridge.decode(new byte[]{}, new byte[]{}) + threadCount.getAndIncrement());
                        }
                    }
            );
            ((ThreadPoolExecutor) cachedExecutor).allowCoreThreadTimeOut(true);
        }
        return cachedExecutor;
    }

    public static class MainThreadExecutor implements Executor {

        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // On the main thread the command runs synchronously before execute returns. From any
            // other thread it is queued on the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                handler.post(command);
            }
        }
    }
}
