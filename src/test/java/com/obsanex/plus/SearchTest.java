/*
 * Drives the search screen through its whole flow: the history list, live suggestions while
 * typing, a submitted query that is saved and opens a two-tab results screen, a failed search, and
 * an empty query. Each test reaches the screen through openSearch, which clicks the home screen's
 * search control and follows the intent that click queued. The helpers rows and page turn adapter
 * contents into plain strings, so assertions compare lists of titles. Screens started by taps are
 * caught with getNextStartedActivity and are not run, so a test can check their extras and then
 * choose whether to follow them.
 */
package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obsanex.plus.api.ApiClientFactory;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.database.SearchHistoryDb;
import com.obsanex.plus.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The history's clock is the test's, so that searches made in one test are seconds apart.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obsanex.plus.database")
public class SearchTest {

    /** The search screen, opened from the home screen's Search control. */
    private static SearchActivity openSearch() throws Exception {
        // The casts throw ClassCastException if following the intent lands on another screen, so a
        // change to the start-up path shows up here first.
        MainActivity main = (MainActivity) Start.follow(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.tvSearch).performClick();
        // getNextStartedActivity only returns the intent the click recorded; following it is what
        // creates the search screen.
        return (SearchActivity) Start.follow(shadowOf(main).getNextStartedActivity());
    }

    /** The texts the rows of a list or grid show. */
    private static List<String> rows(AdapterView<?> view) {
        List<String> rows = new ArrayList<>();
        // Each row is built fresh through getView with no recycled view, so every adapter item is
        // read, including any that are not on screen.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            // A row that is itself a TextView is read as is; otherwise tvName is read, then tvUrl
            // if tvName is absent, and a row with neither throws NullPointerException.
            View text = row instanceof TextView ? row : row.findViewById(R.id.tvName);
            rows.add(((TextView) (text != null ? text : row.findViewById(R.id.tvUrl))).getText().toString());
        }
        return rows;
    }

    /**
     * instantiateItem gives the fragment at the tab position (0 for films, 1 for shows in the
     * tests below); its view must already exist, or getView() is null and this throws.
     */
    private static AdapterView<?> page(SearchDetailActivity results, int tab) {
        ViewPager pager = results.findViewById(R.id.viewpager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.gridview);
    }

    @Test
    public void historyShowsTheLastSearchesNewestFirst() throws Exception {
        SearchHistoryDb history = new SearchHistoryDb(RuntimeEnvironment.getApplication());
        // Two seconds between saves gives each keyword a later time than the one before, so newest
        // first yields comets, night, iron.
        for (String keyword : new String[]{"iron", "night", "comets"}) {
            history.saveKeyword(keyword);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        }
        SearchActivity search = openSearch();

        AdapterView<?> grid = search.findViewById(R.id.gridview);
        assertEquals(Arrays.asList("comets", "night", "iron"), rows(grid));
        // Position 1 is the second row, night, and the intent the tap starts must carry it under
        // searchKeyKey.
        grid.performItemClick(null, 1, 1);
        assertEquals("night", shadowOf(search).getNextStartedActivity().getStringExtra(AppConfig.searchKeyKey));
    }

    @Test
    public void typingShowsSuggestionsAndATapOpensTheTitle() throws Exception {
        SearchActivity search = openSearch();
        EditText box = search.findViewById(R.id.edtSearch);
        // The answer to "Ir", typed just before, adds nothing to those of "Iron".
        box.setText("Ir");
        box.setText("Iron");
        // Start.settle is called before reading the list, so the answers to the typed texts are
        // handled first.
        Start.settle();

        AdapterView<?> suggestions = search.findViewById(R.id.listview);
        // The suggestion shows the title, then the year in spaced parentheses, and the tap must
        // pass on the same title's id, 102.
        assertEquals(Arrays.asList("Iron Meridian ( 2021 )"), rows(suggestions));
        suggestions.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102L, detail.getLongExtra(AppConfig.movieIdKey, 0));
    }

    @Test
    public void aQueryIsSavedAndShowsItsMovieAndTvTabs() throws Exception {
        SearchActivity search = openSearch();
        EditText box = search.findViewById(R.id.edtSearch);
        box.setText("al");
        // IME_ACTION_SEARCH acts as the keyboard's search key; the query is already stored when
        // the results screen is only queued, so listRecent(12) holds exactly it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("al"), new SearchHistoryDb(RuntimeEnvironment.getApplication()).listRecent(12));

        SearchDetailActivity results = (SearchDetailActivity) Start.follow(shadowOf(search).getNextStartedActivity());
        assertEquals(Arrays.asList("Cold Signal"), rows(page(results, 0)));
        // tvTvShow moves the pager to the shows tab, which must load before its rows are read.
        results.findViewById(R.id.tvTvShow).performClick();
        Start.settle();
        AdapterView<?> shows = page(results, 1);
        assertEquals(Arrays.asList("Starfall Academy", "Valley Ledger"), rows(shows));
        // Position 1 is the second show, id 203, and movieTypeKey 1 marks it as a show, while
        // films carry 0.
        shows.performItemClick(null, 1, 1);
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(203L, detail.getLongExtra(AppConfig.movieIdKey, 0));
        assertEquals(1, detail.getIntExtra(AppConfig.movieTypeKey, 0));

        // A new query with no match leaves neither tab with the old results, nor with those of one just before.
        EditText again = results.findViewById(R.id.edtSearch);
        again.setText("Cold");
        again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        again.setText("zzz");
        again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Start.settle();
        assertEquals(0, page(results, 0).getAdapter().getCount());
        // shows is the tab-1 view read before the new queries, so its adapter must have been
        // emptied in place.
        assertEquals(0, shows.getAdapter().getCount());

        // Letters typed faster than the suggestions come: only the last text's suggestions show.
        again.setText("");
        // append fires one text change per letter, so four suggestion requests are pending at
        // once.
        for (String letter : new String[]{"H", "a", "r", "b"}) {
            again.append(letter);
        }
        Start.settle();
        assertEquals(Arrays.asList("Harbour Lights ( 2018 )"), rows(results.findViewById(R.id.listview)));
    }

    @Test
    public void aFailedSearchStopsLoadingOnBothTabs() throws Exception {
        SearchActivity search = openSearch();
        EditText box = search.findViewById(R.id.edtSearch);
        box.setText("al");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The film database out of reach.
        ApiClientFactory.tmdbService = ApiClientFactory.getIpServerService();
        ViewPager pager;
        try {
            pager = Start.follow(shadowOf(search).getNextStartedActivity()).findViewById(R.id.viewpager);
        } finally {
            ApiClientFactory.tmdbService = null;
        }
        // Both tabs, 0 and 1, must have hidden their loading view after the failure.
        for (int tab = 0; tab < 2; tab++) {
            View page = ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
            assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        }
    }

    @Test
    public void anEmptyQueryIsRefused() throws Exception {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.edtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Nothing was typed, so the search key must show this toast and start no screen.
        assertEquals("Please input search movie name?", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
