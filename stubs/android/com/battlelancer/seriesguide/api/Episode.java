// Stand-in for the SeriesGuide extension API (the host app's, not served here): the episode the host asks about.
package com.battlelancer.seriesguide.api;

import android.os.Bundle;

public class Episode {

    private final Bundle values;

    Episode(Bundle values) {
        this.values = values;
    }

    public int getSeason() {
        return values.getInt("season");
    }

    public int getNumber() {
        return values.getInt("number");
    }

    public int getTvdbId() {
        return values.getInt("tvdbId");
    }

    public int getShowTvdbId() {
        return values.getInt("showTvdbId");
    }

    public String getShowTitle() {
        return values.getString("showTitle");
    }
}
