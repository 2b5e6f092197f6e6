/*
 * Plays the SeriesGuide host against ExampleExtensionService: SeriesGuideHost.ask sends an episode
 * or movie request and returns the published action, and open follows that action's view intent to
 * the screen it starts. The tests check the extras LinkActivity receives for an episode and a
 * movie, that two movie requests to one service instance each carry their own images, and that a
 * title the server does not know gets no action. The @Before launch runs before every test, so
 * each request finds the state the app's start leaves.
 */
package com.obsanex.plus.seriesguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.battlelancer.seriesguide.api.SeriesGuideExtension;
import com.obsanex.plus.LinkActivity;
import com.obsanex.plus.SplashActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.host.SeriesGuideHost;
import com.obsanex.plus.host.Start;
import com.obsanex.plus.model.Episode;
import com.obsanex.plus.model.Recent;
import com.obsanex.plus.model.Season;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ExampleExtensionServiceTest {

    @Before
    public void openTheAppOnce() throws Exception {
        // The app's start signs in to TVDB; the extension reads shows with that token.
        Start.follow(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    @Test
    public void episodeAndMovieRequestsPublishActionsThatLeadToTheTitle() throws Exception {
        // A saved recent for movie 101 at 5000 of 9000 is why the movie request below reports 5000
        // as its current position.
        Recent recent = new Recent();
        recent.setMovieId("101");
        recent.setCurrentDuration(5000);
        recent.setCountDuration(9000);
        new FilmDatabaseHelper(RuntimeEnvironment.getApplication()).saveRecent(recent);

        Intent episode = open(SeriesGuideHost.ask(SeriesGuideExtension.EXTRA_EPISODE,
                SeriesGuideHost.episode(1, 2, 8020102, 80201, "Night Shift Nine"), 8020102));
        assertEquals("Night Shift Nine", episode.getStringExtra(AppConfig.movieTitleKey));
        // The show's first episode aired 420 days ago (the data file).
        assertEquals(String.valueOf(LocalDate.now().minusDays(420).getYear()), episode.getStringExtra(AppConfig.movieYearKey));
        // Type 1 marks the episode request; the movie request below carries 0.
        assertEquals(1, episode.getIntExtra(AppConfig.movieTypeKey, -1));
        assertEquals(1, ((Season) episode.getParcelableExtra(AppConfig.seasonNumberKey)).getNumber());
        assertEquals(2, ((Episode) episode.getParcelableExtra(AppConfig.episodeNumberKey)).getEpisode_number());

        Intent movie = open(SeriesGuideHost.ask(SeriesGuideExtension.EXTRA_MOVIE, SeriesGuideHost.movie(101, "Harbour Lights"), 101));
        assertEquals("Harbour Lights", movie.getStringExtra(AppConfig.movieTitleKey));
        // The movie id arrives as a long extra, so it is read with getLongExtra.
        assertEquals(101L, movie.getLongExtra(AppConfig.movieIdKey, 0));
        assertEquals("2018", movie.getStringExtra(AppConfig.movieYearKey));
        assertEquals(0, movie.getIntExtra(AppConfig.movieTypeKey, -1));
        assertEquals(5000L, movie.getLongExtra(AppConfig.durationCurrentKey, 0));
    }

    @Test
    public void eachMovieRequestToOneServiceCarriesItsOwnImages() throws Exception {
        ServiceController<ExampleExtensionService> service = Robolectric.buildService(ExampleExtensionService.class).create();
        // Both requests go to the same created service, with the title id as the start id, and
        // each is settled before the next.
        for (int id = 101; id <= 102; id++) {
            service.withIntent(new Intent().putExtra(SeriesGuideExtension.EXTRA_ENTITY_IDENTIFIER, id)
                    .putExtra(SeriesGuideExtension.EXTRA_MOVIE, SeriesGuideHost.movie(id, "Title " + id))).startCommand(0, id);
            Start.settle();
        }
        Intent view = null;
        // The view intent is taken from the broadcast for entity 102; if none was sent, view stays
        // null and the assertions throw.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.getIntExtra(SeriesGuideExtension.EXTRA_ENTITY_IDENTIFIER, 0) == 102) {
                view = sent.getParcelableExtra(SeriesGuideExtension.EXTRA_VIEW_INTENT);
            }
        }
        // The images must be 102's, not left over from the request for 101 on the same service.
        assertTrue(view.getStringExtra(AppConfig.EXTRA_BACKDROP).endsWith("/backdrop-102.png"));
        assertTrue(view.getStringExtra(AppConfig.EXTRA_POSTER).endsWith("/poster-102.png"));
    }

    @Test
    public void titleTheServerDoesNotKnowPublishesNoAction() throws Exception {
        // ask returns null when the service published nothing for the request.
        assertNull(SeriesGuideHost.ask(SeriesGuideExtension.EXTRA_EPISODE,
                SeriesGuideHost.episode(1, 1, 9999901, 99999, "Nowhere"), 9999901));
        assertNull(SeriesGuideHost.ask(SeriesGuideExtension.EXTRA_MOVIE, SeriesGuideHost.movie(999, "Nothing"), 999));
    }

    /** Follows the action's view intent as the host does; returns the intent of the screen it leads to. */
    private static Intent open(Intent action) throws Exception {
        Activity screen = Start.follow(action.getParcelableExtra(SeriesGuideExtension.EXTRA_VIEW_INTENT));
        // Every published action must lead to LinkActivity; its intent holds the extras the
        // callers check.
        assertEquals(LinkActivity.class, screen.getClass());
        return screen.getIntent();
    }
}
