/*
 * Reports a tapped Movies item together with its adapter position.
 */
package com.obsanex.plus.callback;

import com.obsanex.plus.model.Movies;

public interface MovieClickCallback {
    void onMovieClick(Movies movie, int adapterPosition);
}
