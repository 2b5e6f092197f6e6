/*
 * Shows a grid of titles fetched through ApiRequests: either a paged listing for the type given in
 * the arguments, or a single keyword search when a key is given. loadMovies starts the request.
 * The listeners then run on the main thread, parse the "data" array into LiteModeMovie items, add
 * them to movies and notify the adapter, which holds that same list. The page field is the offset
 * for the next request and is set to the number of items loaded; endless scroll, pull-to-refresh
 * and reload all go through it. initViews must run before setupData, which reads the views and
 * preferences that initViews sets and then starts the first load.
 */
package com.obsanex.plus.fragment.grid;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obsanex.plus.R;
import com.obsanex.plus.adapter.lite.MovieAdapter;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.custom.EndlessScrollListener;
import com.obsanex.plus.lite_mote_ui.LiteModeDetailActivity;
import com.obsanex.plus.model.lite_mode.LiteModeMovie;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class MovieGridFragment extends BaseFragment {

    private GridView gridView;
    private MovieAdapter adapter;
    /**
     * loadingBar covers the first load and reload, and loadMoreBar covers the endless scroll.
     * Every response or error hides both, along with the refresh spinner.
     */
    private ProgressBar loadingBar, loadMoreBar;
    private int columnCount;
    /**
     * page is an item offset, not a page number: once 20 items are loaded it is 20. type comes
     * from the arguments and is copied onto each parsed movie.
     */
    private int page = 0, type = 0;
    private String key = "";
    private TextView emptyView;
    /**
     * The adapter is given this same list, so each change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<LiteModeMovie> movies;
    /**
     * Holds the last request started, so that loadMovies and unbindViews can dispose it.
     */
    private Disposable subscription;
    private AppPreferences preferences;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Appends a page of results to the existing list; an empty or missing "data" array leaves the
     * list unchanged, and the loading bars and the refresh spinner are hidden either way.
     */
    private Consumer<JsonElement> nextPageListener = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement jsonElement) throws Exception {
            // Each item must carry title, id, themoviedb_id, thumb and year as values getAsString
            // can read.
            JsonArray arrayMovies = jsonElement.getAsJsonObject().get("data").getAsJsonArray();
            if (arrayMovies != null && arrayMovies.size() > 0) {
                for (int i = 0; i < arrayMovies.size(); i++) {
                    JsonObject jsMovie = arrayMovies.get(i).getAsJsonObject();
                    String title = jsMovie.get("title").getAsString();
                    String id = jsMovie.get("id").getAsString();
                    String tmdbId = jsMovie.get("themoviedb_id").getAsString();
                    String thumb = jsMovie.get("thumb").getAsString();
                    String year = jsMovie.get("year").getAsString();

                    LiteModeMovie movie = new LiteModeMovie();
                    movie.setId(id);
                    movie.setTitle(title);
                    movie.setThemoviedb_id(tmdbId);
                    movie.setThumb(thumb);
                    movie.setYear(year);
                    movie.setType(type);

                    movies.add(movie);
                }
                adapter.notifyDataSetChanged();
                if (loadingBar != null) loadingBar.setVisibility(View.GONE);
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                if (loadMoreBar != null) loadMoreBar.setVisibility(View.GONE);
                // Example: with 20 items shown and 20 more arriving, page becomes 40 for the next
                // loadPage call.
                page = movies.size();
            } else {
                if (loadingBar != null) loadingBar.setVisibility(View.GONE);
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                if (loadMoreBar != null) loadMoreBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Handles the search result. Unlike nextPageListener, it hides the progress indicators before
     * parsing and toggles emptyView, showing it when the array is empty.
     */
    private Consumer<JsonElement> firstPageListener = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement jsonElement) throws Exception {
            JsonArray arrayMovies = jsonElement.getAsJsonObject().get("data").getAsJsonArray();
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }

            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            if (loadMoreBar != null) {
                loadMoreBar.setVisibility(View.GONE);
            }

            if (arrayMovies != null && arrayMovies.size() > 0) {
                emptyView.setVisibility(View.GONE);
                for (int i = 0; i < arrayMovies.size(); i++) {
                    JsonObject jsMovie = arrayMovies.get(i).getAsJsonObject();
                    String title = jsMovie.get("title").getAsString();
                    String id = jsMovie.get("id").getAsString();
                    String tmdbId = jsMovie.get("themoviedb_id").getAsString();
                    String thumb = jsMovie.get("thumb").getAsString();
                    String year = jsMovie.get("year").getAsString();

                    LiteModeMovie movie = new LiteModeMovie();
                    movie.setId(id);
                    movie.setTitle(title);
                    movie.setThemoviedb_id(tmdbId);
                    movie.setThumb(thumb);
                    movie.setYear(year);
                    movie.setType(type);

                    movies.add(movie);
                }
                adapter.notifyDataSetChanged();
                // Sets page the same way nextPageListener does, but a search never reads it,
                // because onLoadMore returns early when a key is set.
                page = movies.size();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    private void loadMovies() {
        // A request still pending would add its answer to the list a refresh or reload emptied.
        if (subscription != null) {
            subscription.dispose();
        }
        if (!TextUtils.isEmpty(key)) {
            // Search ignores page, so the endless scroll does not run it again (see onLoadMore);
            // firstPageListener appends its results.
            subscription = ApiRequests.discoverItems(type, key)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(firstPageListener, new Consumer<Throwable>() {
                    // On failure only the progress indicators are hidden. The list, page and
                    // emptyView keep their state, so a later scroll or refresh retries from the
                    // same offset.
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
        } else {
            // Results are observed on the main thread, and the listeners touch
            // views from there.
            subscription = ApiRequests.loadPage(page, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nextPageListener, new Consumer<Throwable>() {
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
     * The arguments start empty, so setupData falls back to type 0 and no key unless "type" or
     * "key" is added to this bundle before setupData runs.
     */
    public static MovieGridFragment newInstance() {
        Bundle args = new Bundle();
        MovieGridFragment fragment = new MovieGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_grid;
    }

    /**
     * True from the moment onLoadMore shows the bar until a response or an error hides it again.
     */
    public boolean isLoadingMore() {
        return loadMoreBar != null && loadMoreBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Resets the offset to 0 and empties the grid before fetching, so the new results are not
     * added to old ones.
     */
    public void reload() {
        page = 0;
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        if (movies != null) {
            movies.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        loadMovies();
    }

    @Override
    public void setupData() {
        type = getArguments().getInt("type", 0);
        key = getArguments().getString("key", "");
        // Poster size preference: 0 is small, 1 normal, 2 large. Any other value keeps the normal
        // count set on the next line, so a stored 5 gives colum_movie_normal. The same size is
        // also passed to the adapter.
        int size = preferences.getInt(AppConfig.mediaPosterSizeKey, 1);
        columnCount = getResources().getInteger(R.integer.colum_movie_normal);
        if (size == 1) {
            columnCount = getResources().getInteger(R.integer.colum_movie_normal);
        } else if (size == 0) {
            columnCount = getResources().getInteger(R.integer.colum_movie_small);
        } else if (size == 2) {
            columnCount = getResources().getInteger(R.integer.colum_movie_large);
        }
        gridView.setNumColumns(columnCount);
        adapter = new MovieAdapter(movies, getHostContext(), delegate, size);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getHostContext(), LiteModeDetailActivity.class);
                // position indexes movies directly, which lines up with the adapter because both
                // hold the same list.
                intent.putExtra("id", movies.get(position).getId());
                intent.putExtra("year", movies.get(position).getYear());
                intent.putExtra("type", movies.get(position).getType());
                startActivity(intent);
            }
        });
        gridView.setOnScrollListener(new EndlessScrollListener(15) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // A keyword search is one answer with no further pages.
                if (!TextUtils.isEmpty(key)) {
                    return true;
                }
                if (loadMoreBar != null) {
                    loadMoreBar.setVisibility(View.VISIBLE);
                }

                // The scroll listener's page argument shadows the field and is not passed on;
                // loadMovies uses the field instead. Since page moves only when a response
                // arrives, a second trigger while a request is pending disposes that request and
                // asks again for the same offset.
                loadMovies();
                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike reload, this does not show loadingBar, because the refresh spinner
                // already shows progress. Resetting page to 0 after clearing makes the next
                // loadPage start from the first item.
                if (movies != null) {
                    movies.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    page = 0;
                    loadMovies();
                }
            }
        });

        // Starts the first load; when a key is set, this is the only search request made.
        loadMovies();
    }

    public void requestGridFocus() {
        if (gridView != null && !gridView.isFocused()) {
            gridView.requestFocus();
        }
    }

    public int getSelectedPosition() {
        // Returns AdapterView.INVALID_POSITION (-1) when nothing is selected. gridView must
        // already have been set by initViews.
        return gridView.getSelectedItemPosition();
    }

    public int getColumnCount() {
        // Stays 0 until setupData has run.
        return columnCount;
    }

    public boolean isGridFocused() {
        if (gridView != null) {
            return gridView.isFocused();
        }
        return false;
    }

    public void onPageSelected(int position) {
        // Any page switch reloads from offset 0, dropping the items already shown.
        reload();
    }

    @Override
    public void initViews(View view) {
        // The list is kept when a new view is built for the same fragment instance, so items
        // loaded earlier remain in it.
        if (movies == null) {
            movies = new ArrayList<>();
        }
        preferences = AppPreferences.getInstance(getHostContext());
        gridView = (GridView) view.findViewById(R.id.gridview);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        loadMoreBar= (ProgressBar) view.findViewById(R.id.loadmore);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        emptyView = (TextView) view.findViewById(R.id.tvEmpty);
    }

    /**
     * Stops only the latest request; loadMovies disposes an earlier one before replacing it.
     */
    @Override
    public void unbindViews() {
        if (subscription != null) {
            subscription.dispose();
        }
    }
}
