/*
 * Checks the daily new-episode notice: the app's start schedules a repeating alarm, firing it
 * posts a notice with the day's episode count that opens the calendar screen, and a day with
 * nothing airing posts none. Both tests read the notice under id 2209.
 */
package com.obsanex.plus.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.obsanex.plus.MainActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.SplashActivity;
import com.obsanex.plus.fragment.UpcomingFragment;
import com.obsanex.plus.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    @Test
    public void dailyNoticeCountsTodaysEpisodesAndOpensTheCalendar() throws Exception {
        Start.follow(new Intent().setComponent(new ComponentName(context, SplashActivity.class)));
        // Launching the splash screen is what schedules the alarm read here, repeating once a day.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Sending the alarm's pending intent delivers it as a fired alarm would; the notice is
        // read only after Start.settle.
        alarm.operation.send();
        Start.settle();
        // Today the stand-in airs one episode: Night Shift Nine, season 2, episode 3.
        Notification notice = shadowOf(notifications).getNotification(2209);
        assertEquals("Watch 1 new movies now!", shadowOf(notice).getContentText());

        // The notice's tap intent is followed until MainActivity, whose content frame must then
        // hold UpcomingFragment.
        MainActivity main = (MainActivity) Start.follow(shadowOf(notice.contentIntent).getSavedIntent(), MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof UpcomingFragment);
    }

    @Test
    public void dayWithoutNewEpisodesPostsNoNotice() throws Exception {
        // A clock a day behind asks for yesterday, when the stand-in airs nothing.
        TimeZone zone = TimeZone.getDefault();
        // The zone's current offset less 86400000 ms, one day: an offset of +3600000 becomes
        // -82800000, so the local date falls a day earlier.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) - 86400000, "yesterday"));
        try {
            new AlarmReceiver().onReceive(context, new Intent());
            // Start.settle stays inside the try, so what runs for the receiver still sees the
            // shifted date; the finally restores the JVM-wide default for later tests.
            Start.settle();
        } finally {
            TimeZone.setDefault(zone);
        }
        assertNull(shadowOf(notifications).getNotification(2209));
    }
}
