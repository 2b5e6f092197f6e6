/*
 * Robolectric tests of a show's episode list for one season. The tests seed local watched marks, a
 * resume point and a Trakt token, then read rows, started intents and Trakt history back. The
 * first test checks that a row tap plays an episode with its resume point. After imgCheck, a row
 * tap instead toggles the watched mark locally and in Trakt history, and starts no activity. The
 * second test turns on the hide-unaired setting and expects only the aired episodes to be listed.
 */
package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.host.Start;
import com.obsanex.plus.model.Episode;
import com.obsanex.plus.model.Recent;
import com.obsanex.plus.model.Season;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EpisodeActivityTest {

    /**
     * The helper is opened on the Robolectric application, which is set up fresh for each test, so
     * seeded rows never carry over between tests.
     */
    private final FilmDatabaseHelper db = new FilmDatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void seasonShowsMarksPlaysAndTogglesWatchedLocallyAndOnTrakt() throws Exception {
        // The same token is used later by historyEpisodes, so both sides see the same Trakt
        // history.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putString(AppConfig.traktTokenKey, "episode-viewer");
        // Season 2 episode 1 is marked watched, and a resume point of 250 of 1000 is saved for the
        // show. The second row should show that as 25 percent.
        db.addWatched("201", 2, 1);
        Recent recent = new Recent();
        recent.setMovieId("201");
        recent.setType(1);
        recent.setEpisode_id("201202");
        recent.setCountDuration(1000);
        recent.setCurrentDuration(250);
        db.saveRecent(recent);

        EpisodeActivity activity = (EpisodeActivity) Start.follow(seasonTap(2));
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(4, list.getCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.mark).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.mark).getVisibility());
        ProgressBar progress = row(list, 1).findViewById(R.id.percent);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(25, progress.getProgress());

        // A normal tap plays that row's episode (number 2) and hands on its saved resume point of
        // 250.
        list.performItemClick(row(list, 1), 1, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(2, ((Episode) play.getParcelableExtra(AppConfig.episodeNumberKey)).getEpisode_number());
        assertEquals(250, play.getLongExtra(AppConfig.durationCurrentKey, 0));
        // The screen's play button starts episode 1 of this season.
        activity.findViewById(R.id.imgPlay).performClick();
        play = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, ((Episode) play.getParcelableExtra(AppConfig.episodeNumberKey)).getEpisode_number());

        // From here on, row taps toggle the watched mark instead of playing. Start.settle waits
        // for each change to reach Trakt before the history is read.
        activity.findViewById(R.id.imgCheck).performClick();
        list.performItemClick(row(list, 1), 1, 1);
        Start.settle();
        assertTrue(db.hasWatched("201", 2, 2));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.mark).getVisibility());
        assertEquals(1, historyEpisodes().size());
        assertEquals(2, historyEpisodes().get(0).getAsJsonObject().getAsJsonObject("episode").get("number").getAsInt());

        // A second tap undoes the mark both locally and in Trakt history, and no player intent is
        // ever started in this mode.
        list.performItemClick(row(list, 1), 1, 1);
        Start.settle();
        assertFalse(db.hasWatched("201", 2, 2));
        assertEquals(0, historyEpisodes().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unairedEpisodesHiddenWhenTheSettingSaysSo() throws Exception {
        // This setting is read from the default SharedPreferences, not from AppPreferences, so it
        // is written there directly.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppConfig.hideEpisodeKey, true).commit();

        ListView list = Start.follow(seasonTap(2)).findViewById(R.id.listview);

        // Season 2 airs 14 and 7 days ago, today and in a week: only the first two are out.
        assertEquals(2, list.getCount());
        // The row label is the episode number, a dot and two spaces, then the name.
        assertEquals("2.  Episode 2", ((TextView) row(list, 1).findViewById(R.id.tvName)).getText().toString());
    }

    /** The intent a season tap on the show's detail sends (MovieDetailFragment). */
    private static Intent seasonTap(int number) {
        // Two seasons are built with ids 20101 and 20102. number is 1-based and picks which one is
        // sent as the tapped season, while the whole list goes along in seasonsKey.
        ArrayList<Season> seasons = new ArrayList<>();
        for (int n = 1; n <= 2; n++) {
            Season season = new Season();
            season.setId(20100 + n);
            season.setName("Season " + n);
            season.setNumber(n);
            seasons.add(season);
        }
        return new Intent(RuntimeEnvironment.getApplication(), EpisodeActivity.class)
                .putExtra(AppConfig.seasonNumberKey, seasons.get(number - 1))
                .putExtra(AppConfig.movieTypeKey, 1)
                .putExtra(AppConfig.movieImdbIdKey, "tt9000201")
                .putExtra(AppConfig.movieTitleKey, "Night Shift Nine")
                .putExtra(AppConfig.movieYearKey, "2023")
                .putExtra(AppConfig.movieCoverKey, "http://image.tmdb.org/t/p/w780/backdrop-201.png")
                .putExtra(AppConfig.seasonsKey, seasons)
                .putExtra(AppConfig.movieIdKey, 201L)
                .putExtra(AppConfig.movieThumbKey, "http://image.tmdb.org/t/p/w342/poster-201.png");
    }

    /**
     * A new row is built from the adapter with no view to reuse, so it reflects the adapter's
     * current data rather than a stale on-screen child.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static JsonArray historyEpisodes() {
        // blockingFirst waits for the request to finish, so the assertions see the history as it
        // stands after the toggle.
        JsonElement history = ApiRequests.fetchTraktWithToken("episode-viewer", "sync/history/episodes").blockingFirst();
        return history.getAsJsonArray();
    }
}
