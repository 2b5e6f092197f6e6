/*
 * Tests the link screen, which lists playable links for a film or an episode and hands a chosen
 * link on. play() builds the extras for one title, and open() starts the screen and returns once
 * its loading view stops showing. url() and links() read the rows, and hosts() predicts one site's
 * rows. The tests check that a tapped link resolves to a video address every time, that each
 * MixdropCallback action number sends the address to its own target, and that each site's rows
 * appear for a film and for an episode.
 */
package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.host.Start;
import com.obsanex.plus.model.Episode;
import com.obsanex.plus.model.Link;
import com.obsanex.plus.service.SaveRecentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The extras MovieDetailFragment's play button sends. */
    private Intent play(long id, String title, String year, int type) {
        Intent intent = new Intent(app, LinkActivity.class);
        intent.putExtra(AppConfig.nextEpisodeKey, false);
        intent.putExtra(AppConfig.movieIdKey, id);
        intent.putExtra(AppConfig.movieTitleKey, title);
        intent.putExtra(AppConfig.movieYearKey, year);
        // These extras are derived from the id. For example, id 101 gives tt9000101,
        // /poster-101.png and /backdrop-101.png.
        intent.putExtra(AppConfig.movieImdbIdKey, "tt9000" + id);
        intent.putExtra(AppConfig.movieThumbKey, "/poster-" + id + ".png");
        intent.putExtra(AppConfig.movieCoverKey, "/backdrop-" + id + ".png");
        intent.putExtra(AppConfig.movieTypeKey, type);
        // The first test later reads this position back from the database as 60000.
        intent.putExtra(AppConfig.durationCurrentKey, 60000L);
        return intent;
    }

    private static LinkActivity open(Intent intent) throws Exception {
        LinkActivity activity = (LinkActivity) Start.follow(intent);
        // Returns only once the loading view is no longer shown, so callers see the complete list.
        Start.waitFor(() -> !activity.findViewById(R.id.loading).isShown());
        return activity;
    }

    private static String url(LinkActivity activity, int position) {
        return ((Link) ((ListView) activity.findViewById(R.id.listview)).getAdapter().getItem(position)).getUrl();
    }

    /** The links of one site (by the start of their host label), as "host url", sorted. */
    private static List<String> links(LinkActivity activity, String site) {
        ListView list = activity.findViewById(R.id.listview);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Link link = (Link) list.getAdapter().getItem(i);
            // Keeps rows whose host starts with the site label. For example, "SeriesNine - " keeps
            // both "SeriesNine - GG" and "SeriesNine - mixdrop.co". Each entry is the host, a
            // space, then the url.
            if (link.getHost().startsWith(site)) found.add(link.getHost() + " " + link.getUrl());
        }
        // sort(null) uses natural String order, so the result does not depend on the order in
        // which rows were added.
        found.sort(null);
        return found;
    }

    /** The six video hosts' embed pages of a film or an episode, as the link sites give them. */
    private static List<String> hosts(String site, String file) {
        return List.of(site + "abcvideo.cc https://abcvideo.cc/embed-" + file + ".html",
                site + "mixdrop.co https://mixdrop.co/e/" + file, site + "streamtape.com https://streamtape.com/e/" + file,
                site + "upstream.to https://upstream.to/embed-" + file + ".html",
                site + "videobin.co https://videobin.co/embed-" + file + ".html",
                site + "vidoza.net https://vidoza.net/embed-" + file + ".html");
    }

    @Test
    public void aTappedLinkGoesToThePlayerEachTime() throws Exception {
        // Naming a default player makes the play intent target that package, which the getPackage
        // assertion checks.
        AppPreferences.getInstance(app).putString(AppConfig.default_player, "org.example.player");
        LinkActivity activity = open(play(101, "Harbour Lights", "2018", 0));
        ListView list = activity.findViewById(R.id.listview);

        int vidoza = 0;
        while (!url(activity, vidoza).equals("https://vidoza.net/embed-101.html")) vidoza++;
        list.performItemClick(null, vidoza, 0);
        // The check dialog is open while the link resolves. The test waits for it to close before
        // reading the started player.
        assertTrue(activity.checkDialog.isShowing());
        Start.waitFor(() -> !activity.checkDialog.isShowing());

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("org.example.player", player.getPackage());
        // The embed page resolves to a direct video address, which becomes the intent's data.
        assertEquals("https://vidoza.net/v/101.mp4", player.getDataString());
        assertEquals("Harbour Lights", player.getStringExtra(Intent.EXTRA_TITLE));
        // The play also starts SaveRecentService. The test runs that recorded intent by hand, then
        // reads back the position saved for id 101, which matches the 60000 passed in play().
        Robolectric.buildService(SaveRecentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(60000, new FilmDatabaseHelper(app).getPlaybackPosition("101", "", 0));

        // The same row again: it is still the host's page, and plays again.
        list.performItemClick(null, vidoza, 0);
        Start.waitFor(() -> !activity.checkDialog.isShowing());
        assertEquals("https://vidoza.net/v/101.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
        // After resolving, the row still holds the embed page, so the resolved address does not
        // overwrite the listed link.
        assertEquals("https://vidoza.net/embed-101.html", url(activity, vidoza));

        // A link that is already a video file (SeriesNine's GG) plays as it is.
        int file = 0;
        while (!url(activity, file).equals("https://fcdn.stream/file/101-720p.mp4")) file++;
        list.performItemClick(null, file, 0);
        Start.waitFor(() -> !activity.checkDialog.isShowing());
        // A direct file link reaches the player unchanged.
        assertEquals("https://fcdn.stream/file/101-720p.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachActionHandsTheResolvedLinkOn() throws Exception {
        AppPreferences.getInstance(app).putString(AppConfig.package_name_player, "org.example.oneplayer");
        // Built without open() because these checks need no link rows. The callbacks below act on
        // this activity directly.
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class, play(101, "Harbour Lights", "2018", 0)).setup().get();
        Link link = new Link();

        // The third argument picks the action: 0 opens a chooser around a view intent, 1 targets
        // the one-player package with text super_bee, 2 opens another chooser, 3 queues a
        // download, 4 copies to the clipboard, and 6 sends the address to the cast player. In each
        // case the scheme-relative //mixdrop.co address comes out with https: added.
        new MixdropCallback(activity, link, 0).onSelectName("//mixdrop.co/v/101.mp4", "");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://mixdrop.co/v/101.mp4", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        new MixdropCallback(activity, link, 1).onSelectName("//mixdrop.co/v/101.mp4", "");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.oneplayer", player.getPackage());
        assertEquals("super_bee", player.getStringExtra(Intent.EXTRA_TEXT));

        new MixdropCallback(activity, link, 2).onSelectName("//mixdrop.co/v/101.mp4", "");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        new MixdropCallback(activity, link, 3).onSelectName("//mixdrop.co/v/101.mp4", "");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // One request recorded by the shadow DownloadManager shows that action 3 queued the
        // address.
        assertEquals(1, shadowOf(downloads).getRequestCount());

        new MixdropCallback(activity, link, 4).onSelectName("//mixdrop.co/v/102.mp4", "");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://mixdrop.co/v/102.mp4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        new MixdropCallback(activity, link, 6).onSelectName("//mixdrop.co/v/103.mp4", "");
        // Idling the main looper lets the cast step run before its media is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://mixdrop.co/v/103.mp4", activity.casty.getPlayer().getLastMediaData().getUrl());
        // A null intent means the cast action started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A host whose page has no such video: reported, and the user is told
        link.setUrl("https://streamtape.com/e/999/");
        // Called directly with action 0, without going through the list.
        activity.resolveLink(link, 0);
        Start.waitFor(() -> !activity.checkDialog.isShowing());
        assertEquals(app.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The links of the sites serving films and shows alike (5movies' own are its test's), for a film or an episode. */
    private static void assertSitesOfBothKinds(LinkActivity activity, String file) {
        // Only the number of Native rows is fixed here. The episode test checks one of them by
        // content.
        assertEquals(6, links(activity, "Native - ").size());
        assertEquals(List.of("WatchSeries - mixdrop.co https://mixdrop.co/e/" + file,
                "WatchSeries - streamtape.com https://streamtape.com/e/" + file), links(activity, "WatchSeries - "));
        assertEquals(List.of("SeriesNine - GG https://fcdn.stream/file/" + file + "-480p.mp4",
                "SeriesNine - GG https://fcdn.stream/file/" + file + "-720p.mp4",
                "SeriesNine - mixdrop.co https://mixdrop.co/e/" + file), links(activity, "SeriesNine - "));
        assertEquals(hosts("MoviesJoy - ", file), links(activity, "MoviesJoy - "));
    }

    /** Each film site's chain, as the screen runs them all; primewire's last step keeps no link. */
    @Test
    public void aFilmsLinksComeFromEachFilmSite() throws Exception {
        LinkActivity activity = open(play(101, "Harbour Lights", "2018", 0));

        assertSitesOfBothKinds(activity, "101");
        assertEquals(List.of("SolarMovie https://upstream.to/embed-101.html"), links(activity, "SolarMovie"));
        // 18 is 6 Native, 2 WatchSeries, 3 SeriesNine, 6 MoviesJoy and 1 SolarMovie row, so no
        // other site adds a row for this film.
        assertEquals(18, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
    }

    /** Each show site's chain for one episode; a film no site has: every chain ends, and none found is shown. */
    @Test
    public void anEpisodesLinksComeFromEachShowSite() throws Exception {
        // The year is taken from the date 420 days back, so it follows today's date instead of a
        // fixed year.
        Intent intent = play(201, "Night Shift Nine", String.valueOf(LocalDate.now().minusDays(420).getYear()), 1);
        Episode episode = new Episode();
        episode.setId(201201);
        episode.setSeason_number(2);
        episode.setEpisode_number(1);
        // Type 1 plus this episode extra select season 2, episode 1. The expected rows use the
        // episode id 201201 as the file name.
        intent.putExtra(AppConfig.episodeNumberKey, episode);
        LinkActivity activity = open(intent);

        assertSitesOfBothKinds(activity, "201201");
        assertTrue(links(activity, "Native - ").contains("Native - mixdrop.co https://mixdrop.co/e/201201"));
        assertEquals(hosts("WatchEpisode - ", "201201"), links(activity, "WatchEpisode - "));
        // 23 is 6 Native, 2 WatchSeries, 3 SeriesNine, 6 MoviesJoy and 6 WatchEpisode rows.
        assertEquals(23, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());

        // Id 999 is a title no site knows, so the list ends empty and the empty-text view becomes
        // visible.
        LinkActivity none = open(play(999, "Unknown Film", "2018", 0));
        assertEquals(0, ((ListView) none.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvEmpty).getVisibility());
    }
}
