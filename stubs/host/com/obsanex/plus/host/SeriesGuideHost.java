// The host's part of the README's SeriesGuide example: SeriesGuide is not here, so Robolectric plays it. Asks the
// app's extension about an episode and a movie, as SeriesGuide does, and prints the action published for each.
package com.obsanex.plus.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.battlelancer.seriesguide.api.SeriesGuideExtension;
import com.obsanex.plus.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeriesGuideHost {

    public static void main(String[] args) throws Exception {
        com.obsanex.stub.StubServer.start();
        Result result = JUnitCore.runClasses(SeriesGuideHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void askAboutAnEpisodeAndAMovie() throws Exception {
        // The user has opened the app once, as SeriesGuide's users have.
        Start.follow(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        print("Night Shift Nine S01E02", ask(SeriesGuideExtension.EXTRA_EPISODE, episode(1, 2, 8020102, 80201, "Night Shift Nine"), 8020102));
        print("Harbour Lights", ask(SeriesGuideExtension.EXTRA_MOVIE, movie(101, "Harbour Lights"), 101));
    }

    /** Sends the extension the host's request (EXTRA_EPISODE or EXTRA_MOVIE); returns the action published, or null. */
    public static Intent ask(String kind, Bundle values, int entityIdentifier) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.battlelancer.seriesguide.api.SeriesGuideExtension").setPackage(app.getPackageName())
                .putExtra(SeriesGuideExtension.EXTRA_ENTITY_IDENTIFIER, entityIdentifier).putExtra(kind, values));
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Class.forName(request.getComponent().getClassName()).asSubclass(Service.class), request)
                .create().startCommand(0, 1);
        Start.settle();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (SeriesGuideExtension.ACTION_PUBLISH_ACTION.equals(sent.getAction())
                    && sent.getIntExtra(SeriesGuideExtension.EXTRA_ENTITY_IDENTIFIER, 0) == entityIdentifier) {
                return sent;
            }
        }
        return null;
    }

    /**
     * Only these five keys are filled, while SeriesGuide's own episode bundle also holds fields
     * such as the episode title and IMDb ids, so the extension finds those absent here.
     */
    public static Bundle episode(int season, int number, int tvdbId, int showTvdbId, String showTitle) {
        Bundle episode = new Bundle();
        episode.putInt("season", season);
        episode.putInt("number", number);
        episode.putInt("tvdbId", tvdbId);
        episode.putInt("showTvdbId", showTvdbId);
        episode.putString("showTitle", showTitle);
        return episode;
    }

    /**
     * SeriesGuide's movie bundle also carries the IMDb id and release date, which this one leaves
     * out.
     */
    public static Bundle movie(int tmdbId, String title) {
        Bundle movie = new Bundle();
        movie.putInt("tmdbId", tmdbId);
        movie.putString("title", title);
        return movie;
    }

    private static void print(String asked, Intent action) throws Exception {
        if (action == null) {
            System.out.println(asked + ": no action");
            return;
        }
        Intent view = action.getParcelableExtra(SeriesGuideExtension.EXTRA_VIEW_INTENT);
        System.out.println(asked + ": action \"" + action.getStringExtra(SeriesGuideExtension.EXTRA_TITLE) + "\" opens "
                + view.getComponent().getShortClassName() + " " + view.getExtras());
        Activity screen = Start.follow(view);
        System.out.println("  which leads to " + screen.getClass().getSimpleName() + " " + screen.getIntent().getExtras());
    }
}
