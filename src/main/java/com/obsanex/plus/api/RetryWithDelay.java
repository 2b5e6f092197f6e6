package com.obsanex.plus.api;

import i.a.b0;
import i.a.x0.o_2;

import java.util.concurrent.TimeUnit;

/**
 * The retry count is kept on the instance. Reusing one instance on several streams shares a single
 * attempts budget.
 */
public class RetryWithDelay implements o_2<b0<? extends Throwable>, b0<?>> {
    private final int maxRetries;
    private final int delayMillis;
    /**
     * This is never reset, so it counts every error this instance has seen since it was
     * constructed.
     */
    private int attempts;

    public RetryWithDelay(final int maxRetries, final int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
        this.attempts = 0;
    }

    @Override
    public b0<?> apply(b0<? extends Throwable> errors) {
        // Each incoming error is mapped once, in order, and bumps the shared counter before the
        // check.
        return errors.p(new o_2<Throwable, b0<?>>() {
            @Override
            public b0<?> apply(Throwable throwable) {
                // The counter is incremented before the comparison. With maxRetries 3, errors 1
                // and 2 take the delayed branch and error 3 passes the throwable on. A maxRetries
                // of 1 or less never takes the delayed branch.
                if (++attempts < maxRetries) {
                    return b0.r(delayMillis, TimeUnit.MILLISECONDS);
                }
                return b0.b(throwable);
            }
        });
    }
}
