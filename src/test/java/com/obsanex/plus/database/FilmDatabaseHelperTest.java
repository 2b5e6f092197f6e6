/*
 * Exercises FilmDatabaseHelper's three stores on a Robolectric application: playback recents,
 * watched marks and the watch list. Each test writes through the helper's save, add and insert
 * methods and reads back through its lookups, so the assertions fix which writes replace a row,
 * which add one and which keys keep entries apart. JUnit builds a new instance, and so a new
 * helper, for every test method.
 */
package com.obsanex.plus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.model.Recent;
import com.obsanex.plus.model.WatchList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilmDatabaseHelperTest {

    private final FilmDatabaseHelper db = new FilmDatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Every recent gets the same total of 5000, so only the movie id, type, episode id and current
     * position differ between calls.
     */
    private static Recent recent(String movieId, int type, String episodeId, long position) {
        Recent r = new Recent();
        r.setMovieId(movieId);
        r.setType(type);
        r.setEpisode_id(episodeId);
        r.setCurrentDuration(position);
        r.setCountDuration(5000);
        return r;
    }

    /**
     * The tests pass season and episode 0 for a whole title and nonzero numbers for a season or an
     * episode entry.
     */
    private static WatchList title(String id, int tmdbType, int season, int episode) {
        WatchList w = new WatchList();
        w.setmMovieId(id);
        w.setTmdb_type(tmdbType);
        w.setSeason_number(season);
        w.setEpisode_number(episode);
        return w;
    }

    @Test
    public void recentIsUpsertedByMovieOrByEpisode() {
        db.saveRecent(recent("10", 0, "", 100));
        // Same movie and empty episode id: the second save replaces the first, so 250 is what is
        // read back below.
        db.saveRecent(recent("10", 0, "", 250));
        db.saveRecent(recent("20", 1, "201", 30));
        db.saveRecent(recent("20", 1, "202", 40));
        // Episode 201 is saved again, so its row moves to 35 while episode 202 keeps 40.
        db.saveRecent(recent("20", 1, "201", 35));

        assertEquals(250, db.getPlaybackPosition("10", "", 0));
        assertEquals(35, db.getPlaybackPosition("20", "201", 1));
        assertEquals(40, db.getPlaybackPosition("20", "202", 1));
        assertEquals(0, db.getPlaybackPosition("30", "", 0));
        assertEquals(1, db.getRecentsByType(0).size());
        // Type 1 holds two saved episodes of title 20, yet the test expects one recent, the same
        // count as the single movie of type 0.
        assertEquals(1, db.getRecentsByType(1).size());
        assertTrue(db.hasRecent("20"));
        db.deleteRecent("20");
        assertFalse(db.hasRecent("20"));
    }

    @Test
    public void watchedMarksPerTitleAndPerEpisode() {
        db.addWatchedShow("10");
        db.addWatched("20", 1, 2);
        // The repeated mark adds nothing, so getWatchedList below counts only 10's mark and the
        // one for 20's season 1, episode 2.
        db.addWatched("20", 1, 2);

        assertTrue(db.isWatched("10"));
        assertTrue(db.hasWatched("20", 1, 2));
        assertFalse(db.hasWatched("20", 1, 3));
        assertEquals(2, db.getWatchedList().size());
        db.removeWatchedEpisode("20", 1, 2);
        assertFalse(db.hasWatched("20", 1, 2));
        db.clearWatched("10");
        assertFalse(db.isWatched("10"));

        // A show marked watched after one of its episodes stays watched when that episode is unmarked.
        db.addWatched("30", 1, 1);
        db.addWatchedShow("30");
        db.removeWatchedEpisode("30", 1, 1);
        assertTrue(db.isWatched("30"));
    }

    @Test
    public void watchListKeepsTitlesSeasonsAndEpisodesApart() {
        db.insertWatchList(title("10", 0, 0, 0));
        // The identical second insert adds nothing, so title 10 plus the title, season and episode
        // entries of 20 make the count of 4.
        db.insertWatchList(title("10", 0, 0, 0));
        db.insertWatchList(title("20", 1, 0, 0));
        db.addWatchListSeason(title("20", 1, 2, 0));
        db.addWatchListEpisode(title("20", 1, 2, 5), 0);

        assertEquals(4, db.getWatchList().size());
        assertEquals(1, db.getWatchListByType(0).size());
        assertTrue(db.isInWatchList("10", AppConfig.traktTypeMovie));
        assertTrue(db.isInWatchList("20", AppConfig.traktTypeShow));
        assertTrue(db.hasWatchListEntry("20", 2));
        assertTrue(db.hasWatchListEpisode("20", 2, 5));
        // Title 20 was stored with tmdb type 1, so the same id asked with 0 is not bookmarked.
        assertTrue(db.isBookmarked("20", 1));
        assertFalse(db.isBookmarked("20", 0));
        db.deleteWatchListItem("10", AppConfig.traktTypeMovie);
        assertFalse(db.hasWatchListItem("10"));
    }
}
