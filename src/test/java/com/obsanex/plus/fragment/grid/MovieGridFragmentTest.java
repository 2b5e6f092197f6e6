/*
 * Drives the lite-mode start from the launcher into MainActivity and on through its grid, detail
 * and playback steps. It checks the films grid and its load-more bar, a film's detail screen and
 * the view intent its episode row sends, the loading view after a failed TV Shows load, then the
 * shows grid, a show's episode list and the title for an unknown id. All steps share one
 * MainActivity, so each starts from the screen the one before left.
 */
package com.obsanex.plus.fragment.grid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsanex.plus.MainActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.SplashActivity;
import com.obsanex.plus.api.ApiClientFactory;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.host.Start;
import com.obsanex.plus.lite_mote_ui.LiteModeDetailActivity;
import com.obsanex.plus.model.lite_mode.LiteModeMovie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MovieGridFragmentTest {

    @Test
    public void liteStartShowsTheCatalogAndATitlesEpisodes() throws Exception {
        // The preference is written before the launch, so the app starts in lite mode.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean(AppConfig.lite_mode, true);
        Activity main = Start.follow(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class)), MainActivity.class);

        // The catalog's films from its first, each once though the grid's end asked for the next page.
        GridView grid = main.findViewById(R.id.gridview);
        List<String> titles = new ArrayList<>();
        // Each grid item is a LiteModeMovie; the titles are collected in grid order.
        for (int i = 0; i < grid.getCount(); i++) titles.add(((LiteModeMovie) grid.getItemAtPosition(i)).getTitle());
        assertEquals(Arrays.asList("Harbour Lights", "Iron Meridian", "The Quiet Orchard", "Paper Comets", "Cold Signal"), titles);
        // That next page was empty: its load-more bar is gone.
        assertEquals(View.GONE, main.findViewById(R.id.loadmore).getVisibility());

        // A film is its own one entry; a tap on it hands its link to a video app.
        grid.performItemClick(null, 0, 0);
        // Following the intent the tap started gives the detail activity, whose title adds the
        // film's year.
        Activity film = Start.follow(shadowOf(main).getNextStartedActivity());
        assertEquals("Harbour Lights (2018)", ((TextView) film.findViewById(R.id.tvTitle)).getText().toString());
        ((RecyclerView) film.findViewById(R.id.rvEpisodes)).getChildAt(0).performClick();
        Start.settle();
        Intent play = shadowOf(film).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://catalog.server/video/101.mp4", play.getDataString());

        // With the catalog server failing, TV Shows stops loading.
        ApiClientFactory.ipServerService = ApiClientFactory.getTmdbService(main);
        try {
            main.findViewById(R.id.vTvshow).performClick();
            Start.settle();
        } finally {
            // The finally clears the field even if the click throws, so the later TV Shows click
            // reaches the catalog again.
            ApiClientFactory.ipServerService = null;
        }
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());

        // The menu's TV Shows: the catalog's shows, whose entries are their episodes; an unknown title says so.
        main.findViewById(R.id.vTvshow).performClick();
        Start.settle();
        grid = main.findViewById(R.id.gridview);
        assertEquals("Night Shift Nine", ((LiteModeMovie) grid.getItemAtPosition(0)).getTitle());
        grid.performItemClick(null, 0, 0);
        Activity show = Start.follow(shadowOf(main).getNextStartedActivity());
        RecyclerView episodes = show.findViewById(R.id.rvEpisodes);
        // A show's entries are its episodes: 10 in the adapter, the first labelled with season,
        // episode and name.
        assertEquals(10, episodes.getAdapter().getItemCount());
        assertEquals("S1 E1 Episode 1", ((TextView) episodes.getChildAt(0)).getText().toString());
        // Opened directly with id 999, which the catalog lacks, the detail screen shows the
        // lite_error text in place of a title.
        Activity unknown = Start.follow(new Intent(main, LiteModeDetailActivity.class).putExtra("id", "999"));
        assertEquals(unknown.getString(R.string.lite_error), ((TextView) unknown.findViewById(R.id.tvTitle)).getText().toString());
    }
}
