// Stand-in for Amazon's ad SDK (not served here): what a banner view reports.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdBannerListener {

    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdClicked(View view);

    void onAdOpen(View view);

    void onAdClosed(View view);

    void onAdLeftApplication(View view);

    void onImpressionFired(View view);
}
