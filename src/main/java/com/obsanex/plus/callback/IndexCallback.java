/*
 * Passes a changed index position to the listener.
 */
package com.obsanex.plus.callback;

public interface IndexCallback {
    void onIndexChanged(int position);
}
