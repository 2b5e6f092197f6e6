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
import java.util.function.BooleanSupplier;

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
        intent.putExtra(AppConfig.movieImdbIdKey, "tt9000" + id);
        intent.putExtra(AppConfig.movieThumbKey, "/poster-" + id + ".png");
        intent.putExtra(AppConfig.movieCoverKey, "/backdrop-" + id + ".png");
        intent.putExtra(AppConfig.movieTypeKey, type);
        intent.putExtra(AppConfig.durationCurrentKey, 60000L);
        return intent;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static LinkActivity open(Intent intent) throws Exception {
        LinkActivity activity = (LinkActivity) Start.follow(intent);
        waitFor(() -> !activity.findViewById(R.id.loading).isShown());
        return activity;
    }

    private static String url(LinkActivity activity, int position) {
        return ((Link) ((ListView) activity.findViewById(R.id.listview)).getAdapter().getItem(position)).getUrl();
    }

    @Test
    public void movieLinksAreListedAndAVidozaLinkGoesToThePlayer() throws Exception {
        AppPreferences.getInstance(app).putString(AppConfig.default_player, "org.example.player");
        LinkActivity activity = open(play(101, "Harbour Lights", "2018", 0));
        ListView list = activity.findViewById(R.id.listview);

        assertEquals(6, list.getAdapter().getCount());
        assertEquals("https://vidoza.net/embed-101.html", url(activity, 0));
        list.performItemClick(null, 0, 0);
        assertTrue(activity.checkDialog.isShowing());
        waitFor(() -> !activity.checkDialog.isShowing());

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("org.example.player", player.getPackage());
        assertEquals("https://vidoza.net/v/101.mp4", player.getDataString());
        assertEquals("Harbour Lights", player.getStringExtra(Intent.EXTRA_TITLE));
        Robolectric.buildService(SaveRecentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(60000, new FilmDatabaseHelper(app).getPlaybackPosition("101", "", 0));
    }

    @Test
    public void eachActionHandsTheResolvedLinkOn() throws Exception {
        AppPreferences.getInstance(app).putString(AppConfig.package_name_player, "org.example.oneplayer");
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class, play(101, "Harbour Lights", "2018", 0)).setup().get();
        Link link = new Link();

        new LinkActivity$MixdropCallback(activity, link, 0).onSelectName("//mixdrop.co/v/101.mp4", "");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://mixdrop.co/v/101.mp4", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        new LinkActivity$MixdropCallback(activity, link, 1).onSelectName("//mixdrop.co/v/101.mp4", "");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.oneplayer", player.getPackage());
        assertEquals("super_bee", player.getStringExtra(Intent.EXTRA_TEXT));

        new LinkActivity$MixdropCallback(activity, link, 2).onSelectName("//mixdrop.co/v/101.mp4", "");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        new LinkActivity$MixdropCallback(activity, link, 3).onSelectName("//mixdrop.co/v/101.mp4", "");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        new LinkActivity$MixdropCallback(activity, link, 4).onSelectName("//mixdrop.co/v/102.mp4", "");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://mixdrop.co/v/102.mp4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        new LinkActivity$MixdropCallback(activity, link, 6).onSelectName("//mixdrop.co/v/103.mp4", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://mixdrop.co/v/103.mp4", activity.casty.getPlayer().getLastMediaData().getUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A host whose page has no such video: reported, and the user is told
        link.setUrl("https://streamtape.com/e/999/");
        activity.resolveLink(link, 0);
        waitFor(() -> !activity.checkDialog.isShowing());
        assertEquals(app.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEpisodeIsLookedUpOnItsShowsPage() throws Exception {
        Intent intent = play(201, "Night Shift Nine", String.valueOf(LocalDate.now().minusDays(420).getYear()), 1);
        Episode episode = new Episode();
        episode.setId(201201);
        episode.setSeason_number(2);
        episode.setEpisode_number(1);
        intent.putExtra(AppConfig.episodeNumberKey, episode);
        LinkActivity activity = open(intent);

        assertEquals(6, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("https://vidoza.net/embed-201201.html", url(activity, 0));
        assertEquals("https://mixdrop.co/e/201201", url(activity, 3));

        LinkActivity none = open(play(999, "Unknown Film", "2018", 0));
        assertEquals(0, ((ListView) none.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvEmpty).getVisibility());
    }
}
