/*
 * Reports a result's start, its endpoint URL string, or its failure.
 */
package com.obsanex.plus.callback;

public interface ResultCallback {
    void onResultStart();
    void onResult(String endPointUrl);
    void onResultFailed();
}
