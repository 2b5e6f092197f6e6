/*
 * Tests the viewing-history screen in its local and signed-in forms. For the local form, entries
 * are saved through FilmDatabaseHelper before the screen opens. For the signed-in form, an entry
 * is posted with ApiRequests.postTraktEntries and the same token is stored in preferences.
 * openHistory() goes from SplashActivity to MainActivity and taps the recent entry. The type menu
 * is found by taking the newest window from WindowManagerGlobal and searching its views for a
 * ListView.
 */
package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obsanex.plus.api.ApiClientFactory;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.host.Start;
import com.obsanex.plus.model.Recent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void localHistorySwitchesToTvDeletesAndOpensDetail() throws Exception {
        FilmDatabaseHelper db = new FilmDatabaseHelper(context);
        // Gson reads the unquoted JSON into Recent entries: a film of type 0 and an episode of
        // type 1.
        db.saveRecent(new Gson().fromJson("{movieId:'101',name:'Harbour Lights',type:0}", Recent.class));
        db.saveRecent(new Gson().fromJson("{movieId:'203',name:'Valley Ledger',type:1,episode_id:'203201'}", Recent.class));
        RecentActivity history = openHistory();
        GridView grid = history.findViewById(R.id.gridview);
        // Only type 0 entries show at first, so the film is listed and the episode is not.
        assertEquals("[Harbour Lights]", names(grid));
        // Its view made again, as on a return from the back stack, shows each entry once.
        Fragment page = history.getSupportFragmentManager().findFragmentById(R.id.container);
        // If the rebuilt view added to its old rows, Harbour Lights would appear twice.
        history.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        history.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        grid = history.findViewById(R.id.gridview);
        assertEquals("[Harbour Lights]", names(grid));

        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101L, detail.getLongExtra(AppConfig.movieIdKey, 0));

        history.findViewById(R.id.vType).performClick();
        Start.settle();
        ListView menu = (ListView) find(lastWindow(), ListView.class);
        // Position 1 of the menu is the TV Show type, so both the label and the grid switch to
        // type 1.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        assertEquals("TV Show", ((TextView) history.findViewById(R.id.tvType)).getText().toString());
        grid = history.findViewById(R.id.gridview);
        assertEquals("[Valley Ledger]", names(grid));

        // After imgSelected is tapped, the next tap on a row removes the entry instead of opening
        // it, which leaves both the grid and the database's type 1 rows empty.
        history.findViewById(R.id.imgSelected).performClick();
        grid.performItemClick(null, 0, 0);
        assertEquals("[]", names(grid));
        assertTrue(db.getRecentsByType(1).isEmpty());
    }

    @Test
    public void signedInHistoryComesFromTrakt() throws Exception {
        JsonArray movies = JsonParser.parseString("[{ids:{tmdb:102}}]").getAsJsonArray();
        // blockingFirst waits for the post to finish, so the history exists before the screen
        // opens.
        ApiRequests.postTraktEntries(movies, "movies", "history-user").blockingFirst();
        // This is the same token the entry was posted under, so the screen reads that user's
        // history.
        AppPreferences.getInstance(context).putString(AppConfig.traktTokenKey, "history-user");

        RecentActivity history = openHistory();
        GridView grid = history.findViewById(R.id.gridview);
        assertEquals("[Iron Meridian]", names(grid));
        // Id 102 is expected to show the year 2021.
        assertEquals("2021", ((TextView) grid.getChildAt(0).findViewById(R.id.tvYear)).getText().toString());

        // Trakt out of reach: the TV list stops loading and says it is empty.
        ApiClientFactory.dynamicService = ApiClientFactory.getIpServerService();
        try {
            history.findViewById(R.id.vType).performClick();
            Start.settle();
            ListView menu = (ListView) find(lastWindow(), ListView.class);
            menu.performItemClick(menu.getChildAt(1), 1, 1);
            Start.settle();
        } finally {
            // Reset in finally so the changed service does not outlive this block.
            ApiClientFactory.dynamicService = null;
        }
        assertEquals(View.GONE, history.findViewById(R.id.loading).getVisibility());
        // isShown is true only when the view's ancestors are also visible.
        assertTrue(history.findViewById(R.id.tvEmpty).isShown());
    }

    private RecentActivity openHistory() throws Exception {
        MainActivity main = (MainActivity) Start.follow(new Intent()
                .setComponent(new ComponentName(context, SplashActivity.class)), MainActivity.class);
        main.findViewById(R.id.vRecent).performClick();
        return (RecentActivity) Start.follow(shadowOf(main).getNextStartedActivity());
    }

    private static String names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((Recent) grid.getAdapter().getItem(i)).getName());
        }
        // List.toString gives the form "[a, b]", and "[]" when empty, which is what the assertions
        // compare against.
        return names.toString();
    }

    /** The newest window: the type menu once it shows. */
    private static View lastWindow() throws Exception {
        // WindowManagerGlobal is reached by reflection because it is not public API. Its mViews
        // list holds the root view of each added window.
        Object windows = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(windows, "mViews");
        // Throws if no window is open, because index -1 is out of range.
        return views.get(views.size() - 1);
    }

    /**
     * Depth-first search that returns the first view of the given type, the starting view
     * included, or null when none matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
