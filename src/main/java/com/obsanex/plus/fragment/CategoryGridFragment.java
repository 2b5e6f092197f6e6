/*
 * Shows a paged grid of movie or TV titles for one category id, with a banner ad slot and a
 * dismissible text notice above the grid. initViews binds the views, preferences and the notice
 * observer; initData reads the fragment arguments, sizes the grid, wires endless scrolling and
 * swipe-to-refresh, and then starts the banner and the first page load. Every load goes through
 * loadMovies, which picks an endpoint from categoryId and appends parsed titles to the movies list
 * that the adapter also reads. initData relies on initViews having already set prefs, gridView and
 * refreshLayout. releaseResources undoes the observer, ad and request work.
 */
package com.obsanex.plus.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdSize;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.retrofit2.services.AdSlots;
import com.obsanex.plus.DetailActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.adapter.MovieAdapter2;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.custom.EndlessScrollListener;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.parse.ContentSelectLogger;
import com.obsanex.plus.parse.ResponseMapper;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.model.TextConfig;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.api.RetryWithDelay;
import com.obsanex.plus.viewmodel.TextConfigViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class CategoryGridFragment extends BaseFragment {

    /**
     * Page number sent to the paged endpoints; reset to 1 by refresh and reload, and overwritten
     * by the endless scroll listener before each load-more.
     */
    private int page = 1;
    /**
     * 0 selects the "movie" list key and type, any other value selects "tv".
     */
    private int listType = 0;
    /**
     * Negative values are sentinels picked apart in loadMovies (-101 discover, -99 trending, -100
     * release-sorted, -98/-97/-96 fixed lists); any other value is sent as a genre id.
     */
    private int categoryId;
    /**
     * Only the discover (-101) and genre requests read this value.
     */
    private String year;

    private GridView gridView;
    /**
     * Same list instance handed to the adapter, so items are appended or cleared in place and then
     * notifyDataSetChanged is called; it is kept across initViews calls when already created.
     */
    private ArrayList<Movies> movies;
    private MovieAdapter2 adapter;
    private ProgressBar loadingView;
    private ProgressBar loadMoreView;
    private SwipeRefreshLayout refreshLayout;

    private DTBAdRequest amazonAdRequest;
    private IronSourceBannerLayout bannerAd;
    private TextConfig textConfig;

    private FilmDatabaseHelper localStore;
    private CompositeDisposable disposables;
    /**
     * Holds the one in-flight list request so a new load can cancel it.
     */
    private Disposable requestDisposable;
    private AppPreferences prefs;

    private LinearLayout bannerContainer;
    private View textContainer;
    private TextView textTitle, textContent;
    private ImageView clearButton;

    private TextConfigViewModel textConfigViewModel;
    private Observer<TextConfig> textConfigObserver;

    /**
     * Set once in initData from the poster-size preference; the focus helpers use it to work out
     * rows.
     */
    private int columnCount;

    /**
     * The bundle starts empty, so initData falls back to its defaults: type 0, category -99 and
     * year "", which is the trending movie list.
     */
    public static CategoryGridFragment newInstance() {
        Bundle args = new Bundle();
        CategoryGridFragment fragment = new CategoryGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Logs the selection, then passes the tapped title's fields to DetailActivity as intent extras
     * under the AppConfig keys.
     */
    protected void openDetail(Movies movie) {
        ContentSelectLogger.logSelectContent("Detail", getActivity(), "click", movie.getTitle());
        Intent intent = new Intent();
        intent.setClass(getHostContext(), DetailActivity.class);
        intent.putExtra(AppConfig.movieIdKey, movie.getId());
        intent.putExtra(AppConfig.movieTitleKey, movie.getTitle());
        intent.putExtra(AppConfig.movieOverviewKey, movie.getOverview());
        intent.putExtra(AppConfig.movieTypeKey, movie.getType());
        intent.putExtra(AppConfig.movieYearKey, movie.getYearSplit());
        intent.putExtra(AppConfig.movieThumbKey, movie.getThumb());
        intent.putExtra(AppConfig.movieCoverKey, movie.getCover());
        getHostContext().startActivity(intent);
    }

    /**
     * Falls back to a fixed 320x50 size when there is no live activity. Otherwise it converts the
     * screen width from pixels to dp for the adaptive banner size, e.g. 1080 px at density 2.75
     * gives (int) 392.7 = 392 dp.
     */
    private AdSize createAdSize() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return new AdSize(320, 50);
        }
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.getActivity(), adWidth);
    }

    private void loadMovies() {
        // Cancels any earlier request so a slow response for an old page or category cannot append
        // to the list after a newer load starts.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }

        // Endpoint key derived from listType; the genre branch passes listType itself instead.
        String listKey = (listType == 0) ? "movie" : "tv";

        // Discover request, filtered by the stored year, for the current page.
        if (categoryId == -101) {
            // retryWhen resubscribes through RetryWithDelay, so the error consumer below only runs
            // once that retry policy gives up.
            requestDisposable = ApiRequests.discoverTitles(getHostContext(), page, year, listKey).retryWhen(new RetryWithDelay(5, 5000))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(responseHandler, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable t) throws Exception {
                    // Each error handler hides all three progress indicators before deciding
                    // whether to reload or prompt the user.
                    if (loadMoreView != null) {
                        loadMoreView.setVisibility(View.GONE);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (t != null) {
                        String errorMsg = t.getMessage();
                        // A 401 message triggers a bounded automatic reload; any other failure
                        // opens the retry dialog.
                        retryOnUnauthorized(errorMsg);
                    }
                }
            });
        }
        else if (categoryId == -99) {
            // Trending titles for the current page and list key.
            requestDisposable = ApiRequests.fetchTrending(getHostContext(), page, listKey).retryWhen(new RetryWithDelay(5, 5000))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(responseHandler, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable t) throws Exception {
                    if (loadMoreView != null) {
                        loadMoreView.setVisibility(View.GONE);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (t != null) {
                        String errorMsg = t.getMessage();
                        retryOnUnauthorized(errorMsg);
                    }
                }
            });
        }
        else if (categoryId == -100) {
            // Always asks for page 1 and does not use listType; onLoadMore skips this category, so
            // this list never grows past one response.
            requestDisposable = ApiRequests.fetchSortedByRelease(getHostContext(), "", 1).retryWhen(new RetryWithDelay(5, 5000))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(@NonNull JsonElement response) throws Exception {
                    // This branch parses the response inline rather than through ResponseMapper;
                    // each entry's media_type decides which title and date fields are read.
                    JsonObject jsonRoot = response.getAsJsonObject();
                    JsonArray resultArray = jsonRoot.get("results").getAsJsonArray();
                    if (resultArray != null && resultArray.size() > 0) {
                        for (int i = 0; i < resultArray.size(); i++) {
                            JsonObject jsonObject = resultArray.get(i).getAsJsonObject();
                            int id = jsonObject.get("").getAsInt();
                            String mediaType = jsonObject.get("media_type").getAsString();
                            String year = "";
                            int type = 0;

                            Movies movie = new Movies();
                            // "movie" entries keep type 0 and read title and release_date; every
                            // other media_type is stored as type 1 and reads name and
                            // first_air_date.
                            if (mediaType.equals("movie")) {
                                movie.setTitle(jsonObject.get("title").getAsString());
                                year = jsonObject.get("release_date").getAsString();
                            } else {
                                // tv_series
                                type = 1;
                                movie.setTitle(jsonObject.get("name").getAsString());
                                year = jsonObject.get("first_air_date").getAsString();
                            }

                            movie.setType(type);
                            movie.setYear(year);

                            String overview = jsonObject.get("overview").getAsString();
                            // A JSON null poster or backdrop becomes an empty string, so the
                            // Movies object never holds null for these paths.
                            String thumb = !jsonObject.get("poster_path").isJsonNull() ? jsonObject.get("poster_path").getAsString() : "";
                            String cover = !jsonObject.get("backdrop_path").isJsonNull() ? jsonObject.get("backdrop_path").getAsString() : "";

                            movie.setId(id);
                            movie.setOverview(overview);
                            movie.setThumb(thumb);
                            movie.setCover(cover);
                            movies.add(movie);
                        }
                        // invalidateViews forces the visible cells to redraw, not only the data to
                        // refresh.
                        adapter.notifyDataSetChanged();
                        gridView.invalidateViews();

                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (loadMoreView != null) {
                            loadMoreView.setVisibility(View.GONE);
                        }
                    } else {
                        loadMoreView.setVisibility(View.GONE);
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable t) throws Exception {
                    if (loadMoreView != null) {
                        loadMoreView.setVisibility(View.GONE);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (t != null) {
                        String errorMsg = t.getMessage();
                        retryOnUnauthorized(errorMsg);
                    }
                }
            });
        }
        else if (categoryId == -98 || categoryId == -97 || categoryId == -96) {
            // -98 maps to popular, -97 to top_rated, and -96 depends on listType: now_playing for
            // movies, airing_today for TV.
            String category;
            if (categoryId == -98)
                category = "popular";
            else if (categoryId == -97)
                category = "top_rated";
            else {
                if (listType == 0)
                    category = "now_playing";
                else
                    category = "airing_today";
            }
            requestDisposable = ApiRequests.fetchPagedResults(getHostContext(), page, listKey, category)
                    .retryWhen(new RetryWithDelay(5, 5000))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseHandler, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable t) throws Exception {
                            if (loadMoreView != null) {
                                loadMoreView.setVisibility(View.GONE);
                            }
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                            if (t != null) {
                                String errorMsg = t.getMessage();
                                retryOnUnauthorized(errorMsg);
                            }
                        }
                    });
        }
        else {
            // Any non-sentinel categoryId is sent as a string genre id along with the page, the
            // int listType and the year.
            requestDisposable = ApiRequests.discoverByGenre(getHostContext(),
                    String.valueOf(categoryId),
                    page, listType, year)
                    .retryWhen(new RetryWithDelay(5, 5000))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseHandler, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable t) throws Exception {
                            if (loadMoreView != null) {
                                loadMoreView.setVisibility(View.GONE);
                            }
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                            if (t != null) {
                                String errorMsg = t.getMessage();
                                retryOnUnauthorized(errorMsg);
                            }
                        }
                    });
        }
    }

    /**
     * Shared success handler for every paged branch: ResponseMapper turns the JSON into Movies
     * using listType and the local database helper. A null result leaves the list unchanged, but
     * the progress indicators are still hidden either way, so the UI never stays stuck loading.
     */
    private Consumer<JsonElement> responseHandler = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement response) throws Exception {

            ArrayList<Movies> items = ResponseMapper.parseMoviesWithColors(response, listType,
                    localStore);

            if (items != null) {
                movies.addAll(items);
                adapter.notifyDataSetChanged();
                gridView.invalidateViews();
            }

            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (loadMoreView != null) {
                loadMoreView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Uses system resources, so the value is the raw display width in pixels and does not depend
     * on this fragment's context.
     */
    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * TV devices request a 728x90 slot and other devices a 320x50 slot. A failed request or a
     * failed render clears the container and falls through to loadBanner, forming the chain DTB,
     * then IronSource, then the fallback banner.
     */
    private void loadAmazonBanner() {
        //Khoi tao ad request cho Amazon mediation
        amazonAdRequest = new DTBAdRequest();
        //Dat kich thuoc truoc
        if (AppUtils.isTvDevice(getHostContext())) {
            amazonAdRequest.setSizes(new DTBAdSize(728, 90, AdSlots.imageUpTV));
        }
        else {
            amazonAdRequest.setSizes(new DTBAdSize(320, 50, AdSlots.imageUpBM));
        }

        //Load ad
        amazonAdRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                hideBanner();
                loadBanner();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // The callback can arrive after the activity has gone, so the view is only built
                // while the activity is alive.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Bundle adInfo = dtbAdResponse.getRenderingBundle();
                    DTBAdView bannerAdView = new DTBAdView(getActivity(), new DTBAdBannerListener() {
                        @Override
                        public void onAdLoaded(View view) {
                        }

                        @Override
                        public void onAdFailed(View view) {
                            hideBanner();
                            loadBanner();
                        }

                        @Override
                        public void onAdClicked(View view) {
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
                        public void onImpressionFired(View view) {
                        }
                    });
                    // The rendering bundle from the response is what the DTBAdView needs to show
                    // the won ad; the view then replaces anything already in the container.
                    bannerAdView.fetchAd(adInfo);
                    if (bannerContainer != null) {
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(bannerAdView);
                    }
                }
            }
        });
    }

    /**
     * IronSource is only tried on non-TV devices with a live activity; otherwise, and whenever the
     * IronSource load fails, showFallbackBanner fills the slot. The banner is added to the
     * container before its listener is set and the load starts.
     */
    private void loadBanner() {
        if (getActivity() != null && !getActivity().isFinishing() && !AppUtils.isTvDevice(getActivity())) {
            ISBannerSize bannerSize = ISBannerSize.BANNER;
            bannerAd = IronSource.createBanner(getActivity(), bannerSize);
            if (bannerAd != null) {
                bannerContainer.addView(bannerAd);
            }
            if (bannerAd != null) {
                bannerAd.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {

                    }

                    @Override
                    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                        showFallbackBanner();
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
                IronSource.loadBanner(bannerAd);
            }
        }
        else {
            showFallbackBanner();
        }
    }

    /**
     * When the custom-ads preference is on and the device is not a TV, it builds a clickable image
     * and text banner from stored preference values. Otherwise a non-TV device gets the
     * banner_startapp layout, and a TV gets nothing added.
     */
    private void showFallbackBanner() {
        LayoutInflater inflater = (LayoutInflater)getHostContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (prefs.getBoolean(AppConfig.priorityCustomAdsKey) && !AppUtils.isTvDevice(getHostContext())) {
            view = inflater.inflate(R.layout.custom_banner_ads, null);
            ImageView imageView = view.findViewById(R.id.imgBannerPhoto);
            TextView textView = view.findViewById(R.id.tvBannerText);

            String photoLink = prefs.getString(AppConfig.bannerPhotoConfigKey);
            String link = prefs.getString(AppConfig.bannerLinkConfigKey);
            String text = prefs.getString(AppConfig.bannerTextConfigKey);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty stored link makes the banner inert instead of launching a view
                    // intent.
                    if (!TextUtils.isEmpty(link)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);
                    }
                }
            });

            // delegate is the image loader from BaseFragment; the photo is center-cropped and
            // shown with a placeholder while loading.
            delegate.load(photoLink)
                    .placeholder(R.drawable.placeholder_horizontal)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .centerCrop()
                    .into(imageView);

            textView.setText(text);

            // The cast requires bannerContainer's parent to be a RelativeLayout. The container is
            // resized to the banner dimens and pinned to the parent's bottom edge.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            int bannerWidth = (int) (getHostContext().getResources().getDimension(R.dimen.with_banner));
            int bannerHeight = (int) (getResources().getDimension(R.dimen.height_banner));
            params.width = bannerWidth;
            params.height = bannerHeight;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerContainer.setLayoutParams(params);

            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        }
        else {
            if (!AppUtils.isTvDevice(getHostContext())) {
                view = inflater.inflate(R.layout.banner_startapp, null);

                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(view);
                }
            }
        }
    }

    /**
     * Returns the container's layout params to match-parent width and wrap-content height, undoing
     * the custom banner size, and removes any ad view before the next ad is tried.
     */
    private void hideBanner() {
        if (bannerContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            int bannerWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
            int bannerHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.width = bannerWidth;
            params.height = bannerHeight;
            bannerContainer.removeAllViews();
        }
    }

    /**
     * On Lollipop and later the dialog uses the ExitPlayer_theme style. Retry shows the
     * full-screen spinner and reloads the current page and category; Cancel just closes the
     * dialog.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getHostContext(), R.style.ExitPlayer_theme);
        } else {
            builder = new AlertDialog.Builder(getHostContext());
        }
        builder.setMessage("Error loading data. Please try again.")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        loadingView.setVisibility(View.VISIBLE);
                        loadMovies();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // The dialog buttons only exist after show(), so their backgrounds are restyled
        // afterwards.
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPositive.setBackground(getResources().getDrawable(R.drawable.button_dialog_focus));
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setBackground(getResources().getDrawable(R.drawable.button_dialog_focus));
    }

    @Override
    public void initData() {
        // Arguments missing from the bundle default to movies (0), trending (-99) and no year.
        listType = getArguments().getInt("type", 0);
        categoryId = getArguments().getInt("category_id", -99);
        year = getArguments().getString("year", "");
        localStore = new FilmDatabaseHelper(getHostContext());

        // Poster size preference, defaulting to 1; the small, normal and large column counts come
        // from integer resources, and any other stored value keeps the normal count.
        int thumbSize = prefs.getInt(AppConfig.mediaPosterSizeKey, 1);

        // 0: small; 1: normal; 2: large
        columnCount = getResources().getInteger(R.integer.colum_movie_normal);
        if (thumbSize == 1) {
            columnCount = getResources().getInteger(R.integer.colum_movie_normal);
        }
        else if (thumbSize == 0) {
            columnCount = getResources().getInteger(R.integer.colum_movie_small);
        }
        else if (thumbSize == 2) {
            columnCount = getResources().getInteger(R.integer.colum_movie_large);
        }
        gridView.setNumColumns(columnCount);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridView.setNestedScrollingEnabled(true);
        }
        adapter = new MovieAdapter2(movies, getHostContext(), delegate, thumbSize);

        // Cell width spreads the screen width over the columns after one margin per gap including
        // both edges. For example, an 8 px margin with 3 columns reserves 32 px, so on a 1080 px
        // screen each cell is (1080 - 32) / 3 = 349 px wide and 349 * 9 / 6 = 523 px tall.
        int columnMargin = getResources().getDimensionPixelOffset(R.dimen.margin_item) * (columnCount + 1);
        int colWidth = (AppUtils.getScreenWidth() - columnMargin) / columnCount;
        int colHeight = colWidth * 9 / 6;
        adapter.setItemSize(colWidth, colHeight);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions map straight into movies because the adapter is built on the same
                // list.
                Movies movie = movies.get(position);
                openDetail(movie);
            }
        });

        // The listener supplies the next page number; it is copied into the field before
        // loadMovies reads it. The release-sorted category (-100) is never paged, but true is
        // still returned.
        gridView.setOnScrollListener(new EndlessScrollListener(15) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (categoryId != -100) {
                    if (loadMoreView != null) {
                        loadMoreView.setVisibility(View.VISIBLE);
                    }
                    CategoryGridFragment.this.page = page;
                    loadMovies();
                }
                return true;
            }
        });

        // A pull-to-refresh empties the list, tells the adapter, and starts again from page 1 with
        // the current category and year.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (movies != null) {
                    movies.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    page = 1;
                    loadMovies();
                }
            }
        });

        // The banner chain and the first page load start at the same time; neither waits for the
        // other.
        loadAmazonBanner();
        loadMovies();
    }

    /**
     * Only requests focus when the grid does not already have it, so repeat calls do nothing.
     */
    public void requestGridFocus() {
        if (gridView != null && !gridView.isFocused()) {
            gridView.requestFocus();
        }
    }

    public int getSelectedPosition() {
        return gridView.getSelectedItemPosition();
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Positions below columnCount sit in the top row, e.g. positions 0–2 with 3 columns. With
     * nothing selected, getSelectedItemPosition returns -1, which also counts as the first row.
     */
    public boolean isInFirstRow() {
        return gridView.getSelectedItemPosition() < columnCount;
    }

    public boolean isGridFocused() {
        return gridView != null ? gridView.isFocused() : false;
    }

    /**
     * The load-more spinner's visibility doubles as the flag for a page request in progress.
     */
    public boolean isLoadingMore() {
        return loadMoreView != null && loadMoreView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the full-screen spinner instead of the swipe indicator, empties the list, and reloads
     * page 1.
     */
    public void reload() {
        page = 1;
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (movies != null) {
            movies.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        loadMovies();
    }

    /**
     * Does not reload by itself; the new year is used by the next loadMovies, e.g. the one started
     * by setCategory or reload.
     */
    public void setYear(String year) {
        this.year = year;
    }

    public void setCategory(int id) {
        this.categoryId = id;
        reload();
    }

    /**
     * Counts automatic reloads after a 401 message over the fragment's lifetime. Values 0, 1 and 2
     * pass the check, so three reloads happen; after that a further 401 neither reloads nor shows
     * the dialog. A null or empty message, or any other error, opens the retry dialog.
     */
    int retryCount = 0;
    private void retryOnUnauthorized(String error) {
        if (!TextUtils.isEmpty(error) && error.contains("HTTP 401")) {
            if (retryCount <= 2) {
                retryCount++;
                loadMovies();
            }
        } else {
            showRetryDialog();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_grid;
    }

    @Override
    public void initViews(View rootView) {

        // The list is only created when absent, so titles already loaded stay in place when the
        // views are rebuilt.
        if (movies == null) {
            movies = new ArrayList<>();
        }
        prefs = AppPreferences.getInstance(getHostContext());
        disposables = new CompositeDisposable();
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        loadingView = (ProgressBar) rootView.findViewById(R.id.loading);
        loadMoreView = (ProgressBar) rootView.findViewById(R.id.loadmore);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        bannerContainer = rootView.findViewById(R.id.bannerContainer);
        textContainer = rootView.findViewById(R.id.vTextContent);
        textContent = rootView.findViewById(R.id.tvTextContent);
        textTitle = rootView.findViewById(R.id.tvTextTitle);
        clearButton = rootView.findViewById(R.id.imgTextClear);

        // Hides the notice panel; nothing here shows it again except a later config change
        // reaching the observer.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textContainer != null) {
                    if (textContainer.getVisibility() == View.VISIBLE) {
                        textContainer.setVisibility(View.GONE);
                    }
                }
            }
        });

        textContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is lowercased before the "movie" check, which opens DetailActivity with
                // only the id, title and type filled in; text_id must parse as a long. The "link"
                // check uses the raw, case-sensitive type and opens the configured link in a view
                // intent.
                String textType = textConfig.getText_type().toLowerCase();
                if (textType.equals("movie") || textType.equals("")) {
                    int type = 0;
                    if (textType.equals("")) {
                        type = 1;
                    }
                    // open detail movie
                    Intent intent = new Intent();
                    intent.setClass(getHostContext(), DetailActivity.class);
                    intent.putExtra(AppConfig.movieIdKey, Long.parseLong(textConfig.getText_id()));
                    intent.putExtra(AppConfig.movieTitleKey, textConfig.getText_title());
                    intent.putExtra(AppConfig.movieOverviewKey, "");
                    intent.putExtra(AppConfig.movieTypeKey, type);
                    intent.putExtra(AppConfig.movieYearKey, "");
                    intent.putExtra(AppConfig.movieThumbKey, "");
                    intent.putExtra(AppConfig.movieCoverKey, "");
                    startActivity(intent);
                }
                else if (textConfig.getText_type().equals("link")) {
                    // open intent to link
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(textConfig.getText_link()));
                    startActivity(intent);
                }
            }
        });

        // The ViewModel is scoped to the host activity, so every fragment in that activity
        // observes the same text configuration.
        if (textConfigViewModel == null) {
            if (getActivity() != null) {
                textConfigViewModel = ViewModelProviders.of(getActivity()).get(TextConfigViewModel.class);
            }
        }
        // On TV devices updates are ignored and textConfig is never set. Elsewhere a null config,
        // a "hide" type or an empty type hides the panel, and any other type shows the title and
        // content.
        textConfigObserver = new Observer<TextConfig>() {
            @Override
            public void onChanged(TextConfig config) {
                if (!AppUtils.isTvDevice(getHostContext())) {
                    textConfig = config;
                    if (config == null) {
                        textContainer.setVisibility(View.GONE);
                        return;
                    }
                    if (!TextUtils.isEmpty(config.getText_type())) {
                        if (config.getText_type().equals("hide")) {
                            textContainer.setVisibility(View.GONE);
                            return;
                        }
                        else {
                            textContainer.setVisibility(View.VISIBLE);
                            textTitle.setText(config.getText_title());
                            textContent.setText(config.getText_content());
                            return;
                        }
                    }
                    textContainer.setVisibility(View.GONE);
                }
            }
        };
        // Observing with the fragment as lifecycle owner only delivers updates while the fragment
        // is active.
        textConfigViewModel.getTextConfig().observe(this, textConfigObserver);

    }

    /**
     * Reverses the setup in order: detaches the notice observer, stops the DTB request, destroys
     * the IronSource banner, empties the banner slot, then cancels the list request and any pooled
     * disposables.
     */
    @Override
    public void releaseResources() {
        textConfigViewModel.getTextConfig().removeObserver(textConfigObserver);
        if (amazonAdRequest != null) {
            amazonAdRequest.stop();
        }
        if (bannerAd != null) {
            IronSource.destroyBanner(bannerAd);
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
