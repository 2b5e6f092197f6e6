/*
 * Follows a tap on a movie's first cast member to that person's credits screen. The test saves a
 * screenshot of the screen and checks the name and the three credited titles. It then taps the
 * third title and expects the detail screen to open for id 105. Start.follow turns each intent
 * into a running Activity.
 */
package com.obsanex.plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric really draw views, which Start.save needs to write the
 * screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastDetailActivityTest {

    @Test
    public void castMemberCreditsShowTheirTitles() throws Exception {
        Activity detail = Start.follow(DetailActivityTest.titleTap(101, 0, "Harbour Lights", "2018"));
        Activity credits = Start.follow(DetailActivityTest.tapFirst(detail, R.id.rcCcast));
        Start.save(credits, "target/cast-credits.png");

        assertEquals("Ada Stone", DetailActivityTest.text(credits, R.id.tvTitle));
        GridView titles = credits.findViewById(R.id.gridview);
        assertEquals(3, titles.getCount());
        // Position 2 is the third credit; its intent must carry that title's id, 105, as a long
        // extra.
        titles.performItemClick(titles.getChildAt(2), 2, 2);
        Intent open = shadowOf(credits).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(105, open.getLongExtra(AppConfig.movieIdKey, 0));
    }
}
