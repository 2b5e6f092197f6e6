/*
 * Shows the movies of one Category in a MovieGridFragment, and counts leaves from this screen in
 * preferences so that a Unity video ad can play on every seventh back press. setupData reads the
 * type and Category from the intent and adds the fragment only when a Category is present. Unity
 * Ads is initialised only on a visit where the stored counter is already 6. On that visit
 * onBackPressed resets the counter and shows the ad, or just finishes if the ad isn't ready. The
 * counter lives in preferences, so it carries over between separate openings of this screen.
 */
package com.obsanex.plus;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.device.ads.AdRegistration;
import com.retrofit2.services.AdSlots;
import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.fragment.MovieGridFragment;
import com.obsanex.plus.model.Category;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class CategoryDetailsActivity extends BaseActivity {

    private int categoryType;
    private Category category = null;
    private ImageView backButton;
    private TextView categoryTitle;

    private IUnityAdsListener adsListener;
    private AppPreferences preferences;

    /**
     * Uses add rather than replace, and names both the fragment tag and the back-stack entry after
     * the class. Back presses never pop this entry, because onBackPressed finishes the activity.
     */
    private void showCategoryFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", categoryType);
        bundle.putParcelable(AppConfig.categoryKey, category);
        Fragment fragment = MovieGridFragment.newInstance();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content_detail_category, fragment, MovieGridFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(MovieGridFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail_category;
    }

    /**
     * The game id comes from preferences through AppUtils. Of the callbacks, only onUnityAdsFinish
     * acts: it finishes the activity whatever the finish state, so a skipped ad or a failed
     * playback still closes the screen.
     */
    private void initAds() {
        String unityGameId = AppUtils.getUnityGameId(this.preferences);
        adsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {
            }

            @Override
            public void onUnityAdsStart(String s) {
                //Called when a Unity Ads advertisement starts playing.
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                finish();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                //Called when Unity Ads encounters an error.
            }
        };
        UnityAds.addListener(adsListener);
        UnityAds.initialize(this, unityGameId);
    }

    /**
     * Show the video ad if it is ready, otherwise finish
     */
    private void showInterstitialOrFinish() {
        // If initAds did not run on this visit or the placement isn't ready, the screen closes
        // without an ad. The counter has already been reset by then, so the next chance comes
        // after six more back presses.
        if (UnityAds.isReady(AppConfig.videoAdsType)) {
            UnityAds.show(this, AppConfig.videoAdsType);
        } else {
            finish();
        }
    }

    @Override
    public void releaseViews() {
        // adsListener is set only when initAds ran, so it is null on visits where the counter was
        // not 6.
        if (adsListener != null) {
            UnityAds.removeListener(adsListener);
        }
    }

    @Override
    public void initViews() {
        preferences = AppPreferences.getInstance(getApplicationContext());
        AdRegistration.getInstance(AdSlots.imageUp, this);
        AdRegistration.useGeoLocation(true);
        //init ads when the back press counter has reached its limit, so the ad can be shown on leaving.
        if (preferences.getInt(AppConfig.showAdsDetailCategoryCountKey, 0) == 6) {
            initAds();
        }
        backButton = (ImageView) findViewById(R.id.imgBack);
        categoryTitle = (TextView) findViewById(R.id.tvCategory);
    }

    @Override
    public void setupData() {
        // Missing extras leave type as 0 and category as null. With no category the title keeps
        // its layout text and no fragment is added.
        if (getIntent() != null) {
            categoryType = getIntent().getIntExtra("type", 0);
            this.category = getIntent().getParcelableExtra(AppConfig.categoryKey);
        }

        if (category != null) {
            categoryTitle.setText(category.getName());
        }
        backButton.setOnClickListener(backClickListener);
        if (category != null) {
            showCategoryFragment();
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // The listener checks the id and acts only for imgBack, the one view it is attached to
            // here.
            if (id == R.id.imgBack) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Example: a stored 3 becomes 4 and the activity closes. Starting from 0, the sixth back
        // press stores 6, and the seventh press resets it to 0 and takes the ad path.
        int currentCount = preferences.getInt(AppConfig.showAdsDetailCategoryCountKey, 0);
        if (currentCount == 6) {
            preferences.putInt(AppConfig.showAdsDetailCategoryCountKey, 0);
            showInterstitialOrFinish();
        } else {
            preferences.putInt(AppConfig.showAdsDetailCategoryCountKey, currentCount + 1);
            finish();
        }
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
    }

}
