/*
 * Shows a list of new HD releases by placing a SearchFragment in the watchlist container, and
 * surrounds it with ads. setupData starts a banner request through the Amazon DTB SDK, sized by
 * whether the device is a TV. A failure at either the bid or the render step clears the container
 * and, on non-TV devices, loads an ironSource banner instead. A back-press counter kept in
 * AppPreferences decides when to leave through a Unity video ad: Unity is initialized only when
 * the stored count is already 6 at setup, and onBackPressed then resets the count and tries to
 * show the ad.
 */
package com.obsanex.plus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.retrofit2.services.AdSlots;
import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.fragment.SearchFragment;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class HdReleaseActivity extends BaseActivity {

    /**
     * Holds whichever banner fills the slot: the DTB view on success, or the ironSource banner
     * after a failure.
     */
    private LinearLayout bannerContainer;
    /**
     * Set only by loadFallbackBanner; releaseViews destroys it if it was created.
     */
    private IronSourceBannerLayout bannerAd;
    private ImageView backButton;
    private TextView titleView;
    private ImageView sortButton;
    private AppPreferences preferences;
    private View typeView;

    /**
     * Kept so releaseViews can remove the same listener instance that initUnityAds added.
     */
    private IUnityAdsListener unityListener;
    private Fragment listFragment;

    /**
     * Kept in a field so onStop and releaseViews can call stop on the request.
     */
    private DTBAdRequest adRequest;

    /**
     * Creates a fresh SearchFragment on each call and replaces whatever the watchlist container
     * holds.
     */
    private void showWatchlistFragment() {
        listFragment = SearchFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.watchlist_container, listFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Requests one banner size: 728x90 with the TV slot on TV devices, 320x50 with the mobile slot
     * otherwise. On success it builds a DTBAdView from the rendering bundle and swaps it into the
     * container. Both a request failure and a later render failure go through the same
     * reset-then-fallback sequence.
     */
    private void loadAmazonAd() {
        adRequest = new DTBAdRequest();
        if (AppUtils.isTvDevice(this.getApplicationContext())) {
            adRequest.setSizes(new DTBAdSize(728, 90, AdSlots.imageUpTV));
        } else {
            adRequest.setSizes(new DTBAdSize(320, 50, AdSlots.imageUpBM));
        }

        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // Clearing first leaves the container empty before loadFallbackBanner appends its
                // banner with addView.
                resetBannerLayout();
                loadFallbackBanner();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                Bundle createBundle = dtbAdResponse.getRenderingBundle();
                DTBAdView adView = new DTBAdView(HdReleaseActivity.this, new DTBAdBannerListener() {
                    @Override
                    public void onAdLoaded(View adView) {

                    }

                    @Override
                    public void onAdFailed(View adView) {
                        resetBannerLayout();
                        loadFallbackBanner();
                    }

                    @Override
                    public void onAdClicked(View adView) {

                    }

                    @Override
                    public void onAdOpen(View adView) {

                    }

                    @Override
                    public void onAdClosed(View adView) {

                    }

                    @Override
                    public void onImpressionFired(View adView) {

                    }

                    @Override
                    public void onAdLeftApplication(View adView) {

                    }
                });
                adView.fetchAd(createBundle);
                // Guarded because the callback arrives asynchronously; removeAllViews drops any
                // earlier child so only this view remains.
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            }
        });
    }

    /**
     * TV devices get no fallback banner. On other devices an ironSource BANNER is added to the
     * container, then its listener is attached and the load is started. Unlike the success path,
     * bannerContainer is used here without a null check, so initViews must have run first.
     */
    private void loadFallbackBanner() {
        if(!AppUtils.isTvDevice(getApplicationContext())) {
            bannerAd = IronSource.createBanner(this, ISBannerSize.BANNER);
            if (bannerAd != null) {
                bannerContainer.addView(bannerAd);
            }
            if (bannerAd != null) {
                bannerAd.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoadFailed(IronSourceError error) {
                        onFallbackDone();
                    }

                    @Override
                    public void onBannerAdLoaded() {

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
                // The load starts only after the listener is set, so a load failure reaches
                // onBannerAdLoadFailed.
                IronSource.loadBanner(bannerAd);
            }
        }else{
            onFallbackDone();
        }
    }

    private void onFallbackDone() {
    }

    /**
     * Registers a listener whose only action is closing the activity when a video ad finishes, in
     * any finish state. It then initializes Unity Ads with the game id read from preferences.
     */
    private void initUnityAds() {
        final String gameId = AppUtils.getUnityGameId(preferences);
        unityListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                finish();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }
        };
        UnityAds.addListener(unityListener);
        UnityAds.initialize(this, gameId);
    }

    /**
     * Casts the container's layout params to RelativeLayout.LayoutParams, so the container must
     * sit in a RelativeLayout or the cast throws ClassCastException. It then sets width to match
     * parent and height to wrap content, and removes every child view.
     */
    private void resetBannerLayout() {
        if (bannerContainer != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }

    /**
     * If the placement named by AppConfig.videoAdsType is not ready, the activity finishes at
     * once. Otherwise it closes later, from the listener's onUnityAdsFinish.
     */
    private void showUnityAd() {
        if (UnityAds.isReady(AppConfig.videoAdsType)) {
            UnityAds.show(this, AppConfig.videoAdsType);
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watchlist;
    }

    @Override
    public void initViews() {
        bannerContainer = findViewById(R.id.bannerContainer);
        titleView = findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.imgBackWatchList);
        typeView = findViewById(R.id.vType);
        sortButton = findViewById(R.id.imgSort);
        // Sorting is hidden on this screen; the type view is hidden in setupData.
        sortButton.setVisibility(View.GONE);
        preferences = AppPreferences.getInstance(this.getApplicationContext());
    }

    @Override
    public void releaseViews() {
        // Stops the request, destroys the fallback banner and unregisters the Unity listener, each
        // only if it was created.
        if (adRequest != null) {
            adRequest.stop();
        }
        if (bannerAd != null)
            IronSource.destroyBanner(bannerAd);
        if (unityListener != null) {
            UnityAds.removeListener(unityListener);
        }
    }

    @Override
    public void setupData() {
        titleView.setText("New HD Releases");
        typeView.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Registers the ad SDK with AdSlots.imageUp and enables geolocation before loadAmazonAd
        // issues its request.
        AdRegistration.getInstance(AdSlots.imageUp, HdReleaseActivity.this);
        AdRegistration.useGeoLocation(true);
        loadAmazonAd();
        // Example: starting from 0, six visits that each end with a back press raise the stored
        // count to 6. The seventh visit initializes Unity here, so that its back press can show
        // the video.
        if (preferences.getInt(AppConfig.showAdsCollectionCountKey, 0) == 6) {
            initUnityAds();
        }
        showWatchlistFragment();
    }

    @Override
    public void onBackPressed() {
        // The counter runs up to 6; on reaching it a Unity video ad is shown and the counter restarts.
        int showAdsCount = preferences.getInt(AppConfig.showAdsCollectionCountKey, 0);
        // The count is reset before showing, so the next cycle starts at 0 even when the ad is not
        // ready and the activity just finishes.
        if (showAdsCount == 6) {
            preferences.putInt(AppConfig.showAdsCollectionCountKey, 0);
            showUnityAd();
        } else {
            preferences.putInt(AppConfig.showAdsCollectionCountKey, showAdsCount + 1);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls stop on the request whenever the activity stops, in addition to the call in
        // releaseViews.
        if (adRequest != null) {
            adRequest.stop();
        }
    }
}
