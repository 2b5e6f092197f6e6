/*
 * Shows a grid of titles fetched page by page and opens a detail screen when one is tapped.
 * initViews binds the views and creates the shared movies list. initData then builds the adapter
 * on that list, wires the tap, scroll and pull-to-refresh listeners, and makes the first
 * loadMovies call. Each load parses the JSON results into Movies objects, and appendMovies adds
 * them to the list and hides the progress indicators. The page field is shared by the scroll
 * listener, the refresh listener and loadMovies, and releaseResources disposes the latest request.
 */
package com.obsanex.plus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obsanex.plus.DetailActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.adapter.MovieAdapter2;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.custom.EndlessScrollListener;
import com.obsanex.plus.model.Movies;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {

    private GridView gridView;
    private AppPreferences preferences;
    private MovieAdapter2 adapter;
    /**
     * Backing list of the adapter. appendMovies and the refresh listener change this same instance
     * in place, so the adapter and item clicks always see the current contents.
     */
    private ArrayList<Movies> movies;

    private ProgressBar loadingBar;
    private ProgressBar loadMoreBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the subscription of the latest loadMovies call; each call overwrites it, so
     * releaseResources can dispose only that one.
     */
    private io.reactivex.disposables.Disposable disposable;

    /**
     * Page number sent with the next request; it starts at 1, goes up by one per load-more and is
     * reset to 1 on refresh.
     */
    private int page = 1;

    public static HomeFragment newInstance() {
        // The arguments bundle is empty; the fragment takes no parameters.
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_grid;
    }

    @Override
    public void initData() {
        // Needs initViews to have run first, since the adapter is built on movies and attached to
        // gridView, and both are set there.
        adapter = new MovieAdapter2(movies, getHostContext(), delegate, 1);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes movies directly, which matches the grid because the adapter was
                // built on this same list.
                openDetail(movies.get(position));
            }
        });

        gridView.setOnScrollListener(new EndlessScrollListener(15) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // The onLoadMore parameter named page shadows the field, so the qualified name is
                // needed; the listener's own page count is ignored and the field is the only
                // counter sent to the API.
                HomeFragment.this.page++;

                loadMoreBar.setVisibility(View.VISIBLE);
                loadMovies();
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Clear data
                movies.clear();
                // Notifying right after clearing empties the grid at once, before the first page
                // of the new load arrives.
                adapter.notifyDataSetChanged();

                page = 1;
                loadMovies();
            }
        });

        loadMovies();

    }

    @Override
    public void initViews(View rootView) {

        // An existing list is kept when the view is rebuilt on the same fragment instance, so
        // items already loaded are not lost.
        if (movies == null) {
            movies = new ArrayList<>();
        }

        preferences = AppPreferences.getInstance(getHostContext());

        gridView = (GridView) rootView.findViewById(R.id.gridview);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        loadMoreBar = (ProgressBar) rootView.findViewById(R.id.loadmore);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);

    }

    private void loadMovies() {
        // Results are observed on the main thread because both consumers touch views and the
        // adapter.
        disposable = ApiRequests.fetchPagedQuery("",getHostContext(), page)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<com.google.gson.JsonElement>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull com.google.gson.JsonElement jsonElement) throws Exception {

                        // Collects one page so the shared list is changed only once, in
                        // appendMovies, after the whole page is parsed.
                        final ArrayList<Movies> list = new ArrayList<>();

                        if (jsonElement != null) {

                            com.google.gson.JsonArray arrayResult = jsonElement.getAsJsonObject().get("results").getAsJsonArray();

                            if (arrayResult != null && arrayResult.size() > 0) {

                                int size = arrayResult.size();

                                String thumb = "", cover = "";

                                // Any exception while parsing an item goes from accept to the
                                // error consumer, so none of that page's items are added.
                                for(int i=0; i<size; i++) {
                                    com.google.gson.JsonElement element = arrayResult.get(i);

                                    String title, year;
                                    String type_movie = element.getAsJsonObject().get("media_type").getAsString();

                                    Movies m =  new Movies();

                                    if (type_movie.equals("")) {
                                        title = element.getAsJsonObject().get("name").getAsString();
                                        year  = element.getAsJsonObject().get("first_air_date") .getAsString();
                                        m.setYear(year);
                                    } else {
                                        title = element.getAsJsonObject().get("title").getAsString();
                                        year  = element.getAsJsonObject().get("release_date") .getAsString();
                                        m.setYear(year);
                                    }

                                    int id = element.getAsJsonObject().get("").getAsInt();
                                    // A JSON null poster or backdrop path becomes an empty string,
                                    // so these Movies fields never receive null from here.
                                    thumb = (element.getAsJsonObject().get("poster_path").isJsonNull() ? "" : element.getAsJsonObject().get("poster_path").getAsString());
                                    cover = (element.getAsJsonObject().get("backdrop_path").isJsonNull() ? "" : element.getAsJsonObject().get("backdrop_path").getAsString());
                                    String overview = element.getAsJsonObject().get("overview").getAsString();


                                    m.setId(id);
                                    m.setTitle(title);

                                    m.setCover(cover);
                                    m.setOverview(overview);
                                    m.setThumb(thumb);
                                    // Type is 0 only when media_type is exactly movie; any other
                                    // value maps to 1.
                                    m.setType(type_movie.equals("movie") ? 0 : 1);
                                    list.add(m);
                                }

                                // Reached only when the page has at least one result.
                                appendMovies(list); //Append arraylist and show
                            }

                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        // Error handler
                        if (loadingBar != null) loadingBar.setVisibility(View.GONE);
                        if (loadMoreBar != null) loadMoreBar.setVisibility(View.GONE);
                        if (refreshLayout != null) refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void releaseResources() {
        // Stops delivery of the latest request so its consumers no longer touch the views.
        if (disposable != null) disposable.dispose();
    }

    /**
     * Passes each field of the tapped Movies as an extra under the AppConfig keys, using
     * getYearSplit for the year, then starts DetailActivity from the host context.
     */
    protected void openDetail(Movies movies) {
        Intent intent = new Intent();
        intent.setClass(getHostContext(), DetailActivity.class);
        intent.putExtra(AppConfig.movieIdKey, movies.getId());
        intent.putExtra(AppConfig.movieTitleKey, movies.getTitle());
        intent.putExtra(AppConfig.movieOverviewKey, movies.getOverview());
        intent.putExtra(AppConfig.movieTypeKey, movies.getType());
        intent.putExtra(AppConfig.movieYearKey, movies.getYearSplit());
        intent.putExtra(AppConfig.movieThumbKey, movies.getThumb());
        intent.putExtra(AppConfig.movieCoverKey, movies.getCover());

        getHostContext().startActivity(intent);
    }

    /**
     * Runs on the main thread with a non-empty page and adds it after the items already shown. It
     * then hides all three loading indicators, whichever of them started this load.
     */
    private void appendMovies(final ArrayList<Movies> list) {
        movies.addAll(list);

        adapter.notifyDataSetChanged();

        if (loadMoreBar != null) loadMoreBar.setVisibility(View.GONE);

        loadingBar.setVisibility(View.GONE);

        refreshLayout.setRefreshing(false);

    }

}
