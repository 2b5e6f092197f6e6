/*
 * Receives one MovieResultFind when a MovieDetailTask finishes, on the UI thread.
 */
package com.obsanex.plus.search;

import com.obsanex.plus.model.source_model.MovieResultFind;

public interface MovieCallback {
    void onResult(MovieResultFind movie);
}
