/*
 * Shared fragment base. It keeps the host context from onAttach, runs initViews on the inflated
 * view and the data hooks in onViewCreated, and offers helpers to open a title's detail screen,
 * size grid posters, and show or toggle the watch-list mark. The watch-list helpers open a new
 * FilmDatabaseHelper on each call. toggleWatchList also posts additions to Trakt when a Trakt
 * token is stored.
 */
package com.obsanex.plus.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.JsonParser;
import com.obsanex.plus.DetailActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.model.WatchList;

/**
 * Fragment base: inflates the layout and runs initViews, then the data hooks once the view exists; the
 * release hooks run when the view goes. Fragments override either setupData/unbindViews or
 * initData/releaseResources.
 */
public abstract class BaseFragment extends Fragment {

    protected RequestManager delegate;
    /**
     * Set in onAttach and never cleared, so it is null before the first attach. openDetail and the
     * watch-list helpers depend on it.
     */
    private Context hostContext;

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public void setupData() {
    }

    public void unbindViews() {
    }

    public void initData() {
    }

    public void releaseResources() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        delegate = Glide.with(context.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so the views found in initViews are ready for both
        // data hooks.
        setupData();
        initData();
    }

    @Override
    public void onDestroyView() {
        unbindViews();
        releaseResources();
        super.onDestroyView();
    }

    public Context getHostContext() {
        return hostContext;
    }

    /**
     * Opens the title's detail screen.
     */
    protected void openDetail(Movies movie) {
        // Spreads the Movies into the seven values the overload puts in the intent, using
        // getYearSplit as the year.
        openDetail(movie.getId(), movie.getTitle(), movie.getOverview(), movie.getType(), movie.getYearSplit(),
                movie.getThumb(), movie.getCover());
    }

    protected void openDetail(long id, String title, String overview, int type, String year, String thumb, String cover) {
        // Each value goes under its own AppConfig key, so DetailActivity has to read them back by
        // those same keys.
        Intent intent = new Intent(getHostContext(), DetailActivity.class);
        intent.putExtra(AppConfig.movieIdKey, id);
        intent.putExtra(AppConfig.movieTitleKey, title);
        intent.putExtra(AppConfig.movieOverviewKey, overview);
        intent.putExtra(AppConfig.movieTypeKey, type);
        intent.putExtra(AppConfig.movieYearKey, year);
        intent.putExtra(AppConfig.movieThumbKey, thumb);
        intent.putExtra(AppConfig.movieCoverKey, cover);
        startActivity(intent);
    }

    /**
     * A poster's width in a grid of that many columns across the screen, with a margin_item on each side of each.
     */
    protected int columnWidth(int columns) {
        // Columns must be at least 1. For example, a 1080 px screen, a 16 px margin and 3 columns
        // give (1080 - 16 * 4) / 3 = 338 px, since integer division drops the remainder.
        return (AppUtils.getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.margin_item) * (columns + 1)) / columns;
    }

    /**
     * The title's watch-list mark (type 0 movie, 1 TV show) shows whether the local watch-list holds it.
     */
    protected void showWatchListMark(View mark, long id, int type) {
        // Any type other than 0 is looked up as a show.
        mark.setActivated(new FilmDatabaseHelper(getHostContext()).isInWatchList(String.valueOf(id),
                type == 0 ? AppConfig.traktTypeMovie : AppConfig.traktTypeShow));
    }

    /**
     * A tap on the mark takes the title off the local watch-list, or puts it there and, signed in, on Trakt's.
     */
    protected void toggleWatchList(View mark, long id, int type, String title, String year, String thumb, String cover) {
        FilmDatabaseHelper database = new FilmDatabaseHelper(getHostContext());
        // The mark's current state, not a fresh database check, decides between removing and
        // inserting, so showWatchListMark must have set it first.
        if (mark.isActivated()) {
            database.deleteWatchListItem(String.valueOf(id), type == 0 ? AppConfig.traktTypeMovie : AppConfig.traktTypeShow);
        } else {
            WatchList item = new WatchList();
            item.setmMovieId(String.valueOf(id));
            item.setName(title);
            item.setYear(year);
            item.setThumb(thumb);
            item.setCover(cover);
            item.setTmdb_type(type);
            database.insertWatchList(item);
            // Only additions go to Trakt; a removal changes the local list alone.
            String token = AppPreferences.getInstance(getHostContext()).getString(AppConfig.traktTokenKey);
            if (!TextUtils.isEmpty(token)) {
                // The body is a one-item array of TMDB ids, so id 603 gives
                // [{"ids":{"tmdb":603}}]. The answer and any error are ignored, so the local
                // insert stands whether or not Trakt accepts it.
                ApiRequests.postTraktWatchlist(JsonParser.parseString("[{\"ids\":{\"tmdb\":" + id + "}}]").getAsJsonArray(),
                        type == 0 ? "movies" : "shows", token).subscribe(response -> {
                }, throwable -> {
                });
            }
        }
        // Flips the mark after the database change, so it shows the new state without reading the
        // database again.
        mark.setActivated(!mark.isActivated());
    }
}
