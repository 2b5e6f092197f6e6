/*
 * Runs a search screen with a text field, a live list of suggestions and a two-page pager of
 * result lists (movies and TV shows). Each change to the text sends a suggestion request through
 * loadSuggestions. Its parsed results fill the shared movies list shown in resultList inside
 * searchLayout, and tapping a suggestion opens DetailActivity. The keyboard's search action saves
 * the text to history, hides the suggestion layer and passes the query to both pager fragments. A
 * counter kept in AppPreferences decides on exit whether to finish at once or show a Unity video
 * ad first, and on TV devices dispatchKeyEvent moves D-pad focus between the field, the list and
 * the tabs.
 */
package com.obsanex.plus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsanex.plus.adapter.MovieLinkAdapter;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.custom_view.EditTextSearch;
import com.obsanex.plus.database.SearchHistoryDb;
import com.obsanex.plus.fragment.MovieListFragment;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.parse.ContentSelectLogger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchDetailActivity extends BaseActivity {

    private MoviePagerAdapter pagerAdapter;
    /**
     * MoviePagerAdapter.getItem sets these each time the pager builds a page, so they point at the
     * newest instances; they stay null until then, which is why startSearch and selectTab check
     * them.
     */
    private Fragment moviesFragment, tvShowsFragment;
    private ViewPager viewPager;
    private TextView moviesTab, tvShowTab;
    private ImageView backButton;
    private EditTextSearch searchInput;
    /**
     * Starts empty, is replaced in initData by the intent extra (null if that extra is absent),
     * and is updated from the field on every search; getItem copies its current value into each
     * new fragment's arguments.
     */
    private String searchQuery = "";
    private MovieLinkAdapter resultAdapter;
    /**
     * The one list the adapter, the click handler and loadSuggestions all share: text changes
     * clear it, replies append to it, and it is never swapped for a new list.
     */
    private ArrayList<Movies> movies;
    private ListView resultList;
    private View searchLayout, searchOverlay;
    /**
     * Holds only the latest suggestion request; it is disposed before the next one starts and
     * again in release.
     */
    private Disposable searchDisposable;
    /**
     * textEdited becomes true on any text change and false once the back key hides the keyboard,
     * so the first back after typing closes only the keyboard.
     */
    private boolean textEdited, pendingFinish, adsLoaded;
    private AppPreferences prefs;
    private IUnityAdsListener adsListener;

    /**
     * Acts only on TV devices and only on key-down; returning true consumes the key so the default
     * focus search never runs, and every other case falls through to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(AppUtils.isTvDevice(getApplicationContext()) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(searchInput.isFocused()) {
                // D-pad down from the field goes to the suggestion list while the suggestion layer
                // is visible, and to the Movies tab otherwise.
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if(searchLayout.getVisibility() == View.VISIBLE) {
                        if(resultList != null) {
                            resultList.requestFocus();
                            return true;
                        }
                    } else {
                        if(moviesTab != null) {
                            moviesTab.requestFocus();
                            return true;
                        }
                    }
                }

                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    backButton.requestFocus();
                    return true;
                }
            } else {
                // Left on the first tab and right on the second are swallowed so focus cannot
                // slide off the tab row sideways; up from either tab returns to the field.
                if(moviesTab.isFocused()) {
                    if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    }
                    if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        searchInput.requestFocus();
                        return true;
                    }
                }

                if(tvShowTab.isFocused()) {
                    if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    }
                    if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        searchInput.requestFocus();
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Back first closes an open suggestion layer, and only exits when the layer is already hidden
     * or absent; with suggestions showing, the first back hides them and the second goes to
     * handleExit.
     */
    @Override
    public void onBackPressed() {
        if(searchLayout != null) {
            if(searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
            } else {
                handleExit();
            }
        } else {
            handleExit();
        }
    }

    // Every fifth exit shows a video ad instead of finishing right away
    private void handleExit() {
        // The counter lives in preferences, so it carries across launches and runs from 0 to 4: an
        // exit that reads 0, 1, 2 or 3 stores one more and finishes, and the exit that reads 4
        // stores 0 and tries the ad. Starting from 0, exits one to four finish directly and exit
        // five reaches showVideoAd.
        int total = prefs.getInt(AppConfig.showAdsDetailSearchCountKey, 0);
        if(total == 4) {
            prefs.putInt(AppConfig.showAdsDetailSearchCountKey, 0);
            // The activity is not finished here; showVideoAd finishes at once if no ad is ready,
            // otherwise the listener from initUnityAds finishes when the ad ends.
            showVideoAd();
        } else {
            prefs.putInt(AppConfig.showAdsDetailSearchCountKey, ++total);
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_detail;
    }


    /**
     * Registers a listener whose only action is to finish the activity when an ad ends, whatever
     * its finish state, then starts Unity Ads with the game id read from preferences; release
     * removes the listener.
     */
    private void initUnityAds() {

        final String id = AppUtils.getUnityGameId(prefs);

        adsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                finish();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }
        };
        UnityAds.addListener(adsListener);
        UnityAds.initialize(this, id);
    }

    /**
     * Reads the field and forwards the text to whichever fragments the pager has created so far.
     * Pages built later get the same text through searchQuery in getItem, and an empty field only
     * shows a toast.
     */
    private void startSearch() {
        searchQuery = searchInput.getText().toString();
        if (!TextUtils.isEmpty(searchQuery)) {
            if (moviesFragment != null) {
                ((MovieListFragment) moviesFragment).search(searchQuery);
            }
            if (tvShowsFragment != null) {
                ((MovieListFragment) tvShowsFragment).search(searchQuery);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please input search movie name!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The ad is shown only if Unity reports the placement ready; otherwise the exit goes ahead at
     * once instead of waiting for an ad that has not loaded.
     */
    private void showVideoAd() {
        if (UnityAds.isReady(AppConfig.videoAdsType)) {
            UnityAds.show(this, AppConfig.videoAdsType);
        } else {
            finish();
        }
    }

    /**
     * Sets every view field that the listeners, selectTab and initData use; initData calls
     * setAdapter on the viewPager found here.
     */
    @Override
    public void initViews() {

        prefs = AppPreferences.getInstance(getApplicationContext());
        // Unity Ads is set up only when this launch's exit will be the one that shows an ad, since
        // handleExit checks the same stored value for 4.
        if(prefs.getInt(AppConfig.showAdsDetailSearchCountKey, 0) == 4) {
            initUnityAds();
        }

        backButton = (ImageView) findViewById(R.id.imgBack);
        searchInput = (EditTextSearch) findViewById(R.id.edtSearch);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        moviesTab = (TextView) findViewById(R.id.tvMovies);
        tvShowTab = (TextView) findViewById(R.id.tvTvShow);
        resultList = (ListView) findViewById(R.id.listview);
        searchOverlay = findViewById(R.id.vbgsearch);
        searchLayout = findViewById(R.id.layoutSearch);

        // The list is created once and reused, because the adapter keeps this reference and would
        // stop showing changes if the field pointed at a new list.
        if (movies == null) {
            movies = new ArrayList<>();
        }
        resultAdapter = new MovieLinkAdapter(movies, getApplicationContext());
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter draws, so it matches the row that
                // was tapped.
                Movies movie = movies.get(position);
                if (movie != null) {
                    ContentSelectLogger.logSelectContent("Detail", SearchDetailActivity.this, "click", movie.getTitle());
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), DetailActivity.class);
                    intent.putExtra(AppConfig.movieIdKey, movie.getId());
                    intent.putExtra(AppConfig.movieTitleKey, movie.getTitle());
                    intent.putExtra(AppConfig.movieOverviewKey, movie.getOverview());
                    // A media type of "tv" sends type 1 and anything else sends 0, as the inline
                    // notes record.
                    if (movie.getMedia_type().equals("tv")) {
                        intent.putExtra(AppConfig.movieTypeKey, 1); // 1 == Tv show, 0 == movie
                    } else {
                        intent.putExtra(AppConfig.movieTypeKey, 0); // 1 == Tv show, 0 == movie
                    }
                    intent.putExtra(AppConfig.movieYearKey, movie.getYearSplit());
                    intent.putExtra(AppConfig.movieThumbKey, movie.getThumb());
                    intent.putExtra(AppConfig.movieCoverKey, movie.getCover());
                    startActivity(intent);
                }
            }
        });

        // Colours the Movies tab red and the TV Shows tab white; the swipe listener below keeps
        // the colours in step later.
        selectTab(0);
        // Tab clicks only move the pager; the colour change and fragment refresh come through
        // onPageSelected calling selectTab.
        tvShowTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        moviesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Tapping the dimmed overlay hides the suggestion list, but the overlay itself stays
        // visible.
        searchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(searchLayout != null) {
                    searchLayout.setVisibility(View.GONE);
                }
            }
        });

        // Back from inside the field: after typing, it only hides the keyboard and clears
        // textEdited. Otherwise it hides the suggestion layer or finishes directly, which skips
        // the ad counter in handleExit.
        searchInput.setOnKeyBackListener(new EditTextSearch.OnKeyBackListener() {
            @Override
            public void onKeyBack() {
                if (textEdited) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    textEdited = false;
                } else {
                    if(searchLayout != null) {
                        if(searchLayout.getVisibility() == View.VISIBLE) {
                            searchLayout.setVisibility(View.GONE);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        });

        // onPageSelected keeps tab colours and the fragment refresh in step for swipes as well as
        // tab clicks.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textEdited = true;
                // The length of the text decides, so deleting characters searches again for the
                // text left.
                if (s.length() > 0) {
                    resultList.setVisibility(View.VISIBLE);
                    // Clearing before each request drops older results; loadSuggestions disposes
                    // the earlier request, so its reply cannot arrive and append.
                    movies.clear();
                    resultAdapter.notifyDataSetChanged();
                    loadSuggestions(s.toString());
                } else {
                    // An empty field clears and hides the list without sending a request.
                    movies.clear();
                    resultAdapter.notifyDataSetChanged();
                    resultList.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only the IME search action is handled; returning false for any other action leaves the
        // field's default handling in place.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchQuery = searchInput.getText().toString();
                    // The text is saved to history before both suggestion layers are hidden and
                    // the fragments search.
                    saveSearchHistory(searchQuery);
                    if(searchLayout.getVisibility() == View.VISIBLE) {
                        searchLayout.setVisibility(View.GONE);
                    }
                    if(searchOverlay.getVisibility() == View.VISIBLE) {
                        searchOverlay.setVisibility(View.GONE);
                    }
                    startSearch();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The intent's query becomes the starting searchQuery, which getItem copies into each
     * fragment's arguments when the pager builds its pages from this adapter.
     */
    @Override
    public void initData() {
        if (getIntent() != null) {
            searchQuery = getIntent().getStringExtra(AppConfig.searchKeyKey);
        }
        pagerAdapter = new MoviePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Removes the ad listener and cancels any pending suggestion request, so neither calls back
     * into this activity after it is gone.
     */
    @Override
    public void release() {
        if(adsListener != null) {
            UnityAds.removeListener(adsListener);
        }
        if(searchDisposable != null) {
            searchDisposable.dispose();
        }
    }


    /**
     * Two pages: index 0 for movies and 1 for TV shows. Both are MovieListFragment instances that
     * differ only by their "position" argument, and each getItem call overwrites the matching
     * activity field.
     */
    public class MoviePagerAdapter extends FragmentStatePagerAdapter {
        private String titles[] = new String[]{"Movies", "TV Shows"};

        @SuppressLint("WrongConstant")
        public MoviePagerAdapter(FragmentManager fm) {
            // The second argument is the adapter's behaviour flag, passed as a plain int; the
            // annotation silences lint's check on it.
            super(fm, 1);
        }

        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                moviesFragment = MovieListFragment.newInstance();
                Bundle args = new Bundle();
                args.putInt("position", i);
                args.putString(AppConfig.searchKeyKey, searchQuery);
                moviesFragment.setArguments(args);
                return moviesFragment;
            } else {
                tvShowsFragment = MovieListFragment.newInstance();
                Bundle args = new Bundle();
                args.putInt("position", i);
                args.putString(AppConfig.searchKeyKey, searchQuery);
                tvShowsFragment.setArguments(args);
                return tvShowsFragment;
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Valid positions are 0 and 1, and the length of this array also sets the page count.
            return this.titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    /**
     * Opens a SearchHistoryDb on each call and stores the keyword there; how repeated keywords are
     * stored is up to that class.
     */
    private void saveSearchHistory(String keyword) {
        SearchHistoryDb db = new SearchHistoryDb(getApplicationContext());
        db.saveKeyword(keyword);
    }


    /**
     * Index 0 marks Movies red; any other index marks TV Shows red. The fragment for the newly
     * selected page is refreshed only if it already exists.
     */
    private void selectTab(int index) {
        if (index == 0) {
            moviesTab.setTextColor(Color.RED);
            tvShowTab.setTextColor(Color.WHITE);
            if (moviesFragment != null) {
                ((MovieListFragment) moviesFragment).refresh();
            }
        } else {
            moviesTab.setTextColor(Color.WHITE);
            tvShowTab.setTextColor(Color.RED);
            if (tvShowsFragment != null) {
                ((MovieListFragment) tvShowsFragment).refresh();
            }
        }
    }

    private void loadSuggestions(String keyword) {
        // Each new keystroke disposes the request before it, so only the last reply fills the list.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        // The reply is handled on the main thread because it changes the shared list and the
        // visibility of views.
        searchDisposable = ApiRequests.searchTitles(getApplicationContext(), keyword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement element) throws Exception {
                        if (element != null) {
                            if (movies != null) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ArrayList<Movies>>() {
                                }.getType();
                                // Gson maps the reply's "results" array to Movies objects, which
                                // are appended to the list that the latest text change cleared.
                                ArrayList<Movies> results = gson.fromJson(element.getAsJsonObject().get("results"), type);
                                movies.addAll(results);
                                resultAdapter.notifyDataSetChanged();
                                // The suggestion layer and its overlay are shown when at least one
                                // result is present, and both are hidden when none is.
                                if(movies.size() > 0) {
                                    if(searchLayout.getVisibility() == View.GONE) {
                                        searchLayout.setVisibility(View.VISIBLE);
                                    }
                                    if(searchOverlay.getVisibility() == View.GONE) {
                                        searchOverlay.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    searchLayout.setVisibility(View.GONE);
                                    searchOverlay.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Failures are ignored, so the list stays as the last text change left it.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

}
