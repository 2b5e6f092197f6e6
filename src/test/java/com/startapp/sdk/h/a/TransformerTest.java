/*
 * Checks that JsonArrayTransformer.a(1) gives a transformer that gathers each object's value under
 * one key into a single array, and that a(2) gives null.
 */
package com.startapp.sdk.h.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.startapp.sdk.adsbase.l.z;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransformerTest {

    @Test
    public void transformerCollectsTheValuesIntoOneItem() throws Exception {
        // The key is the SDK's hidden string; the stand-in gives the same marker for any table.
        String key = z.a(new int[0]);
        JSONArray in = new JSONArray()
                .put(new JSONObject().put(key, "first"))
                .put(new JSONObject().put(key, "second").put("other", "x"));

        // The other field is left out: the result is one item holding first and second in input
        // order.
        JSONArray out = JsonArrayTransformer.a(1).a(in);

        assertEquals(1, out.length());
        assertEquals("[\"first\",\"second\"]", out.get(0).toString());
        assertNull(JsonArrayTransformer.a(2));
    }
}
