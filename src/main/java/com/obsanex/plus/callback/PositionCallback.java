/*
 * Passes a changed position to the listener as an int.
 */
package com.obsanex.plus.callback;

public interface PositionCallback {
    void onPositionChanged(int position);
}
