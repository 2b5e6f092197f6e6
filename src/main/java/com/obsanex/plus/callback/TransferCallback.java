/*
 * Reports a transfer's start, its percent progress, its finished File, or its failure.
 */
package com.obsanex.plus.callback;

import java.io.File;

public interface TransferCallback {
    void onTransferStart();
    void onTransferDone(File file);
    void onTransferProgress(int percent);
    void onTransferFailed();
}
