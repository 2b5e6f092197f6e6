/*
 * Runnable tagged with a fixed Priority, which the executor reads when it orders queued tasks; run
 * has an empty body.
 */
package com.obsanex.plus.executor;

public class PriorityRunnable implements Runnable {

    private Priority priority;

    public PriorityRunnable(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }

    @Override
    public void run() {

    }
}
