/*
 * Receives a changed integer value through a single-method listener.
 */
package com.obsanex.plus.callback;

public interface ChangeCallback {
    void onValueChanged(int value);
}
