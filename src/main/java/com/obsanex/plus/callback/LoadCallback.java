/*
 * Signals that a load started and delivers the load's result as a string.
 */
package com.obsanex.plus.callback;

public interface LoadCallback {
    void onLoadStart();
    void onLoadResult(String result);
}
