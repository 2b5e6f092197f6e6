/*
 * Thread pool that holds waiting work in a PriorityBlockingQueue, so when every thread is busy the
 * queued task with the highest Priority runs next. submit wraps each PriorityRunnable in a
 * PriorityFutureTask, and its compareTo gives the queue its order.
 */
package com.obsanex.plus.executor;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

    public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new PriorityBlockingQueue(), threadFactory);
    }

    @Override
    public Future<?> submit(Runnable task) {
        // Throws ClassCastException for any Runnable that is not a PriorityRunnable.
        PriorityFutureTask runnablePriorityFutureTask = new PriorityFutureTask((PriorityRunnable) task);
        execute(runnablePriorityFutureTask);
        return runnablePriorityFutureTask;
    }

    public class PriorityFutureTask extends FutureTask<PriorityRunnable> implements Comparable<PriorityFutureTask> {

        private final PriorityRunnable task;

        public PriorityFutureTask(PriorityRunnable task) {
            super(task, null);
            this.task = task;
        }

        // Higher priorities sort first in the queue
        @Override
        public int compareTo(PriorityFutureTask that) {
            Priority priority = task.getPriority();
            // Example: this task HIGH (ordinal 2) against LOW (0) gives 0 - 2 = -2, so this task
            // sorts ahead; equal priorities give 0 and have no defined order between them.
            return that.task.getPriority().ordinal() - priority.ordinal();
        }

    }
}
