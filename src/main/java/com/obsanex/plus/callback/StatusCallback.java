/*
 * Signals that a status sequence started and passes each status text.
 */
package com.obsanex.plus.callback;

public interface StatusCallback {
    void onStatusStart();

    void onStatusChanged(String status);
}
