/*
 * Signals that a download started, or delivers its URI, title and subtitle.
 */
package com.obsanex.plus.callback;

public interface DownloadCallback {
    void onStarted();
    void onDownloaded(String uri, String title, String subtitle);
}
