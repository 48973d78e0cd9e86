/*
 * Runs an AsyncTask subclass on a shared executor by calling, through reflection, a public
 * AsyncTask method that takes an Executor and an array, found once in the static initializer.
 * getExecutor fills sharedExecutor lazily under lock. It first tries a public static AsyncTask
 * field read by findPlatformExecutor, and otherwise builds a local ThreadPoolExecutor from
 * workQueue and threadFactory. executeOnPool sets parallelRequested before starting, and
 * onPreExecute throws if that flag is unset, so tasks must be started through executeOnPool.
 */
package com.fenterex.lib.http;

import android.os.AsyncTask;
import android.util.Log;

import com.fenterex.HttpResponse;
import com.melviria.NativeBridge;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通过反射在共享线程池上执行的 AsyncTask，
 * 找不到所需方法时退回到 execute()
 */
public abstract class ParallelAsyncTask extends AsyncTask<Object, Integer, Object> {
    /**
     * Set only by executeOnPool and checked in onPreExecute, which runs on the starting thread
     * before the background work.
     */
    private boolean parallelRequested;
    private static final String logTag = NativeBridge.decode(new byte[]{}, new byte[]{});
    /**
     * Stays null when no matching method is found, which sends executeOnPool to the plain
     * execute() path.
     */
    private static Method executorMethod;
    private static final Object lock = new Object();
    /**
     * Volatile so that the read in getExecutor's return statement, which is outside the lock, sees
     * the value written inside it.
     */
    private static volatile Executor sharedExecutor;

    static {
        // 查找参数为 (Executor, 数组) 的公共方法
        for (Method m : AsyncTask.class.getMethods()) {
            if (NativeBridge.decode(new byte[]{}, new byte[]{}).equals(m.getName())) {
                Class<?>[] parameters = m.getParameterTypes();
                // The first name match with exactly two parameters, Executor followed by any array
                // type, is kept, and break stops further scanning.
                if (parameters.length == 2
                        && parameters[0] == Executor.class
                        && parameters[1].isArray()) {
                    executorMethod = m;
                    break;
                }
            }
        }
    }

    /**
     * Bounded to 10 queued tasks, so the pool grows past its 5 core threads only once this queue
     * is full, up to 128. A submission beyond 128 running plus 10 queued is rejected by the
     * default policy.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(10);
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 0 and is incremented before use, so the first thread's suffix
            // is 1.
            return new Thread(r, NativeBridge.decode(new byte[]{}, new byte[]{}) + threadNumber.incrementAndGet());
        }
    };

    // 通过反射读取 AsyncTask 的静态 Executor 字段
    private static Executor findPlatformExecutor() {
        Field execField;
        try {
            execField = AsyncTask.class.getField(NativeBridge.decode(new byte[]{}, new byte[]{}));
        } catch (NoSuchFieldException e) {
            return null;
        }
        Object execObj;
        try {
            execObj = execField.get(null);
        } catch (IllegalAccessException e) {
            return null;
        }
        // Every failure here returns null, so getExecutor builds its own pool: a missing field,
        // refused access, a null value or a non-Executor value.
        if (execObj == null) {
            return null;
        }
        if (!(execObj instanceof Executor)) {
            return null;
        }
        return (Executor) execObj;
    }

    private static Executor getExecutor() {
        // 优先使用 AsyncTask 中现成的线程池，找不到时手动生成
        synchronized (lock) {
            if (sharedExecutor == null) {
                sharedExecutor = findPlatformExecutor();
                if (sharedExecutor == null) {
                    // 核心线程数: 5, 最大线程数: 128
                    sharedExecutor = new ThreadPoolExecutor(
                            5, 128, 1, TimeUnit.SECONDS, workQueue,
                            threadFactory);
                }
            }
        }
        return sharedExecutor;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.d(logTag, NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(logTag, NativeBridge.decode(new byte[]{}, new byte[]{}));
        // Throwing here stops a task started by a direct execute() call before doInBackground
        // runs.
        if (!parallelRequested)
            throw new RuntimeException(NativeBridge.decode(new byte[]{}, new byte[]{}));
    }

    public ParallelAsyncTask executeOnPool() {
        parallelRequested = true;
        try {
            if (executorMethod != null) {
                // Invocation failures are printed and fall through to the execute() call below.
                executorMethod.invoke(this, getExecutor(), null);
                return this;
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        execute();
        return this;
    }

    protected void onPostExecuteResult(HttpResponse result) {
        // This has a different name from onPostExecute, so the framework does not call it. It runs
        // only when called explicitly.
        super.onPostExecute(result);
        Log.d(logTag, NativeBridge.decode(new byte[]{}, new byte[]{}));
    }
}
