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

import d.b.a.Glide;
import d.b.a.RequestManager;
import d.c.f.Gson;
import d.c.f.JsonArray;
import d.c.f.JsonElement;
import d.c.f.JsonObject;
import d.c.f.b0.TypeToken;
import i.a.s0.d.AndroidSchedulers;
import i.a.t0.NonNull;
import i.a.u0.CompositeDisposable;
import i.a.x0.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChoiceFragment extends BaseFragment {

    LinearLayout container;

    ProgressBar loadingBar;

    private LayoutInflater inflater;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choice;
    }

    private int maxResults = 300;

    private int page = 1;


    private RequestManager requestManager;

    private CompositeDisposable listDisposable;

    private CompositeDisposable detailDisposable;

    private String token = "";

    private AppPreferences prefs;
    private int layoutMode;

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static ChoiceFragment newInstance() {
        return new ChoiceFragment();
    }

    @Override
    public void setupData() {
        prefs = AppPreferences.getInstance(getHostContext());
        token = prefs.getString(AppConfig.collectionDataKey);
        layoutMode = prefs.getInt(AppConfig.mediaPosterSizeKey, 1);
        loadCollections();
    }

    @Override
    public void initViews(View view) {
        container = (LinearLayout) view.findViewById(R.id.container);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        // Composites are created once and reused when the view is rebuilt.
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
            requestManager = Glide.a(getActivity());
        }
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container.removeAllViews();
    }

    private void onShowHook() {
    }

    private void onHideHook() {
    }

    @Override
    public void unbindViews() {

    }

    /**
     * Disposing both composites stops pending list and detail callbacks from touching views after
     * they are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listDisposable != null)
            listDisposable.dispose();
        if (requestManager != null) {
            requestManager.onDestroy();
        }
        if (detailDisposable != null) {
            detailDisposable.dispose();
        }
    }

    private void loadCollections() {

        try {
            // With no stored collection data the four built-in curated lists are shown; the same
            // four are used when the stored data cannot be parsed.
            if (TextUtils.isEmpty(token)) {
                //default list
                loadTraktList("trakt_curator1", "reddit-top-250-2017-edition", "movies", "Reddit top 2017");
                loadTraktList("trakt_curator2", "imdb-top-rated-movies", "movies", "IMDB Top Rate");
                loadTraktList("trakt_curator3", "dc-extended-universe", "movies", "DC extended");
                loadTraktList("trakt_curator4", "marvel-cinematic-universe", "movies", "Marvel");
            } else {
                Gson gson = new Gson();
                // The stored string must be a JSON object whose "info" member is an array of
                // ChoiceCate; any other shape throws and falls through to the built-in lists.
                JsonElement dataBody = gson.a(token, JsonElement.class);
                Type listType = new TypeToken<ArrayList<ChoiceCate>>() {
                }.b();
                JsonObject jsonObject = dataBody.q();
                JsonElement jElement = jsonObject.a("info");
                ArrayList<ChoiceCate> decodeRss = gson.a(jElement, listType);
                for (ChoiceCate cateTemp : decodeRss) {
                    // A category typed "themoviedb" is loaded by its numeric list id only; every
                    // other type is treated as a curated list that needs both id and list_id.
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

    private void loadMovieDetail(final long movieId, final int type, final MovieAdapter adapter,
                                 final ArrayList<Movies> movies, final int position, String listId) {

        // only while fewer than 40 detail requests are held
        if (detailDisposable.c() < 40) {

            // Type 1 requests run with no retry and their result is dropped, so shows in a curated
            // row keep only title and id.
            if (type == 1) {
                detailDisposable.b(ApiRequests.fetchSeasons(getHostContext(), "tv", movieId)
                        .a(AndroidSchedulers.a())
                        .b(new Consumer<JsonElement>() {
                                @Override
                                public void a(@NonNull JsonElement element) throws Exception {
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void a(@NonNull Throwable throwable) throws Exception {
                                }
                            }
                        ));
            } else if (type == 0) {
                // Movie lookups retry up to fifty times, ten seconds apart, so a slow detail can
                // arrive long after the row is shown and still update it by position.
                detailDisposable.b(ApiRequests.fetchSeasons(getHostContext(), "movie", movieId)
                        .B(new RetryWithDelay(50, 10000))
                        .a(AndroidSchedulers.a())
                        .b(new Consumer<JsonElement>() {
                                @Override
                                public void a(@NonNull JsonElement element) throws Exception {
                                    String backDrop = element.q().a("backdrop_path").x();
                                    String posterPath = element.q().a("poster_path").x();
                                    String movieOverView = element.q().a("overview").x();
                                    String imdbId = element.q().a("imdb_id").x();
                                    String releaseYear = element.q().a("release_date").x();

                                    // Writes into the list passed in, which is the original
                                    // movieList, not the adapter's copy made in addCollectionRow;
                                    // the adapter only sees the change if it shares the same
                                    // Movies objects.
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
                                public void a(@NonNull Throwable throwable) throws Exception {
                                }
                            }
                        ));
            }
        }
    }

    private void loadTmdbList(final String listId, final String collectionType, final String collectionName) {
        listDisposable.b(ApiRequests.fetchPagedQuery(listId, getHostContext(), page)
                .B(new RetryWithDelay(5, 5000))
                .a(AndroidSchedulers.a())
                .b(new Consumer<JsonElement>() {
                        @Override
                        public void a(@NonNull JsonElement element) throws Exception {
                            ArrayList<Movies> movies = new ArrayList<>();
                            if (element != null) {
                                JsonArray contentArray = element.q().a("results").o();
                                String mediaType = "";
                                if (contentArray != null && contentArray.size() > 0) {
                                    int length = contentArray.size();
                                    String name, overview, posterPath, backDrop, releaseYear = "";
                                    JsonElement movieTemp;
                                    int movieId;
                                    for (int i = 0; i < length; i++) {
                                        movieTemp = contentArray.get(i);
                                        mediaType = movieTemp.q().a("media_type").x();

                                        if (mediaType.equals("tv")) {
                                            name = movieTemp.q().a("name").x();
                                            releaseYear = movieTemp.q().a("first_air_date").x();
                                        } else {
                                            releaseYear = movieTemp.q().a("release_date").x();
                                            name = movieTemp.q().a("title").x();
                                        }

                                        movieId = movieTemp.q().a("id").n();


                                        posterPath = "";
                                        backDrop = "";
                                        // A JSON null poster or backdrop stays as the empty string
                                        // instead of being read as text.
                                        if (!movieTemp.q().a("poster_path").z()) {
                                            posterPath = movieTemp.q().a("poster_path").x();
                                        }

                                        if (!movieTemp.q().a("backdrop_path").z()) {
                                            backDrop = movieTemp.q().a("backdrop_path").x();
                                        }
                                        overview = movieTemp.q().a("overview").x();
                                        Movies movie = new Movies();
                                        movie.setId(movieId);
                                        movie.setTitle(name);
                                        if (backDrop != null) {
                                            movie.setCover(backDrop);
                                        }
                                        movie.setOverview(overview);
                                        movie.setYear(releaseYear);
                                        movie.setThumb(posterPath);
                                        // Anything not exactly "movie", including a missing media
                                        // type, is treated as type 1.
                                        movie.setType(!mediaType.equals("movie") ? 1 : 0);
                                        movies.add(movie);

                                    }
                                }
                                if (movies.size() > 0) {
                                    // The row's type comes from the last item in the results,
                                    // since mediaType is overwritten on each pass.
                                    addCollectionRow("themoviedb", listId, mediaType, collectionName, movies);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void a(@NonNull Throwable throwable) throws Exception {

                        }
                    }
                ));
    }

    private void loadTraktList(final String listId, final String collectionId, final String collectionType, final String collectionName) {
        listDisposable.b(ApiRequests.fetchTraktResource(listId, collectionId, collectionType)
                .a(AndroidSchedulers.a())
                .b(new Consumer<JsonElement>() {
                        @Override
                        public void a(@NonNull JsonElement element) throws Exception {
                            ArrayList<Movies> movies = new ArrayList<>();

                            if (element != null) {
                                JsonArray contentArray = element.o();
                                String movieType = "";
                                if (contentArray != null && contentArray.size() > 0) {
                                    int length = contentArray.size();
                                    String movieName;
                                    JsonElement movieTemp;
                                    int movieId;
                                    // up to eight entries, read from the end of the array
                                    for (int i = length - 1; i > length - 9 && i >= 0; i--) {
                                        movieTemp = contentArray.get(i);
                                        movieType = movieTemp.q().a("type").x();
                                        movieName = movieTemp.q().a("movie").q().a("title").x();
                                        movieId = movieTemp.q().a("movie").q().a("ids").q().a("tmdb").n();
                                        Movies movie = new Movies();
                                        movie.setId(movieId);
                                        movie.setTitle(movieName);
                                        movies.add(movie);
                                        // The comparison result is discarded and every curated
                                        // entry is set to type 0, so all of them take the movie
                                        // detail path later.
                                        movieType.equals("movie");
                                        movie.setType(0);

                                    }

                                }

                                // Called even when the array is empty, so a curated list with no
                                // entries still produces a header row with an empty strip.
                                addCollectionRow(listId, collectionId, movieType, collectionName, movies);

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void a(@NonNull Throwable throwable) throws Exception {

                        }
                    }
                ));
    }

    private void addCollectionRow(final String listId, final String collectionId, final String movieType, String title, final ArrayList<Movies> movieList) {

        // Inflated without a parent; the row is attached later on the main thread.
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

        // The adapter gets its own list so later changes to movieList do not alter the adapter's
        // item count.
        final ArrayList<Movies> movies = new ArrayList<>();
        movies.addAll(movieList);

        recyclerHorizontal.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerHorizontal.a(new DividerDecoration(getResources().getDrawable(R.drawable.horizontal_divider), false, false));
        recyclerHorizontal.setHasFixedSize(true);
        recyclerHorizontal.setItemAnimator(null);


        final MovieAdapter adapter = new MovieAdapter(requestManager, movies, getContext(), new MovieClickCallback() {
            @Override
            public void onMovieClick(Movies movie, int position) {
                openDetail(movie);
            }
        });

        int numColumn = 4;
        if (layoutMode == 1) {
            numColumn = 4;
        } else if (layoutMode == 0) {
            numColumn = 5;
        } else if (layoutMode == 2) {
            numColumn = 3;
        }
        // Poster height is width times 9/6; on a 1080 px screen with four columns that gives 270
        // by 405.
        int posterWidth = AppUtils.getScreenWidth() / numColumn;
        adapter.setItemSize(posterWidth, (posterWidth * 9) / 6);

        recyclerHorizontal.setAdapter(adapter);

        // Rows are appended in the order their responses arrive, not in category order, and each
        // arrival hides the loading bar.
        Handler handler = new Handler(Looper.getMainLooper());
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

        // Rows loaded by list id carry full details already; only curated rows need per-item
        // lookups.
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
