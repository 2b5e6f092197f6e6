/*
 * Hosts the search screen. initViews adds a single SearchFragment2, and setupData starts the same
 * Amazon-then-IronSource banner flow used by the history screen. dispatchKeyEvent turns key
 * presses into search actions: D-pad down moves focus out of a focused search field, and Enter
 * with text opens SearchDetailActivity with the query. onBackPressed first hides the keyboard if
 * the field has focus. Otherwise it advances a stored counter that cycles through 0 to 3 and
 * closes the screen. releaseViews stops the Amazon request and destroys any IronSource banner.
 */
package com.obsanex.plus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.device.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.retrofit2.services.AdSlots;
import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.fragment.SearchFragment2;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

public class SearchActivity extends BaseActivity {
    private ImageView backButton;
    private LinearLayout bannerContainer;
    private IronSourceBannerLayout bannerAd;
    /**
     * Set by showFragment. Later code casts it to SearchFragment2, because that is the only
     * fragment this activity shows.
     */
    private Fragment currentFragment;
    private com.amazon.device.ads.DTBAdRequest adRequest;
    private AppPreferences prefs;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float scaleFactor = outMetrics.density;
        int adWidth = (int) (widthPixels / scaleFactor);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Requests a 728x90 slot on TV devices and 320x50 elsewhere. A failed bid or a failed render
     * clears the container and then calls loadFallbackBanner.
     */
    private void loadAmazonBanner() {
        adRequest = new com.amazon.device.ads.DTBAdRequest();
        if (AppUtils.isTvDevice(getApplicationContext())) {
            adRequest.setSizes(new com.amazon.device.ads.DTBAdSize(728, 90, AdSlots.imageUpTV));
        } else {
            adRequest.setSizes(new com.amazon.device.ads.DTBAdSize(320, 50, AdSlots.imageUpBM));
        }
        adRequest.loadAd(new com.amazon.device.ads.DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                resetBannerLayout();
                loadFallbackBanner();
            }

            @Override
            public void onSuccess(com.amazon.device.ads.DTBAdResponse dtbAdResponse) {
                Bundle adResponse = dtbAdResponse.getRenderingBundle();
                com.amazon.device.ads.DTBAdView bannerAd = new com.amazon.device.ads.DTBAdView(SearchActivity.this, new com.amazon.device.ads.DTBAdBannerListener() {
                    @Override
                    public void onAdLoaded(View view) {

                    }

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
                // Removes earlier views so the container shows only this banner.
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(bannerAd);
                }
            }

        });
    }

    /**
     * On non-TV devices it creates the IronSource banner, attaches it to the container, sets the
     * listener and then loads it. On TV devices no banner is created.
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
                IronSource.loadBanner(bannerAd);
            }
        } else {
            onFallbackLoaded();
        }
    }

    private void onFallbackLoaded() {
    }


    /**
     * Casts to RelativeLayout.LayoutParams, so the container's parent must be a RelativeLayout or
     * the cast throws. It resets the size and then removes all banner views.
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
     * The logic only runs while currentFragment is a SearchFragment2. D-pad down is consumed only
     * when the search view exists and has focus. Enter is acted on but still reaches super at the
     * end.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Check if we are currently in the SearchFragment
        if (currentFragment != null) {
            if (currentFragment instanceof SearchFragment2) {
                if (((SearchFragment2) currentFragment).getSearchView() != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (((SearchFragment2) currentFragment).getSearchView().isFocused()) {
                        ((SearchFragment2) currentFragment).requestSearchFocus();
                        return true; // We've handled this event
                    }
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (((SearchFragment2) currentFragment).getSearchView() != null) {
                        // The query is read from the field at the moment Enter is pressed. An
                        // empty field shows a toast instead of opening the detail screen.
                        String query = ((SearchFragment2) currentFragment).getSearchView().getText().toString();
                        if (!TextUtils.isEmpty(query)) {
                            // Hide the keyboard after submitting
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden with the field's window token before the
                            // detail screen is started.
                            imm.hideSoftInputFromWindow(((SearchFragment2) currentFragment).getSearchView().getWindowToken(), 0);

                            Intent intent = new Intent(getApplicationContext(), SearchDetailActivity.class);
                            // The query travels to SearchDetailActivity under
                            // AppConfig.searchKeyKey, so the receiving screen must read that same
                            // key.
                            intent.putExtra(AppConfig.searchKeyKey, query);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please input search movie name?", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        // Enter always falls through to here after the search is launched, so the framework and
        // the focused view also receive it.
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void initViews() {
        backButton = findViewById(R.id.imgBack);
        bannerContainer = findViewById(R.id.bannerContainer);
        prefs = AppPreferences.getInstance(getApplicationContext());
        backButton.setOnClickListener(view -> SearchActivity.this.onBackPressed());
        // The fragment class name is used as the tag. On a later call, showFragment finds an
        // existing fragment by that tag and shows it instead of adding a second one.
        showFragment(SearchFragment2.newInstance(), SearchFragment2.class.getSimpleName());
    }


    @Override
    public void setupData() {
        // The banner load starts only after initViews has bound bannerContainer, which the load
        // callbacks write into.
        loadAmazonBanner();
    }

    /**
     * If the search field has focus, the first back press only hides the keyboard and clears the
     * focus flag; the screen stays open. The cast assumes currentFragment is a SearchFragment2.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null && ((SearchFragment2) currentFragment).isSearchFocused()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((SearchFragment2) currentFragment).getSearchView().getWindowToken(), 0);
            ((SearchFragment2) currentFragment).setSearchFocused(false);
        } else {
            // Check if the search count has reached 3
            int countSearch = prefs.getInt(AppConfig.showAdsSearchCountKey, 0);

            if (countSearch == 3) {
                // Reset the count to 0 and finish the current screen
                prefs.putInt(AppConfig.showAdsSearchCountKey, 0);
                finish();
            } else {
                // Increment the search count by 1 and finish the current screen
                countSearch += 1;
                prefs.putInt(AppConfig.showAdsSearchCountKey, countSearch);
                finish();
            }
        }
    }



    /**
     * The fragment manager and the tag decide between two paths: add a new fragment, or reuse one
     * already registered under the tag.
     */
    @SuppressLint("RestrictedApi")
    public void showFragment(Fragment fragmentToShow, String fragmentTag) {
        // Lấy FragmentManager
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Bắt đầu transaction
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Kiểm tra xem Fragment có tồn tại sẵn chưa bằng cách dùng tag
        Fragment existingFragment = fragmentManager.findFragmentByTag(fragmentTag);

        // On a first start no fragment has the tag yet, so the new instance is added to
        // R.id.content_search and becomes currentFragment.
        if (existingFragment == null) {
            // Nếu Fragment chưa tồn tại, thêm mới vào container
            transaction.add(R.id.content_search, fragmentToShow, fragmentTag);
            // The back-stack entry is named with the tag, but onBackPressed never pops it.
            transaction.addToBackStack(fragmentTag);
            currentFragment = fragmentToShow;
            transaction.commit();
        } else {
            // Fragment đã tồn tại, nên chúng ta sẽ ẩn những Fragment khác và chỉ hiện một Fragment
            for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                // Each registered fragment other than the tagged one is hidden in the same
                // transaction. commit is called when the tagged fragment is reached in the loop.
                Fragment fragment = fragmentManager.getFragments().get(i);
                if (fragment != null) {
                    if (fragment != existingFragment) {
                        // Ẩn các fragment khác
                        transaction.hide(fragment);
                    } else {
                        // Hiện fragment mà người dùng chọn
                        currentFragment = fragmentManager.findFragmentByTag(fragmentTag);
                        transaction.show(existingFragment);
                        transaction.commit();
                    }
                }
            }
        }
    }

    /**
     * Stops the Amazon request if it is still pending, then destroys the IronSource banner, which
     * is non-null only if the fallback path ran.
     */
    @Override
    public void releaseViews() {
        if (adRequest != null) {
            adRequest.stop();
        }

        if (bannerAd != null) {
            IronSource.destroyBanner(bannerAd);
        }


    }
}
