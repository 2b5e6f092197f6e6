/*
 * Shows a grid of titles loaded page by page, sized from the screen width and a poster size
 * preference, with an ad banner in its own container. initViews binds the views and the banner
 * container. initData then sizes the grid cells, builds the adapter on the movies list, wires the
 * tap, scroll and refresh listeners, and starts the first load and the banner request. loadMovies
 * parses each page straight into the shared list, and the page field is shared by the scroll and
 * refresh listeners. When the primary banner request or its view fails, the container is cleared
 * and an IronSource banner is loaded instead, except on TV devices.
 */
package com.obsanex.plus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.retrofit2.services.AdSlots;
import com.obsanex.plus.DetailActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.adapter.MovieAdapter2;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.api.RetryWithDelay;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.custom.EndlessScrollListener;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.parse.ContentSelectLogger;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment{

    private ProgressBar loadMoreBar;
    private ProgressBar loadingBar;
    private GridView gridView;
    private SwipeRefreshLayout refreshLayout;

    private ArrayList<Movies> movies;
    private MovieAdapter2 adapter;
    /**
     * Holds the subscription of the latest loadMovies call; each call replaces it.
     */
    private io.reactivex.disposables.Disposable disposable;

    /**
     * Page number sent with the next request; it starts at 1, goes up by one per load-more and is
     * reset to 1 on refresh.
     */
    private int page = 1;

    /**
     * Kept so releaseResources can stop the request.
     */
    private DTBAdRequest adRequest;
    /**
     * Fallback banner, created only in showFallbackAd; it stays null on TV devices or when the
     * fallback never ran.
     */
    private IronSourceBannerLayout adBanner;
    private LinearLayout bannerContainer;

    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_grid;
    }

    @Override
    public void initData() {

        // The list is created here, before the adapter below is built on it; an existing list is
        // kept so loaded items survive a rebuilt view.
        if (movies == null) {
            movies = new ArrayList<>();
        }

        // Poster size preference: 0 is small, 1 is normal and also the default, and 2 is large.
        // Any other value keeps the normal column count set on the next line.
        int layout = AppPreferences.getInstance(getHostContext()).getInt(AppConfig.mediaPosterSizeKey, 1);
        int column = getResources().getInteger(R.integer.colum_movie_normal);

        if (layout == 1) {
            column = getResources().getInteger(R.integer.colum_movie_normal);
        } else if (layout == 0) {
            column = getResources().getInteger(R.integer.colum_movie_small);
        } else if (layout == 2){
            column = getResources().getInteger(R.integer.colum_movie_large);
        }

        int spacing = getResources().getDimensionPixelOffset(R.dimen.margin_item);
        // Splits the width left after column+1 gaps evenly. For example, a 1080 px screen, 16 px
        // spacing and 3 columns give (1080 - 64) / 3 = 338 px with integer division, and a height
        // of 338 * 9 / 6 = 507 px.
        int width = (AppUtils.getScreenWidth()-(spacing*(column+1)))/column;
        // Poster height is 1.5 times its width
        int height = width* 9 /6;

        adapter = new MovieAdapter2(movies, getHostContext(), delegate, layout);
        adapter.setItemSize(width, height);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes movies directly because the adapter shares this list.
                openDetail(movies.get(position));

            }
        });

        gridView.setOnScrollListener(new EndlessScrollListener(15) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // The onLoadMore parameter named page shadows the field, so the qualified name is
                // needed; only the field's count is sent with the request.
                SearchFragment.this.page++;
                loadMoreBar.setVisibility(View.VISIBLE);
                loadMovies();
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Clearing and notifying before the reload empties the grid at once; page goes
                // back to 1 so the new load starts from the first page.
                if (movies != null) {
                    movies.clear();
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                loadMovies();
            }
        });

        // The content load and the banner request start together and do not depend on each other.
        loadMovies();
        loadAdBanner();
    }

    private void loadMovies() {
        // retryWhen hands each error to RetryWithDelay(5, 5000), which decides whether the request
        // is subscribed again. The error consumer below sees only the errors it lets through.
        disposable = ApiRequests.fetchSortedByRelease(getHostContext(), "",page).retryWhen(new RetryWithDelay(5, 5000))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<com.google.gson.JsonElement>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull com.google.gson.JsonElement jsonElement) throws Exception {

                        // No null check is needed, since RxJava 2 never delivers null to a
                        // consumer.
                        com.google.gson.JsonArray arrayResult = jsonElement.getAsJsonObject().get("results").getAsJsonArray();

                        if (arrayResult != null && arrayResult.size() > 0) {

                            // Items go straight into the shared list one by one, so an exception
                            // partway through leaves the earlier items of that page in the list.
                            // The exception then reaches the error consumer.
                            for (int i=0; i<arrayResult.size(); i++) {
                                com.google.gson.JsonObject result = arrayResult.get(i).getAsJsonObject();

                                int id = result.get("").getAsInt();

                                String type = result.get("media_type").getAsString();
                                String title = "", year = "";
                                // This local shadows the movies field, so the list is reached as
                                // SearchFragment.this.movies below.
                                Movies movies = new Movies();

                                // When media_type is exactly movie, title and release_date are
                                // read and the type is 0. Any other value reads name and
                                // first_air_date and sets type 1.
                                if (type.equals("movie")) {
                                    title = result.get("title").getAsString();
                                    year = result.get("release_date").getAsString();
                                    movies.setType(0);
                                } else {
                                    title = result.get("name").getAsString();
                                    year = result.get("first_air_date").getAsString();
                                    movies.setType(1);
                                }

                                String overview = result.get("overview").getAsString();

                                // A JSON null path becomes an empty string rather than null.
                                String thumb = result.get("poster_path").isJsonNull() ? "" : result.get("poster_path").getAsString();
                                String cover = result.get("backdrop_path").isJsonNull() ? "" : result.get("backdrop_path").getAsString();


                                movies.setId(id);
                                movies.setTitle(title);
                                movies.setYear(year);
                                movies.setOverview(overview);
                                movies.setThumb(thumb);
                                movies.setCover(cover);
                                SearchFragment.this.movies.add(movies);

                            }

                            // Notifies once after the whole page is added, then hides every
                            // indicator, whichever of them started the load.
                            adapter.notifyDataSetChanged();
                            loadingBar.setVisibility(View.GONE);
                            loadMoreBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);

                        } else {
                            // An empty page still ends the loading state; page is not rolled back,
                            // so the next load-more asks for the following page.
                            loadMoreBar.setVisibility(View.GONE);
                            loadingBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        // Only hides the indicators that exist; the list and page are left as they
                        // are.
                        if (loadingBar != null) loadingBar.setVisibility(View.GONE);
                        if (loadMoreBar != null) loadMoreBar.setVisibility(View.GONE);
                        if (refreshLayout != null) refreshLayout.setRefreshing(false);
                    }
                });
    }

    private void loadAdBanner() {
        adRequest = new DTBAdRequest();

        if (AppUtils.isTvDevice(getHostContext())) {
            // The requested size and slot depend on whether the device is a TV.
            adRequest.setSizes(new DTBAdSize(728, 90, AdSlots.imageUpTV));
        } else {
            adRequest.setSizes(new DTBAdSize(320, 50, AdSlots.imageUpBM));
        }

        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // A failed bid request clears the container first, so the fallback banner is the
                // only view in it.
                clearAdContainer();
                showFallbackAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // This callback can arrive after the fragment's activity has gone, and creating
                // the ad view needs a live activity.
                if (getActivity() == null || getActivity().isFinishing()) return;

                Bundle b = dtbAdResponse.getRenderingBundle();
                DTBAdView adView = new DTBAdView(getActivity(), new DTBAdBannerListener() {
                    @Override
                    public void onAdLoaded(View view) {
                        // AD success
                    }

                    @Override
                    public void onAdFailed(View view) {
                        // A failure to render takes the same path as a failed request: the
                        // container is cleared and the fallback is tried.
                        clearAdContainer();
                        showFallbackAd();
                    }

                    @Override
                    public void onAdClicked(View view) {
                        // AD click
                    }

                    @Override
                    public void onAdLeftApplication(View view) {
                    }

                    @Override
                    public void onAdOpen(View view) {
                        // AD open

                    }

                    @Override
                    public void onAdClosed(View view) {
                    }

                    @Override
                    public void onImpressionFired(View view) {
                        // AD show
                    }
                });

                // The view fetches the creative from the response's rendering bundle and then
                // replaces whatever the container held.
                adView.fetchAd(b);

                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            }
        });
    }

    private void showFallbackAd() {
        // No fallback is loaded on TV devices or when the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing() || AppUtils.isTvDevice(getActivity())) return;

        ISBannerSize bannerSize = ISBannerSize.BANNER;

        adBanner = IronSource.createBanner(getActivity(), bannerSize);
        // The banner is added before it loads. Its listener callbacks are all empty, so a failed
        // fallback load changes nothing here.
        if (adBanner!= null) bannerContainer.addView(adBanner);

        if (adBanner != null) {

            adBanner.setBannerListener(new com.ironsource.mediationsdk.sdk.BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                }

                @Override
                public void onBannerAdLeftApplication() {
                }

                @Override
                public void onBannerAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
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
            });

            IronSource.loadBanner(adBanner);

        }

    }

    private void clearAdContainer() {
        if (bannerContainer != null) {
            // The cast requires the container's parent to be a RelativeLayout; with any other
            // parent type this throws ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

            // Removes a primary ad view or an earlier fallback before another view is added.
            bannerContainer.removeAllViews();
        }
    }

    @Override
    public void initViews(View rootView) {

        loadMoreBar = (ProgressBar) rootView.findViewById(R.id.loadmore);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);

        bannerContainer = (LinearLayout) rootView.findViewById(R.id.bannerContainer);

    }

    protected void openDetail(Movies movies) {

        // Logs the selection with the title before passing the same extras as the detail screen
        // expects.
        ContentSelectLogger.logSelectContent("Detail", getActivity(), "click", movies.getTitle());

        Intent intent = new Intent();
        intent.setClass(getHostContext(), DetailActivity.class);
        intent.putExtra(AppConfig.movieIdKey, movies.getId());
        intent.putExtra(AppConfig.movieTitleKey, movies.getTitle());
        intent.putExtra(AppConfig.movieOverviewKey, movies.getOverview());
        intent.putExtra(AppConfig.movieTypeKey, movies.getType());
        intent.putExtra(AppConfig.movieYearKey, movies.getYearSplit());
        intent.putExtra(AppConfig.movieThumbKey, movies.getThumb());
        intent.putExtra(AppConfig.movieCoverKey, movies.getCover());

        getHostContext().startActivity(intent);

    }

    @Override
    public void releaseResources() {

        // Disposes the latest request subscription, stops the primary ad request and destroys the
        // fallback banner if one was created.
        if (disposable != null) disposable.dispose();

        if (adRequest != null) adRequest.stop();

        if (adBanner!= null)
            IronSource.destroyBanner(adBanner);

    }
}
