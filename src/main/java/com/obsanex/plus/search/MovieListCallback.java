/*
 * Receives MovieSearchTask's results on the UI thread; the list is null when the page could not be
 * loaded.
 */
package com.obsanex.plus.search;

import com.obsanex.plus.model.source_model.MovieResultFind;

import java.util.ArrayList;

public interface MovieListCallback {
    void onResults(ArrayList<MovieResultFind> movies);
}
