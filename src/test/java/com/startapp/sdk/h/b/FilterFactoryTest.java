/*
 * Checks how FilterFactory.a turns a map of type and params into a filter: types 1, 2 and 4 match
 * by flag mask, category list and category with an optional second value, type 3 listens for a
 * broadcast, and what it cannot read gives f_2.
 */
package com.startapp.sdk.h.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.startapp.sdk.adsbase.c_2;
import com.startapp.sdk.adsbase.f.b_2;
import com.startapp.sdk.adsbase.tracking.h_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    /**
     * Wraps type and params in the map shape FilterFactory.a reads.
     */
    private static Map<String, Object> config(Object type, Object params) {
        Map<String, Object> config = new HashMap<>();
        config.put("type", type);
        config.put("params", params);
        return config;
    }

    @Test
    public void configBecomesTheFilterThatMatchesItsEvents() {
        f_2 mask = FilterFactory.a(config(1, 0b0110));
        assertEquals(new FlagMaskFilter(0b0110), mask);
        // 0b0010 lies within the mask 0b0110 and matches; 0b0011 also sets 0b0001, outside the
        // mask, and does not.
        assertTrue(mask.a(new c_2(0b0010)));
        assertFalse(mask.a(new c_2(0b0011)));

        // Names that are not categories, and the non-string 7, are dropped, leaving a filter equal
        // to one built from CLICK alone.
        f_2 list = FilterFactory.a(config(2, Arrays.asList("CLICK", "unknown", 7)));
        assertEquals(new CategoryListFilter(Collections.singletonList(b_2.CLICK)), list);
        assertTrue(list.a(new h_2(b_2.CLICK, "any")));
        assertFalse(list.a(new h_2(b_2.IMPRESSION, "any")));

        f_2 category = FilterFactory.a(config(4, Arrays.asList("IMPRESSION", "banner")));
        assertTrue(category.a(new h_2(b_2.IMPRESSION, "banner")));
        assertFalse(category.a(new h_2(b_2.IMPRESSION, "video")));
        // With no second value, the type 4 filter matches any value under IMPRESSION.
        assertTrue(FilterFactory.a(config(4, Collections.singletonList("IMPRESSION"))).a(new h_2(b_2.IMPRESSION, "video")));

        // What is not understood becomes the filter that matches nothing.
        assertSame(f_2.class, FilterFactory.a(config(2, Collections.singletonList("unknown"))).getClass());
        assertSame(f_2.class, FilterFactory.a(config(9, 1)).getClass());
        // A config that is not a map at all also gives f_2.
        assertSame(f_2.class, FilterFactory.a("type 1").getClass());
    }

    @Test
    public void broadcastFilterForwardsItsActionAndMatchesTheExtras() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> extras = new HashMap<>();
        extras.put("slot", 3);
        Map<String, Object> params = new HashMap<>();
        params.put("action", "ad.SHOWN");
        params.put("extras", extras);
        f_2 filter = FilterFactory.a(config(3, params));
        List<Object> events = new ArrayList<>();

        // Registering with a consumer forwards matching broadcasts to it; the one-argument call
        // below stops that, so the third broadcast is not counted.
        filter.a(context, events::add);
        context.sendBroadcast(new Intent("ad.OTHER"));
        context.sendBroadcast(new Intent("ad.SHOWN").putExtra("slot", 3));
        // Broadcasts are delivered on the main looper, so it is idled before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        filter.a(context);
        context.sendBroadcast(new Intent("ad.SHOWN").putExtra("slot", 3));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        // Each forwarded event pairs the filter with the received intent, which the filter's own
        // match accepts while slot 4 fails it.
        Pair<?, ?> event = (Pair<?, ?>) events.get(0);
        assertSame(filter, event.first);
        assertTrue(filter.a(event.second));
        assertFalse(filter.a(new Intent("ad.SHOWN").putExtra("slot", 4)));
    }
}
