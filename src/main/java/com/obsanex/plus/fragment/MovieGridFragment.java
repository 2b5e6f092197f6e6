/*
 * Shows a paged grid of movies or shows for one category and opens a details screen on tap.
 * setupData reads type and category, sets the grid's columns from the poster-size preference, and
 * wires pull-to-refresh and endless scrolling; both set page and call loadMovies. Each response is
 * parsed by type and appended to the movies list on the main thread, and both observers hide every
 * progress view. Only one request is live at a time because loadMovies disposes the previous one.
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
import com.obsanex.plus.model.Category;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.parse.ContentSelectLogger;
import com.obsanex.plus.parse.ResponseMapper;

import com.google.gson.JsonElement;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class MovieGridFragment extends BaseFragment{
	private ProgressBar loadMoreProgress, loadingProgress;
	private MovieAdapter2 adapter;
	private ArrayList<Movies> movies;
	private GridView gridView;
	private Disposable disposable;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * page is 1 on the first load and after a refresh; otherwise it takes the page number passed
	 * to onLoadMore.
	 */
	private int type, page = 1;
    private Category category;

	public static MovieGridFragment newInstance() {
		Bundle args = new Bundle();
		MovieGridFragment fragment = new MovieGridFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Logs the selection, then passes the item's id, title, overview, type, split year, thumb and
	 * cover as extras to DetailActivity, which is started through the host context.
	 */
	protected void openDetail(Movies item){
		ContentSelectLogger.logSelectContent("Detail", getActivity(), "click", item.getTitle());
		Intent intent = new Intent();
		intent.setClass(getHostContext(), DetailActivity.class);
		intent.putExtra(AppConfig.movieIdKey, item.getId());
		intent.putExtra(AppConfig.movieTitleKey, item.getTitle());
		intent.putExtra(AppConfig.movieOverviewKey,
				item.getOverview());
		intent.putExtra(AppConfig.movieTypeKey, item.getType());
		intent.putExtra(AppConfig.movieYearKey, item.getYearSplit());
		intent.putExtra(AppConfig.movieThumbKey,
				item.getThumb());
		intent.putExtra(AppConfig.movieCoverKey,
				item.getCover());
		getHostContext().startActivity(intent);
	}

	/**
	 * Each call disposes of the previous subscription before replacing the field. Only the latest
	 * one is disposed in unbindViews.
	 */
	private void loadMovies() {
		if(disposable != null)disposable.dispose();
		disposable = ApiRequests.discoverByGenre(getHostContext(), String.valueOf(category.getId()), page, type, "")
							.observeOn(AndroidSchedulers.mainThread()).subscribe(movieObserver, errorObserver);
	}

	private Consumer<JsonElement> movieObserver = new Consumer<JsonElement>() {
		@Override
		public void accept(JsonElement jsonElement) throws Exception {
			// The same type field that chose the request also chooses how the response is parsed.
			ArrayList<Movies> moviesList = ResponseMapper.parseMoviesByType(jsonElement, type);
			if(loadingProgress != null)loadingProgress.setVisibility(View.GONE);
			if(loadMoreProgress != null)loadMoreProgress.setVisibility(View.GONE);
			if(refreshLayout != null)refreshLayout.setRefreshing(false);
			// Parsed movies are appended, so later pages add to the grid; only a refresh empties
			// it.
			if(moviesList != null){
				movies.addAll(moviesList);
				adapter.notifyDataSetChanged();
				gridView.invalidateViews();
			}

		}
	};

	private Consumer<Throwable> errorObserver = new Consumer<Throwable>() {
		@Override
		public void accept(Throwable throwable) throws Exception {
			if(loadingProgress != null)loadingProgress.setVisibility(View.GONE);
			if(loadMoreProgress != null)loadMoreProgress.setVisibility(View.GONE);
			if(refreshLayout != null)refreshLayout.setRefreshing(false);
		}
	};

	@Override
	public void setupData() {
		if (getArguments() != null) {
			type = getArguments().getInt("type");
			category = (Category) getArguments().getParcelable(AppConfig.categoryItemKey);
		}
		movies = new ArrayList<Movies>();
        // Preference 1, which is also the default, picks the normal column count, 0 picks small
        // and 2 picks large. Any other value leaves the column count from the layout. The same
        // value is passed to the adapter.
        int layout_id = AppPreferences.getInstance(getHostContext()).getInt(
                AppConfig.mediaPosterSizeKey, 1);
        if (layout_id == 1) {
            gridView.setNumColumns(getResources().getInteger(R.integer.colum_movie_normal));
        } else if (layout_id == 0) {
            gridView.setNumColumns(getResources().getInteger(R.integer.colum_movie_small));
        } else if (layout_id == 2) {
            gridView.setNumColumns(getResources().getInteger(R.integer.colum_movie_large));
        }
		adapter = new MovieAdapter2(movies, getHostContext(), delegate, layout_id);
		gridView.setAdapter(adapter);
		// The grid holds its column count once it is laid out; cells made before then are made again.
		gridView.post(new Runnable() {
			@Override
			public void run() {
				int colWidth = columnWidth(gridView.getNumColumns());
				// Cells are 9 high to 6 wide with integer division, so a column width of 120 gives
				// a height of 180.
				adapter.setItemSize(colWidth, colWidth * 9 / 6);
				gridView.setAdapter(adapter);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				openDetail(movies.get(i));
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				if(loadingProgress != null)loadingProgress.setVisibility(View.VISIBLE);
				// A refresh empties the grid, resets page to 1 and loads again; loadMovies cancels
				// any load-more request still running.
				movies.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				loadMovies();
			}
		});
		gridView.setOnScrollListener(new EndlessScrollListener(15) {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				if(loadMoreProgress != null)loadMoreProgress.setVisibility(View.VISIBLE);
				// The listener's page parameter shadows the field, hence the qualified assignment.
				MovieGridFragment.this.page = page;
				loadMovies();
				return true;
			}
		});
		loadMovies();
	}


	@Override
	public void initViews(View view) {
		loadMoreProgress = (ProgressBar) view.findViewById(R.id.loadmore);
		loadingProgress = (ProgressBar) view.findViewById(R.id.loading);
		gridView = (GridView) view.findViewById(R.id.gridview);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_grid;
	}
	
	@Override
	public void unbindViews() {
		if(disposable != null)disposable.dispose();
	}
}
