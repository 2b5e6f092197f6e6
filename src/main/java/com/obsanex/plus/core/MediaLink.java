package com.obsanex.plus.core;

public class MediaLink {
    public String label = "";
    public Show show;
    public Season season;

    public int seasonNumber;
    public int episodeNumber;

    public Episode startEpisode;
    public Episode endEpisode;
}
