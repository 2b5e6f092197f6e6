/*
 * Fills a grid of WatchList items from one of two sources, chosen by an argument: the local
 * database's watch list, or the user's collection from the sync endpoint when a token is stored.
 * load() is the single entry point, called from setupData and switchType. It cancels pending
 * requests, empties the list and fills it again. Each remote entry then starts its own poster
 * request, which patches that item in place. All subscriptions share one CompositeDisposable, so a
 * single clear() cancels the list request and every poster request together.
 */
package com.obsanex.plus.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsanex.plus.R;
import com.obsanex.plus.adapter.WatchListAdapter;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.model.WatchList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The grid of CollectionActivity: the signed-in user's Trakt collection of one type (0 movies, 1 TV shows). With
 * watchListKey set it shows the local watch-list bookmarks instead.
 */
public class CollectionGridFragment extends BaseFragment {

    /**
     * Argument key; when it is true, the database watch list is shown and mediaType plays no part
     * in loading.
     */
    public static final String watchListKey = "watch_list";

    private GridView gridView;
    private ProgressBar loadingBar;
    private TextView emptyView;
    private int mediaType;
    /**
     * Shared with the adapter, so every change to it needs notifyDataSetChanged before it shows.
     */
    private final ArrayList<WatchList> items = new ArrayList<>();
    private WatchListAdapter adapter;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static CollectionGridFragment newInstance() {
        return new CollectionGridFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_collection_grid;
    }

    @Override
    public void initViews(View view) {
        gridView = view.findViewById(R.id.gridview);
        loadingBar = view.findViewById(R.id.loading);
        emptyView = view.findViewById(R.id.tvEmpty);
    }

    @Override
    public void setupData() {
        mediaType = getArguments().getInt(AppConfig.mediaTypeKey);
        int[] columnSizes = {R.integer.colum_movie_small, R.integer.colum_movie_normal, R.integer.colum_movie_large};
        // The stored poster size (0 small, 1 normal, 2 large, default 1) picks the column-count
        // resource.
        int columns = getResources().getInteger(columnSizes[AppPreferences.getInstance(getHostContext())
                .getInt(AppConfig.mediaPosterSizeKey, 1)]);
        gridView.setNumColumns(columns);
        int width = columnWidth(columns);
        adapter = new WatchListAdapter(items, getHostContext(), delegate, 0);
        // With width 240, cells are 240 * 9 / 6 = 360 px tall.
        adapter.setItemSize(width, width * 9 / 6);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            WatchList item = items.get(position);
            // Ids are stored as strings, so the tap parses them; for remote items this is the tmdb
            // id set in toItem.
            openDetail(Long.parseLong(item.getmMovieId()), item.getName(), "", item.getTmdb_type(), item.getYear(),
                    item.getThumb(), item.getCover());
        });
        load();
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Reloads straight away; the watch-list argument still takes priority over the type.
     */
    public void switchType(int type) {
        mediaType = type;
        load();
    }

    public void sortByName() {
        // Sorts in place without reloading; the next load() brings back server order.
        Collections.sort(items, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        adapter.notifyDataSetChanged();
    }

    private void load() {
        // clear() is used rather than dispose() so the composite still accepts the requests added
        // below. It also cancels poster requests from an earlier load, which would otherwise write
        // into items no longer shown.
        disposables.clear();
        items.clear();
        adapter.notifyDataSetChanged();
        String token = AppPreferences.getInstance(getHostContext()).getString(AppConfig.traktTokenKey);
        // The watch-list branch is synchronous and falls through to showItems. With no watch list
        // and no token, the grid is shown empty.
        if (getArguments().getBoolean(watchListKey)) {
            items.addAll(new FilmDatabaseHelper(getHostContext()).getWatchList());
        } else if (!TextUtils.isEmpty(token)) {
            loadingBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // mediaType 1 means shows and any other value means movies. This gives the path
            // sync/collection/shows or sync/collection/movies, and the matching object key inside
            // each entry.
            String kind = mediaType == 1 ? "show" : "movie";
            disposables.add(ApiRequests.fetchTraktList("sync/collection/" + kind + "s", token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        for (JsonElement entry : response.getAsJsonArray()) {
                            items.add(toItem(entry.getAsJsonObject().getAsJsonObject(kind)));
                        }
                        showItems();
                    }, throwable -> showItems()));
            return;
        }
        showItems();
    }

    private WatchList toItem(JsonObject title) {
        WatchList item = new WatchList();
        // The item is keyed by the tmdb id, which both the poster request below and the tap
        // handler parse as a long.
        item.setmMovieId(title.getAsJsonObject("ids").get("tmdb").getAsString());
        item.setName(title.get("title").getAsString());
        item.setYear(title.get("year").getAsString());
        item.setTmdb_type(mediaType);
        item.setTrakt_type(mediaType == 1 ? AppConfig.traktTypeShow : AppConfig.traktTypeMovie);
        // Trakt gives no poster: it comes from TMDB.
        disposables.add(ApiRequests.fetchSeasons(getHostContext(), mediaType == 1 ? "tv" : "movie",
                Long.parseLong(item.getmMovieId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(details -> {
                    // A null poster path leaves the thumb unset. Errors are ignored, so one failed
                    // poster leaves the other items untouched.
                    if (!details.getAsJsonObject().get("poster_path").isJsonNull()) {
                        item.setThumb("http://image.tmdb.org/t/p/w342/" + details.getAsJsonObject().get("poster_path").getAsString());
                        adapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                }));
        // Returned before its poster arrives; the adapter is notified again when the poster does
        // arrive.
        return item;
    }

    private void showItems() {
        loadingBar.setVisibility(View.GONE);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void releaseResources() {
        disposables.clear();
    }
}
