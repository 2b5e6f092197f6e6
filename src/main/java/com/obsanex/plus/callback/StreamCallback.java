/*
 * Hands over an InputStream together with its MIME type and StreamTarget.
 */
package com.obsanex.plus.callback;

import com.obsanex.plus.core.StreamTarget;

import java.io.InputStream;

public interface StreamCallback {
    void onStreamReady(InputStream stream, String mimeType, StreamTarget target);
}
