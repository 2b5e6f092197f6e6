/*
 * Holds one process-wide PriorityThreadPoolExecutor, created lazily by getInstance, whose threads
 * all receive the value 10 through PriorityThreadFactory.
 */
package com.obsanex.plus.executor;

import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private PriorityThreadPoolExecutor executor;
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * volatile makes a fully built instance visible to threads that read it outside the lock.
     */
    public static volatile ThreadPoolManager instance;

    public ThreadPoolManager() {
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(10);
        // Core and maximum size are equal, e.g. 4 processors give 8 threads; further tasks wait in
        // the priority queue instead of adding threads.
        executor = new PriorityThreadPoolExecutor(cpuCount * 2, cpuCount * 2, 60, TimeUnit.SECONDS, threadFactory);
    }

    public static ThreadPoolManager getInstance() {
        // The lock rechecks the field, so concurrent first calls cannot each build a separate
        // instance.
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) instance = new ThreadPoolManager();
            }
        }
        return instance;
    }

    public PriorityThreadPoolExecutor getExecutor() {
        return executor;
    }
}
