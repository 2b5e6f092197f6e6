/*
 * Drives the main screen under Robolectric and compares what each tab, menu entry and genre screen
 * lists with fixed expected titles. Every test calls start() first, which sets the shared main
 * field. page() and select() then read from main: page() gives the pager's current fragment, and
 * names() turns an adapter's items into their titles. One test swaps ApiClientFactory.tmdbService
 * to simulate failed requests, and a finally block sets it back to null whatever the outcome.
 */
package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obsanex.plus.api.ApiClientFactory;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.custom.EndlessScrollListener;
import com.obsanex.plus.fragment.CategoryGridFragment;
import com.obsanex.plus.host.Start;
import com.obsanex.plus.model.Category;
import com.obsanex.plus.model.Movies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Set by start(). page() and select() dereference it, so calling either before start() throws
     * a NullPointerException.
     */
    private MainActivity main;

    private void start() throws Exception {
        // The cast assumes Start.follow ends on a MainActivity. If it ends on any other screen,
        // this throws a ClassCastException.
        main = (MainActivity) Start.follow(SettingActivityTest.launcher(), MainActivity.class);
    }

    private Fragment page() {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Asks the pager's adapter for the item at the current position. The cast assumes the
        // adapter's pages are fragments.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /**
     * A Movies item gives its title, and every other item is cast to Category for its name, so an
     * adapter holding anything else throws. An empty adapter gives an empty list.
     */
    private static List<String> names(AdapterView<?> view) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            names.add(item instanceof Movies ? ((Movies) item).getTitle() : ((Category) item).getName());
        }
        return names;
    }

    private List<String> select(int tab) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // Runs after the tab selection and before page().getView(), so the newly selected page is
        // read only after pending work has settled.
        Start.settle();
        View view = page().getView();
        // Tabs 2 and 3 are read as lists and all other tabs as grids. For example, select(2)
        // returns the eight genre names and select(0) the five film titles.
        return names(view.findViewById(tab == 2 || tab == 3 ? R.id.listview : R.id.gridview));
    }

    @Test
    public void eachTabShowsItsOwnListAndTheServedNoticeAndBanner() throws Exception {
        start();

        // The assertions below pair tabs 0 and 4 with the same film titles and tabs 1 and 5 with
        // the same show titles. Tabs 2 and 3 hold two different genre lists.
        assertEquals(6, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        List<String> movies = Arrays.asList("Iron Meridian", "Harbour Lights", "Paper Comets", "Cold Signal", "The Quiet Orchard");
        List<String> shows = Arrays.asList("Night Shift Nine", "Starfall Academy", "Valley Ledger");
        assertEquals(movies, select(0));
        assertEquals("New here", ((TextView) page().getView().findViewById(R.id.tvTextTitle)).getText().toString());
        assertEquals("Films and shows, all in one place", ((TextView) page().getView().findViewById(R.id.tvBannerText)).getText().toString());
        assertEquals(shows, select(1));
        assertEquals(Arrays.asList("Action", "Adventure", "Comedy", "Drama", "Horror", "Science Fiction", "Thriller", "Romance"), select(2));
        // The genre list's view made again, as on a return from the back stack, shows each genre once.
        Fragment genres = page();
        // commitNow applies each transaction at once, so the view is torn down and rebuilt before
        // the size check. A list that added to its old rows would report 16 instead of 8.
        genres.requireFragmentManager().beginTransaction().detach(genres).commitNow();
        genres.requireFragmentManager().beginTransaction().attach(genres).commitNow();
        Start.settle();
        assertEquals(8, names(genres.getView().findViewById(R.id.listview)).size());
        assertEquals(Arrays.asList("Action & Adventure", "Comedy", "Drama", "Mystery", "Sci-Fi & Fantasy"), select(3));
        assertEquals(movies, select(4));
        assertEquals(shows, select(5));
    }

    @Test
    public void aGenreShowsItsTitlesAndATitleOpensItsDetail() throws Exception {
        start();
        select(2);
        AdapterView<?> genres = page().getView().findViewById(R.id.listview);
        // With a null view, this clicks position 0, the first genre, Action.
        genres.performItemClick(null, 0, 0);

        // The shadow records the started intent instead of running it, and Start.follow brings up
        // the genre screen from that intent.
        CategoryDetailsActivity genre = (CategoryDetailsActivity) Start.follow(shadowOf(main).getNextStartedActivity());
        assertEquals("Action", ((TextView) genre.findViewById(R.id.tvCategory)).getText().toString());
        AdapterView<?> grid = genre.findViewById(R.id.gridview);
        assertEquals(Arrays.asList("Iron Meridian"), names(grid));
        // Its cell is drawn a poster's size: a column of the screen, half as tall again.
        View cell = grid.getChildAt(0);
        assertTrue(cell.getWidth() > 0);
        // Integer arithmetic: a cell 100 pixels wide must be exactly 150 pixels tall.
        assertEquals(cell.getWidth() * 9 / 6, cell.getHeight());
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(genre).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // 0 is the default when the extra is absent, so a missing id fails the check against 102.
        assertEquals(102L, detail.getLongExtra(AppConfig.movieIdKey, 0));
    }

    @Test
    public void failedRequestsStopLoadingInTheGenreListAndAGenresTitles() throws Exception {
        start();
        // The film database out of reach.
        ApiClientFactory.tmdbService = ApiClientFactory.getIpServerService();
        try {
            select(2);
            // The loading view must be GONE, not merely invisible, once the failed request ends.
            assertEquals(View.GONE, page().getView().findViewById(R.id.loading).getVisibility());
            // The anime entry opens a genre screen, and that screen's own loading view is checked
            // after its request fails the same way.
            main.findViewById(R.id.vAnime).performClick();
            Activity anime = Start.follow(shadowOf(main).getNextStartedActivity());
            assertEquals(View.GONE, anime.findViewById(R.id.loading).getVisibility());
        } finally {
            // Reset even when an assertion throws, so the changed service does not outlive this
            // test.
            ApiClientFactory.tmdbService = null;
        }
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        start();
        main.findViewById(R.id.vTvshow).performClick();
        Start.settle();
        // The TV show entry switches the pager to page 1 and starts no activity.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

        main.findViewById(R.id.vHdRelease).performClick();
        assertEquals(HdReleaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.vChristmas).performClick();
        // The Christmas entry starts a screen whose search key extra is the word Christmas.
        assertEquals("Christmas", shadowOf(main).getNextStartedActivity().getStringExtra(AppConfig.searchKeyKey));

        main.findViewById(R.id.vAnime).performClick();
        CategoryDetailsActivity anime = (CategoryDetailsActivity) Start.follow(shadowOf(main).getNextStartedActivity());
        assertEquals(Arrays.asList("Starfall Academy"), names(anime.findViewById(R.id.gridview)));

        // With no app for web links, the menu's served link does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Nothing is asserted after this click. With checkActivities(true), a start that no
        // activity can take throws, so the test passes only if the click does not end in such a
        // start.
        main.findViewById(R.id.vMenuConfig).performClick();
    }

    @Test
    public void pagesAppendAndAnEmptyAnswerLeavesNothingStale() throws Exception {
        start();
        CategoryGridFragment movies = (CategoryGridFragment) page();
        GridView grid = movies.getView().findViewById(R.id.gridview);
        ((EndlessScrollListener) shadowOf(grid).getOnScrollListener()).onLoadMore(1, 5);
        Start.settle();
        // Five first-page items plus five more make ten. Position 5, the first appended item, is
        // Iron Meridian, the first film of the first page, which shows the new page was appended
        // rather than replacing the old one.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("Iron Meridian", names(grid).get(5));

        // A genre no title has.
        movies.setCategory(10402);
        Start.settle();
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(movies.getView().findViewById(R.id.loading).getVisibility() != View.VISIBLE);
    }
}
