/*
 * Shows the settings fragment under a header with a back button and a banner slot. initData wires
 * the back button and requests an Amazon banner, sized 728x90 on TV devices and 320x50 elsewhere.
 * If the request fails, or the fetched view reports a failure, the slot is reset and an IronSource
 * banner is tried on non-TV devices; TV devices and IronSource failures go on to
 * loadFallbackBanner. onStop and release stop the Amazon request, and release also destroys any
 * IronSource banner.
 */
package com.obsanex.plus;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.retrofit2.services.AdSlots;
import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.fragment.SettingsFragment;
import com.unity3d.services.UnityServices;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class SettingActivity extends BaseActivity {

    private Fragment settingsFragment;
    private LinearLayout bannerContainer;
    private ImageView backButton;
    private View bannerView;
    private DTBAdRequest adRequest;
    private IronSourceBannerLayout smallBanner;
    private AppPreferences prefs;

    /**
     * Shared click listener that finishes only when the clicked view is the back image; attached
     * to any other view it does nothing.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    /**
     * Consuming D-pad down while the fragment's about text has focus stops focus from moving past
     * it; the null check covers a layout without that fragment.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if(settingsFragment != null && ((SettingsFragment) settingsFragment).isAboutTextFocused()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The banner size and the AdSlots slot id depend on the device type. On success the rendering
     * bundle is fetched into a new DTBAdView that replaces whatever the container held.
     */
    private void loadAmazonBanner() {

        adRequest = new DTBAdRequest();

        if(AppUtils.isTvDevice(getApplicationContext())) {
            adRequest.setSizes(new DTBAdSize(728, 90, AdSlots.imageUpTV));
        } else {
            adRequest.setSizes(new DTBAdSize(320, 50, AdSlots.imageUpBM));
        }

        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // A failed request and a failed render both empty the slot before moving on to
                // IronSource.
                resetBannerContainer();
                loadIronSourceBanner();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                Bundle bundle = dtbAdResponse.getRenderingBundle();
                DTBAdView view = new DTBAdView(SettingActivity.this, new DTBAdBannerListener() {
                    @Override
                    public void onAdLoaded(View view) {

                    }

                    @Override
                    public void onAdFailed(View view) {
                        resetBannerContainer();
                        loadIronSourceBanner();
                    }

                    @Override
                    public void onImpressionFired(View view) {

                    }

                    @Override
                    public void onAdClicked(View view) {

                    }

                    @Override
                    public void onAdLeftApplication(View view) {

                    }

                    @Override
                    public void onAdOpen(View view) {

                    }

                    @Override
                    public void onAdClosed(View view) {

                    }
                });

                view.fetchAd(bundle);
                if(bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(view);
                }
            }
        });
    }

    /**
     * On non-TV devices this creates a standard-size IronSource banner, adds it to the container,
     * sets its listener and then loads it, so a filled banner appears in place. A load failure, or
     * any TV device, goes to loadFallbackBanner instead.
     */
    private void loadIronSourceBanner() {
        if(!AppUtils.isTvDevice(getApplicationContext())) {
            smallBanner = IronSource.createBanner(this, ISBannerSize.BANNER);
            if(smallBanner != null) {
                bannerContainer.addView(smallBanner);
            }
            if(smallBanner != null) {
                smallBanner.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {

                    }

                    @Override
                    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                        loadFallbackBanner();
                    }

                    @Override
                    public void onBannerAdClicked() {

                    }

                    @Override
                    public void onBannerAdScreenPresented() {

                    }

                    @Override
                    public void onBannerAdScreenDismissed() {

                    }

                    @Override
                    public void onBannerAdLeftApplication() {

                    }
                });

                IronSource.loadBanner(smallBanner);

            }
        } else {
            loadFallbackBanner();
        }
    }

    private void loadFallbackBanner() {
    }

    private void loadUnityBanner() {

        IUnityBannerListener unityBannerListener = new UnityBannerListener();

        UnityMonetization.initialize(this, "YOUR_UNITY_GAME_ID", new UnityMonetizationListener(), false);

        UnityBanners.setBannerListener(unityBannerListener);
        UnityBanners.loadBanner(this, "bannerAds");
    }

    /**
     * Sets the container's width to match its parent and its height to wrap content, then empties
     * it so the next banner starts from a clear slot. The cast requires the container's layout
     * params to be RelativeLayout params.
     */
    private void resetBannerContainer() {
        if(bannerContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * The settings fragment comes from the layout by its id and is not added here; initData
     * depends on backButton being found first.
     */
    @Override
    public void initViews() {
        bannerContainer = (LinearLayout) findViewById(R.id.bannerContainer);
        backButton = (ImageView) findViewById(R.id.imgBack);
        settingsFragment = getSupportFragmentManager().findFragmentById(R.id.setting_fragment);
        prefs = AppPreferences.getInstance(getApplicationContext());
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(backClickListener);
        loadAmazonBanner();
    }

    /**
     * Stopping the Amazon request when the screen leaves view; release stops it again, and both
     * calls are guarded by the null check.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(adRequest != null) {
            adRequest.stop();
        }
    }

    @Override
    public void release() {
        if(adRequest != null) {
            adRequest.stop();
        }
        if(smallBanner != null) {
            IronSource.destroyBanner(smallBanner);
        }
    }

    private class UnityBannerListener implements IUnityBannerListener {

        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            bannerView = view;
            bannerContainer.addView(view);
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            bannerView = null;
        }

        @Override
        public void onUnityBannerShow(String placementId) {
        }

        @Override
        public void onUnityBannerClick(String placementId) {
        }

        @Override
        public void onUnityBannerError(String message) {
        }

        @Override
        public void onUnityBannerHide(String placementId) {

        }
    }

    private class UnityMonetizationListener implements IUnityMonetizationListener {

        @Override
        public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
        }

        @Override
        public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState oldState, UnityMonetization.PlacementContentState newState) {
        }

        @Override
        public void onUnityServicesError(UnityServices.UnityServicesError error, String message) {
        }
    }
}
