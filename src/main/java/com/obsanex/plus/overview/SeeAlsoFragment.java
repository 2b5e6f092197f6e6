/*
 * setupData reads the type, id and heading from the arguments and sizes the grid columns and
 * poster cells from the poster-size preference and the screen width. It attaches MovieAdapter2
 * over the movies list, then calls loadMovies. Results are observed on the main thread in
 * loadObserver, which appends to that list and refreshes the grid; errors only hide the progress
 * bar. The subscription is kept so unbindViews can dispose of it, which stops later callbacks from
 * reaching the views.
 */
package com.obsanex.plus.overview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.obsanex.plus.DetailActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.adapter.MovieAdapter2;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.parse.ContentSelectLogger;
import com.obsanex.plus.parse.ResponseMapper;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * Grid of related titles for the item given in the arguments, filled asynchronously from
 * ApiRequests.fetchRecommendations. Tapping an entry opens DetailActivity.
 */
public class SeeAlsoFragment extends BaseFragment {

    private GridView gridView;
    private MovieAdapter2 adapter;
    private ProgressBar progressBar;
    private int type = 0;
    private long movieId;
    /**
     * This one list is shared by the adapter, the click handler and loadObserver, which appends to
     * it.
     */
    private ArrayList<Movies> movies;
    private int columnCount;
    private String heading;
    /**
     * Holds the request started by loadMovies; it is null if setupData never ran.
     */
    private Disposable loadSubscription;

    /**
     * Arguments start empty. Callers must put the type and id in before setupData, otherwise the
     * request uses 0 for both.
     */
    public static SeeAlsoFragment newInstance() {
        Bundle args = new Bundle();
        SeeAlsoFragment fragment = new SeeAlsoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The request uses the current type and movieId fields, so setupData must set them first.
     * observeOn makes both consumers run on the main thread, where they may touch views.
     */
    private void loadMovies() {
        // A load error only hides the progress bar.
        this.loadSubscription = ApiRequests.fetchRecommendations(this.getHostContext(), type, movieId).observeOn(AndroidSchedulers.mainThread()).subscribe(loadObserver, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Appends to the same list the adapter was built with, so notifyDataSetChanged shows the new
     * items. A null parse result leaves the list as it is but still hides the progress bar. The
     * bar is also hidden when the request fails.
     */
    private  Consumer<JsonElement> loadObserver = new Consumer<JsonElement>() {

        @Override
        public void accept(JsonElement element) throws Exception {
            // type is read when the response arrives, not when the request was made.
            ArrayList<Movies> newItems = ResponseMapper.parseMoviesByType(element, type);
            if (newItems != null) {
                movies.addAll(newItems);
                adapter.notifyDataSetChanged();
                gridView.invalidateViews();
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    public int getFocusedPosition() {
        return gridView.getSelectedItemPosition();
    }

    public boolean isListFocused() {
        return gridView.isFocused();
    }

    /**
     * Logs the selection before starting DetailActivity with the item's id, title, overview, type,
     * year and images. The activity is started from the host context rather than from the
     * fragment.
     */
    protected void openDetail(Movies selectedValue) {
        ContentSelectLogger.logSelectContent("Detail", getActivity(), "click", selectedValue.getTitle());
        Intent intent = new Intent();
        intent.setClass(getHostContext(), DetailActivity.class);
        intent.putExtra(AppConfig.movieIdKey, selectedValue.getId());
        intent.putExtra(AppConfig.movieTitleKey, selectedValue.getTitle());
        intent.putExtra(AppConfig.movieOverviewKey, selectedValue.getOverview());
        intent.putExtra(AppConfig.movieTypeKey, selectedValue.getType());
        intent.putExtra(AppConfig.movieYearKey, selectedValue.getYearSplit());
        intent.putExtra(AppConfig.movieThumbKey, selectedValue.getThumb());
        intent.putExtra(AppConfig.movieCoverKey, selectedValue.getCover());
        getHostContext().startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_see_also;
    }

    @Override
    public void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.gridview);
        progressBar = (ProgressBar) view.findViewById(R.id.loading);
        // The list is created only when missing, so the adapter built in setupData always gets a
        // non-null list.
        if (movies == null) {
            movies = new ArrayList<>();
        }
    }

    @Override
    public void setupData() {
        type = getArguments().getInt(AppConfig.movieTypeKey);
        movieId = getArguments().getLong(AppConfig.movieIdKey);
        heading = getArguments().getString(AppConfig.movieImdbIdKey);
        // The poster-size preference defaults to 1. The value 0 picks the small column count and 2
        // picks the large one; any other value keeps the normal count.
        int size = AppPreferences.getInstance(getHostContext()).getInt(AppConfig.mediaPosterSizeKey, 1);
        columnCount = getResources().getInteger(R.integer.colum_movie_normal);
        if (size == 1)
            columnCount = getResources().getInteger(R.integer.colum_movie_normal);
        else if (size == 0)
            columnCount = getResources().getInteger(R.integer.colum_movie_small);
        else if (size == 2)
            columnCount = getResources().getInteger(R.integer.colum_movie_large);
        gridView.setNumColumns(columnCount);
        // For example, 3 columns with a 10 px margin on a 1080 px screen gives space 40, width 346
        // and height 519 after integer truncation.
        int space = getResources().getDimensionPixelOffset(R.dimen.margin_item) * (columnCount + 1);
        int width = (AppUtils.getScreenWidth() - space) / columnCount;
        int padding = 9;
        // Poster height is 1.5 times its width.
        int height = width * padding / 6;
        adapter = new MovieAdapter2(movies, getHostContext(), this.delegate, size);
        adapter.setItemSize(width, height);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter displays, so the tapped cell and
                // the opened item match.
                openDetail(movies.get(position));
            }
        });
        loadMovies();
    }

    /**
     * Returns 0 until setupData has computed the column count.
     */
    public int getSpanCount()

    {
        return columnCount;
    }

    @Override
    public void unbindViews() {
        // Disposing stops both load consumers from running after the views are released.
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }
    }

}
