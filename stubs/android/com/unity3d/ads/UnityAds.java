// Stand-in for Unity Ads (not served here): video ads that never fill; the listeners hear so on the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class UnityAds {

    public enum FinishState {
        ERROR
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED
    }

    private static final Set<IUnityAdsListener> listeners = new CopyOnWriteArraySet<>();

    private UnityAds() {
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    /**
     * The activity goes unused and no SDK is started, where Unity Ads would begin initializing
     * with it; here only listeners added before the posted task runs get INITIALIZE_FAILED.
     */
    public static void initialize(Activity activity, final String gameId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : listeners) {
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no ads for game " + gameId);
                }
            }
        });
    }

    /**
     * No fill: no placement ever becomes ready.
     */
    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : listeners) {
                    listener.onUnityAdsFinish(placementId, FinishState.ERROR);
                }
            }
        });
    }
}
