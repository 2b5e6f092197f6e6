/*
 * Shows the collection list in a CollectionGridFragment under a header with a title, a sort button
 * and a movie/TV type menu, with an ad banner in bannerContainer. setupData wires the header,
 * requests an Amazon banner sized for TV or phone, and then adds the fragment with media type 0.
 * If the Amazon request or its rendering fails, the container is cleared and an IronSource banner
 * is tried instead; on TV devices no fallback loads. The Amazon request is stopped in onStop and
 * in releaseViews, which also destroys the IronSource banner. Back presses update a counter in
 * preferences that wraps after 5, and every press finishes the activity.
 */
package com.obsanex.plus;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.fragment.CollectionGridFragment;
import com.unity3d.services.UnityServices;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

public class CollectionActivity extends BaseActivity {

    private AppPreferences preferences;
    private LinearLayout bannerContainer;
    private ImageView backButton;
    private TextView titleView;
    private ImageView sortButton;
    /**
     * Null until showListFragment runs at the end of setupData; the sort and type handlers check
     * for that before calling it.
     */
    private CollectionGridFragment listFragment;
    private View typeView;
    private TextView typeText;
    /**
     * Holds the current fallback banner so that a new one can destroy the previous one and
     * releaseViews can destroy the last.
     */
    private IronSourceBannerLayout ironSourceBanner;
    /**
     * Kept so the pending Amazon request can be stopped when the activity stops or is torn down.
     */
    private DTBAdRequest dtbAdRequest;

    /**
     * Media type 0 matches the Movies branch of applyTypeFilter. The fragment replaces whatever is
     * in watchlist_container, and the transaction goes on the back stack, but onBackPressed
     * finishes the activity instead of popping it.
     */
    private void showListFragment() {
        listFragment = CollectionGridFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt(AppConfig.mediaTypeKey, 0);
        listFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.watchlist_container, listFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watchlist;
    }

    @Override
    public void initViews() {
        bannerContainer = (LinearLayout) findViewById(R.id.bannerContainer);
        backButton = (ImageView) findViewById(R.id.imgBackWatchList);
        titleView = (TextView) findViewById(R.id.tvTitle);
        typeView = findViewById(R.id.vType);
        typeText = (TextView) findViewById(R.id.tvType);
        sortButton = (ImageView) findViewById(R.id.imgSort);
        preferences = AppPreferences.getInstance(getApplicationContext());
    }

    @Override
    public void setupData() {
        titleView.setText("Collection");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listFragment != null) {
                    listFragment.sortByName();
                }
            }
        });
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeMenu();
            }
        });
        loadAmazonBanner();
        showListFragment();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here as well as in releaseViews means the request is halted as soon as the
        // activity is no longer visible.
        if (dtbAdRequest != null) {
            dtbAdRequest.stop();
        }
    }

    @Override
    public void releaseViews() {
        if (dtbAdRequest != null) {
            dtbAdRequest.stop();
        }
        // This banner exists only if the Amazon path failed on a non-TV device.
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
    }

    /**
     * Anchors the type menu to typeView. Each chosen item is passed to applyTypeFilter and
     * reported as handled by returning true.
     */
    private void showTypeMenu() {
        ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.PopupMenu);
        PopupMenu popupMenu = new PopupMenu(this, typeView);
        popupMenu.getMenuInflater().inflate(R.menu.popup_type, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                applyTypeFilter(itemId);
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Maps the movies item to type 0 and every other item to type 1. The label and fragment change
     * only when the chosen type differs from the fragment's current one, so picking the current
     * type does nothing, and with no fragment the choice is ignored. Example: the fragment is on 0
     * and the user picks the TV item, so the label reads "TV Show" and switchType(1) runs.
     */
    private void applyTypeFilter(int itemId) {
        if (listFragment != null) {
            int currentType = listFragment.getMediaType();
            if (itemId == R.id.movies) {
                if (currentType != 0) {
                    typeText.setText("Movies");
                    listFragment.switchType(0);
                }
            } else {
                if (currentType != 1) {
                    typeText.setText("TV Show");
                    listFragment.switchType(1);
                }
            }
        }
    }

    /**
     * Asks for a 728x90 banner on TV devices and a 320x50 one otherwise, each with its own slot.
     * On success a DTBAdView renders the returned bundle and replaces whatever is in the
     * container. A failure at either the request step or the rendering step clears the container
     * and calls loadFallbackBanner.
     */
    private void loadAmazonBanner() {
        this.dtbAdRequest = new DTBAdRequest();
        if (AppUtils.isTvDevice(getApplicationContext())) {
            this.dtbAdRequest.setSizes(new DTBAdSize(728, 90, AdSlots.imageUpTV));
        } else {
            this.dtbAdRequest.setSizes(new DTBAdSize(320, 50, AdSlots.imageUpBM));
        }
        this.dtbAdRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError error) {
                hideBanner();
                loadFallbackBanner();
            }

            @Override
            public void onSuccess(DTBAdResponse loadAdResponse) {
                Bundle adDetails = loadAdResponse.getRenderingBundle();
                DTBAdView view = new DTBAdView(CollectionActivity.this, new DTBAdBannerListener() {
                    @Override
                    public void onAdFailed(View adView) {
                        hideBanner();
                        loadFallbackBanner();
                    }

                    @Override
                    public void onAdClicked(View adView) {
                    }

                    @Override
                    public void onAdClosed(View adView) {
                    }

                    @Override
                    public void onAdLeftApplication(View adView) {

                    }

                    @Override
                    public void onAdLoaded(View adView) {

                    }

                    @Override
                    public void onAdOpen(View adView) {

                    }

                    @Override
                    public void onImpressionFired(View adView) {

                    }
                });
                view.fetchAd(adDetails);
                // findViewById returns null when the layout has no bannerContainer, so the ad view
                // is then simply not attached.
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(view);
                }
            }
        });
    }

    /**
     * Loads no fallback on TV devices. Otherwise it destroys any earlier IronSource banner,
     * creates a standard-size one, adds it to the container and starts loading it. A load failure
     * goes to onFallbackBannerFailed, and the banner view stays in the container.
     */
    private void loadFallbackBanner() {
        //check to load banner
        if (AppUtils.isTvDevice(getApplicationContext())){
            onFallbackBannerFailed();
            return;
        }
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        ironSourceBanner = IronSource.createBanner(this, ISBannerSize.BANNER);
        if (ironSourceBanner != null) {
            bannerContainer.addView(ironSourceBanner);
        }
        if (ironSourceBanner != null) {
            ironSourceBanner.setBannerListener(new com.ironsource.mediationsdk.sdk.BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                }

                @Override
                public void onBannerAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
                    onFallbackBannerFailed();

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

            IronSource.loadBanner(ironSourceBanner);
        }
    }

    private void onFallbackBannerFailed() {
    }


    /**
     * Casts the container's layout params to RelativeLayout.LayoutParams, so the container's
     * parent must be a RelativeLayout or the cast throws. The params are changed in place to full
     * width and content height before all child views are removed.
     */
    private void hideBanner() {
        if (bannerContainer != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }


    /**
     * Moves focus to the back button once initViews has bound it.
     */
    public void requestBackFocus() {
        if (backButton != null) {
            backButton.requestFocus();
        }
    }

    /**
     * Returns the stored setting string, or AppConfig.storedSettingDefault when none is saved. It
     * fetches the AppPreferences instance itself, so it does not depend on the preferences field.
     */
    public String getStoredSetting() {
        return AppPreferences.getInstance(getApplicationContext())
                .getString(AppConfig.storedSettingKey, AppConfig.storedSettingDefault);
    }

    /**
     * Stored values 0 to 4 are incremented, and at 5 the value resets to 0, so the counter cycles
     * every sixth press. Both branches finish the activity. Example: a stored 5 becomes 0 and the
     * screen closes.
     */
    @Override
    public void onBackPressed() {
        int adsCount = preferences.getInt(AppConfig.showAdsCollectionCountKey, 0);
        if (adsCount == 5) {
            preferences.putInt(AppConfig.showAdsCollectionCountKey, 0);
            finish();
        } else {
            preferences.putInt(AppConfig.showAdsCollectionCountKey, adsCount + 1);
            finish();
        }
    }

    /**
     * Of these Unity banner callbacks, only onUnityBannerLoaded acts: it appends the loaded view
     * to bannerContainer without clearing what is already there.
     */
    private class BannerListener implements IUnityBannerListener {

        @Override
        public void onUnityBannerLoaded(String s, View view) {
            bannerContainer.addView(view);
        }

        @Override
        public void onUnityBannerUnloaded(String s) {
        }

        @Override
        public void onUnityBannerShow(String s) {
        }

        @Override
        public void onUnityBannerClick(String s) {
        }

        @Override
        public void onUnityBannerHide(String s) {
        }

        @Override
        public void onUnityBannerError(String s) {
        }
    }

    private class MonetizationListener implements IUnityMonetizationListener {

        @Override
        public void onPlacementContentStateChange(String s, PlacementContent placementContent, UnityMonetization.PlacementContentState placementContentState, UnityMonetization.PlacementContentState placementContentState1) {
        }

        @Override
        public void onPlacementContentReady(String s, PlacementContent placementContent) {
        }

        @Override
        public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String s) {

        }
    }


}
