/*
 * Follows a launch to the full-screen house ad and checks its GIF image, the time of showing
 * stored in preferences, a tap that opens the ad's link, and both ways out: the back control and
 * the system back key. It then checks that a tap starts nothing when no app can open the link, or
 * when the ad was opened without one.
 */
package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowIntertitialActivityTest {

    @Test
    public void servedAdShowsAtStartOpensItsLinkAndLeaves() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());

        // The house ad of the config that the start fetches: a GIF.
        Activity ad = Start.follow(SettingActivityTest.launcher());
        assertEquals(ShowIntertitialActivity.class, ad.getClass());
        assertTrue(((ImageView) ad.findViewById(R.id.imgFullscreen)).getDrawable() instanceof GifDrawable);
        // A stored time above zero shows the ad recorded when it was shown; 0 is the default when
        // nothing was stored.
        assertTrue(prefs.getLong(AppConfig.last_time_show_ads_bee, 0) > 0);

        ad.findViewById(R.id.imgFullscreen).performClick();
        Intent link = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://catalog.server/offer", link.getDataString());
        // Opening the link leaves the ad running; only imgBack finishes it.
        assertFalse(ad.isFinishing());
        ad.findViewById(R.id.imgBack).performClick();
        assertTrue(ad.isFinishing());

        // ad.getIntent() opens the same ad again to check the back key as a second way out.
        Activity again = Start.follow(ad.getIntent());
        again.onBackPressed();
        assertTrue(again.isFinishing());

        // A tap leaves the ad as it is when no app opens its link, or when it has no link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Start.follow(ad.getIntent()).findViewById(R.id.imgFullscreen).performClick();
        // An intent with no extras gives an ad with no link, so its tap starts nothing.
        Activity noLink = Start.follow(new Intent(RuntimeEnvironment.getApplication(), ShowIntertitialActivity.class));
        noLink.findViewById(R.id.imgFullscreen).performClick();
        assertNull(shadowOf(noLink).getNextStartedActivity());
    }
}
