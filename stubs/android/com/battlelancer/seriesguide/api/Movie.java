// Stand-in for the SeriesGuide extension API (the host app's, not served here): the movie the host asks about.
package com.battlelancer.seriesguide.api;

import android.os.Bundle;

public class Movie {

    private final Bundle values;

    Movie(Bundle values) {
        this.values = values;
    }

    public int getTmdbId() {
        return values.getInt("tmdbId");
    }

    public String getTitle() {
        return values.getString("title");
    }
}
