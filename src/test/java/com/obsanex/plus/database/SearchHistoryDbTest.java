/*
 * Checks that SearchHistoryDb lists keywords newest first, keeps a repeated keyword once at its
 * latest time, cuts the list at the asked count and matches search text inside a keyword.
 */
package com.obsanex.plus.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

// Instrumented so that its clock is the test's: the history stores whole seconds.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obsanex.plus.database")
public class SearchHistoryDbTest {

    @Test
    public void newestKeywordsFirstEachOnceUpToTheLimit() {
        SearchHistoryDb history = new SearchHistoryDb(RuntimeEnvironment.getApplication());
        for (String keyword : new String[]{"alpha", "beta", "gamma", "alpha"}) {
            history.saveKeyword(keyword);
            // Two seconds between saves give each save its own whole-second time, so alpha's
            // second save is the newest.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        }

        assertEquals(Arrays.asList("alpha", "gamma"), history.listRecent(2));
        assertEquals(Arrays.asList("alpha", "gamma", "beta"), history.listRecent(12));
        // Of the three keywords, only gamma contains mm.
        assertEquals(Arrays.asList("gamma"), history.searchKeywords("mm", 12));
        history.clearHistory();
        assertEquals(0, history.listRecent(12).size());
    }
}
