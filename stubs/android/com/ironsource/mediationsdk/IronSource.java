// Stand-in for IronSource (not served here): banners and an interstitial that never fill; the listeners hear so on the
// main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public final class IronSource {

    private static InterstitialListener interstitialListener;

    private IronSource() {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        // The size is not passed on, so the layout never gets the 320×50 dimensions that
        // IronSource gives a BANNER.
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerListener listener = banner.listener;
                if (!banner.destroyed && listener != null) {
                    listener.onBannerAdLoadFailed(new IronSourceError());
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        // Only a flag is set, which keeps a pending load from reporting; IronSource's
        // destroyBanner also tears the banner view down, while this stub leaves it in place.
        banner.destroyed = true;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void removeInterstitialListener() {
        interstitialListener = null;
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdLoadFailed(new IronSourceError());
                }
            }
        });
    }

    /**
     * No fill: the interstitial is never ready.
     */
    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial(String placementName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdShowFailed(new IronSourceError());
                }
            }
        });
    }
}
