/*
 * Shows a grid of movies or shows for one list and lets the user open any of them in
 * DetailActivity. The intent's "id" extra picks the source: "themoviedb" runs a paged TMDB query
 * that already carries full details, while any other value fetches a Trakt list whose items then
 * get details fetched one by one. initViews must run before setupData, since setupData uses the
 * views, preferences and disposables it creates. Around the list, an Amazon banner falls back to
 * an IronSource banner on phones, and every fifth back press may show a Unity video ad before the
 * screen closes.
 */
package com.obsanex.plus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.retrofit2.services.AdSlots;
import com.obsanex.plus.adapter.MovieAdapter2;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.custom.EndlessScrollListener;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.parse.ContentSelectLogger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;

public class DetailCollectionActivity extends BaseActivity {

    TextView titleView;
    ProgressBar loadingView;
    View footerView;
    LinearLayout bannerContainer;
    SwipeRefreshLayout refreshLayout;
    GridView gridView;
    /**
     * Holds the per-item detail subscriptions; its size is the cap checked in loadMovieDetail, and
     * only a refresh clears it.
     */
    private CompositeDisposable detailDisposable;

    private RequestManager imageLoader;
    private MovieAdapter2 movieAdapter;
    /**
     * Holds the list loads; it is disposed in onDestroy so late responses stop reaching the views.
     */
    private CompositeDisposable compositeDisposable;

    private ImageView backButton;
    /**
     * "themoviedb" here selects the paged search path; any other value is passed to the Trakt
     * request.
     */
    private String itemId;
    private String listId;
    private String listType;
    private String listName;
    /**
     * 0 asks loadMovieDetail for movie details, 1 for TV; set from listType in initViews.
     */
    private int mediaType = 0;
    /**
     * Used only by the search path: loadNextPage raises it and a refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Becomes true once a page has been shown; loadNextPage does nothing until then, so a second
     * page can't be asked for before the first arrives.
     */
    private boolean loaded = false;
    private ArrayList<Movies> movies;
    private String TAG = DetailCollectionActivity.class.getSimpleName();
    private IronSourceBannerLayout bannerAd;

    private DTBAdRequest dtbRequest;


    private IUnityAdsListener unityListener;
    /**
     * Preference key for a counter that cycles 1 to 5 in onBackPressed; 5 means the next exit
     * tries a video ad.
     */
    public String adCountKey = "count_show_collection_detail";

    private AppPreferences prefs;

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail_collection;
    }

    @Override
    public void releaseViews() {
        // The listener is only set when initUnityAds ran, hence the null check.
        if (unityListener != null)
            UnityAds.removeListener(unityListener);
    }


    @Override
    public void initViews() {
        titleView = findViewById(R.id.tvName);
        backButton = findViewById(R.id.imgBack);
        bannerContainer = findViewById(R.id.bannerContainer);
        refreshLayout = findViewById(R.id.refresh_layout);
        gridView = findViewById(R.id.gridview);
        loadingView = findViewById(R.id.loading);

        prefs = AppPreferences.getInstance(getApplicationContext());
        itemId = getIntent().getStringExtra("id");
        listId = getIntent().getStringExtra("list_id");
        listType = getIntent().getStringExtra("type");
        listName = getIntent().getStringExtra("name");

        compositeDisposable = new CompositeDisposable();
        detailDisposable = new CompositeDisposable();


        // listType must be in the intent; any value other than "movie" makes the Trakt items get
        // TV details.
        if (!listType.equals("movie")) {
            mediaType = 1;
        }

        if (movies == null) {
            movies = new ArrayList<>();
        }

        if (imageLoader == null) {
            imageLoader = Glide.with(this);
        }

        // A missing preference counts as 1, the normal size.
        int mediapostersize = prefs.getInt(AppConfig.mediaPosterSizeKey, 1);



        // 1 = normal, 0 = small, 2 = large poster size
        int columns = getResources().getInteger(R.integer.colum_movie_normal);
        if (mediapostersize == 1) {
            columns = getResources().getInteger(R.integer.colum_movie_normal);
        } else if (mediapostersize == 0) {
            columns = getResources().getInteger(R.integer.colum_movie_small);
        } else if (mediapostersize == 2) {
            columns = getResources().getInteger(R.integer.colum_movie_large);
        }
        // One item margin sits before each column and after the last. With 3 columns, an 8 px
        // margin and a 1080 px screen: margin is 4 * 8 = 32, width is (1080 - 32) / 3 = 349,
        // height is 349 * 9 / 6 = 523.
        int margin = (columns + 1) * getResources().getDimensionPixelOffset(R.dimen.margin_item);
        int widthItem = (AppUtils.getScreenWidth() - margin) / columns;
        // Posters use a 2:3 aspect ratio
        int heightItem = widthItem * 9 / 6;

        // The adapter gets the same list that showMovies appends to, so notifyDataSetChanged is
        // enough to show new items.
        movieAdapter = new MovieAdapter2(movies, getApplicationContext(), imageLoader, 1);
        movieAdapter.setItemSize(widthItem, heightItem);

        gridView.setAdapter(movieAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared list, which matches the adapter's order.
                Movies itemApp = movies.get(position);
                openMovieDetail(itemApp);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The page number the listener passes in is not used; loadNextPage keeps its own page
        // counter.
        gridView.setOnScrollListener(new EndlessScrollListener(15) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                loadNextPage();
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and page reset before reloading, so the first page is not
                // appended to the old items.
                movies.clear();
                // The last load's detail requests are dropped, so that the new load starts its own.
                detailDisposable.clear();
                movieAdapter.notifyDataSetChanged();
                loaded = false;
                page = 1;
                loadMovieList();
            }
        });
    }

    @Override
    public void setupData() {
        titleView.setText(listName);
        refreshLayout.setRefreshing(false);
        loadMovieList();
        // Registers the Amazon ad app key; this must come before loadDtbAd builds its request.
        AdRegistration.getInstance(AdSlots.imageUp, this);
        AdRegistration.useGeoLocation(true);
        loadDtbAd();
        // A missing counter reads as 5, so the first visit sets up Unity for the ad that
        // onBackPressed will try to show.
        int countOpen = prefs.getInt(adCountKey, 5);
        if (countOpen == 5) {
            initUnityAds();
        }
    }

    private void initUnityAds() {
        unityListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {

            }

            @Override
            public void onUnityAdsStart(String placementId) {

            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                // Ending the ad, however it ended, closes the screen; this is how the back press
                // that showed the ad completes.
                finish();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

            }
        };
        UnityAds.addListener(unityListener);
        UnityAds.initialize(this, AppConfig.adNetworkIdTwo);
    }

    private void loadDtbAd() {
        dtbRequest = new DTBAdRequest();
        // TV devices ask for a 728 x 90 slot, others for 320 x 50, each with its own slot id.
        if (AppUtils.isTvDevice(getApplicationContext())) {
            dtbRequest.setSizes(new DTBAdSize(728, 90, AdSlots.imageUpTV));
        } else {
            dtbRequest.setSizes(new DTBAdSize(320, 50, AdSlots.imageUpBM));
        }

        dtbRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // When no Amazon ad is returned, the container is reset and an IronSource banner
                // is tried instead.
                clearBannerContainer();
                loadBanner();

            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // The rendering bundle from the bid response is what fetchAd needs to render the
                // ad in the new view.
                Bundle adArgs = dtbAdResponse.getRenderingBundle();
                DTBAdView adView = new DTBAdView(DetailCollectionActivity.this, new DTBAdBannerListener() {
                    @Override
                    public void onAdLoaded(View view) {

                    }

                    @Override
                    public void onAdFailed(View view) {
                        clearBannerContainer();
                        loadBanner();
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
                adView.fetchAd(adArgs);
                // Any earlier banner is removed so the container holds only this ad view.
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            }
        });
    }


    private void loadMovieList() {
        // The search path reads the list id as its query term and shows full items itself; the
        // other path returns bare items that need detail requests.
        if (itemId.equals("themoviedb")) {
            loadSearchResults(listId, "", listName);
        } else {
            // Errors are ignored, so on failure the loading view stays visible and the list stays
            // empty.
            compositeDisposable.add(ApiRequests.fetchTraktResource(itemId, listId, listType).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(@NonNull JsonElement jsonElement) throws Exception {
                    // This local list shadows the field and is appended to it in showMovies.
                    ArrayList<Movies> movies = new ArrayList<>();

                    if (jsonElement != null) {
                        JsonArray jsonArray = jsonElement.getAsJsonArray();
                        if (jsonArray != null && jsonArray.size() > 0) {
                            int count = jsonArray.size();
                            // Once a non-movie entry is seen, the following entries are typed as TV
                            int itemType = 0;
                            for (int i = 0; i < count; i++) {
                                JsonElement itemElement = jsonArray.get(i);
                                // For an entry like
                                // {"type":"show","show":{"title":"X","ids":{"tmdb":42}}}, the
                                // title X and id 42 come from the "show" object.
                                String type = itemElement.getAsJsonObject().get("type").getAsString();
                                // The title and tmdb id are read from the object that the entry's
                                // type names, "movie" or "show".
                                String title = itemElement.getAsJsonObject().get(type).getAsJsonObject().get("title").getAsString();
                                int id = itemElement.getAsJsonObject().get(type).getAsJsonObject().get("ids").getAsJsonObject().get("tmdb").getAsInt();
                                Movies movie = new Movies();
                                movie.setId(id);
                                movie.setTitle(title);
                                if (!type.equals("movie")) {
                                    itemType = 1;
                                }
                                movie.setType(itemType);
                                movies.add(movie);
                            }
                            // Items are shown in the reverse of the order the response lists them.
                            Collections.reverse(movies);
                        }

                        // Details are asked for with the intent's mediaType, not with each item's
                        // own type.
                        showMovies(movies, mediaType);
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {

                }
            }));
        }
    }

    private void loadNextPage() {
        // Only the search path has pages; the Trakt list loads once.
        if (loaded && itemId.equals("themoviedb")) {
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
            page++;
            loadMovieList();
        }
    }


    private void openMovieDetail(Movies movie) {
        ContentSelectLogger.logSelectContent("Detail", this, "click", movie.getTitle());
        Intent myIntent = new Intent();
        myIntent.setClass(getApplicationContext(), DetailActivity.class);
        myIntent.putExtra(AppConfig.movieIdKey, movie.getId());
        myIntent.putExtra(AppConfig.movieTitleKey, movie.getTitle());
        myIntent.putExtra(AppConfig.movieOverviewKey, movie.getOverview());
        myIntent.putExtra(AppConfig.movieTypeKey, movie.getType());
        myIntent.putExtra(AppConfig.movieYearKey, movie.getYearSplit());
        myIntent.putExtra(AppConfig.movieThumbKey, movie.getThumb());
        myIntent.putExtra(AppConfig.movieCoverKey, movie.getCover());
        startActivity(myIntent);
    }

    private void showMovies(ArrayList<Movies> list, int mediaType) {
        // New items are appended, so pages add up until a refresh clears the list.
        movies.addAll(list);
        movieAdapter.notifyDataSetChanged();
        loaded = true;
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }

        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);

        // -1 means the items already carry their details
        if (mediaType != -1) {
            // Each call walks the whole shared list, earlier pages included, and the cap in
            // loadMovieDetail bounds how many requests start.
            for (int i = 0; i < movies.size(); i++) {
                Movies movie = movies.get(i);
                loadMovieDetail(movie.getId(), mediaType, movieAdapter, movies, i);
            }
        }
    }


    /**
     * The position is captured now, so the response updates the item that was at that index when
     * the request was made.
     */
    private void loadMovieDetail(final long movie_id, int mType, final MovieAdapter2 adapter, final ArrayList<Movies> list, final int position) {
        // At most 40 detail requests are started per load
        if (detailDisposable.size() < 40) {
            // For type 1 the response arrives but nothing is copied into the item.
            if (mType == 1) {
                detailDisposable.add(ApiRequests.fetchSeasons(getApplicationContext(), "tv", movie_id).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement jsonElement) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                }));
            } else if (mType == 0) {
                detailDisposable.add(ApiRequests.fetchSeasons(getApplicationContext(), "movie", movie_id).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement jsonElement) throws Exception {
                        // Each field is read with getAsString, so the movie response must carry
                        // all five; imdb_id is read but not stored.
                        String cover = jsonElement.getAsJsonObject().get("backdrop_path").getAsString();
                        String thumb = jsonElement.getAsJsonObject().get("poster_path").getAsString();
                        String overview = jsonElement.getAsJsonObject().get("overview").getAsString();
                        String imdb_id = jsonElement.getAsJsonObject().get("imdb_id").getAsString();
                        String year = jsonElement.getAsJsonObject().get("release_date").getAsString();
                        // The item in the shared list is changed in place, then the whole grid is
                        // redrawn.
                        list.get(position).setCover(cover);
                        list.get(position).setThumb(thumb);
                        list.get(position).setOverview(overview);
                        list.get(position).setYear(year);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                }));
            }
        }
    }


    private void loadSearchResults(String term, final String providerCode, final String providerName) {
        // The current page field is sent, so loadNextPage must raise it before calling
        // loadMovieList.
        compositeDisposable.add(ApiRequests.fetchPagedQuery(term, getApplicationContext(), page).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(@NonNull JsonElement jsonElement) throws Exception {
                ArrayList<Movies> movies = new ArrayList<>();
                if (jsonElement != null) {
                    // The items sit under "results" in the response object, unlike the Trakt path
                    // whose root is the array.
                    JsonArray jsonArray = jsonElement.getAsJsonObject().get("results").getAsJsonArray();
                    if (jsonArray != null && jsonArray.size() > 0) {
                        int count = jsonArray.size();
                        for (int i = 0; i < count; i++) {
                            JsonElement item = jsonArray.get(i);
                            String media_type = item.getAsJsonObject().get("media_type").getAsString();
                            Movies movie = new Movies();
                            String title = "";
                            // TV results carry their title in "name" and date in "first_air_date";
                            // anything else is read as a movie with "title" and "release_date".
                            if (media_type.equals("tv")) {
                                title = item.getAsJsonObject().get("name").getAsString();
                                String yearOfRelease = item.getAsJsonObject().get("first_air_date").getAsString();
                                movie.setYear(yearOfRelease);
                            } else {
                                String yearOfRelease = item.getAsJsonObject().get("release_date").getAsString();
                                title = item.getAsJsonObject().get("title").getAsString();
                                movie.setYear(yearOfRelease);
                            }
                            int id = item.getAsJsonObject().get("id").getAsInt();
                            String thumb = "";
                            String cover = "";

                            // A JSON null poster or backdrop leaves an empty string instead of
                            // failing the whole page.
                            if (!item.getAsJsonObject().get("poster_path").isJsonNull()) {
                                thumb = item.getAsJsonObject().get("poster_path").getAsString();
                            }
                            if (!item.getAsJsonObject().get("backdrop_path").isJsonNull()) {
                                cover = item.getAsJsonObject().get("backdrop_path").getAsString();
                            }
                            String overview = item.getAsJsonObject().get("overview").getAsString();

                            movie.setId(id);
                            movie.setTitle(title);
                            movie.setCover(cover);
                            movie.setOverview(overview);
                            movie.setThumb(thumb);
                            // Only "movie" maps to 0; every other media type becomes 1.
                            movie.setType(media_type.equals("movie") ? 0 : 1);
                            movies.add(movie);
                        }
                        // -1 tells showMovies not to fetch details. An empty page skips
                        // showMovies, so loaded and the footer keep their earlier state.
                        showMovies(movies, -1);
                    }
                    loadingView.setVisibility(View.GONE);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
            }
        }));
    }


    @Override
    public void onBackPressed() {
        // A missing counter reads as 5. First exit: 5 shows an ad and stores 1; the next four
        // exits store 2, 3, 4, 5 and finish; the one after that shows an ad again.
        int count = prefs.getInt(adCountKey, 5);
        if (count == 5) {
            prefs.putInt(adCountKey, 1);
            showUnityAdOrFinish();
        } else {
            prefs.putInt(adCountKey, count + 1);
            finish();
        }
    }

    private void showUnityAdOrFinish() {
        // If no ad is ready the screen closes at once; otherwise the listener's onUnityAdsFinish
        // closes it.
        if (UnityAds.isReady(AppConfig.videoAdsType)) {
            UnityAds.show(this, AppConfig.videoAdsType);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Amazon request so it no longer loads ads for this closed screen.
        if (dtbRequest != null)
            dtbRequest.stop();

        if (imageLoader != null) {
            // Glide's manager for this activity is shut down so pending image loads end with the
            // screen.
            imageLoader.onDestroy();
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    private void clearBannerContainer() {
        if (bannerContainer != null) {
            // The cast needs the container's parent to be a RelativeLayout; the size is reset so
            // the next banner can set its own size.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }

    private void onBannerFallback() {

    }


    private void loadBanner() {
        // IronSource banners are only tried off TV; TV devices go straight to onBannerFallback.
        if (!AppUtils.isTvDevice(getApplicationContext())) {
            // An earlier banner is destroyed first, since both ad failure callbacks can call this
            // method.
            if (this.bannerAd != null)
                IronSource.destroyBanner(this.bannerAd);
            this.bannerAd = IronSource.createBanner(this, ISBannerSize.BANNER);
            if (this.bannerAd != null)
                this.bannerContainer.addView(this.bannerAd);
            if (this.bannerAd != null) {
                this.bannerAd.setBannerListener(new com.ironsource.mediationsdk.sdk.BannerListener() {

                    @Override
                    public void onBannerAdLoaded() {
                    }

                    @Override
                    public void onBannerAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError ironSourceError) {
                        onBannerFallback();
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

                // The banner view is already in the container, so a loaded ad shows without
                // further steps.
                IronSource.loadBanner(this.bannerAd);
            }
        } else {
            onBannerFallback();
        }
    }

}
