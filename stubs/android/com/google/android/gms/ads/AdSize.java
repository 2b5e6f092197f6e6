// Stand-in for AdMob (not served here): a banner size.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    // The standard banner, whose proportions the adaptive size keeps.
    private static final int BANNER_WIDTH = 320;

    private static final int BANNER_HEIGHT = 50;

    private final int width;

    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, width * BANNER_HEIGHT / BANNER_WIDTH);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
