/*
 * Reports either that there is no error or an error with its message text.
 */
package com.obsanex.plus.callback;

public interface ErrorCallback {
    void onErrorNone();

    void onError(String message);
}
