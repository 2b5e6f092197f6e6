// Stand-in for Amazon's ad SDK (not served here): a bid request, answered with no fill on the main thread.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class DTBAdRequest {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        final AdError error = new AdError("no fill for " + Arrays.toString(sizes));
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Drops an answer not yet delivered.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
