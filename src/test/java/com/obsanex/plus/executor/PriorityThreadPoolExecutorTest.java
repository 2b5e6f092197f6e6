/*
 * Checks that PriorityThreadPoolExecutor, with a single thread, runs waiting tasks by priority
 * rather than by the order they were submitted.
 */
package com.obsanex.plus.executor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PriorityThreadPoolExecutorTest {

    @Test
    public void waitingTasksRunHighestPriorityFirst() throws Exception {
        PriorityThreadPoolExecutor executor = new PriorityThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new PriorityThreadFactory(10));
        final CountDownLatch busy = new CountDownLatch(1);
        final List<Priority> order = new ArrayList<>();
        // This task takes the only thread and holds it on the latch, so the four tasks below all
        // wait in the queue together.
        executor.submit(new PriorityRunnable(Priority.LOW) {
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        Future<?> last = null;
        for (final Priority priority : new Priority[]{Priority.LOW, Priority.HIGH, Priority.MEDIUM, Priority.IMMEDIATE}) {
            last = executor.submit(new PriorityRunnable(priority) {
                @Override
                public void run() {
                    order.add(priority);
                }
            });
        }
        busy.countDown();
        // last is the IMMEDIATE task, expected to run first, so its get alone does not wait for
        // the others; shutdown still runs the queued tasks and awaitTermination waits for them
        // before order is read.
        last.get(5, TimeUnit.SECONDS);
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);

        assertEquals(Arrays.asList(Priority.IMMEDIATE, Priority.HIGH, Priority.MEDIUM, Priority.LOW), order);
    }
}
