package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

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
    public void enabledAdShowsAtStartOpensItsLinkAndLeaves() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean(AppConfig.custom_fullads_enable, true);
        prefs.putString(AppConfig.customFullAdsPhotoKey, "http://image.tmdb.org/t/p/w780/backdrop-101.png");
        prefs.putString(AppConfig.customFullAdsLinkKey, "http://catalog.server/offer");

        Activity ad = Start.follow(SettingActivityTest.launcher());
        assertEquals(ShowIntertitialActivity.class, ad.getClass());
        assertNotNull(((ImageView) ad.findViewById(R.id.imgFullscreen)).getDrawable());
        assertTrue(prefs.getLong(AppConfig.last_time_show_ads_bee, 0) > 0);

        ad.findViewById(R.id.imgFullscreen).performClick();
        Intent link = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://catalog.server/offer", link.getDataString());
        assertFalse(ad.isFinishing());
        ad.findViewById(R.id.imgBack).performClick();
        assertTrue(ad.isFinishing());

        Activity again = Start.follow(ad.getIntent());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
