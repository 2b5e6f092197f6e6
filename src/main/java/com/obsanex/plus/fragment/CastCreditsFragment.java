/*
 * Shows a grid of titles for one person. setupData sizes the grid, reads the Cast from the
 * arguments, and requests that person's credits by id. It then joins the cast and crew arrays into
 * one results array and maps them to Movies. The fragment's list and the adapter share one
 * ArrayList, so adding to movies and then notifying redraws the grid. The request's Disposable is
 * kept so unbindViews can cancel it.
 */
package com.obsanex.plus.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obsanex.plus.CastDetailActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.adapter.MovieAdapter2;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.model.Cast;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.parse.ResponseMapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * The titles of the person CastDetailActivity passes under "cast", from the film database's combined
 * credits; a tap opens that title.
 */
public class CastCreditsFragment extends BaseFragment {

    private GridView gridView;
    private ProgressBar progressBar;
    private ArrayList<Movies> movies;
    private Disposable creditsDisposable;

    public static CastCreditsFragment newInstance() {
        return new CastCreditsFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_see_also;
    }

    @Override
    public void initViews(View view) {
        gridView = view.findViewById(R.id.gridview);
        progressBar = view.findViewById(R.id.loading);
    }

    @Override
    public void setupData() {
        movies = new ArrayList<>();
        int columnCount = getResources().getInteger(R.integer.colum_movie_normal);
        // Each cell takes an equal share of the screen width: with a 1080 px screen and 3 columns,
        // a cell is 360 px wide.
        int width = AppUtils.getScreenWidth() / columnCount;
        MovieAdapter2 adapter = new MovieAdapter2(movies, getHostContext(), delegate, R.layout.item_movie);
        // Cells are 1.5 times as tall as they are wide: 360 * 9 / 6 = 540 px.
        adapter.setItemSize(width, width * 9 / 6);
        gridView.setNumColumns(columnCount);
        gridView.setAdapter(adapter);
        // Grid positions index straight into movies, because the adapter was given that same list.
        gridView.setOnItemClickListener((parent, view, position, id) -> openDetail(movies.get(position)));

        // CastDetailActivity may come without a cast.
        Cast cast = getArguments().getParcelable(CastDetailActivity.castKey);
        if (cast == null) {
            // With no cast, nothing is requested and the grid stays empty.
            return;
        }
        // The person id goes out as a string. Results come back on the main thread because the
        // callback touches the adapter and views.
        creditsDisposable = ApiRequests.fetchByName(getHostContext(), String.valueOf(cast.getPerson_id()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The credits list the titles under cast and crew; the mapper reads them under results.
                    JsonArray titles = response.getAsJsonObject().getAsJsonArray("cast");
                    titles.addAll(response.getAsJsonObject().getAsJsonArray("crew"));
                    JsonObject credits = new JsonObject();
                    credits.add("results", titles);
                    movies.addAll(ResponseMapper.parseMovies(credits));
                    adapter.notifyDataSetChanged();
                    // The loading bar is hidden on success and on error alike; after an error the
                    // grid just stays empty.
                    progressBar.setVisibility(View.GONE);
                }, throwable -> progressBar.setVisibility(View.GONE));
    }

    @Override
    public void unbindViews() {
        if (creditsDisposable != null) {
            creditsDisposable.dispose();
        }
    }
}
