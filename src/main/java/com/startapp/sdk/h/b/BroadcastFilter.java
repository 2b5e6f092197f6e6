package com.startapp.sdk.h.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.startapp.sdk.adsbase.l.z;

import java.util.Map;

/**
 * A filter that registers a {@link android.content.BroadcastReceiver} for the given intent action
 * and forwards each received intent to the listener.
 */
public class BroadcastFilter
        extends e_2 {

    /**
     * Non-null exactly from a successful register until the matching unregister.
     */
    @Nullable
    private BroadcastReceiver b;

    /**
     * A filter that registers a {@link android.content.BroadcastReceiver} for the given intent action.
     * @param action  the intent action to match
     * @param extras the intent extras
     */
    public BroadcastFilter(@NonNull String action, @NonNull Map<String, String> extras) {
        // The action is kept by e_2 and read back below as the inherited field a.
        super(action, extras);
    }

    @Override
    public final void a(@NonNull final Context context, @NonNull final com.startapp.sdk.h.a_2 listener)
            throws Exception {
        // super.a runs first, so if it throws, no receiver is created or registered.
        super.a(context, listener);
        // A filter holds at most one receiver; registering twice without unregistering throws
        // IllegalStateException rather than leaking the first receiver.
        if (this.b != null) {
            throw new IllegalStateException();
        }
        this.b = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context receiverContext, Intent intent) {
                // The pair carries this filter with the intent so the listener can tell which
                // filter the broadcast came from.
                listener.a(new Pair<>(BroadcastFilter.this, intent));
            }
        };
        // Only the action is put in the IntentFilter. The extras passed to the constructor are not
        // used to narrow which broadcasts arrive.
        IntentFilter filter = new IntentFilter(a);
        // The receiver is registered without a handler, so onReceive and the listener run on the
        // main thread. Unregister through the same context.
        context.registerReceiver(this.b, filter);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && BroadcastFilter.class == obj.getClass()) {
            BroadcastFilter other = (BroadcastFilter) obj;
            // Equality rests only on the current receiver, so two unregistered filters compare
            // equal whatever their action, and equality changes across register and unregister;
            // avoid using these as hash keys while registered.
            return z.b(this.b, other.b);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the receiver, matching equals.
        return z.a(new Object[]{b});
    }

    @Override
    public final void a(@NonNull Context context)
            throws Exception {
        // super.a runs first, so if it throws, the receiver stays registered and b stays set.
        super.a(context);
        // Unregistering when nothing is registered throws, so register and unregister calls must
        // be strictly paired.
        if (this.b == null) {
            throw new IllegalStateException();
        }
        // If this throws, b is not cleared and the filter still counts as registered.
        context.unregisterReceiver(this.b);
        // Clearing the receiver lets the same filter be registered again later.
        this.b = null;
    }

}
