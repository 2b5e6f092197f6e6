/*
 * Builds plain threads whose body first applies the stored value through Android's
 * Process.setThreadPriority and then runs the supplied runnable on that same thread.
 */
package com.obsanex.plus.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {

    private int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure here is swallowed, so the task still runs at the thread's
                    // existing priority.
                    Process.setThreadPriority(priority);
                } catch (Throwable ignore) {

                }
                runnable.run();
            }
        };
        return new Thread(wrapperRunnable);
    }
}
