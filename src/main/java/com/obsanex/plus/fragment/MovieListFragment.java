/*
 * Shows a paged grid of search results for one category, as movies or TV shows depending on the
 * "position" argument, with a banner ad above it. initViews must run first, because it creates the
 * shared movies list and prefs and binds the views that setupData then uses. setupData sizes the
 * grid from the poster-size preference, wires endless scrolling, pull-to-refresh and taps, starts
 * the banner and requests page 1. loadPage sends the current category and page to searchPaged, and
 * handleResponse appends the parsed items to the list that backs the adapter. search and refresh
 * empty that list and start again from page 1.
 */
package com.obsanex.plus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.google.android.gms.ads.AdSize;
import com.retrofit2.services.AdSlots;
import com.obsanex.plus.DetailActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.adapter.MovieAdapter2;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.custom.EndlessScrollListener;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.parse.ContentSelectLogger;
import com.obsanex.plus.parse.ResponseMapper;

import com.google.gson.JsonElement;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class MovieListFragment extends BaseFragment {

    /**
     * This is the query text sent to searchPaged; it comes from the arguments in setupData and is
     * replaced by search().
     */
    private String category;
    private GridView gridView;
    private ProgressBar loadingBar, loadMoreBar;
    private SwipeRefreshLayout refreshLayout;
    private MovieAdapter2 adapter;
    /**
     * The list is shared with the adapter, so notifyDataSetChanged must follow every change to it:
     * handleResponse adds pages to it, while search and the refresh listener clear it.
     */
    private ArrayList<Movies> movies;
    /**
     * loadPage keeps one subscription per media type and disposes both before it starts a new
     * request; pendingDisposable is only disposed in unbindViews.
     */
    private Disposable movieDisposable, pendingDisposable, tvDisposable;
    /**
     * Pages are numbered from 1; the scroll listener moves this forward, and search and
     * pull-to-refresh set it back to 1.
     */
    private int page = 1;
    private AppPreferences prefs;
    /**
     * 0 sends "movie" queries and 1 sends "tv"; the same value tells ResponseMapper how to parse
     * each response.
     */
    private int sourceType;
    private DTBAdRequest amazonRequest;
    private IronSourceBannerLayout bannerView;
    private LinearLayout bannerContainer;
    private boolean useAmazonAds;

    /**
     * Requests an Amazon banner sized for the device. On failure, whether from the request or from
     * the rendered view, it clears the container and tries the IronSource banner. On success it
     * renders into bannerContainer, but only while the activity is still alive.
     */
    private void loadAmazonBanner() {
        amazonRequest = new DTBAdRequest();

        // Check if it's a TV device to adjust sizes
        if (AppUtils.isTvDevice(getActivity())) {
            // TV devices ask for a 728x90 slot and all other devices for a 320x50 slot.
            amazonRequest.setSizes(new DTBAdSize(728, 90, AdSlots.imageUpTV));
        } else {
            amazonRequest.setSizes(new DTBAdSize(320, 50, AdSlots.imageUpBM));
        }

        // Load the ad
        amazonRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                hideBanner();
                loadFallbackBanner();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // The callback can arrive after the user has left, so nothing is built for a
                // missing or finishing activity.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Bundle adMetaData = dtbAdResponse.getRenderingBundle();
                    DTBAdView adView = new DTBAdView(getActivity(), new DTBAdBannerListener() {
                        @Override
                        public void onAdLoaded(View view) {
                        }

                        @Override
                        public void onAdFailed(View view) {
                            hideBanner();
                            loadFallbackBanner();
                        }

                        @Override
                        public void onImpressionFired(View view) {

                        }

                        @Override
                        public void onAdOpen(View view) {

                        }

                        @Override
                        public void onAdClosed(View view) {

                        }

                        @Override
                        public void onAdLeftApplication(View view) {

                        }

                        @Override
                        public void onAdClicked(View view) {

                        }
                    });

                    adView.fetchAd(adMetaData);

                    // Check if the bannerContainer is not null before adding the adView
                    if (bannerContainer != null) {
                        // The container is emptied first so that a new banner replaces the earlier
                        // one instead of stacking under it.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(adView);
                    }
                }
            }
        });
    }


    /**
     * The IronSource banner is used only on non-TV devices whose activity is alive; in every other
     * case the code goes straight to onBannerLoadFailed.
     */
    private void loadFallbackBanner() {
        if (getActivity() != null && !getActivity().isFinishing() && !AppUtils.isTvDevice(getActivity())) {
            ISBannerSize bannerSize = ISBannerSize.BANNER;

            bannerView = IronSource.createBanner(getActivity(), bannerSize);
            if (bannerView != null) {
                // The banner view goes into the container before it loads, so it appears in place
                // once filled.
                bannerContainer.addView(bannerView);
            }

            if (bannerView != null) {
                bannerView.setBannerListener(new com.ironsource.mediationsdk.sdk.BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {
                    }

                    @Override
                    public void onBannerAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError ironSourceError) {

                        onBannerLoadFailed();
                    }

                    @Override
                    public void onBannerAdScreenPresented() {

                    }

                    @Override
                    public void onBannerAdClicked() {

                    }

                    @Override
                    public void onBannerAdScreenDismissed() {

                    }

                    @Override
                    public void onBannerAdLeftApplication() {

                    }
                });
                // The load starts only after the listener is attached, so a failure still reaches
                // onBannerLoadFailed.
                IronSource.loadBanner(bannerView);
            }
        } else {
            onBannerLoadFailed();
        }
    }


    /**
     * The container's layout params are cast to RelativeLayout.LayoutParams, so the layout must
     * keep a RelativeLayout as the container's parent or this cast throws.
     */
    private void hideBanner() {
        if (bannerContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }
    public static MovieListFragment newInstance() {
        Bundle args = new Bundle();
        MovieListFragment fragment = new MovieListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Logs the selection, then opens DetailActivity with the item's fields as extras; the year
     * extra comes from getYearSplit.
     */
    protected void openDetail(Movies item) {
        ContentSelectLogger.logSelectContent("Detail", getActivity(), "click", item.getTitle());
        Intent intent = new Intent();
        intent.setClass(getHostContext(), DetailActivity.class);
        intent.putExtra(AppConfig.movieIdKey, item.getId());
        intent.putExtra(AppConfig.movieTitleKey, item.getTitle());
        intent.putExtra(AppConfig.movieOverviewKey, item.getOverview());
        intent.putExtra(AppConfig.movieTypeKey, item.getType());
        intent.putExtra(AppConfig.movieYearKey, item.getYearSplit());
        intent.putExtra(AppConfig.movieThumbKey, item.getThumb());
        intent.putExtra(AppConfig.movieCoverKey, item.getCover());
        getHostContext().startActivity(intent);
    }

    @Override
    public void setupData() {
        // Position 0 selects movies, and every other position, missing included since getInt then
        // returns 0, selects TV only when it is non-zero.
        int position = getArguments().getInt("position");
        category = getArguments().getString(AppConfig.movieCategory);

        if (position == 0) {
            sourceType = 0;
        } else {
            sourceType = 1;
        }

        // Set up the grid view with the specified number of columns
        int posterSize = prefs.getInt(AppConfig.mediaPosterSizeKey, 1);
        int columns = getResources().getInteger(R.integer.colum_movie_normal);

        // Size 0 maps to small, 1 to normal and 2 to large; any other stored value keeps the
        // normal count set just above.
        if (posterSize == 1) {
            columns = getResources().getInteger(R.integer.colum_movie_normal);
        } else if (posterSize == 0) {
            columns = getResources().getInteger(R.integer.colum_movie_small);
        } else if (posterSize == 2) {
            columns = getResources().getInteger(R.integer.colum_movie_large);
        }

        gridView.setNumColumns(columns);
        adapter = new MovieAdapter2(movies, getHostContext(), delegate, posterSize);

        // There is one margin on each side of every column, so there are columns + 1 margins. For
        // example, an 8px margin with 3 columns takes 32px, and a 1080px screen then gives (1080 -
        // 32) / 3 = 349px per cell.
        int marginSpace = getResources().getDimensionPixelOffset(R.dimen.margin_item) * (columns + 1);
        int itemWidth = (AppUtils.getScreenWidth() - marginSpace) / columns;
        // The height is 1.5 times the width, using integer math: 349 * 9 / 6 = 523.
        int itemHeight = itemWidth * 9 / 6;
        adapter.setItemSize(itemWidth, itemHeight);
        gridView.setAdapter(adapter);

        gridView.setOnScrollListener(new EndlessScrollListener(15) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (loadMoreBar != null){
                    loadMoreBar.setVisibility(View.VISIBLE);
                }
                // loadPage reads the field, not this parameter, which shadows it, so the field has
                // to be updated first.
                MovieListFragment.this.page = page;
                loadPage();
                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list before the reload keeps page 1 from being appended after the
                // old items.
                if (movies != null) {
                    movies.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    page = 1;
                    loadPage();
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built on this same list, so a grid position indexes it directly.
                openDetail(movies.get(position));
            }
        });

        // Load ads based on the setting
        if (useAmazonAds) {
            loadAmazonBanner();
        } else {
            loadFallbackBanner();
        }

        // The first page is requested only after all the listeners are attached.
        loadPage();
    }

    /**
     * Does nothing when the views are not bound yet.
     */
    public void requestGridFocus() {
        if (gridView != null) {
            gridView.requestFocus();
        }
    }

    /**
     * sourceType 0 queries "movie" and 1 queries "tv"; any other value loads nothing. Failures are
     * ended by hiding the progress indicators.
     */
    public void loadPage() {
        // A request still pending belongs to the list before a refresh or a new query.
        if (movieDisposable != null) {
            movieDisposable.dispose();
        }
        if (tvDisposable != null) {
            tvDisposable.dispose();
        }
        // The two branches differ only in the media string and in which field holds the
        // subscription.
        if (sourceType == 0) { // Movies
            movieDisposable = ApiRequests.searchPaged(getHostContext(), category, page, "movie")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) throws Exception {
                            handleResponse(jsonElement);
                        }
                    }, new Consumer<Throwable>() {
                        // On error only the indicators are hidden, so pages loaded earlier stay on
                        // screen.
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            if (loadingBar != null) {
                                loadingBar.setVisibility(View.GONE);
                            }
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            if (loadMoreBar != null) {
                                loadMoreBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } else if (sourceType == 1) { // TV Shows
            tvDisposable = ApiRequests.searchPaged(getHostContext(), category, page, "tv")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) throws Exception {
                            handleResponse(jsonElement);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            if (loadingBar != null) {
                                loadingBar.setVisibility(View.GONE);
                            }
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            if (loadMoreBar != null) {
                                loadMoreBar.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * A null parse leaves the list unchanged but still hides all three indicators, so a spinner
     * never keeps running after a response.
     */
    private void handleResponse(JsonElement jsonElement) {
        ArrayList<Movies> temp = ResponseMapper.parseMoviesByType(jsonElement, sourceType);
        if (temp != null) {
            movies.addAll(temp);
            adapter.notifyDataSetChanged();
            // Redraws the cells already on screen, as well as notifying the adapter.
            gridView.invalidateViews();
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (loadMoreBar != null) {
            loadMoreBar.setVisibility(View.GONE);
        }
    }

    /**
     * The list is cleared and the adapter notified before the request, so old results vanish at
     * once instead of when the reply arrives.
     */
    public void search(String category) {
        if(movies!=null){
            movies.clear();
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        // A new query always restarts from the first page.
        page = 1;
        this.category = category;
        loadPage();
    }

    /**
     * Runs the current query again from page 1.
     */
    public void refresh() {
        // Reuses the stored category; if no category was set, null is passed on to search.
        search(category);
    }
    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example, 1080px at
     * density 3.0 gives 360dp.
     */
    private AdSize getAdSize() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // The cast drops any fraction of a dp.
            int adWidth = (int) (widthPixels / density);

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
        }else {
            // Fallback banner size
            return new AdSize(320, 50);
        }
    }
    @Override
    public void initViews(View view) {
        // The list is created once, so it and its items outlive a recreated view.
        if (movies == null) {
            movies = new ArrayList<>();
        }
        // prefs is set here because setupData reads the poster-size preference from it.
        prefs = AppPreferences.getInstance(getHostContext());
        bannerContainer = (LinearLayout) view.findViewById(R.id.bannerContainer);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        gridView = (GridView) view.findViewById(R.id.gridview);
        loadMoreBar = (ProgressBar) view.findViewById(R.id.loadmore);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
    }

    @Override
    public void unbindViews() {
        // Stops the ad request and disposes every stored subscription, so late callbacks do not
        // touch views that have been released.
        if (amazonRequest != null) {
            amazonRequest.stop();
        }
        if (movieDisposable != null) {
            movieDisposable.dispose();
        }
        if (pendingDisposable != null) {
            pendingDisposable.dispose();
        }
        if (tvDisposable != null) {
            tvDisposable.dispose();
        }

    }


    private void onBannerLoadFailed() {
    }



    @Override
    public int getLayoutId() {
        // RecentFragment uses the same layout, so the ids looked up in initViews have to exist in
        // it.
        return R.layout.fragment_grid;
    }
}
