/*
 * Shows a title's seasons as a poster grid with a banner ad below it. setupData reads the title
 * fields and season list from the fragment arguments. It sizes the grid from the poster-size
 * preference and the screen width, and opens EpisodeActivity with those same fields when a season
 * is tapped. It then calls loadBannerAd. If that request or its rendering fails, the container is
 * emptied and setupFallbackAd tries a second network's banner, except on TV devices. unbindViews
 * empties the banner container and destroys any fallback banner.
 */
package com.obsanex.plus.overview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.retrofit2.services.AdSlots;
import com.obsanex.plus.EpisodeActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.adapter.SeasonAdapter;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.model.Season;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.util.ArrayList;

public class SeasonsFragment extends BaseFragment {

    private GridView gridView;
    private LinearLayout bannerContainer;
    private ProgressBar progressBar;
    /**
     * Replaced with a new request on each loadBannerAd call; the response callbacks below run
     * against the fragment's current views.
     */
    private DTBAdRequest adRequest;
    /**
     * Set only by setupFallbackAd; unbindViews destroys it when it is non-null.
     */
    private IronSourceBannerLayout fallbackBanner;
    private SeasonAdapter adapter;
    private long seasonId;
    private ArrayList<Season> seasons;
    private int type;
    private String heading, title, yearSplit, cover, thumb;
    private AppPreferences preferences;
    /**
     * Stays 0 until setupData computes it, so getColumnCount returns 0 before then.
     */
    private int columnCount;

    /**
     * Arguments start empty, and setupData reads every title field from them. The caller must fill
     * the bundle before data setup, otherwise getLong and getInt give 0 and getString gives null.
     */
    public static SeasonsFragment newInstance() {
        Bundle args = new Bundle();
        SeasonsFragment fragment = new SeasonsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Converts the screen width from pixels to density-independent units for an anchored adaptive
     * banner: 1080 px at density 3.0 gives an ad width of 360. Without a live activity it returns
     * a fixed 320x50 size.
     */
    private com.google.android.gms.ads.AdSize buildAdSize() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return new com.google.android.gms.ads.AdSize(320, 50);
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Requests a 728x90 slot on TV devices and 320x50 elsewhere. A failure, either at request time
     * or at render time, clears the container and hands over to setupFallbackAd.
     */
    private void loadBannerAd() {
        adRequest = new DTBAdRequest();
        // The device type picks both the slot and the size, so each size is only requested with
        // its matching slot.
        if (!AppUtils.isTvDevice(getHostContext())) {
            adRequest.setSizes(new DTBAdSize(320, 50, AdSlots.imageUpBM));
        } else {
            adRequest.setSizes(new DTBAdSize(728, 90, AdSlots.imageUpTV));
        }
        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                removeExtraSpaceFromAdLayout();
                setupFallbackAd();
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                // The response can arrive after the activity is gone, and building the ad view
                // needs a live activity, so such late responses are dropped.
                if (getActivity() == null || getActivity().isFinishing()) return;
                Bundle responseBundle = response.getRenderingBundle();
                DTBAdView dtbAdView = new DTBAdView(getActivity(), new DTBAdBannerListener() {
                    @Override
                    public void onAdLoaded(View view) {
                    }

                    @Override
                    public void onImpressionFired(View view) {
                    }

                    @Override
                    public void onAdFailed(View view) {
                        removeExtraSpaceFromAdLayout();
                        setupFallbackAd();
                    }

                    @Override
                    public void onAdClicked(View view) {
                    }

                    @Override
                    public void onAdLeftApplication(View view) {
                    }

                    @Override
                    public void onAdClosed(View view) {
                    }

                    @Override
                    public void onAdOpen(View view) {
                    }
                });
                dtbAdView.fetchAd(responseBundle);
                // Replaces anything already in the container, so only one banner view is shown at
                // a time.
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(dtbAdView);
                }
            }
        });

    }

    // Shows a banner from the secondary ad network (not on TV devices).
    private void setupFallbackAd() {
        // Without a live activity, or on TV, no fallback banner is created; control goes to
        // onBannerUnavailable instead.
        if (getActivity() == null || getActivity().isFinishing() || AppUtils.isTvDevice(getActivity())) {
            onBannerUnavailable();
            return;
        }
        ISBannerSize bannerSize = ISBannerSize.BANNER;
        fallbackBanner = IronSource.createBanner(getActivity(), bannerSize);
        // The banner is attached to the container before its listener is set and its load starts,
        // so it is already in the layout while it loads.
        if (fallbackBanner != null) {
            bannerContainer.addView(fallbackBanner);
        }
        if (fallbackBanner != null) {
            fallbackBanner.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    onBannerUnavailable();
                }

                @Override
                public void onBannerAdScreenDismissed() {
                }

                @Override
                public void onBannerAdLeftApplication() {
                }

                @Override
                public void onBannerAdClicked() {
                }

                @Override
                public void onBannerAdScreenPresented() {
                }
            });
            IronSource.loadBanner(fallbackBanner);
        }
    }

    private void onBannerUnavailable() {
    }

    /**
     * The cast requires the container's parent to lay it out with RelativeLayout parameters. The
     * method resets the container to full width and content height, then drops its children so the
     * fallback starts from an empty container.
     */
    private void removeExtraSpaceFromAdLayout() {
        if (bannerContainer != null) {
            RelativeLayout.LayoutParams adContainerParams = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            adContainerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            adContainerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_season;
    }

    /**
     * The grid and banner container found here are used later by setupData and the ad callbacks.
     * The progress bar is hidden from the start.
     */
    @Override
    public void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.gridview);
        progressBar = (ProgressBar) view.findViewById(R.id.loading);
        progressBar.setVisibility(View.GONE);
        bannerContainer = (LinearLayout) view.findViewById(R.id.bannerContainer);
    }

    @Override
    public void setupData() {
        // Every value read here is forwarded unchanged to EpisodeActivity when a season is tapped.
        seasonId = getArguments().getLong(AppConfig.movieIdKey);
        title = getArguments().getString(AppConfig.movieTitleKey);
        heading = getArguments().getString(AppConfig.movieImdbIdKey);
        seasons = getArguments().getParcelableArrayList(AppConfig.seasonsKey);
        yearSplit = getArguments().getString(AppConfig.movieYearKey);
        cover = getArguments().getString(AppConfig.movieCoverKey);
        thumb = getArguments().getString(AppConfig.movieThumbKey);
        type = getArguments().getInt(AppConfig.movieTypeKey);
        preferences = AppPreferences.getInstance(getHostContext());
        // The poster-size preference defaults to 1. The value 0 picks the small column count and 2
        // picks the large one; any other value keeps the normal count set just before.
        int size = preferences.getInt(AppConfig.mediaPosterSizeKey, 1);
        columnCount = getResources().getInteger(R.integer.colum_movie_normal);
        if (size == 1) {
            columnCount = getResources().getInteger(R.integer.colum_movie_normal);
        } else if (size == 0)
            columnCount = getResources().getInteger(R.integer.colum_movie_small);
        else if (size == 2)
            columnCount = getResources().getInteger(R.integer.colum_movie_large);
        gridView.setNumColumns(columnCount);
        // There is one margin gap per column plus one: with 3 columns and a 10 px margin, space is
        // 40. On a 1080 px screen, width is then (1080 - 40) / 3 = 346.
        int space = getResources().getDimensionPixelOffset(R.dimen.margin_item) * (columnCount + 1);
        int width = (AppUtils.getScreenWidth() - space) / columnCount;
        // The 9 over 6 below is the 1.5 ratio in integer math, so fractions are truncated: a width
        // of 346 gives 346 * 9 / 6 = 519.
        int padding = 9;
        // Poster height is 1.5 times its width.
        int height = width * padding / 6;
        // The adapter shows the same list the click handler indexes by position, and it receives
        // the poster-size preference value as well.
        adapter = new SeasonAdapter(seasons, getHostContext(), this.delegate, size);
        adapter.setItemSize(width, height);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getHostContext(), EpisodeActivity.class);
                // The cast selects the Parcelable overload of putExtra for the single tapped
                // season. The other extras pass on the fields read in setupData, including the
                // whole season list.
                intent.putExtra(AppConfig.seasonNumberKey, (Parcelable) seasons.get(position));
                intent.putExtra(AppConfig.movieTypeKey, type);
                intent.putExtra(AppConfig.movieImdbIdKey, heading);
                intent.putExtra(AppConfig.movieTitleKey, title);
                intent.putExtra(AppConfig.movieYearKey, yearSplit);
                intent.putExtra(AppConfig.seasonsKey, seasons);
                intent.putExtra(AppConfig.movieCoverKey, cover);
                intent.putExtra(AppConfig.movieIdKey, seasonId);
                intent.putExtra(AppConfig.movieThumbKey, thumb);
                startActivity(intent);
            }
        });

        // The ad request starts only after the grid is populated and clickable.
        loadBannerAd();
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Returns AdapterView.INVALID_POSITION (-1) when no grid item is selected.
     */
    public int getSelectedPosition() {
        return gridView.getSelectedItemPosition();
    }

    public boolean isGridFocused() {
        return gridView.isFocused();
    }

    /**
     * The fallback banner is released through its SDK's destroy call. The primary ad view is only
     * detached by clearing the container.
     */
    @Override
    public void unbindViews() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (fallbackBanner != null) {
            IronSource.destroyBanner(fallbackBanner);
        }
    }

}
