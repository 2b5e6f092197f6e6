/*
 * Tests subtitle search on the link screen and the subtitle file loader. open() starts
 * LinkActivity for a film, or for a show when an episode is given, and waits for the links to
 * load. searchIn() taps the subtitles entry, picks a language, and returns the results dialog, or
 * null when the search ends in a toast instead. The tests check that a chosen subtitle is fetched
 * and sent with the player intent, that a file with no given charset is decoded in the detected
 * one, and that an unknown title finds none.
 */
package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.host.Start;
import com.obsanex.plus.model.Episode;
import com.obsanex.plus.model.Link;
import com.obsanex.plus.task.SubtitleFileLoadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class LinkSubtitlesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private LinkActivity open(long id, String title, String year, Episode episode) throws Exception {
        Intent intent = new Intent(app, LinkActivity.class);
        intent.putExtra(AppConfig.movieIdKey, id);
        intent.putExtra(AppConfig.movieTitleKey, title);
        intent.putExtra(AppConfig.movieYearKey, year);
        // Type 1 with an episode and 0 without. The episode extra is put even when it is null.
        intent.putExtra(AppConfig.movieTypeKey, episode == null ? 0 : 1);
        intent.putExtra(AppConfig.episodeNumberKey, episode);
        LinkActivity activity = (LinkActivity) Start.follow(intent);
        Start.waitFor(() -> !activity.findViewById(R.id.loading).isShown());
        return activity;
    }

    /** Picks the language at this position and waits for both searches. */
    private AlertDialog searchIn(LinkActivity activity, int language) throws Exception {
        activity.findViewById(R.id.tvSubtitles).performClick();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        languages.getListView().performItemClick(null, language, 0);
        // Waits until either a new dialog replaces the language list or any toast appears, which
        // covers both a results answer and a no-results answer.
        Start.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != languages || ShadowToast.getLatestToast() != null);
        // If the language dialog is still the latest, no results list opened, so null is returned.
        return ShadowAlertDialog.getLatestAlertDialog() == languages ? null : ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void anEpisodesSubtitleInTheChosenLanguageGoesWithThePlay() throws Exception {
        Episode episode = new Episode();
        episode.setId(201201);
        episode.setSeason_number(2);
        episode.setEpisode_number(1);
        LinkActivity activity = open(201, "Night Shift Nine", String.valueOf(LocalDate.now().minusDays(420).getYear()), episode);

        // Position 1 yields French results, as the asserted labels show.
        AlertDialog results = searchIn(activity, 1);
        ListView list = results.getListView();
        // Four results in all. Item 0 is labelled OpenSubtitles and item 3 Subscene.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("[OpenSubtitles - French] Night.Shift.Nine.S02E01.720p.WEB.fre.srt", list.getAdapter().getItem(0).toString());
        assertEquals("[Subscene - French] French Night.Shift.Nine.S02E01.1080p.BluRay", list.getAdapter().getItem(3).toString());
        list.performItemClick(null, 3, 0);
        // Waiting for the subtitle_ready toast ensures the chosen file is in place before the link
        // is played.
        Start.waitFor(() -> app.getString(R.string.subtitle_ready).equals(ShadowToast.getTextOfLatestToast()));

        ListView links = activity.findViewById(R.id.listview);
        int vidoza = 0;
        while (!((Link) links.getAdapter().getItem(vidoza)).getUrl().startsWith("https://vidoza.net/")) vidoza++;
        links.performItemClick(null, vidoza, 0);
        Start.waitFor(() -> !activity.checkDialog.isShowing());
        // This play goes through a chooser, so the play intent is read from the chooser's
        // EXTRA_INTENT.
        Intent play = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://vidoza.net/v/201201.mp4", play.getDataString());
        assertEquals("UTF-8", play.getStringExtra(AppConfig.I_SUB_ENCODE));
        assertEquals(1, play.getStringArrayListExtra(AppConfig.I_SUB_LIST_SELECT).size());
        // The selected-subtitle extra is a URI whose path names the saved file. It is read as
        // UTF-8, the encoding the intent reports.
        String srt = new String(Files.readAllBytes(new File(Uri.parse(play.getStringExtra(AppConfig.I_SUB_LINK_SELECTED)).getPath()).toPath()), StandardCharsets.UTF_8);
        // Checks both the accented French line and a CRLF line ending, so a wrong decode or
        // changed line endings would fail.
        assertTrue(srt, srt.contains("Night Shift Nine S02E01 - Episode 1\r\n") && srt.contains("Où êtes-vous allés ? Déjà l'été à la côte."));
    }

    @Test
    public void aFileWithNoCharsetGivenIsReadInTheOneDetected() throws Exception {
        File file = new File(app.getCacheDir(), "latin.srt");
        // The Spanish text is written as windows-1252 bytes, so reading it as UTF-8 would garble
        // the accented letters.
        Files.write(file.toPath(), "1\r\n00:00:01,000 --> 00:00:02,000\r\n¿Dónde está él? Mañana sí, señor.\r\n".getBytes(Charset.forName("windows-1252")));
        String[] read = new String[2];
        // The empty second argument gives no charset, which leaves the task to detect one.
        SubtitleFileLoadTask task = new SubtitleFileLoadTask(file.getPath(), "");
        // The parser records the encoding name the task chose and the text decoded with it. Any
        // decode failure is rethrown as an unchecked exception.
        task.setParser((stream, encoding, target) -> {
            read[0] = encoding;
            try {
                read[1] = new String(stream.readAllBytes(), encoding);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        task.execute();
        Start.waitFor(() -> read[1] != null);
        // The detected name is expected in upper case.
        assertEquals("WINDOWS-1252", read[0]);
        assertTrue(read[1].contains("¿Dónde está él?"));
    }

    @Test
    public void aTitleNoServiceKnowsHasNoSubtitles() throws Exception {
        LinkActivity activity = open(999, "Unknown Film", "2018", null);
        // A null result means no results dialog opened, and the latest toast reports that no
        // subtitles were found.
        assertNull(searchIn(activity, 0));
        assertEquals(app.getString(R.string.subtitle_none), ShadowToast.getTextOfLatestToast());
    }
}
