// Stand-in for Unity Ads (not served here): a banner view, which never fills and reports so on the main thread.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {

    public interface IListener {

        void onBannerLoaded(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerClick(BannerView bannerView);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is read at the call, and with none set nothing is posted; the placement id and
     * size were ignored, where Unity Ads loads the banner by them.
     */
    public void load() {
        final IListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onBannerFailedToLoad(BannerView.this, new BannerErrorInfo());
                }
            });
        }
    }
}
