/*
 * Holds tasks in a queue until beginProcessing() is called, then drains them once: plain Runnables
 * run on this worker thread, and MainThreadTask ones are posted to the main looper. Once the flag
 * clears, enqueue() skips the queue and posts straight to the main thread. The thread must be
 * started for queued tasks to run at all.
 */
package com.fenterex.lib.core;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.melviria.NativeBridge;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskThread extends Thread {

    private final Object lock = new Object();
    private final LinkedBlockingDeque<Runnable> taskQueue;
    private final AtomicBoolean running;
    private final Handler mainHandler;

    /**
     * Marker type: tasks that implement it are posted to the main thread during the drain instead
     * of running here.
     */
    interface MainThreadTask extends Runnable {}

    public TaskThread() {
        this.taskQueue = new LinkedBlockingDeque<>();
        this.running = new AtomicBoolean(true);
        this.mainHandler = new Handler(Looper.getMainLooper());
        running.set(true);
        setName(NativeBridge.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void run() {
        // The lock is held for the whole drain, so an enqueue() waiting on it only proceeds once
        // draining ends; it then sees the cleared flag and posts to the main thread.
        synchronized (lock) {
            try {
                // 线程启动后先暂停，等待调用beginProcessing()后开始处理队列
                while (running.get()) {
                    lock.wait();
                }
                Runnable task;
                while ((task = taskQueue.poll()) != null) {
                    if (task instanceof MainThreadTask) {
                        mainHandler.post(task);
                    } else {
                        task.run();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting ends the thread without draining, so queued tasks
                // never run.
                e.printStackTrace();
            }
        }
    }

    /**
     * 如果线程正在运行，则向队列添加任务，否则直接在主线程运行
     */
    public void enqueue(@NonNull Runnable r) {
        //线程运行中:添加到队列运行
        if (running.get()) {
            synchronized (lock) {
                // checked again under the lock: the queue may have been drained meanwhile
                if (running.get()) {
                    taskQueue.offer(r);
                    return;
                }
            }
        }
        mainHandler.post(r);
    }

    public void beginProcessing() {
        synchronized (lock) {
            // Both steps run under the lock, so the woken thread can only recheck the flag after
            // it is false; a call made before run() reaches wait() just makes it skip the wait.
            lock.notifyAll();
            running.set(false);
        }
    }
}
