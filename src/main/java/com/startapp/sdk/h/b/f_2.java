package com.startapp.sdk.h.b;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Filter to determine if an event matches; the base implementation matches nothing.
 */
public class f_2 {

    /**
     * Called when the filter is registered.
     * @param context the context
     * @param listener the event listener
     * @throws Exception if registration fails
     */
    public void a(@NonNull Context context, @NonNull com.startapp.sdk.h.a_2 listener)
            throws Exception {
    }

    /**
     * Called when the filter is unregistered.
     * @param context the context
     * @throws Exception if unregistration fails
     */
    public void a(@NonNull Context context)
            throws Exception {
    }

    /**
     * Must implement to return <b>true</b> only for events that match the filter.
     * Matching should happen according to its type and/or fields.
     * @param event the event to match against
     * @return true if the event matches the filter, false otherwise
     */
    public boolean a(@NonNull Object event) {
        // Returning false here means the default filter ignores every event, so a config that
        // cannot be parsed registers a filter that never fires.
        return false;
    }

    /**
     * Protected so only subclasses and classes in this package, such as the factory, can create
     * the match-nothing filter.
     */
    protected f_2() {
    }

}
