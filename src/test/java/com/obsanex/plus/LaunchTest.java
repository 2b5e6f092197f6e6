/*
 * Opens the app the way a launcher does, at SplashActivity, follows the started screens to
 * MainActivity, and checks that its side drawer is open with the choice and setting entries shown.
 */
package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obsanex.plus.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentShowsMainActivityWithItsMenu() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));

        Activity activity = Start.follow(launcher, MainActivity.class);

        assertEquals(MainActivity.class, activity.getClass());
        // GravityCompat.START is the drawer on the layout's start side, which is the left in a
        // left-to-right layout.
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // isShown is true only when the view and all its ancestors are visible, so this also
        // confirms the drawer content is on screen.
        assertTrue(activity.findViewById(R.id.vChoice).isShown());
        assertTrue(activity.findViewById(R.id.vSetting).isShown());
    }
}
