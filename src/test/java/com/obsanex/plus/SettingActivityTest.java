/*
 * Changes three settings on the settings screen, checks the about entry's key handling and FAQ
 * text, then starts the app again to see that the grid reads the new settings. Native graphics
 * mode lets the screens be rendered to image files through Start.save.
 */
package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsanex.plus.fragment.grid.MovieGridFragment;
import com.obsanex.plus.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

    @Test
    public void settingsTakeEffectOnTheScreensThatReadThem() throws Exception {
        Activity main = Start.follow(launcher(), MainActivity.class);
        main.findViewById(R.id.vSetting).performClick();
        Activity settings = Start.follow(shadowOf(main).getNextStartedActivity());
        Start.save(settings, "target/settings.png");
        // Each switch is clicked once, flipping it from its default; the next start's grid is what
        // proves the new values were kept.
        settings.findViewById(R.id.swHideTitle).performClick();
        ((RadioGroup) settings.findViewById(R.id.rgPosterSize)).getChildAt(2).performClick();
        settings.findViewById(R.id.swLiteMode).performClick();

        // D-pad down stays on the about entry; a tap on it opens the FAQ's text.
        View about = settings.findViewById(R.id.tvAbout);
        about.requestFocusFromTouch();
        // dispatchKeyEvent returns true only if the key was handled, which the test needs so that
        // focus stays on the about entry.
        assertTrue(settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        about.performClick();
        Activity faq = Start.follow(shadowOf(settings).getNextStartedActivity());
        assertTrue(((TextView) faq.findViewById(R.id.tvContent)).getText().toString().contains("lite mode"));

        // The next start: the lite grid, with large posters and no titles.
        MainActivity lite = (MainActivity) Start.follow(launcher(), MainActivity.class);
        MovieGridFragment grid = (MovieGridFragment) lite.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(lite.getResources().getInteger(R.integer.colum_movie_large), grid.getColumnCount());
        GridView gridView = lite.findViewById(R.id.gridview);
        assertTrue(gridView.getChildCount() > 0);
        // An empty name on the first cell shows that titles are hidden.
        assertEquals("", ((TextView) gridView.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
    }

    /**
     * The intent a home-screen launch sends, aimed at the splash screen;
     * ShowIntertitialActivityTest reuses it.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }
}
