// Stand-in for Unity Ads (not served here): the monetization service, which never fills and reports so on the main thread.
package com.unity3d.services.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.services.UnityServices;

public final class UnityMonetization {

    public enum PlacementContentState {
    }

    private UnityMonetization() {
    }

    /**
     * Always fails here, unlike Unity Ads; ignores testMode.
     */
    public static void initialize(Activity activity, final String gameId, final IUnityMonetizationListener listener,
                                  boolean testMode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityServicesError(UnityServices.UnityServicesError.INITIALIZE_FAILED,
                        "no ads for game " + gameId);
            }
        });
    }
}
