package com.obsanex.plus.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanex.plus.DetailActivity;
import com.obsanex.plus.MainActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.SplashActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    @Test
    public void menuCalendarShowsTomorrowsEpisodesAndATitleOpensItsDetail() throws Exception {
        // The device three hours off UTC, on UTC's date.
        boolean am = LocalTime.now(ZoneOffset.UTC).getHour() < 12;
        // Kept so the finally block puts the default zone back even if the start throws.
        TimeZone utc = TimeZone.getDefault();
        // Before noon UTC, +3 hours stays on the same date, and from noon on, -3 hours does too.
        // For example, 10:00 UTC is 13:00 local and 15:00 UTC is 12:00 local.
        TimeZone.setDefault(TimeZone.getTimeZone(am ? "GMT+03:00" : "GMT-03:00"));
        MainActivity main;
        try {
            main = (MainActivity) Start.follow(new Intent()
                    .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class)), MainActivity.class);
            main.findViewById(R.id.vCalendar).performClick();
            Start.settle();
        } finally {
            TimeZone.setDefault(utc);
        }

        // 86,400,000 ms is one day. The day name is taken after the zone is restored.
        String tomorrow = new SimpleDateFormat("EEEE").format(new Date(System.currentTimeMillis() + 86400000));
        assertEquals(tomorrow, ((TextView) main.findViewById(R.id.tvDayOne)).getText().toString());
        // The stand-in's only episode tomorrow: Valley Ledger (203), season 2, episode 1, at 01:00 UTC, in the device's time.
        ListView list = main.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Valley Ledger", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("S2 - E1", ((TextView) row.findViewById(R.id.tvInfo)).getText().toString());
        // 01:00 UTC plus 3 hours is 04:00, and minus 3 hours is 22:00.
        assertEquals(am ? "04 : 00 AM" : "22 : 00 PM", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The id travels as a long extra and the type as an int, 1 for a show.
        assertEquals(203L, detail.getLongExtra(AppConfig.movieIdKey, 0));
        assertEquals(1, detail.getIntExtra(AppConfig.movieTypeKey, 0));
    }
}
