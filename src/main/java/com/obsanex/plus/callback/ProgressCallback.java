/*
 * Signals the start of a task, its progress updates as text, and its finish.
 */
package com.obsanex.plus.callback;

public interface ProgressCallback {
    void onStart();
    void onProgress(String progress);
    void onFinish();
}
