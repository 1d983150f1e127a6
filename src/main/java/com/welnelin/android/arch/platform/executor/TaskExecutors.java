/*
 * Holds three executors for disk work, network work and main-thread work, shared through a lazily
 * created singleton or supplied through the public constructor.
 */
package com.welnelin.android.arch.platform.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutors {

    private static TaskExecutors instance;

    private final Executor diskExecutor;
    private final Executor networkExecutor;
    private final Executor mainThreadExecutor;

    public TaskExecutors(Executor diskExecutor, Executor networkExecutor, Executor mainThreadExecutor) {
        this.diskExecutor = diskExecutor;
        this.networkExecutor = networkExecutor;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    public static TaskExecutors getInstance() {
        if (instance == null) {
            synchronized (TaskExecutors.class) {
                if (instance == null) {
                    instance = new TaskExecutors();
                }
            }
        }
        return instance;
    }

    public Executor getDiskExecutor() {
        return diskExecutor;
    }

    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    /**
     * Disk tasks run one at a time in submission order; the network pool has min(10, 2 × cores)
     * threads, e.g. 4 cores give 8 threads and 8 cores give 10.
     */
    public TaskExecutors() {
        this(Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(Math.min(10, Runtime.getRuntime().availableProcessors() * 2)),
                new MainThreadExecutor());
    }

    // 在主线程执行任务
    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            // Posts to the main looper, so a task runs later on the main thread even when execute
            // is called from it.
            handler.post(runnable);
        }
    }
}
