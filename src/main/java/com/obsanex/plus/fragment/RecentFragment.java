/*
 * Shows a grid of recently watched movies or TV shows. When a Trakt token is stored, the list
 * comes from Trakt sync history and each entry is then filled in by its own request for poster,
 * cover and year; without a token it comes from the local database. A tap opens the detail screen,
 * or, when the hosting RecentActivity reports its icon as activated, deletes the entry locally,
 * posts its id to Trakt and drops it from the grid. loadRecent only appends, so every caller
 * clears recentList first. initViews must run before setupData and setMediaType, since both use
 * the bound views.
 */
package com.obsanex.plus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obsanex.plus.DetailActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.RecentActivity;
import com.obsanex.plus.adapter.RecentAdapter;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.api.RetryWithDelay;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.model.Recent;
import com.obsanex.plus.parse.ContentSelectLogger;
import com.obsanex.plus.parse.ResponseMapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class RecentFragment extends BaseFragment {

    private GridView gridView;
    private ProgressBar loadingBar, loadMoreBar;
    private TextView emptyView;

    /**
     * 0 means movies and 1 means TV shows; the value comes from the arguments under movieTypeKey
     * or from setMediaType.
     */
    private int mediaType;
    private RecentAdapter adapter;
    private ArrayList<Recent> recentList;
    /**
     * Holds the poster-info requests; it is replaced in each setupData because unbindViews
     * disposes it, and RxJava disposes anything added to a disposed CompositeDisposable straight
     * away.
     */
    private CompositeDisposable disposables;
    private FilmDatabaseHelper recentDao;
    private AppPreferences prefs;
    /**
     * detailDisposable keeps only the latest history post, and loadDisposable keeps the pending
     * list request.
     */
    private Disposable detailDisposable, loadDisposable;
    private SwipeRefreshLayout refreshLayout;

    public static RecentFragment newInstance() {
        Bundle args = new Bundle();
        RecentFragment fragment = new RecentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs only with a stored token, and posts a body of the form [{"ids":{"tmdb":<movie id>}}]
     * for shows or movies; both the response and any error are ignored.
     */
    private void fetchDetails(Recent item) {
        String sessionId = prefs.getString(AppConfig.traktTokenKey);

        if (!TextUtils.isEmpty(sessionId)) {
            JsonArray jsonArray = new JsonArray();
            JsonObject jsonObject = new JsonObject();
            JsonObject ids = new JsonObject();
            ids.addProperty("tmdb", item.getMovieId());
            jsonObject.add("ids", ids);
            jsonArray.add(jsonObject);

            // Each call overwrites detailDisposable, so only the most recent post is disposed in
            // unbindViews.
            detailDisposable = ApiRequests.postTraktHistory(jsonArray, mediaType == 1 ? "shows" : "movies", sessionId)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) throws Exception {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {

                        }
                    });
        }
    }

    /**
     * An empty list shows the "Empty" text; while recentList is still null the view is left as it
     * is.
     */
    private void updateEmptyView() {
        if (recentList != null) {
            if (recentList.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("Empty");
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The token path runs asynchronously and then starts a poster request for every entry. The
     * local path reads the database at once and closes the helper afterwards. Both paths hide the
     * spinners and update the empty view.
     */
    private void loadRecent() {
        String token = prefs.getString(AppConfig.traktTokenKey);
        String type = mediaType == 1 ? "shows" : "movies";
        // A list request still pending would append the replaced list to the new one.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }

        if (!TextUtils.isEmpty(token)) {
            loadDisposable = ApiRequests.fetchTraktWithToken(token, "sync/history/" + type).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(@NonNull JsonElement jsonElement) throws Exception {
                    ArrayList<Recent> tempList = ResponseMapper.parseRecent(jsonElement, mediaType);

                    if (tempList != null) {
                        recentList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }

                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }

                    updateEmptyView(); // Update the empty view visibility
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    // This runs after the append, and callers clear the list first, so every entry
                    // gets exactly one request.
                    for (int i = 0; i < recentList.size(); i++) {
                        loadPosterInfo(i);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    updateEmptyView();
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        } else {
            // Load recents from local database
            ArrayList<Recent> tempList = recentDao.getRecentsByType(mediaType);
            recentList.addAll(tempList);
            adapter.notifyDataSetChanged();
            // The helper is closed right after each read.
            recentDao.close();

            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            updateEmptyView(); // Update the empty view visibility

            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setupData() {
        // Retrieve arguments
        if (getArguments() != null) {
            // Without arguments mediaType keeps its current value, which starts at 0.
            mediaType = getArguments().getInt(AppConfig.movieTypeKey);
        }

        // Initialize resources
        disposables = new CompositeDisposable();
        // An existing list is kept and emptied, as loadRecent below fills it again.
        if (recentList == null) {
            recentList = new ArrayList<>();
        }
        // Clearing here matters because loadRecent appends to whatever the list already holds.
        recentList.clear();

        // Initialize database helper
        recentDao = new FilmDatabaseHelper(getHostContext());
        loadMoreBar.setVisibility(View.GONE);
        // prefs is created here, before loadRecent reads the token from it.
        prefs = AppPreferences.getInstance(getHostContext());

        // Show loading progress bar
        loadingBar.setVisibility(View.VISIBLE);

        // Get poster size preference
        int posterSize = prefs.getInt(AppConfig.mediaPosterSizeKey, 1);
        // Uses the same size-to-columns mapping as MovieListFragment: 0 is small, 1 is normal, 2
        // is large, and anything else stays normal.
        int columns = getResources().getInteger(R.integer.colum_movie_normal);

        // Adjust columns based on poster size
        if (posterSize == 1) {
            columns = getResources().getInteger(R.integer.colum_movie_normal);
        } else if (posterSize == 0) {
            columns = getResources().getInteger(R.integer.colum_movie_small);
        } else if (posterSize == 2) {
            columns = getResources().getInteger(R.integer.colum_movie_large);
        }

        // Set up gridView with calculated spacing
        gridView.setNumColumns(columns);
        // For example, 3 columns with 8px margins on a 1080px screen give (1080 - 32) / 3 = 349px
        // wide cells and 349 * 9 / 6 = 523px high.
        int spacing = getResources().getDimensionPixelOffset(R.dimen.margin_item) * (columns + 1);
        int width = (AppUtils.getScreenWidth() - spacing) / columns;
        int height = width * 9 / 6;

        // Initialize adapter with item size
        adapter = new RecentAdapter(recentList, getHostContext(), delegate, posterSize);
        adapter.setItemSize(width, height);
        gridView.setAdapter(adapter);

        // Set up refresh layout
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // The list is cleared first because loadRecent appends to it.
            @Override
            public void onRefresh() {
                recentList.clear();
                adapter.notifyDataSetChanged();
                loadRecent();
            }
        });

        // Set item click listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // In delete mode the entry is read for the database delete and the Trakt post
                    // before it is removed from the list.
                    if (((RecentActivity) getActivity()).isIconActivated()) {
                        recentDao.deleteRecent(recentList.get(position).getMovieId());
                        refreshDetails(recentList.get(position));
                        if (adapter != null) {
                            recentList.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // The bounds check skips a tap whose position is no longer in the list.
                        if (recentList != null && recentList.size() > position) {
                            Recent item = recentList.get(position);
                            openDetail(item);
                        }
                    }
                }
            }
        });
        loadRecent();
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Unsets the selected flag on every entry, then redraws the grid.
     */
    public void clearSelection() {
        if (recentList != null) {
            for (int i = 0; i < recentList.size(); i++) {
                recentList.get(i).setSelected(false);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up the entry by type and numeric id, with RetryWithDelay applied to failed requests.
     * It sets the cover from backdrop_path at w780 and the poster from poster_path at w342. The
     * year is the text before the first '-' of release_date for movies or first_air_date for TV,
     * so "2019-05-03" gives "2019". The adapter is notified on success and on error.
     * Long.parseLong throws for an id that is not numeric.
     */
    private void loadPosterInfo(final int pos) {
        Recent item = recentList.get(pos);
        String type = mediaType == 0 ? "movie" : "tv";
        disposables.add(ApiRequests.fetchSeasons(getHostContext(), type, Long.parseLong(item.getMovieId()))
                .retryWhen(new RetryWithDelay(50, 10 * 1000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement result) throws Exception {
                        if (result != null) {
                            JsonObject ob = result.getAsJsonObject();
                            // Each field is copied only when it is present and not JSON null, so a
                            // missing image keeps the earlier value.
                            if (ob.has("backdrop_path") && !ob.get("backdrop_path").isJsonNull()) {
                                String cover = ob.get("backdrop_path").getAsString();
                                item.setCover("http://image.tmdb.org/t/p/w780/" + cover);
                            }
                            if (ob.has("poster_path") && !ob.get("poster_path").isJsonNull()) {
                                String poster = ob.get("poster_path").getAsString();
                                item.setThumbnail("http://image.tmdb.org/t/p/w342/" + poster);
                            }
                            String date;
                            if (mediaType == 0) { // Movie
                                date = ob.get("release_date").getAsString();
                            } else { // TV Show
                                date = ob.get("first_air_date").getAsString();
                            }

                            if (!TextUtils.isEmpty(date)) {
                                // A date without '-' leaves the year unchanged.
                                if (date.contains("-")) {
                                    String year = date.split("-")[0];
                                    item.setYear(year);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        adapter.notifyDataSetChanged();
                    }
                }));
    }
    /**
     * Switches the type, clears the list and reloads; loadingBar is used without a null check, so
     * the views must already be bound.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
        if(recentList!=null){
            recentList.clear();
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        loadingBar.setVisibility(View.VISIBLE);
        loadRecent();
    }

    private void refreshDetails(Recent movie) {
        if (movie != null) {
            fetchDetails(movie);
        }
    }


    /**
     * Entries with an empty id are ignored; the id is sent as a long, and the overview is sent as
     * an empty string because Recent supplies none.
     */
    private void openDetail(Recent item) {
        if (!TextUtils.isEmpty(item.getMovieId())) {
            ContentSelectLogger.logSelectContent("Detail", getActivity(), "click", item.getName());
            Intent intent = new Intent();
            intent.setClass(getHostContext(), DetailActivity.class);
            intent.putExtra(AppConfig.movieIdKey, Long.parseLong(item.getMovieId()));
            intent.putExtra(AppConfig.movieTitleKey, item.getName());
            intent.putExtra(AppConfig.movieOverviewKey, "");
            intent.putExtra(AppConfig.movieTypeKey, item.getType());
            intent.putExtra(AppConfig.movieYearKey, item.getYear());
            intent.putExtra(AppConfig.movieThumbKey, item.getThumbnail());
            intent.putExtra(AppConfig.movieCoverKey, item.getCover());
            getHostContext().startActivity(intent);
        }
    }

    @Override
    public void initViews(View view) {
        loadMoreBar = (ProgressBar) view.findViewById(R.id.loadmore);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        gridView = (GridView) view.findViewById(R.id.gridview);
        emptyView = (TextView) view.findViewById(R.id.tvEmpty);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
    }

    /**
     * Disposes the history post, the list request and every poster request, so no callback reaches
     * released views.
     */
    @Override
    public void unbindViews() {
        if (detailDisposable != null){
           detailDisposable.dispose();
        }
        if (loadDisposable != null) {
         loadDisposable.dispose();
        }
        if (disposables != null) {
            disposables.dispose();
        }
    }


    @Override
    public int getLayoutId() {
        // Shares the grid layout with MovieListFragment, so it needs the same view ids plus
        // tvEmpty.
        return R.layout.fragment_grid;
    }
}
