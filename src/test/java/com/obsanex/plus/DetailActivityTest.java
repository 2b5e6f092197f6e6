/*
 * Robolectric tests of the title detail screen, driven by the same intent extras that a tap on a
 * title sends. They check the shown data for movies and shows, the phone and TV layouts, and what
 * each tap opens: cast, similar titles, seasons, play, trailer, watch list, watched mark and
 * collection. Several tests first seed the local database or preferences, then read the result
 * back from views, from the next started activity, or from FilmDatabaseHelper. The static helpers
 * are shared with CastDetailActivityTest.
 */
package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.fragment.DetailFragment;
import com.obsanex.plus.host.Start;
import com.obsanex.plus.model.Recent;
import com.obsanex.plus.model.Season;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /** The extras every title tap sends. */
    static Intent titleTap(long id, int type, String title, String year) {
        // Thumb, cover and overview are sent empty, so the screen has to fill them from the
        // details it loads.
        return new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra(AppConfig.movieIdKey, id).putExtra(AppConfig.movieTitleKey, title)
                .putExtra(AppConfig.movieOverviewKey, "").putExtra(AppConfig.movieTypeKey, type)
                .putExtra(AppConfig.movieYearKey, year).putExtra(AppConfig.movieThumbKey, "")
                .putExtra(AppConfig.movieCoverKey, "");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the collection mark without a Trakt token and takes the dialog's sign-in: the screen that opens. */
    static String signInFromCollection(Activity detail) {
        // This needs no Trakt token to be stored, so the tap opens the sign-in dialog. Idling the
        // main looper lets the positive button's handler start the next activity before it is
        // read.
        detail.findViewById(R.id.imgAddCollection).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(detail).getNextStartedActivity().getComponent().getClassName();
    }

    static Intent tapFirst(Activity activity, int listId) {
        ((RecyclerView) activity.findViewById(listId)).getChildAt(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Makes the view of the screen's fragment in that container again, as coming back to it does. */
    static void remakeView(Activity activity, int containerId) throws Exception {
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view
        // while keeping the same fragment instance. Start.settle lets the work started by the new
        // view finish.
        FragmentManager fragments = ((AppCompatActivity) activity).getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(containerId);
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        Start.settle();
    }

    @Test
    public void movieDetailShowsItsData() throws Exception {
        Activity detail = Start.follow(titleTap(101, 0, "Harbour Lights", "2018"));

        assertEquals("Harbour Lights", text(detail, R.id.tvName));
        assertEquals("7.1", text(detail, R.id.tvRate));
        assertEquals("112mins", text(detail, R.id.tvDuration));
        assertEquals("Drama, Romance", text(detail, R.id.tvGenre));
        assertEquals("Released", text(detail, R.id.tvStatus));
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.rcCcast)).getAdapter().getItemCount());
        // Type 0 is a movie, so the season section stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.vSeason).getVisibility());

        assertEquals(CastDetailActivity.class.getName(), tapFirst(detail, R.id.rcCcast).getComponent().getClassName());
        Intent similar = tapFirst(detail, R.id.rcSeeAlso);
        assertEquals(DetailActivity.class.getName(), similar.getComponent().getClassName());
        // The first similar title is 103, and its tap opens another detail screen for that id.
        assertEquals(103, similar.getLongExtra(AppConfig.movieIdKey, 0));
        detail.findViewById(R.id.vPlay).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getLongExtra(AppConfig.movieIdKey, 0));
        assertEquals("tt9000101", play.getStringExtra(AppConfig.movieImdbIdKey));
        // The tap sent no poster: the details fill it in.
        assertEquals("http://image.tmdb.org/t/p/w342//poster-101.png", play.getStringExtra(AppConfig.movieThumbKey));

        // The similar list must have the same size after the view is rebuilt, neither empty nor
        // holding doubled entries.
        int titles = ((RecyclerView) detail.findViewById(R.id.rcSeeAlso)).getAdapter().getItemCount();
        remakeView(detail, R.id.container);
        assertEquals(titles, ((RecyclerView) detail.findViewById(R.id.rcSeeAlso)).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "television")
    public void showSeasonsOpenEpisodeActivity() throws Exception {
        // The television qualifier gives the layout with a seasons tab; the tab's fragment is read
        // through the DetailFragment in R.id.container.
        AppCompatActivity detail = (AppCompatActivity) Start.follow(titleTap(201, 1, "Night Shift Nine", "2024"));
        DetailFragment fragment = (DetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.container);

        detail.findViewById(R.id.tabSeasons).performClick();
        Start.settle();
        GridView seasons = fragment.seasonsFragment.getView().findViewById(R.id.gridview);
        // Grid position 1 is the second season. Its Season parcel is expected to carry number 2,
        // and both seasons travel along in seasonsKey.
        seasons.performItemClick(seasons.getChildAt(1), 1, 1);

        Intent episodes = shadowOf(detail).getNextStartedActivity();
        assertEquals(EpisodeActivity.class.getName(), episodes.getComponent().getClassName());
        assertEquals(201, episodes.getLongExtra(AppConfig.movieIdKey, 0));
        assertEquals(2, ((Season) episodes.getParcelableExtra(AppConfig.seasonNumberKey)).getNumber());
        assertEquals(2, episodes.<Season>getParcelableArrayListExtra(AppConfig.seasonsKey).size());
    }

    @Test
    public void movieAndShowLayouts() throws Exception {
        // On a phone a show has a season list of 2 and no duration, watched mark or tab bar, and
        // its play label reads "Watch now".
        Activity show = Start.follow(titleTap(201, 1, "Night Shift Nine", "2024"));
        assertEquals(View.VISIBLE, show.findViewById(R.id.vSeason).getVisibility());
        assertEquals(2, ((RecyclerView) show.findViewById(R.id.rcSeason)).getAdapter().getItemCount());
        assertEquals(View.GONE, show.findViewById(R.id.tvDuration).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.imgWatched).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.tvWatched).getVisibility());
        assertEquals("Watch now", text(show, R.id.tvPlay));
        assertEquals(View.GONE, show.findViewById(R.id.tabBar).getVisibility());

        // The qualifiers change in the middle of the test, so the movie after this line is built
        // with the TV layout. There it has no seasons tab and shows a two-page pager.
        RuntimeEnvironment.setQualifiers("+television");
        Activity movie = Start.follow(titleTap(102, 0, "Iron Meridian", "2021"));
        assertEquals(View.GONE, movie.findViewById(R.id.tabSeasons).getVisibility());
        assertEquals(2, ((ViewPager) movie.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("Iron Meridian", text(movie, R.id.tvName));
        // The TV layout shows "124 mins", while the phone test above expects "112mins" with no
        // space.
        assertEquals("124 mins", text(movie, R.id.tvDuration));
        movie.findViewById(R.id.imgWatchList).performClick();
        // The watch-list tap is checked straight in the database, with the id as the string "102"
        // and the movie kind.
        assertTrue(new FilmDatabaseHelper(movie).isInWatchList("102", AppConfig.traktTypeMovie));
        // A title the server has no details for still ends its loading.
        assertEquals(View.GONE, Start.follow(titleTap(999, 0, "Unknown", "2020")).findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void playLabelWatchedMarkAndCollectionWithoutToken() throws Exception {
        // Two titles are seeded: 102 with a saved resume point of 600 of 7000, and 103 marked as a
        // watched show.
        FilmDatabaseHelper db = new FilmDatabaseHelper(RuntimeEnvironment.getApplication());
        Recent recent = new Recent();
        recent.setMovieId("102");
        recent.setCurrentDuration(600L);
        recent.setCountDuration(7000L);
        db.saveRecent(recent);
        db.addWatchedShow("103");

        Activity resumed = Start.follow(titleTap(102, 0, "Iron Meridian", "2021"));
        // A saved resume point turns the play label into "Resume", and the play tap passes 600 on
        // as durationCurrentKey.
        assertEquals("Resume", text(resumed, R.id.tvPlay));
        assertFalse(resumed.findViewById(R.id.imgWatched).isActivated());
        resumed.findViewById(R.id.vPlay).performClick();
        assertEquals(600, shadowOf(resumed).getNextStartedActivity().getLongExtra(AppConfig.durationCurrentKey, 0));

        Activity watched = Start.follow(titleTap(103, 0, "The Quiet Orchard", "2016"));
        assertEquals("Watch now", text(watched, R.id.tvPlay));
        // 103 is marked watched, so its mark starts activated and its label stays "Watch now".
        // Tapping the mark removes it from the database.
        assertTrue(watched.findViewById(R.id.imgWatched).isActivated());
        watched.findViewById(R.id.imgWatched).performClick();
        assertFalse(db.isWatched("103"));

        // Without a Trakt token the collection toggle asks to sign in; with the TV-mode setting, on the TV's screen.
        assertEquals(LoginTraktActivity.class.getName(), signInFromCollection(watched));
        // With the TV-mode preference set, a newly opened detail screen sends sign-in to
        // LoginTraktLand instead of LoginTraktActivity.
        AppPreferences.getInstance(watched).putBoolean(AppConfig.KEY_TV_MODE, true);
        assertEquals(LoginTraktLand.class.getName(), signInFromCollection(Start.follow(titleTap(103, 0, "The Quiet Orchard", "2016"))));
    }

    @Test
    public void trailerGoesToTheYouTubeAppOnlyWhenInstalled() throws Exception {
        Activity detail = Start.follow(titleTap(101, 0, "Harbour Lights", "2018"));
        // No YouTube package is installed yet, so the trailer tap starts nothing.
        detail.findViewById(R.id.tvTrailer).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());

        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(detail.getPackageManager()).installPackage(youtube);
        detail.findViewById(R.id.tvTrailer).performClick();
        Intent trailer = shadowOf(detail).getNextStartedActivity();
        assertEquals(TrailerActivity.class.getName(), trailer.getComponent().getClassName());

        // TrailerActivity is built from the captured intent. It starts a vnd.youtube: intent for
        // the trailer key and finishes itself.
        Activity handOff = Robolectric.buildActivity(TrailerActivity.class, trailer).setup().get();
        assertEquals("vnd.youtube:hl-trailer-1", shadowOf(handOff).getNextStartedActivity().getDataString());
        assertTrue(handOff.isFinishing());
    }
}
