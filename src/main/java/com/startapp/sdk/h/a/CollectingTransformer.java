/*
 * Turns an array of JSON objects into a one-element array. It reads the string field keyed by a
 * from each object in order, collects those strings into a list, and stores e_2.f of that list as
 * the only entry of the result.
 */
package com.startapp.sdk.h.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.startapp.sdk.adsbase.l.z;

import d.d.a.a.b.e_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CollectingTransformer
        extends JsonArrayTransformer {

    private static final String a = z.a(
            new int[]{101, -15, 2, 8, -10, 6, -2, -23, 19, 12, -8});

    @Nullable
    @Override
    public JSONArray a(@NonNull JSONArray in)
            throws JSONException {
        JSONArray out = new JSONArray();
        List<String> list = new ArrayList<>(in.length());
        // An item that is not a JSON object makes getJSONObject throw, and so does an object
        // without the key in getString, so the whole transform fails rather than skipping that
        // item.
        for (int i = 0, len = in.length(); i < len; i++) {
            JSONObject o = in.getJSONObject(i);
            if (o != null) {
                list.add(o.getString(a));
            }
        }
        out.put(e_2.f(list));
        return out;
    }

}
