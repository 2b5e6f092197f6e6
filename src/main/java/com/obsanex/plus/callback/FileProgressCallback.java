/*
 * Reports a file job's start, its resulting File, or its failure.
 */
package com.obsanex.plus.callback;

import java.io.File;

public interface FileProgressCallback {
    void onFileStart();
    void onFileReady(File file);
    void onFileFailed();
}
