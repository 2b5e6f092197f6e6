// Stand-in for Amazon's ad SDK (not served here): the error a request that got no ad reports.
package com.amazon.device.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
