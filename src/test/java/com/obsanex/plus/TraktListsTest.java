/*
 * Covers the Trakt-backed screens: sign-in, curated list rows on the phone and TV layouts, a full
 * list screen with repeated refreshes, a list mixing a show and films, the fallback list config,
 * the collection screen and the watch-list. Most tests start from the splash screen through menu,
 * which clicks a menu entry and returns whichever screen then shows. Data is seeded through
 * ApiRequests posts, stored preferences or the film database before the screen is opened, and read
 * back as text through names. Tests that change a service field in ApiClientFactory reset it in a
 * finally block.
 */
package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obsanex.plus.api.ApiClientFactory;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.host.Start;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.model.WatchList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TraktListsTest {

    /**
     * Shared preferences used to seed the token and list config and to read back what screens
     * stored.
     */
    private final AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());

    private static Activity menu(int entry) throws Exception {
        Activity main = Start.follow(new Intent().setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class)), MainActivity.class);
        main.findViewById(entry).performClick();
        Start.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // An entry that swaps a fragment inside main starts nothing, so main itself is returned;
        // one that opens a screen returns that screen.
        return next == null ? main : Start.follow(next);
    }

    /**
     * Only laid-out children are read, not adapter items, so a grid yields just its visible cells;
     * a child without the id throws NullPointerException.
     */
    private static List<String> names(ViewGroup parent, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            names.add(((TextView) parent.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }

    /**
     * For example, tmdbIds(103, 101) gives [{"ids":{"tmdb":103}},{"ids":{"tmdb":101}}], the item
     * shape the post requests take.
     */
    private static JsonArray tmdbIds(long... ids) {
        JsonArray items = new JsonArray();
        for (long id : ids) {
            JsonObject item = new JsonObject();
            item.add("ids", new JsonObject());
            item.getAsJsonObject("ids").addProperty("tmdb", id);
            items.add(item);
        }
        return items;
    }

    @Test
    public void signInStoresTokenAndProfileAndCopiesWatchedTitles() throws Exception {
        // The stand-in numbers its device codes; the user of the next one watched a film and a show.
        String device = ApiRequests.fetchTraktDeviceCode().blockingFirst().getAsJsonObject().get("device_code").getAsString();
        // substring(7) drops the first seven characters and parses the rest, so the rest must be
        // digits or parseInt throws.
        String user = "user-device-" + (Integer.parseInt(device.substring(7)) + 1);
        ApiRequests.postTraktEntries(tmdbIds(103), "movies", user).blockingFirst();
        ApiRequests.postTraktEntries(tmdbIds(201), "shows", user).blockingFirst();

        Activity login = Start.follow(new Intent(RuntimeEnvironment.getApplication(), LoginTraktActivity.class));
        // The sleep gives the sign-in's requests time to finish; if they take longer, the
        // assertions below fail.
        Thread.sleep(500);

        assertTrue(login.isFinishing());
        assertTrue(prefs.getString(AppConfig.traktTokenKey).startsWith("token-"));
        assertEquals(user, prefs.getString(AppConfig.traktUsername));
        assertEquals(user, prefs.getString(AppConfig.traktSlugId));
        FilmDatabaseHelper db = new FilmDatabaseHelper(login);
        // The film is checked with isWatched and the show with hasWatched, each by its id as a
        // string.
        assertTrue(db.isWatched("103"));
        assertTrue(db.hasWatched("201", 1, 1));
    }

    @Test
    public void curatedRowOpensItsWholeListAndTitlesOpenTheirDetail() throws Exception {
        // The rows are the two lists of the config that the start fetches.
        Activity main = menu(R.id.vChoice);
        ViewGroup rows = main.findViewById(R.id.container);
        List<String> names = names(rows, R.id.tvNameCollection);
        // The rows are sorted before comparing because their order on the phone layout is not
        // asserted; the TV test checks the served order.
        assertEquals(Arrays.asList("DC extended", "Staff picks"), names.stream().sorted().collect(Collectors.toList()));
        // Idling the main looper for a second runs delayed work, such as image loads, before the
        // screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Start.save(main, "target/choice.png");

        // indexOf maps each list name to its child index, since the order of the rows is not
        // fixed.
        View staffPicks = rows.getChildAt(names.indexOf("Staff picks"));
        RecyclerView row = staffPicks.findViewById(R.id.list_horizontal);
        assertEquals(5, row.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) rows.getChildAt(names.indexOf("DC extended"))
                .findViewById(R.id.list_horizontal)).getAdapter().getItemCount());
        // The second item of the row must be the title with id 201.
        row.getChildAt(1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(201L, detail.getLongExtra(AppConfig.movieIdKey, 0));

        // The header opens the whole list, whose grid holds the same five titles as the row.
        staffPicks.findViewById(R.id.vHeader).performClick();
        Activity list = Start.follow(shadowOf(main).getNextStartedActivity());
        GridView grid = list.findViewById(R.id.gridview);
        assertEquals("Staff picks", ((TextView) list.findViewById(R.id.tvName)).getText().toString());
        assertEquals(5, grid.getAdapter().getCount());

        // After DetailActivityTest.remakeView on the content view, both rows must still be there.
        DetailActivityTest.remakeView(main, R.id.content);
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void aListOfShowsShowsThemAndEveryRefreshLoadsThePosters() throws Exception {
        Activity shows = Start.follow(listTap("trakt_curator4", "marvel-cinematic-universe", "show"));
        assertEquals(Arrays.asList("Night Shift Nine"), names(shows.findViewById(R.id.gridview), R.id.tvName));

        Activity list = Start.follow(listTap("trakt_curator2", "imdb-top-rated-movies", "movie"));
        GridView grid = list.findViewById(R.id.gridview);
        // The listener is read from SwipeRefreshLayout's private mListener field, so onRefresh can
        // be called as a pull would call it without a gesture; a rename of that field in the
        // library breaks this line.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Five titles a load: the ninth load is past forty detail requests in all.
        for (int load = 1; load <= 9; load++) {
            // Each load must end with all five titles holding a poster before the next refresh
            // starts.
            Start.waitFor(() -> posters(grid) == 5);
            assertEquals(5, posters(grid));
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.refresh_layout))).onRefresh();
        }
    }

    /** The intent a curated row's header sends (ChoiceFragment): the list's user and id, and its entries' type. */
    private static Intent listTap(String user, String list, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), DetailCollectionActivity.class)
                .putExtra("id", user).putExtra("list_id", list).putExtra("type", type).putExtra("name", list);
    }

    /**
     * A title counts once its thumb is not empty; a null thumb would throw NullPointerException.
     */
    private static int posters(GridView grid) {
        int posters = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            posters += ((Movies) grid.getAdapter().getItem(i)).getThumb().isEmpty() ? 0 : 1;
        }
        return posters;
    }

    @Test
    @Config(qualifiers = "television")
    public void tvListsAreTheServedOnes() throws Exception {
        Activity main = menu(R.id.vChoice);
        // Unlike the phone rows, this compares the served order as is.
        assertEquals(Arrays.asList("Staff picks", "DC extended"), names(main.findViewById(R.id.gridViewCate), R.id.tvCateName));
        assertEquals(5, ((GridView) main.findViewById(R.id.gridView)).getAdapter().getCount());
        // Another category picked before the first one's titles came shows only its own.
        GridView categories = main.findViewById(R.id.gridViewCate);
        categories.performItemClick(null, 1, 1);
        categories.performItemClick(null, 0, 0);
        Start.settle();
        assertEquals(5, ((GridView) main.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    /** The choice screen of a stored list config whose one Trakt list holds, from its end, a show and two films. */
    private Activity showAndFilms() throws Exception {
        Activity main = Start.follow(new Intent().setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class)), MainActivity.class);
        // The config is written after the start, so it is the value stored when vChoice is
        // clicked.
        prefs.putString(AppConfig.collectionDataKey,
                "{\"info\":[{\"id\":\"trakt_curator5\",\"list_id\":4005,\"name\":\"Mixed\",\"type\":\"movie,show\"}]}");
        main.findViewById(R.id.vChoice).performClick();
        Start.settle();
        return main;
    }

    @Test
    public void aShowInAListOpensAsAShowAndTheFilmsAfterItAsFilms() throws Exception {
        Activity phone = showAndFilms();
        RecyclerView row = phone.findViewById(R.id.list_horizontal);
        // Child 0 is the show and must open with type 1; child 2 is a film and must open with type
        // 0.
        row.getChildAt(0).performClick();
        assertEquals(1, shadowOf(phone).getNextStartedActivity().getIntExtra(AppConfig.movieTypeKey, -1));
        row.getChildAt(2).performClick();
        assertEquals(0, shadowOf(phone).getNextStartedActivity().getIntExtra(AppConfig.movieTypeKey, -1));

        // "+television" adds the TV qualifier to the current configuration, so the second call
        // builds the TV layout in the same test.
        RuntimeEnvironment.setQualifiers("+television");
        Activity tv = showAndFilms();
        GridView grid = tv.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(tv).getNextStartedActivity().getIntExtra(AppConfig.movieTypeKey, -1));
        grid.performItemClick(null, 2, 2);
        assertEquals(0, shadowOf(tv).getNextStartedActivity().getIntExtra(AppConfig.movieTypeKey, -1));
    }

    @Test
    public void failedConfigKeepsTheStoredOneAndAnUnreadableListConfigFallsBackToTheBuiltInLists() throws Exception {
        prefs.putString(AppConfig.collectionDataKey, "not a list config");
        // The config host's request goes to a server that has no config.
        ApiClientFactory.teaTvService = ApiClientFactory.getIpServerService();
        ViewGroup rows;
        try {
            rows = menu(R.id.vChoice).findViewById(R.id.container);
        } finally {
            ApiClientFactory.teaTvService = null;
        }
        // The failed fetch writes nothing, so the unreadable value is still the stored one.
        assertEquals("not a list config", prefs.getString(AppConfig.collectionDataKey));
        List<String> names = names(rows, R.id.tvNameCollection);
        // sort(null) sorts by natural order, so the built-in lists are compared alphabetically.
        names.sort(null);
        assertEquals(Arrays.asList("DC extended", "IMDB Top Rate", "Marvel", "Reddit top 2017"), names);

        // names is recomputed because the list above was sorted in place and its indexes no longer
        // match the children.
        rows.getChildAt(names(rows, R.id.tvNameCollection).indexOf("IMDB Top Rate")).findViewById(R.id.vHeader).performClick();
        // The context of the rows is the activity that holds them, which records the started
        // intent.
        Activity list = Start.follow(shadowOf((Activity) rows.getContext()).getNextStartedActivity());
        assertEquals(5, ((GridView) list.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void collectionIsEmptySignedOutAndSignedInSwitchesAndSorts() throws Exception {
        Activity signedOut = menu(R.id.vCollection);
        assertEquals(0, ((GridView) signedOut.findViewById(R.id.gridview)).getAdapter().getCount());
        // Signed out, the grid is empty and the empty-state view is shown.
        assertTrue(signedOut.findViewById(R.id.tvEmpty).isShown());

        // The token also serves as the user key under which the collection posts are stored.
        prefs.putString(AppConfig.traktTokenKey, "collector");
        ApiRequests.postTraktCollection(tmdbIds(103, 101, 102), "movies", "collector").blockingFirst();
        ApiRequests.postTraktCollection(tmdbIds(202), "shows", "collector").blockingFirst();
        Activity collection = menu(R.id.vCollection);
        GridView grid = collection.findViewById(R.id.gridview);
        assertEquals(Arrays.asList("Iron Meridian", "Harbour Lights", "The Quiet Orchard"), names(grid, R.id.tvName));

        // The sort control puts the titles in alphabetical order: Harbour, Iron, The.
        collection.findViewById(R.id.imgSort).performClick();
        Start.settle();
        assertEquals(Arrays.asList("Harbour Lights", "Iron Meridian", "The Quiet Orchard"), names(grid, R.id.tvName));

        collection.findViewById(R.id.vType).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a group whose first child is it.
        ListView types = popup instanceof ListView ? (ListView) popup : (ListView) ((ViewGroup) popup).getChildAt(0);
        // Position 1 of the type list switches to shows, so the grid holds only the show and the
        // label reads TV Show.
        types.performItemClick(null, 1, 1);
        Start.settle();
        assertEquals(Arrays.asList("Starfall Academy"), names(grid, R.id.tvName));
        assertEquals("TV Show", ((TextView) collection.findViewById(R.id.tvType)).getText().toString());
    }

    @Test
    public void watchListShowsTheStoredBookmarks() throws Exception {
        FilmDatabaseHelper db = new FilmDatabaseHelper(RuntimeEnvironment.getApplication());
        WatchList poster = bookmark("101", "Harbour Lights", 0, 0, 0);
        poster.setThumb("http://image.tmdb.org/t/p/w342/poster-101.png");
        db.insertWatchList(poster);
        db.addWatchListSeason(bookmark("201", "Night Shift Nine", 1, 2, 0));
        db.addWatchListEpisode(bookmark("203", "Valley Ledger", 1, 1, 3), 1);

        GridView grid = menu(R.id.vWatchlist).findViewById(R.id.gridview);

        // The season bookmark is prefixed with its season, 2, and the episode one with season x
        // episode, 1x3.
        assertEquals(Arrays.asList("Harbour Lights", "2 Night Shift Nine", "1x3 Valley Ledger"), names(grid, R.id.tvName));
        // The poster's row, scrolled away and bound to a bookmark without a poster, drops the poster.
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.imgThumb);
        Start.waitFor(() -> thumb.getDrawable() instanceof GlideBitmapDrawable);
        Drawable shown = thumb.getDrawable();
        // Calling getView for position 1 with the first cell as its recycled view binds that cell
        // to the season bookmark, which has no thumb set.
        grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        Start.waitFor(() -> thumb.getDrawable() instanceof GlideBitmapDrawable && thumb.getDrawable() != shown);
        assertNotSame(shown, thumb.getDrawable());
    }

    @Test
    public void titlesMarkedOnTheirDetailAreInTheWatchListUntilUnmarked() throws Exception {
        // Signing in with this token also makes it the user for the fetchTraktList checks below.
        prefs.putString(AppConfig.traktTokenKey, "planner");
        Start.follow(DetailActivityTest.titleTap(101, 0, "Harbour Lights", "2018")).findViewById(R.id.imgWatchList).performClick();
        Start.follow(DetailActivityTest.titleTap(201, 1, "Night Shift Nine", "2024")).findViewById(R.id.imgWatchList).performClick();
        Activity main = menu(R.id.vWatchlist);
        GridView grid = main.findViewById(R.id.gridview);
        assertEquals(Arrays.asList("Harbour Lights", "Night Shift Nine"), names(grid, R.id.tvName));
        // Signed in, the marks are on Trakt's watch-list too.
        assertEquals(1, ApiRequests.fetchTraktList("sync/watchlist/movies", "planner").blockingFirst().getAsJsonArray().size());
        assertEquals(1, ApiRequests.fetchTraktList("sync/watchlist/shows", "planner").blockingFirst().getAsJsonArray().size());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity detail = Start.follow(shadowOf(main).getNextStartedActivity());
        assertEquals("Harbour Lights", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        // A second tap on the mark removes the title, so the reopened watch-list keeps only the
        // show.
        detail.findViewById(R.id.imgWatchList).performClick();
        assertEquals(Arrays.asList("Night Shift Nine"), names(menu(R.id.vWatchlist).findViewById(R.id.gridview), R.id.tvName));
    }

    /**
     * The thumb is left unset; callers that need a poster set it themselves.
     */
    private static WatchList bookmark(String id, String name, int type, int season, int episode) {
        WatchList item = new WatchList();
        item.setmMovieId(id);
        item.setName(name);
        item.setTmdb_type(type);
        item.setSeason_number(season);
        item.setEpisode_number(episode);
        return item;
    }
}
