package com.startapp.sdk.h.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Abstract class to implement a JSONArray transformer
 */
public abstract class JsonArrayTransformer {

    /**
     * Create a transformer with the given id
     * @param id the id of the transformer
     * @return the newly created transformer for the input id, if such exists
     */
    @Nullable
    public static JsonArrayTransformer a(int id) {
        // Id 1 is the only recognised transformer; any other id, including zero or negative, falls
        // through and yields null, so callers must check the result.
        switch (id) {
            case 1:
                // A new instance is made per call. CollectingTransformer keeps only a class-wide
                // constant key, so instances are interchangeable.
                return new CollectingTransformer();
       }
        // Null here means an unknown id, not a failed transform.
        return null;
    }

    /**
     * Transform a JSONArray
     * @param in input JSONArray
     * @return transformed array, or null if the input could not be transformed
     * @throws JSONException if the given array or its items cannot be accessed
     */
    @Nullable
    public abstract JSONArray a(@NonNull JSONArray in) throws JSONException;

}
