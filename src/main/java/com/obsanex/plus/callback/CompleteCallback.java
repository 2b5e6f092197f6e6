/*
 * Reports completion, either with no result or with a video URL, referer and code.
 */
package com.obsanex.plus.callback;

public interface CompleteCallback {
    void onCompleteNone();

    void onComplete(String video_url, String referer, int code);
}
