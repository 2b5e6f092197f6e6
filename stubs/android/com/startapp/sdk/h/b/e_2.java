// Stand-in for the StartApp SDK's intent filter h.b.e_2 (not served here): matches intents by action and extras.
package com.startapp.sdk.h.b;

import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.Map;

public class e_2 extends f_2 {

    @NonNull
    protected final String a;

    @NonNull
    private final Map<String, String> extras;

    public e_2(@NonNull String action, @NonNull Map<String, String> extras) {
        this.a = action;
        this.extras = extras;
    }

    @Override
    public boolean a(@NonNull Object event) {
        if (event instanceof Intent) {
            Intent intent = (Intent) event;
            if (!a.equals(intent.getAction())) {
                return false;
            }
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                Object value = intent.getExtras() != null ? intent.getExtras().get(extra.getKey()) : null;
                if (value == null || !extra.getValue().equals(String.valueOf(value))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
