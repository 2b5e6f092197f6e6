/*
 * Shows the detail screen for one movie or TV show: a header image above a pager of Overview,
 * Seasons (TV only) and See Also tabs. setupData reads the ids, title and any known text and image
 * URLs from the arguments, then chains two requests whose results arrive on the main thread: the
 * external-ids request first, for an imdb_id value, then the detail request. The detail consumer
 * fills the remaining fields, loads the header image and only then installs the pager adapter,
 * which copies those fields into each tab's arguments. The back-press and grid-row helpers let the
 * host activity move D-pad focus between its tab row and the pages.
 */
package com.obsanex.plus.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.obsanex.plus.DetailActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.model.Category;
import com.obsanex.plus.model.Season;
import com.obsanex.plus.overview.OverviewFragment;
import com.obsanex.plus.overview.SeeAlsoFragment;
import com.obsanex.plus.overview.SeasonsFragment;
import com.obsanex.plus.parse.ResponseMapper;

import java.util.ArrayList;

public class DetailFragment extends BaseFragment {

    private ImageView thumbImage;
    private ProgressBar loadingBar;
    private ViewPager viewPager;

    /**
     * Assigned by the pager adapter as it builds each tab and read by the focus helpers; each
     * stays null until the adapter has created that page, so the helpers check before casting.
     */
    public Fragment overviewFragment;
    public Fragment seeAlsoFragment;
    public Fragment seasonsFragment;

    private io.reactivex.disposables.Disposable detailDisposable;
    private io.reactivex.disposables.Disposable detailsDisposable;
    private io.reactivex.disposables.Disposable extraDisposable;

    private String backdropUrl;
    private String posterUrl;
    private String title;
    private String subtitle;
    private String overview;
    /**
     * Stays empty unless the external-ids response has an imdb_id key, and is handed to the tabs
     * as is.
     */
    private String imdbId = "";
    /**
     * These defaults remain whenever the response value is JSON null; runtime is only read for
     * movies.
     */
    private int runtime = 0;
    private double voteAverage = 0d;
    /**
     * 0 is treated as a movie and 1 as TV for seasons and tabs. The two request helpers split
     * other values differently: loadDetails sends "tv" for anything but 0, while loadExternalIds
     * sends "movie" for anything but 1.
     */
    private int mediaType;
    private long tmdbId;

    /**
     * Stays null when the response has no genres key or an empty array, and the Overview tab then
     * receives a null list.
     */
    private ArrayList<Category> categories;
    private ArrayList<Season> seasons;
    private AppPreferences preferences;

    /**
     * The bundle starts empty, so the type and id that setupData reads come out as 0 unless the
     * caller fills the arguments before the fragment starts.
     */
    public static DetailFragment newInstance() {
        Bundle args = new Bundle();
        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail;
    }

    /**
     * Second step of the load chain, run after the external-ids request ends either way. On error
     * only the loading bar is hidden, so no adapter is set and the pager stays empty.
     */
    private void loadDetails() {
        String type = mediaType == 0 ? "movie" : "tv";

        detailDisposable = ApiRequests.fetchSeasons(getHostContext(), type, tmdbId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        detailsConsumer,
                        new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                                if (loadingBar != null) {
                                    loadingBar.setVisibility(View.GONE);
                                }
                            }
                        });
    }

    /**
     * First step of the load chain. Both the success and the error path call loadDetails, so a
     * failed id lookup only leaves imdbId empty and never stops the detail load.
     */
    private void loadExternalIds() {
        String type = mediaType == 1 ? "tv" : "movie";

        detailsDisposable = ApiRequests.fetchExternalIds(getHostContext(), type, tmdbId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new io.reactivex.functions.Consumer<com.google.gson.JsonElement>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull com.google.gson.JsonElement jsonElement) throws Exception {
                                // imdbId changes only when the key is present; otherwise the
                                // earlier value, empty by default, is kept.
                                if (jsonElement.getAsJsonObject() != null) {
                                    if (jsonElement.getAsJsonObject().has("imdb_id")) {
                                        imdbId = jsonElement.getAsJsonObject().get("imdb_id").getAsString();
                                    }
                                }
                                loadDetails();
                            }
                        },
                        new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                                loadDetails();
                            }
                        });

    }

    /**
     * Turns the detail response into fields in a fixed order: seasons and genres, then image URLs
     * and the header image, then runtime, rating and overview, and last the pager adapter. The
     * adapter must come last because each tab copies these fields into its arguments when it is
     * created.
     */
    private io.reactivex.functions.Consumer<com.google.gson.JsonElement> detailsConsumer = new io.reactivex.functions.Consumer<com.google.gson.JsonElement>() {
        @Override
        public void accept(com.google.gson.JsonElement result) throws Exception {
            if (result != null) {
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }

                // Only TV responses are parsed for seasons; the hide flag comes from preferences,
                // which initViews must already have set.
                if (mediaType == 1) {
                    boolean hideSeasons = preferences.getBoolean(AppConfig.hideSeasonKey);
                    seasons = ResponseMapper.parseSeasons(result, hideSeasons);

                    // drop a leading season numbered 0
                    if (seasons != null && seasons.size() > 0) {
                        if (seasons.get(0).getNumber() == 0) {
                            seasons.remove(0);
                        }
                    }
                }

                // Each genre entry is read by its id and name keys and turned into a Category in
                // response order.
                if (result.getAsJsonObject().has("genres")) {
                    com.google.gson.JsonArray genres = result.getAsJsonObject().get("genres").getAsJsonArray();
                    if (genres != null && genres.size() > 0) {
                        categories = new ArrayList<>();
                        for (int i = 0; i < genres.size(); i++) {
                            com.google.gson.JsonObject genre = genres.get(i).getAsJsonObject();
                            int id = genre.get("id").getAsInt();
                            String name = genre.get("name").getAsString();
                            Category category = new Category();
                            category.setId(id);
                            category.setName(name);
                            categories.add(category);
                        }
                    }
                }

                // Values passed in through the arguments take precedence: a URL is built from the
                // response only when none was given and the path is not JSON null. The backdrop
                // and the poster use different image size paths.
                if (TextUtils.isEmpty(backdropUrl) && !result.getAsJsonObject().get("backdrop_path").isJsonNull()) {
                    backdropUrl = "http://image.tmdb.org/t/p/w780/" + result.getAsJsonObject().get("backdrop_path").getAsString();
                }

                if (TextUtils.isEmpty(posterUrl) && !result.getAsJsonObject().get("poster_path").isJsonNull()) {
                    posterUrl = "http://image.tmdb.org/t/p/w342/" + result.getAsJsonObject().get("poster_path").getAsString();
                }

                // TV devices show the wide backdrop and other devices the poster, each with its
                // own placeholder for loading and for failure.
                if (AppUtils.isTvDevice(getHostContext())) {
                    delegate.load(backdropUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .centerCrop()
                            .placeholder(R.drawable.placeholder_horizontal)
                            .error(R.drawable.placeholder_horizontal)
                            .into(thumbImage);
                } else {
                    delegate.load(posterUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.place_holder)
                            .error(R.drawable.place_holder)
                            .centerCrop()
                            .into(thumbImage);
                }

                if (mediaType == 0) {
                    if (!result.getAsJsonObject().get("runtime").isJsonNull()) {
                        runtime = result.getAsJsonObject().get("runtime").getAsInt();
                    }
                }

                if (!result.getAsJsonObject().get("vote_average").isJsonNull()) {
                    voteAverage = result.getAsJsonObject().get("vote_average").getAsDouble();
                }

                // An overview passed in through the arguments is kept and the response text is
                // ignored.
                if (TextUtils.isEmpty(overview)) {
                    overview = result.getAsJsonObject().get("overview").getAsString();
                }

                // The adapter is set only here, so tabs exist only after a successful detail
                // response. An offscreen limit of 3 is at least the tab count of 2 or 3, so no
                // page is destroyed while switching and the stored tab fields keep pointing at
                // live pages.
                DetailPagerAdapter adapter = new DetailPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(adapter);
                viewPager.setOffscreenPageLimit(3);
            }
        }
    };

    /**
     * Maps pager positions to tabs. For TV: 0 Overview, 1 Seasons, 2 See Also. For movies the
     * constructor shrinks the titles to two, so getCount is 2 and position 1 is See Also.
     */
    public class DetailPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private String[] tabTitles = new String[]{
                "Overview",
                "Seasons",
                "See Also",
        };

        @SuppressLint("WrongConstant")
        private DetailPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, 1);

            // movies have no seasons tab
            if (mediaType == 0) {
                tabTitles = new String[]{
                        "Overview",
                        "See Also",
                };
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            // The Overview tab receives every loaded field, including the season list and genres.
            if (position == 0) {
                Fragment fragment = OverviewFragment.newInstance();

                Bundle bundle = new Bundle();
                bundle.putString(AppConfig.movieOverviewKey, overview);
                bundle.putString(AppConfig.movieThumbKey, posterUrl);
                bundle.putString(AppConfig.movieImdbIdKey, imdbId);
                bundle.putString(AppConfig.movieTitleKey, title);
                bundle.putLong(AppConfig.movieIdKey, tmdbId);
                bundle.putString(AppConfig.movieYearKey, subtitle);
                bundle.putString(AppConfig.movieCoverKey, backdropUrl);
                bundle.putInt(AppConfig.movieTypeKey, mediaType);
                bundle.putParcelableArrayList("categories", categories);
                bundle.putInt(AppConfig.movieRuntimeKey, runtime);
                bundle.putDouble(AppConfig.movieRateKey, voteAverage);
                bundle.putParcelableArrayList(AppConfig.seasonsKey, seasons);

                fragment.setArguments(bundle);
                overviewFragment = fragment;

                return fragment;
            } else if (position == 2) {
                // Reached only for TV, since movies report a count of 2.
                Fragment fragment = SeeAlsoFragment.newInstance();

                Bundle bundle = new Bundle();
                bundle.putInt(AppConfig.movieTypeKey, mediaType);
                bundle.putString(AppConfig.movieImdbIdKey, imdbId);
                bundle.putLong(AppConfig.movieIdKey, tmdbId);

                fragment.setArguments(bundle);
                seeAlsoFragment = fragment;

                return fragment;
            } else if (position == 1) {
                // For TV, position 1 is the Seasons tab, built from the same id, title and image
                // fields plus the parsed seasons.
                if (mediaType == 1) {
                    Fragment fragment = SeasonsFragment.newInstance();

                    Bundle bundle = new Bundle();
                    bundle.putLong(AppConfig.movieIdKey, tmdbId);
                    bundle.putString(AppConfig.movieYearKey, subtitle);
                    bundle.putString(AppConfig.movieImdbIdKey, imdbId);
                    bundle.putString(AppConfig.movieTitleKey, title);
                    bundle.putInt(AppConfig.movieTypeKey, mediaType);
                    bundle.putString(AppConfig.movieThumbKey, posterUrl);
                    bundle.putString(AppConfig.movieCoverKey, backdropUrl);
                    bundle.putParcelableArrayList(AppConfig.seasonsKey, seasons);

                    fragment.setArguments(bundle);
                    seasonsFragment = fragment;

                    return fragment;
                } else {
                    // For movies, position 1 is See Also; this bundle carries only the two ids and
                    // no media type key.
                    Fragment fragment = SeeAlsoFragment.newInstance();

                    Bundle bundle = new Bundle();
                    bundle.putLong(AppConfig.movieIdKey, tmdbId);
                    bundle.putString(AppConfig.movieImdbIdKey, imdbId);

                    fragment.setArguments(bundle);
                    seeAlsoFragment = fragment;

                    return fragment;
                }
            }
            // Not reached for positions below getCount, since 0, 1 and 2 are all handled above.
            return null;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes tabTitles directly, so position must be below getCount.
            return tabTitles[position];
        }
    }

    public boolean isFullscreen() {
        return false;
    }


    public ArrayList<Season> getSeasons() {
        return seasons;
    }

    /**
     * Moves focus forward on the Overview page and returns true when it moved focus itself. From
     * the activity's tab row focus goes to the play button; from play, trailer or, for TV only,
     * new-episode it goes to the cast list. On the cast list, on any other page, or before the
     * Overview tab exists it returns false so the caller handles the key.
     */
    public boolean consumeBackPress() {
        if (viewPager.getCurrentItem() == 0) {
            if (overviewFragment != null && overviewFragment.isAdded()) {
                // Movies and TV differ only in that TV also checks the new-episode button.
                if (mediaType == 0) {
                    if (getActivity() != null && ((DetailActivity) getActivity()).isTabFocused()) {
                        ((OverviewFragment) overviewFragment).requestPlayFocus();
                        return true;
                    } else if (((OverviewFragment) overviewFragment).isPlayFocused() || ((OverviewFragment) overviewFragment).isTrailerFocused()) {
                        ((OverviewFragment) overviewFragment).requestCastFocus();
                        return true;
                    } else if (((OverviewFragment) overviewFragment).isCastListFocused()) {
                        return false;
                    }
                } else {
                    if (getActivity() != null && ((DetailActivity) getActivity()).isTabFocused()) {
                        ((OverviewFragment) overviewFragment).requestPlayFocus();
                        return true;
                    } else if (((OverviewFragment) overviewFragment).isPlayFocused() || ((OverviewFragment) overviewFragment).isNewEpisodeFocused() || ((OverviewFragment) overviewFragment).isTrailerFocused()) {
                        ((OverviewFragment) overviewFragment).requestCastFocus();
                        return true;
                    } else if (((OverviewFragment) overviewFragment).isCastListFocused()) {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Moves focus back toward the tab row and returns true when it did. On Overview, the cast list
     * goes to the play button and play, trailer or new-episode go to the activity's tab row. On
     * See Also, at index 1 for movies and 2 for TV, it leaves the grid only from the first row;
     * anything else returns false.
     */
    public boolean handleBackPress() {
        if (viewPager.getCurrentItem() == 0) {
            if (mediaType == 0) {
                if (overviewFragment != null && overviewFragment.isAdded()) {
                    if (((OverviewFragment) overviewFragment).isCastListFocused()) {
                        ((OverviewFragment) overviewFragment).requestPlayFocus();
                        return true;
                    } else if (((OverviewFragment) overviewFragment).isPlayFocused() || ((OverviewFragment) overviewFragment).isTrailerFocused()) {
                        if (getActivity() != null) {
                            ((DetailActivity) getActivity()).focusOverviewTab();
                            return true;
                        }
                    }
                }
            } else {
                if (overviewFragment != null && overviewFragment.isAdded()) {
                    if (((OverviewFragment) overviewFragment).isCastListFocused()) {
                        ((OverviewFragment) overviewFragment).requestPlayFocus();
                        return true;
                    } else if (((OverviewFragment) overviewFragment).isPlayFocused() || ((OverviewFragment) overviewFragment).isNewEpisodeFocused() || ((OverviewFragment) overviewFragment).isTrailerFocused()) {
                        if (getActivity() != null) {
                            ((DetailActivity) getActivity()).focusOverviewTab();
                            return true;
                        }
                    }
                }
            }
        } else if (viewPager.getCurrentItem() == (mediaType == 0 ? 1 : 2)) {
            // focus is in the first row of the grid
            if (seeAlsoFragment != null && ((SeeAlsoFragment) seeAlsoFragment).isListFocused()) {
                // A position below the span count is in the first row: with a span of 4, position
                // 2 jumps to the tabs while position 5 does not.
                if (((SeeAlsoFragment) seeAlsoFragment).getFocusedPosition() < ((SeeAlsoFragment) seeAlsoFragment).getSpanCount()) {
                    if (getActivity() != null) {
                        ((DetailActivity) getActivity()).focusOverviewTab();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the focused grid item ends its row: with a span of 4, position 7 gives (7+1)%4 = 0
     * and returns true, while position 5 gives 2 and returns false.
     */
    public boolean isLastInRow() {
        if (seeAlsoFragment != null && ((SeeAlsoFragment) seeAlsoFragment).isListFocused()) {
            return ((((SeeAlsoFragment) seeAlsoFragment).getFocusedPosition() + 1) % ((SeeAlsoFragment) seeAlsoFragment).getSpanCount() == 0);
        }
        return false;
    }

    /**
     * Returns -1 until the See Also tab has been created.
     */
    public int getSpanCount() {
        if (seeAlsoFragment != null) {
            return ((SeeAlsoFragment) seeAlsoFragment).getSpanCount();
        }
        return -1;
    }

    /**
     * Reads the arguments before starting the requests, because both requests use mediaType and
     * tmdbId. Uses viewPager, so initViews must have run first.
     */
    @Override
    public void setupData() {
        if (getArguments() != null) {
            mediaType = getArguments().getInt(AppConfig.movieTypeKey);
            tmdbId = getArguments().getLong(AppConfig.movieIdKey);
            title = getArguments().getString(AppConfig.movieTitleKey);
            overview = getArguments().getString(AppConfig.movieOverviewKey);
            subtitle = getArguments().getString(AppConfig.movieYearKey);
            posterUrl = getArguments().getString(AppConfig.movieThumbKey);
            backdropUrl = getArguments().getString(AppConfig.movieCoverKey);
        }

        loadExternalIds();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the activity's tab highlight in step with the page shown, including
                // swipes.
                if (getActivity() != null) {
                    ((DetailActivity) getActivity()).updateTabColors(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Does nothing before initViews has found the pager.
     */
    public void setCurrentPage(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Keeps an existing season list if one is already set, and fetches preferences here because
     * detailsConsumer reads them later.
     */
    @Override
    public void initViews(View view) {

        if (seasons == null) {
            seasons = new ArrayList<>();
        }
        preferences = AppPreferences.getInstance(getHostContext());
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        thumbImage = (ImageView) view.findViewById(R.id.imgThumb);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    /**
     * Disposing stops pending callbacks from the request chain, so a late response cannot reach
     * views of a layout that is being torn down.
     */
    @Override
    public void unbindViews() {
        if (detailDisposable != null)
            detailDisposable.dispose();
        if (extraDisposable != null)
            extraDisposable.dispose();
        if (detailsDisposable != null)
            detailsDisposable.dispose();
    }
}
