/*
 * Receives PrimewireSearchTask's result on the main thread; null means nothing usable.
 */
package com.obsanex.plus.primewire;

import com.obsanex.plus.model.source_model.MovieResultFind;

public interface SearchResultListener {
    void onResult(MovieResultFind movieResultFind);
}
