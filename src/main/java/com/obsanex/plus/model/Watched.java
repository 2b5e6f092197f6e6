package com.obsanex.plus.model;

/**
 * A watched mark: an episode of a title, or the whole title when season and episode are unset.
 */
public class Watched {
    private String mFilmId;
    /**
     * An unset value is 0, the int default, so season 0 with episode 0 marks the whole title
     * rather than an episode.
     */
    private int seasonNumber;
    private int episodeNumber;

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public String getmFilmId() {
        return mFilmId;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public void setmFilmId(String mFilmId) {
        this.mFilmId = mFilmId;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }
}
