/*
 * Delivers one File object through a single-method listener.
 */
package com.obsanex.plus.callback;

import java.io.File;

public interface FileCallback {
    void onFile(File file);
}
