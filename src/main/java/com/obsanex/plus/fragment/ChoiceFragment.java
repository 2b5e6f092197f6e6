/*
 * Builds a vertical stack of horizontal poster rows, one per movie collection. setupData reads a
 * stored JSON category list from AppPreferences, or falls back to four built-in lists, and
 * loadCollections starts one request per list. Each response is parsed on the main thread into
 * Movies and handed to addCollectionRow, which inflates a row, attaches a MovieAdapter and appends
 * the row to container. Rows from fetchTraktResource carry only ids and titles, so
 * addCollectionRow then calls loadMovieDetail for each item to fill in its artwork and text in
 * place. listDisposable holds list requests and detailDisposable holds detail requests, and
 * onDestroyView clears both.
 */
package com.obsanex.plus.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsanex.plus.DetailCollectionActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.adapter.MovieAdapter;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.api.RetryWithDelay;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.callback.MovieClickCallback;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.custom.DividerDecoration;
import com.obsanex.plus.model.ChoiceCate;
import com.obsanex.plus.model.Movies;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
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

/**
 * Depends on initViews running before setupData, because loadCollections subscribes into
 * listDisposable and addCollectionRow inflates with inflater, and both are created in initViews.
 */
public class ChoiceFragment extends BaseFragment {

    /**
     * Receives one inflated row per loaded collection, in the order the responses arrive rather
     * than the order the lists were requested.
     */
    LinearLayout container;

    /**
     * Shown while views are set up and hidden by the first row that is added.
     */
    ProgressBar loadingBar;

    private LayoutInflater inflater;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choice;
    }

    private int maxResults = 300;

    /**
     * Page number passed to fetchPagedQuery; nothing in this class changes it, so every list
     * request asks for page 1.
     */
    private int page = 1;


    /**
     * Glide request manager bound to the host activity, shared by the MovieAdapter of every row
     * and released in onDestroyView.
     */
    private RequestManager requestManager;

    private CompositeDisposable listDisposable;

    /**
     * Holds the requests from loadMovieDetail; its size doubles as the cap that loadMovieDetail
     * checks, and entries leave it only when onDestroyView clears it.
     */
    private CompositeDisposable detailDisposable;

    /**
     * Stored JSON collection config read from collectionDataKey; an empty value means the built-in
     * lists are used.
     */
    private String token = "";

    private AppPreferences prefs;
    /**
     * Poster size preference, default 1; addCollectionRow maps 0, 1 and 2 to 5, 4 and 3 posters
     * per screen width.
     */
    private int layoutMode;

    /**
     * Screen width in pixels from the system display metrics; addCollectionRow sizes posters with
     * AppUtils.getScreenWidth instead.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static ChoiceFragment newInstance() {
        return new ChoiceFragment();
    }

    @Override
    public void setupData() {
        // Both preferences are read before loadCollections, because the row requests depend on
        // token and the poster sizing in addCollectionRow depends on layoutMode.
        prefs = AppPreferences.getInstance(getHostContext());
        token = prefs.getString(AppConfig.collectionDataKey);
        layoutMode = prefs.getInt(AppConfig.mediaPosterSizeKey, 1);
        loadCollections();
    }

    @Override
    public void initViews(View view) {
        container = (LinearLayout) view.findViewById(R.id.container);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        // The disposables and the Glide manager are created only when missing, so a repeat call
        // keeps any requests already held.
        if (listDisposable == null) {
            listDisposable = new CompositeDisposable();
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        if (detailDisposable == null) {
            detailDisposable = new CompositeDisposable();
        }
        if (requestManager == null) {
            requestManager = Glide.with(getActivity());
        }
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts the container empty; rows are added only by addCollectionRow.
        container.removeAllViews();
    }

    private void onShowHook() {
    }

    private void onHideHook() {
    }

    @Override
    public void unbindViews() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both composites disposes in-flight list and detail requests, so no callback
        // adds rows or updates adapters after the view is gone, and the detail cap starts again
        // from zero.
        if (listDisposable != null)
            listDisposable.clear();
        if (requestManager != null) {
            requestManager.onDestroy();
        }
        if (detailDisposable != null) {
            detailDisposable.clear();
        }
    }

    private void loadCollections() {

        // Any exception while parsing the stored JSON lands in the catch and loads the four
        // built-in lists. A malformed string is one cause, and so is a missing "info" array,
        // because gson yields null and iterating null throws. Rows already requested before the
        // failure are kept as well.
        try {
            if (TextUtils.isEmpty(token)) {
                //default list
                loadTraktList("trakt_curator1", "reddit-top-250-2017-edition", "movies", "Reddit top 2017");
                loadTraktList("trakt_curator2", "imdb-top-rated-movies", "movies", "IMDB Top Rate");
                loadTraktList("trakt_curator3", "dc-extended-universe", "movies", "DC extended");
                loadTraktList("trakt_curator4", "marvel-cinematic-universe", "movies", "Marvel");
            } else {
                Gson gson = new Gson();
                // Expects an object whose "info" member is an array of ChoiceCate entries.
                JsonElement dataBody = gson.fromJson(token, JsonElement.class);
                Type listType = new TypeToken<ArrayList<ChoiceCate>>() {
                }.getType();
                JsonObject jsonObject = dataBody.getAsJsonObject();
                JsonElement jElement = jsonObject.get("info");
                ArrayList<ChoiceCate> storedCategories = gson.fromJson(jElement, listType);
                for (ChoiceCate cateTemp : storedCategories) {
                    // Entries typed "themoviedb" go through the paged query by list_id. Every
                    // other type is sent to fetchTraktResource as an id plus list_id, with the
                    // type passed as the collection type.
                    if (cateTemp.getType().equals("themoviedb")) {
                        loadTmdbList(String.valueOf(cateTemp.getList_id()), cateTemp.getType(), cateTemp.getName());
                    } else {
                        loadTraktList(cateTemp.getId(), String.valueOf(cateTemp.getList_id()), cateTemp.getType(), cateTemp.getName());
                    }
                }
            }
        } catch (Exception e) {
            loadTraktList("trakt_curator1", "reddit-top-250-2017-edition", "movies", "Reddit top 2017");
            loadTraktList("trakt_curator2", "imdb-top-rated-movies", "movies", "IMDB Top Rate");
            loadTraktList("trakt_curator3", "dc-extended-universe", "movies", "DC extended");
            loadTraktList("trakt_curator4", "marvel-cinematic-universe", "movies", "Marvel");
        }
    }

    /**
     * Fetches details for one item, writes them into movies at position and refreshes that single
     * adapter slot. movies must hold the same Movies objects the adapter shows; addCollectionRow
     * ensures this, because the adapter's copy shares its element references with the list passed
     * here.
     */
    private void loadMovieDetail(final long movieId, final int type, final MovieAdapter adapter,
                                 final ArrayList<Movies> movies, final int position, String listId) {

        // only while fewer than 40 detail requests are held
        if (detailDisposable.size() < 40) {

            // Because detailDisposable is emptied only in onDestroyView, at most 40 detail
            // requests start per view. With five 8-item rows already requesting, every item of a
            // sixth row gets none.
            if (type == 1) {
                // TV items take the "tv" endpoint without retry, and the success handler ignores
                // the result, so the item keeps only the title and id from the list.
                detailDisposable.add(ApiRequests.fetchSeasons(getHostContext(), "tv", movieId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<JsonElement>() {
                                @Override
                                public void accept(@NonNull JsonElement element) throws Exception {
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                }
                            }
                        ));
            } else if (type == 0) {
                // Movie items retry through RetryWithDelay before an error reaches the empty error
                // handler.
                detailDisposable.add(ApiRequests.fetchSeasons(getHostContext(), "movie", movieId)
                        .retryWhen(new RetryWithDelay(50, 10000))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<JsonElement>() {
                                @Override
                                public void accept(@NonNull JsonElement element) throws Exception {
                                    // A null backdrop, poster or imdb id becomes an empty string,
                                    // while overview and release_date are read as strings
                                    // directly.
                                    String backDrop = element.getAsJsonObject().get("backdrop_path").isJsonNull() ? "" : element.getAsJsonObject().get("backdrop_path").getAsString();
                                    String posterPath = element.getAsJsonObject().get("poster_path").isJsonNull() ? "" : element.getAsJsonObject().get("poster_path").getAsString();
                                    String movieOverView = element.getAsJsonObject().get("overview").getAsString();
                                    String imdbId = element.getAsJsonObject().get("imdb_id").isJsonNull() ? "" : element.getAsJsonObject().get("imdb_id").getAsString();
                                    String releaseYear = element.getAsJsonObject().get("release_date").getAsString();

                                    // Writing through movies.get(position) changes the object the
                                    // adapter is showing, so notifyItemChanged(position) redraws
                                    // only that poster.
                                    movies.get(position).setCover(backDrop);
                                    if (!TextUtils.isEmpty(posterPath)) {
                                        movies.get(position).setThumb(posterPath);
                                    } else {
                                        movies.get(position).setThumb("");
                                    }
                                    movies.get(position).setOverview(movieOverView);
                                    movies.get(position).setYear(releaseYear);
                                    adapter.notifyItemChanged(position);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                }
                            }
                        ));
            }
        }
    }

    /**
     * Requests one page of the list through fetchPagedQuery, retried through RetryWithDelay, and
     * on the main thread turns each "results" entry into a Movies with id, title, year, overview,
     * artwork and type. Only a non-empty result adds a row. The row is tagged with the literal
     * "themoviedb" as its id, so addCollectionRow skips detail loading for it, and its type is the
     * media_type of the last entry.
     */
    private void loadTmdbList(final String listId, final String collectionType, final String collectionName) {
        listDisposable.add(ApiRequests.fetchPagedQuery(listId, getHostContext(), page)
                .retryWhen(new RetryWithDelay(5, 5000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement element) throws Exception {
                            ArrayList<Movies> movies = new ArrayList<>();
                            if (element != null) {
                                JsonArray contentArray = element.getAsJsonObject().get("results").getAsJsonArray();
                                String mediaType = "";
                                if (contentArray != null && contentArray.size() > 0) {
                                    int length = contentArray.size();
                                    String name, overview, posterPath, backDrop, releaseYear = "";
                                    JsonElement movieTemp;
                                    int movieId;
                                    for (int i = 0; i < length; i++) {
                                        movieTemp = contentArray.get(i);
                                        mediaType = movieTemp.getAsJsonObject().get("media_type").getAsString();

                                        // TV entries carry their title in "name" and their date in
                                        // "first_air_date"; any other entry reads "title" and
                                        // "release_date".
                                        if (mediaType.equals("tv")) {
                                            name = movieTemp.getAsJsonObject().get("name").getAsString();
                                            releaseYear = movieTemp.getAsJsonObject().get("first_air_date").getAsString();
                                        } else {
                                            releaseYear = movieTemp.getAsJsonObject().get("release_date").getAsString();
                                            name = movieTemp.getAsJsonObject().get("title").getAsString();
                                        }

                                        movieId = movieTemp.getAsJsonObject().get("id").getAsInt();


                                        // Reset for each entry, so a null path never carries over
                                        // the previous entry's artwork.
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
                                        // Only media_type "movie" maps to 0; "tv" or any other
                                        // value maps to 1.
                                        movie.setType(!mediaType.equals("movie") ? 1 : 0);
                                        movies.add(movie);

                                    }
                                }
                                if (movies.size() > 0) {
                                    addCollectionRow("themoviedb", listId, mediaType, collectionName, movies);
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
     * Fetches a list by id and slug. The response is a bare array whose entries nest the item
     * under a key named by their "type" value. Only the title, tmdb id and type are copied, so
     * addCollectionRow follows up with detail requests. Unlike loadTmdbList, a row is added even
     * when the array is empty, and that row has an empty type.
     */
    private void loadTraktList(final String listId, final String collectionId, final String collectionType, final String collectionName) {
        listDisposable.add(ApiRequests.fetchTraktResource(listId, collectionId, collectionType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement element) throws Exception {
                            ArrayList<Movies> movies = new ArrayList<>();

                            if (element != null) {
                                JsonArray contentArray = element.getAsJsonArray();
                                String movieType = "";
                                if (contentArray != null && contentArray.size() > 0) {
                                    int length = contentArray.size();
                                    String movieName;
                                    JsonElement movieTemp;
                                    int movieId;
                                    // up to eight entries, read from the end of the array
                                    for (int i = length - 1; i > length - 9 && i >= 0; i--) {
                                        // Reading backwards puts the last entry first: with 20
                                        // entries the row holds indices 19 down to 12; with 3
                                        // entries it holds 2, 1, 0.
                                        movieTemp = contentArray.get(i);
                                        movieType = movieTemp.getAsJsonObject().get("type").getAsString();
                                        // The entry's "type" value, such as "movie", is also the
                                        // key of the nested object that holds the title and ids.
                                        movieName = movieTemp.getAsJsonObject().get(movieType).getAsJsonObject().get("title").getAsString();
                                        movieId = movieTemp.getAsJsonObject().get(movieType).getAsJsonObject().get("ids").getAsJsonObject().get("tmdb").getAsInt();
                                        Movies movie = new Movies();
                                        movie.setId(movieId);
                                        movie.setTitle(movieName);
                                        movies.add(movie);
                                        // A non-movie entry is type 1, so it takes the show detail
                                        // path later.
                                        movie.setType(movieType.equals("movie") ? 0 : 1);

                                    }

                                }

                                // movieType is the type of the last entry read, which is the
                                // earliest of the eight, and it becomes the row type sent by the
                                // header click.
                                addCollectionRow(listId, collectionId, movieType, collectionName, movies);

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
     * Inflates one row and wires its header to open DetailCollectionActivity with the list's id,
     * list_id, type and title. It sizes posters from layoutMode and appends the row through the
     * main looper. The adapter gets its own list, but that list shares its Movies objects with
     * movieList, which loadMovieDetail relies on when it updates movieList by index.
     */
    private void addCollectionRow(final String listId, final String collectionId, final String movieType, String title, final ArrayList<Movies> movieList) {

        final View row = inflater.inflate(R.layout.item_collection_horizontal, null);
        final RecyclerView recyclerHorizontal = (RecyclerView) row.findViewById(R.id.list_horizontal);
        TextView mColumnGridTextView = (TextView) row.findViewById(R.id.tvNameCollection);

        View vHeader = row.findViewById(R.id.vHeader);

        mColumnGridTextView.setText(title);

        vHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostContext(), DetailCollectionActivity.class);
                intent.putExtra("id", listId);
                intent.putExtra("list_id", collectionId);
                intent.putExtra("type", movieType);
                intent.putExtra("name", title);
                startActivity(intent);
            }
        });

        final ArrayList<Movies> movies = new ArrayList<>();
        movies.addAll(movieList);

        recyclerHorizontal.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerHorizontal.addItemDecoration(new DividerDecoration(getResources().getDrawable(R.drawable.horizontal_divider), false, false));
        recyclerHorizontal.setHasFixedSize(true);
        // With no item animator, the per-item refreshes from loadMovieDetail redraw without a
        // change animation.
        recyclerHorizontal.setItemAnimator(null);


        final MovieAdapter adapter = new MovieAdapter(requestManager, movies, getContext(), new MovieClickCallback() {
            @Override
            public void onMovieClick(Movies movie, int position) {
                openDetail(movie);
            }
        });

        // The default of 4 also covers any layoutMode other than 0, 1 and 2.
        int numColumn = 4;
        if (layoutMode == 1) {
            numColumn = 4;
        } else if (layoutMode == 0) {
            numColumn = 5;
        } else if (layoutMode == 2) {
            numColumn = 3;
        }
        // Height is width times 1.5 in integer math: a 1080 px screen gives 270 by 405 at
        // layoutMode 1 and 216 by 324 at mode 0.
        int posterWidth = AppUtils.getScreenWidth() / numColumn;
        adapter.setItemSize(posterWidth, (posterWidth * 9) / 6);

        recyclerHorizontal.setAdapter(adapter);

        Handler handler = new Handler(Looper.getMainLooper());
        // The row is attached in a later main-looper message, and the first row posted this way
        // hides loadingBar.
        handler.post(new Runnable() {
            public void run() {
                AppUtils.isTvDevice(getHostContext());

                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
                if (container != null) {
                    container.addView(row);
                }
            }
        });

        // Only rows not tagged "themoviedb" need detail requests, since rows from loadTmdbList
        // already carry artwork and overview; each item's type picks the movie or tv path.
        if (!listId.equals("themoviedb")) {

            for (int i = 0; i < movieList.size(); i++) {

                if (movieList.get(i).getType() == 0) {
                    loadMovieDetail(movieList.get(i).getId(), 0, adapter, movieList, i, collectionId);
                } else {
                    loadMovieDetail(movieList.get(i).getId(), 1, adapter, movieList, i, collectionId);
                }

            }
        }

    }


}
