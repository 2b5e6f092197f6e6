/*
 * Plain mutable holder that ties a label to a show, a season, numbers and a start and end episode;
 * the label starts empty.
 */
package com.obsanex.plus.core;

import com.obsanex.plus.model.Episode;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.model.Season;

public class MediaLink {
    public String label = "";
    public Movies show;
    public Season season;

    public int seasonNumber;
    public int episodeNumber;

    public Episode startEpisode;
    public Episode endEpisode;
}
