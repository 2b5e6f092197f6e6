/*
 * Shows the viewing history screen: a back button, a title, a media-type selector and a
 * RecentFragment placed in the container. setupData binds the click handlers and then starts a
 * banner load. The banner flow first asks Amazon's DTB SDK for a bid. If the request or its
 * rendering fails, it clears the banner container and falls back to an IronSource banner on non-TV
 * devices. The selector's popup menu switches the fragment between movies (0) and TV shows (1).
 * onStop and releaseViews stop the pending Amazon request, and releaseViews also destroys the
 * IronSource banner.
 */
package com.obsanex.plus;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentTransaction;

import androidx.appcompat.view.ContextThemeWrapper;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.retrofit2.services.AdSlots;
import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.fragment.RecentFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.unity3d.services.UnityServices;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

/**
 * The BaseActivity hooks getLayoutId, initViews, setupData and releaseViews are overridden here.
 * setupData reads views that initViews looks up, so initViews must already have run.
 */
public class RecentActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private LinearLayout container;
    private RecentFragment fragment;
    private ImageView selectedIcon;
    private View typeSelector;
    private TextView typeText;
    private View unityBanner;
    private LinearLayout bannerContainer;
    /**
     * Kept as a field so that onStop and releaseViews can stop the request if its callback has not
     * fired yet.
     */
    private DTBAdRequest adRequest;
    /**
     * Only assigned when the fallback path runs on a non-TV device, so it stays null after a
     * successful Amazon load; releaseViews checks for null before destroying it.
     */
    private IronSourceBannerLayout bannerAd;
    private AppPreferences prefs;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recent;
    }
    @Override
    public void initViews() {
        bannerContainer = findViewById(R.id.bannerContainer);
        backButton = findViewById(R.id.imgBack);
        titleView = findViewById(R.id.tvTitle);
        container = findViewById(R.id.container);
        selectedIcon = findViewById(R.id.imgSelected);
        typeSelector = findViewById(R.id.vType);
        typeText = findViewById(R.id.tvType);

    }

    @Override
    public void setupData() {
        titleView.setText("History");
        backButton.setOnClickListener(v -> finish());
        selectedIcon.setOnClickListener(v -> toggleSelected());
        prefs = AppPreferences.getInstance(getApplicationContext());
        loadAmazonBanner();



        typeSelector.setOnClickListener(v -> showPopupMenu());
        // Type 0 is the movies filter, so the screen opens on movies, and the fragment created
        // here is what updateTypeFilter later changes.
        showFragment(0);
    }


    /**
     * Chooses the slot size from the device type: 728x90 with the TV slot on TV devices, otherwise
     * 320x50 with the mobile slot. Only a single size is set on each request.
     */
    private void loadAmazonBanner() {

        adRequest = new DTBAdRequest();
        if (AppUtils.isTvDevice(getApplicationContext())) {
            adRequest.setSizes(new DTBAdSize(728, 90, AdSlots.imageUpTV));

        } else {
            adRequest.setSizes(new DTBAdSize(320, 50, AdSlots.imageUpBM));
        }

        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // The container is cleared before the fallback adds its view. Without this step, a
                // partly added view could stay next to the IronSource banner.
                resetBannerLayout();
                loadFallbackBanner();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // The rendering bundle from the bid response is what fetchAd needs below to draw
                // the creative in the DTBAdView.
                Bundle adResponse = dtbAdResponse.getRenderingBundle();
                DTBAdView bannerAd = new DTBAdView(RecentActivity.this, new DTBAdBannerListener() {
                    @Override
                    public void onAdLoaded(View view) {

                    }

                    // A render failure after a successful bid takes the same recovery path as a
                    // failed request: clear the container, then try the fallback.
                    @Override
                    public void onAdFailed(View view) {
                        resetBannerLayout();
                        loadFallbackBanner();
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

                    @Override
                    public void onImpressionFired(View view) {
                    }
                });
                bannerAd.fetchAd(adResponse);
                // The container is emptied first so that only one banner view is shown, even if
                // something was added to it earlier.
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(bannerAd);
                }
            }

        });
    }

    private class MonetizationListener implements
            IUnityMonetizationListener {
        @Override
        public void onPlacementContentStateChange(String placementId,
                                                  PlacementContent placementContent, UnityMonetization.PlacementContentState oldState,
                                                  UnityMonetization.PlacementContentState newState) {
        }

        @Override
        public void onPlacementContentReady(String placementId,
                                            PlacementContent placementContent) {

        }

        @Override
        public void onUnityServicesError(
                UnityServices.UnityServicesError error, String message) {

        }
    }

    private class UnityBannerListener implements IUnityBannerListener {
        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            unityBanner = view;
            bannerContainer.addView(view);
        }

        @Override
        public void onUnityBannerShow(String placementId) {

        }

        @Override
        public void onUnityBannerClick(String placementId) {

        }

        @Override
        public void onUnityBannerHide(String placementId) {

        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            unityBanner = null;
        }

        @Override
        public void onUnityBannerError(String message) {

        }

    }

    /**
     * On TV devices no IronSource banner is created. On other devices the banner view is added to
     * the container before its listener is set and the load is started, so the view is already in
     * place when the ad arrives.
     */
    private void loadFallbackBanner() {
        if (!AppUtils.isTvDevice(getApplicationContext())) {
            bannerAd = IronSource.createBanner(this, ISBannerSize.BANNER);
            if (bannerAd != null) {
                bannerContainer.addView(bannerAd);
            }
            if (bannerAd != null) {
                bannerAd.setBannerListener(new com.ironsource.mediationsdk.sdk.BannerListener() {
                    @Override
                    public void onBannerAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError ironSourceError) {
                        onFallbackLoaded();
                    }

                    @Override
                    public void onBannerAdClicked() {
                    }

                    @Override
                    public void onBannerAdScreenPresented() {
                    }

                    @Override
                    public void onBannerAdLoaded() {

                    }

                    @Override
                    public void onBannerAdScreenDismissed() {
                    }

                    @Override
                    public void onBannerAdLeftApplication() {
                    }
                });
                // Starts the asynchronous load. The listener set above receives the result on the
                // banner that is already attached to the container.
                IronSource.loadBanner(bannerAd);
            }
        } else {
            onFallbackLoaded();
        }
    }

    private void onFallbackLoaded() {
    }

    /**
     * Restores full width and content-sized height, then drops any banner views. The cast assumes
     * the container sits in a RelativeLayout; under any other parent it throws ClassCastException.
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
     * The themed wrapper applies the PopupMenu style to the menu, which opens anchored to the type
     * selector view.
     */
    private void showPopupMenu() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(contextThemeWrapper, typeSelector);
        popup.getMenuInflater().inflate(R.menu.popup_type, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                updateTypeFilter(item.getItemId());
                // Returning true marks the click as handled, so no other menu handling runs for
                // it.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Any item other than the movies id selects TV shows. For example, with the current type 0,
     * picking the TV item sets the label to "TV Show" and calls setMediaType(1). Picking movies
     * again while already on 0 changes nothing. It does nothing if no fragment has been shown yet.
     */
    private void updateTypeFilter(int itemId) {
        if (fragment != null) {
            int currentFilter = fragment.getMediaType();

            if (itemId == R.id.movies) {
                if (currentFilter != 0) { // 0 is for movies
                    typeText.setText("Movies");
                    fragment.setMediaType(0);
                }
            } else {
                if (currentFilter != 1) { // 1 is for TV shows
                    typeText.setText("TV Show");
                    fragment.setMediaType(1);

                }
            }
        }
    }

    /**
     * Safe to call before initViews: it returns false while the icon view is still null.
     */
    public boolean isIconActivated() {
        return selectedIcon != null && selectedIcon.isActivated();
    }

    /**
     * Flips the activated state of the icon. It assumes initViews has already bound the icon and
     * throws NullPointerException otherwise.
     */
    public void toggleSelected() {
        selectedIcon.setActivated(!selectedIcon.isActivated());
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly, so the back-stack entry added by showFragment is never popped by
        // the back key. Back always leaves the screen.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the Amazon request when the screen is no longer visible. releaseViews stops it
        // again, so stop may be called twice on the same request.
        if (adRequest != null) {
            adRequest.stop();
        }
    }


    /**
     * Builds a new fragment on each call and passes the type through the arguments bundle under
     * AppConfig.movieTypeKey. It replaces whatever the container holds.
     */
    private void showFragment(int moveType) {
        fragment = RecentFragment.newInstance();

        Bundle args = new Bundle();
        args.putInt(AppConfig.movieTypeKey, moveType);
        fragment.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        // The transaction is put on the back stack, but onBackPressed finishes the activity
        // without popping it.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void releaseViews() {

        if (adRequest != null) {
            adRequest.stop();
        }

        // Only the IronSource banner is destroyed here. The Amazon DTBAdView is a local in the
        // success callback, and this class keeps no reference to it.
        if (bannerAd != null) {
            IronSource.destroyBanner(bannerAd);
        }


    }
}
