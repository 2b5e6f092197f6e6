/*
 * Runs a movie search screen: each edit of the search box cancels the previous request, clears the
 * result list and asks ApiRequests.searchTitles for the new text, adding the parsed results to the
 * list behind the result ListView. Below the box, a grid of stored search keywords opens
 * SearchDetailActivity for a tapped keyword, as does the keyboard's search action, which also
 * saves the keyword first. Tapping a result opens DetailActivity through openDetail. The shared
 * flag searchFocused records whether the keyboard is meant to be up, so that back hides it before
 * closing the activity. setupData uses the views found in initViews, so initViews must run first.
 */
package com.obsanex.plus.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsanex.plus.DetailActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.SearchDetailActivity;
import com.obsanex.plus.adapter.HistoryAdapter;
import com.obsanex.plus.adapter.MovieLinkAdapter;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.custom_view.EditTextSearch;
import com.obsanex.plus.database.SearchHistoryDb;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.parse.ContentSelectLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchFragment2 extends BaseFragment {
    private EditTextSearch searchView;
    private TextView historyText;
    private GridView historyGridView;
    private ListView movieListView;
    private MovieLinkAdapter movieAdapter;
    private HistoryAdapter historyAdapter;
    private ArrayList<String> historyList;
    private ArrayList<Movies> movies;

    private View overlayView;
    private View searchLayout;
    /**
     * Set by showKeyboard, by typing and by the setter; cleared whenever the keyboard is hidden;
     * read by the back listener and by isSearchFocused.
     */
    boolean searchFocused;
    /**
     * Holds the one request still in flight, so the next keystroke or unbindViews can cancel it.
     */
    private io.reactivex.disposables.Disposable requestDisposable;
    /**
     * Called at the end of setupData, so the keyboard opens on the search box as the screen
     * appears and the first back press only closes it.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getHostContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        searchView.requestFocus();
        searchFocused = true;
    }

    public static SearchFragment2 newInstance(){
        Bundle args = new Bundle();
        SearchFragment2 fragment = new SearchFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Moves focus to the result list while it is shown, and to the keyword grid otherwise, which
     * is when the box is empty.
     */
    public void requestSearchFocus(){
        if (movieListView.getVisibility() == View.VISIBLE)
        { if (movieListView != null)
            movieListView.requestFocus(); }
        else {
            if (historyGridView != null)
                historyGridView.requestFocus();
        }
    }

    @Override
    public void setupData() {
        // Loads stored keywords with a limit of 12; the heading above the grid is shown only when
        // at least one keyword comes back.
        historyList = (ArrayList<String>) new SearchHistoryDb(getHostContext()).listRecent(12);
        if (historyList !=null && historyList.size() >0){
            historyText.setVisibility(View.VISIBLE);
        }else
            historyText.setVisibility(View.GONE);
        historyAdapter  =  new HistoryAdapter(getHostContext(), historyList);
        historyGridView.setAdapter(historyAdapter);
        historyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Intent intent = new Intent(getHostContext(),SearchDetailActivity.class);
                // The click position indexes historyList, the same list handed to the adapter, so
                // it names the keyword in the tapped cell.
                intent.putExtra(AppConfig.searchKeyKey, historyList.get(i));
                startActivity(intent);
            }
        });

        // Back key: hide the keyboard first, close the screen once it is hidden
        searchView.setOnBackPressedListener(new EditTextSearch.OnBackPressedListener(){
            @Override
            public void onBackPressed() {
                if(searchFocused){InputMethodManager imm = (InputMethodManager) getHostContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    searchFocused= false;}
                else {
                    getActivity().finish();  }
            }});
        // The adapter gets the movies list that searchMovies fills and the text watcher clears;
        // each change to it is followed by notifyDataSetChanged.
        movieAdapter = new MovieLinkAdapter( movies, getHostContext());
        movieListView.setAdapter(movieAdapter);
        movieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check guards against a position taken from an older list, since each
                // keystroke clears movies before new results arrive.
                if (movies.size() > position) {
                    InputMethodManager imm = (InputMethodManager) getHostContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    searchFocused = false;
                    Movies movie = movies.get(position);
                    openDetail(movie);
                }
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, not the text length, so
                // the length decides: deleting characters searches again for the text left.
                searchFocused = true;
                if (s.length() >0){
                    movieListView.setVisibility(View.VISIBLE);
                    // Results are cleared before each new request so replies add to an empty list;
                    // replies from earlier keystrokes are cancelled in searchMovies.
                    movies.clear();
                    movieAdapter.notifyDataSetChanged();
                    searchMovies(s.toString());
                }else {
                    movies.clear();
                    movieAdapter.notifyDataSetChanged();
                    movieListView.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is taken; returning true consumes it even when the box is
                // empty and only a toast is shown, while other actions return false and get the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = searchView.getText().toString();
                    if (!TextUtils.isEmpty(searchKey)){
                        InputMethodManager imm = (InputMethodManager) getHostContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                        searchFocused= false;
                        // The keyword is saved before the detail screen opens, so it is among the
                        // stored keywords the next time setupData runs.
                        saveHistory(searchKey);
                        Intent intent = new Intent(getHostContext(),SearchDetailActivity.class);
                        intent.putExtra(AppConfig.searchKeyKey,searchKey);
                        startActivity(intent);
                    }
                    else
                        Toast.makeText(getHostContext(), "Please input search movie name?", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
        showKeyboard();
    }
    public EditTextSearch getSearchView(){
        return searchView;
    }

    public boolean isSearchFocused(){
        return searchFocused;
    }

    private void searchMovies(String keySearch){
        // Only the latest request is kept for disposal in unbindViews; earlier requests started by
        // fast typing are disposed here first, so their replies add nothing to the new list.
        if (requestDisposable != null) requestDisposable.dispose();
        // The reply is moved to the main thread before the callback touches the adapter and views.
        requestDisposable = ApiRequests.searchTitles(getHostContext(), keySearch)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<com.google.gson.JsonElement>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull com.google.gson.JsonElement response) throws Exception {
                        if (response != null){
                            // The overlay click hides searchLayout; a new reply shows it again.
                            if (searchLayout.getVisibility() == View.GONE)
                                searchLayout.setVisibility(View.VISIBLE);
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            // A TypeToken holds the full generic type ArrayList<Movies>, which a
                            // plain class literal cannot carry, so Gson builds Movies elements
                            // from the "results" array.
                            Type listType = new com.google.gson.reflect.TypeToken<ArrayList<Movies>>() {}.getType();
                            ArrayList<Movies> respMovies =  gson.fromJson(response.getAsJsonObject().get("results"), listType);
                            movies.addAll(respMovies);
                            movieAdapter.notifyDataSetChanged();
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    private void saveHistory(String strSearch){
        new SearchHistoryDb(getHostContext()).saveKeyword(strSearch);
    }

    /**
     * A null movie opens nothing. For a non-null movie the selection is logged, then id, title,
     * overview, year, thumb and cover go to DetailActivity as extras.
     */
    protected void openDetail(Movies movie){
        if (movie != null) {
            ContentSelectLogger.logSelectContent("Detail",getActivity(),"click",movie.getTitle());
            Intent intent = new Intent();
            intent.setClass(getHostContext(), DetailActivity.class);
            intent.putExtra(AppConfig.movieIdKey,movie.getId());
            intent.putExtra(AppConfig.movieTitleKey,movie.getTitle());
            intent.putExtra(AppConfig.movieOverviewKey,movie.getOverview());
            // A media type of "tv" is sent as type 1; any other value, such as "movie", is sent as
            // 0.
            if (movie.getMedia_type().equals("tv"))
                intent.putExtra(AppConfig.movieTypeKey,1);
            else
                intent.putExtra(AppConfig.movieTypeKey,0);
            intent.putExtra(AppConfig.movieYearKey,movie.getYearSplit());
            intent.putExtra(AppConfig.movieThumbKey,movie.getThumb());
            intent.putExtra(AppConfig.movieCoverKey,movie.getCover());
            getHostContext().startActivity(intent);
        }
    }


    public void setSearchFocused(boolean searchFocused) {
        this.searchFocused = searchFocused;
    }

    @Override
    public void initViews(View view) {
        // The list is created only once, so if initViews runs again the existing list object is
        // kept.
        if (movies == null) movies =  new ArrayList<>();
        searchView = (EditTextSearch) view.findViewById(R.id.edtSearch);
        historyText =(TextView) view.findViewById(R.id.tvHistory);
        historyGridView = (GridView) view.findViewById(R.id.gridview);
        movieListView = (ListView) view.findViewById(R.id.listview);
        overlayView = view.findViewById(R.id.vbgsearch);
        // The listener reads searchLayout when a click happens, so it can be registered before
        // searchLayout is looked up two lines later.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.GONE);
            }
        });
        searchLayout = view.findViewById(R.id.layoutSearch);
    }

    @Override
    public void unbindViews() {
        // Cancels the pending search so its reply does not update views after they are unbound.
        if (requestDisposable!= null)  requestDisposable.dispose();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }
}
