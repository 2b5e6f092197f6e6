/*
 * Shows two grids: one of stored collection categories and one of posters for the selected
 * category. setupData reads the poster size and the stored category JSON and sizes and attaches
 * the movie grid. loadCategories then fills the category grid and loads the first category.
 * Picking a category cancels pending requests, empties the shared movies list and calls
 * selectCategory, whose fetch appends parsed Movies and refreshes the grid. The public focus and
 * query methods expose grid focus, selection and column count to the host.
 */
package com.obsanex.plus.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.obsanex.plus.R;
import com.obsanex.plus.adapter.ChoiceCateAdapter;
import com.obsanex.plus.adapter.MovieAdapter2;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.api.RetryWithDelay;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.model.ChoiceCate;
import com.obsanex.plus.model.Movies;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChoiceLandFragment extends BaseFragment {

    private GridView categoryGrid, movieGrid;
    private ProgressBar loadingBar;
    private String token;
    private AppPreferences prefs;

    private ChoiceCateAdapter categoryAdapter;
    private MovieAdapter2 movieAdapter;

    /**
     * Parsed from the stored JSON; stays empty if the token is empty or unreadable.
     */
    ArrayList<ChoiceCate> categories;
    /**
     * Backing list shared with movieAdapter; it is cleared on each category click and appended to
     * by both loaders.
     */
    private ArrayList<Movies> movies;
    /**
     * Paged-query requests go in listDisposable and list-resource requests go in recentDisposable;
     * a category click clears both.
     */
    private CompositeDisposable listDisposable, recentDisposable;

    /**
     * Number of poster columns, chosen from layoutMode in setupData.
     */
    private int columnCount;

    /**
     * Never changed here, so every paged query asks for page 1.
     */
    private int page = 1;

    /**
     * Moves to the first category only when the grid is not already focused, so a focused grid
     * keeps its current selection.
     */
    public void focusCategoryGrid() {
        if (categoryGrid != null && !categoryGrid.isFocused()) {
            categoryGrid.setSelection(0);
            categoryGrid.requestFocus();
        }
    }

    public void focusMovieGrid() {
        if (movieGrid != null && !movieGrid.isFocused()) {
            movieGrid.setSelection(0);
            movieGrid.requestFocus();
        }
    }

    /**
     * Returns AdapterView.INVALID_POSITION (-1) when nothing is selected; otherwise dividing by
     * getColumnCount gives the poster's grid row, e.g. position 13 with 6 columns is row 2, column
     * 1.
     */
    public int getSelectedMoviePosition() {
        return movieGrid.getSelectedItemPosition();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public boolean isMovieGridFocused() {
        return movieGrid != null && movieGrid.isFocused();
    }

    public boolean isCategoryGridFocused() {
        return categoryGrid != null && categoryGrid.isFocused();
    }

    /**
     * With no categories, size - 1 is -1, which equals the INVALID_POSITION reported when nothing
     * is selected, so this returns true.
     */
    public boolean isLastCategorySelected() {
        return categoryGrid.getSelectedItemPosition() == categories.size() - 1;
    }

    public static ChoiceLandFragment newInstance() {
        Bundle args = new Bundle();

        ChoiceLandFragment fragment = new ChoiceLandFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choice_land;
    }

    @Override
    public void initViews(View mContainer) {
        categoryGrid = (GridView) mContainer.findViewById(R.id.gridViewCate);
        movieGrid = (GridView) mContainer.findViewById(R.id.gridView);
        loadingBar = (ProgressBar) mContainer.findViewById(R.id.loading);
    }

    @Override
    public void unbindViews() {

    }

    @Override
    public void setupData() {
        // Must run after initViews, since it configures movieGrid, which initViews finds.
        prefs = AppPreferences.getInstance(getHostContext());

        listDisposable = new CompositeDisposable();
        recentDisposable = new CompositeDisposable();

        token = prefs.getString(AppConfig.collectionDataKey);
        categories = new ArrayList<>();
        movies = new ArrayList<>();
        int layoutMode = prefs.getInt(AppConfig.mediaPosterSizeKey, 1);

        // Modes 0, 1 and 2 pick the small, normal and large column counts from integer resources.
        if (layoutMode == 1) {
            columnCount = getResources().getInteger(R.integer.colum_movie_normal);
        } else if (layoutMode == 0) {
            columnCount = getResources().getInteger(R.integer.colum_movie_small);
        } else if (layoutMode == 2) {
            columnCount = getResources().getInteger(R.integer.colum_movie_large);
        }
        movieGrid.setNumColumns(columnCount);

        int itemSpacing = getResources().getDimensionPixelOffset(R.dimen.margin_item);
        // Spacing is counted once per gap including both edges, so n columns leave n + 1 gaps. At
        // 1920 px with 16 px spacing and 6 columns, 112 px are removed and each poster is 301 by
        // 451.
        int totalRemovedSpace = itemSpacing * (columnCount + 1);
        int posterWidthMovie = (AppUtils.getScreenWidth() - totalRemovedSpace) / columnCount;
        int posterHeightMovie = (posterWidthMovie * 9) / 6;
        movieAdapter = new MovieAdapter2(movies, getHostContext(), delegate, layoutMode);
        movieAdapter.setItemSize(posterWidthMovie, posterHeightMovie);
        movieGrid.setAdapter(movieAdapter);
        // Clicks look up the poster by position in movies, the list the adapter was built with and
        // the one both loaders append to.
        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                openDetail(movies.get(position));
            }
        });

        // With no stored token, no categories load and the category adapter is never created.
        if (!TextUtils.isEmpty(token)) {
            loadCategories();
        }
    }

    private void loadCategories() {

        // storedCategories is added only after parsing fully succeeds, so a failure leaves
        // categories empty rather than partly filled. A missing "info" array gives null, and
        // addAll(null) throws into the same catch.
        try {
            Gson gson = new Gson();
            JsonElement dataBody = gson.fromJson(token, JsonElement.class);
            Type listType = new TypeToken<ArrayList<ChoiceCate>>() {
            }.getType();
            JsonObject jsonObject = dataBody.getAsJsonObject();
            JsonElement jElement = jsonObject.get("info");
            ArrayList<ChoiceCate> storedCategories = gson.fromJson(jElement, listType);
            categories.addAll(storedCategories);
        } catch (Exception e) {

        }


        // Built even when categories is empty, so the category grid gets an adapter either way.
        categoryAdapter = new ChoiceCateAdapter(categories, getHostContext());
        categoryAdapter.setSelectedIndex(0);
        categoryGrid.setAdapter(categoryAdapter);

        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The old items and the earlier category's requests are cleared before the new request.
                listDisposable.clear();
                // Without these clears, a late response from the earlier category would still
                // append to movies through addAll and mix into the new grid.
                recentDisposable.clear();
                if (movies != null) {
                    movies.clear();
                }
                if (movieAdapter != null) {
                    movieAdapter.notifyDataSetChanged();
                }
                if (categoryAdapter != null) {
                    categoryAdapter.setSelectedIndex(position);
                    categoryAdapter.notifyDataSetChanged();
                }
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                selectCategory(position);
            }
        });

        if (categories.size() > 0 ) {
            selectCategory(0);
        }

    }

    /**
     * Starts the fetch for one category. "themoviedb" entries need a non-zero list_id and other
     * entries a non-empty id; an entry that fails its check loads nothing and the grid stays
     * empty. The loading bar is hidden as soon as the request is subscribed, before any response
     * arrives.
     */
    private void selectCategory(int position) {
        ChoiceCate category = categories.get(position);
        if (category.getType().equals("themoviedb")) {
            if (category.getList_id() != 0) {
                loadTmdbMovies(String.valueOf(category.getList_id()), category.getType(), category.getName());
            }
        } else {
            if (!TextUtils.isEmpty(category.getId())) {
                loadTraktMovies(category.getId(), String.valueOf(category.getList_id()), category.getType(), category.getName());
            }
        }

        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page of a list, retried through RetryWithDelay, and maps each "results" entry
     * to a Movies with title, year, overview, artwork and type. TV entries read "name" and
     * "first_air_date"; the others read "title" and "release_date". Non-empty results are appended
     * to movies and the whole grid is refreshed.
     */
    private void loadTmdbMovies(String listId, String collectionType, String collectionName) {
        listDisposable.add(ApiRequests.fetchPagedQuery(listId, getHostContext(), page)
                .retryWhen(new RetryWithDelay(5, 5000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement element) throws Exception {
                            ArrayList<Movies> dataMovies = new ArrayList<>();
                            if (element != null) {
                                JsonArray contentArray = element.getAsJsonObject().get("results").getAsJsonArray();
                                if (contentArray != null && contentArray.size() > 0) {
                                    int length = contentArray.size();
                                    String name, overview, posterPath, backDrop, releaseYear = "", mediaType = "";
                                    JsonElement movieTemp;
                                    int movieId;
                                    for (int i = 0; i < length; i++) {
                                        movieTemp = contentArray.get(i);
                                        mediaType = movieTemp.getAsJsonObject().get("media_type").getAsString();

                                        if (mediaType.equals("tv")) {
                                            name = movieTemp.getAsJsonObject().get("name").getAsString();
                                            releaseYear = movieTemp.getAsJsonObject().get("first_air_date").getAsString();
                                        } else {
                                            releaseYear = movieTemp.getAsJsonObject().get("release_date").getAsString();
                                            name = movieTemp.getAsJsonObject().get("title").getAsString();
                                        }

                                        movieId = movieTemp.getAsJsonObject().get("id").getAsInt();


                                        // Reset for each entry, so a null path never leaves the
                                        // previous entry's artwork in place.
                                        posterPath = "";
                                        backDrop = "";
                                        if (!movieTemp.getAsJsonObject().get("poster_path").isJsonNull()) {
                                            posterPath = movieTemp.getAsJsonObject().get("poster_path").getAsString();
                                        }

                                        if (!movieTemp.getAsJsonObject().get("backdrop_path").isJsonNull()) {
                                            backDrop = movieTemp.getAsJsonObject().get("backdrop_path").getAsString();
                                        }
                                        overview = movieTemp.getAsJsonObject().get("overview").getAsString();
                                        Movies movie = new Movies();
                                        movie.setId(movieId);
                                        movie.setTitle(name);
                                        if (backDrop != null) {
                                            movie.setCover(backDrop);
                                        }
                                        movie.setOverview(overview);
                                        movie.setYear(releaseYear);
                                        movie.setThumb(posterPath);
                                        // Only media_type "movie" maps to 0; any other value maps
                                        // to 1.
                                        movie.setType(!mediaType.equals("movie") ? 1 : 0);
                                        dataMovies.add(movie);

                                    }
                                }
                                if (dataMovies.size() > 0 ) {
                                    movies.addAll(dataMovies);
                                    movieAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {

                        }
                    }
                ));
    }

    /**
     * Fetches a list by id and slug; each array entry nests its item under the key given by its
     * "type" value. Only the tmdb id, title and type are kept, so these posters get no artwork,
     * overview or year here.
     */
    private void loadTraktMovies(String listId, String collectionId, String collectionType, String collectionName) {

        recentDisposable.add(ApiRequests.fetchTraktResource(listId, collectionId, collectionType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement element) throws Exception {
                            ArrayList<Movies> dataMovies = new ArrayList<>();

                            if (element != null) {
                                JsonArray contentArray = element.getAsJsonArray();
                                int type = 0;
                                if (contentArray != null && contentArray.size() > 0) {
                                    int length = contentArray.size();
                                    String movieType = "", movieName;
                                    JsonElement movieTemp;
                                    int movieId;
                                    // up to eight entries, read from the end of the array
                                    for (int i = length - 1; i > length - 9 && i >= 0; i--) {
                                        // Walking backwards puts the last entry first: with 20
                                        // entries, indices 19 down to 12; with 3 entries, indices
                                        // 2, 1, 0.
                                        movieTemp = contentArray.get(i);
                                        movieType = movieTemp.getAsJsonObject().get("type").getAsString();
                                        movieName = movieTemp.getAsJsonObject().get(movieType).getAsJsonObject().get("title").getAsString();
                                        movieId = movieTemp.getAsJsonObject().get(movieType).getAsJsonObject().get("ids").getAsJsonObject().get("tmdb").getAsInt();
                                        Movies movie = new Movies();
                                        movie.setId(movieId);
                                        movie.setTitle(movieName);
                                        // Each entry is typed on its own: 1 for a non-movie entry.
                                        type = 0;
                                        if (!movieType.equals("movie")) {
                                            type = 1;
                                        }
                                        movie.setType(type);
                                        dataMovies.add(movie);

                                    }

                                }

                                // An empty array leaves the grid as the click left it, empty, so
                                // the category shows nothing.
                                if (dataMovies.size() > 0 ) {
                                    movies.addAll(dataMovies);
                                    movieAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {

                        }
                    }
                ));
    }




}
