/*
 * A watch-list bookmark that holds plain values for a title, a season or an episode. It has no
 * Gson annotations and no URL handling, so thumb and cover come back exactly as they were set,
 * unlike Movies and Season, which add the TMDB image base. The title id is kept as a String; the
 * detail test looks up a bookmark with isInWatchList("102", AppConfig.traktTypeMovie).
 */
package com.obsanex.plus.model;

/**
 * A watch-list bookmark: a title, a season or an episode, told apart by trakt_type (AppConfig.traktTypeMovie..traktTypeEpisode).
 */
public class WatchList {
    /**
     * The id is a String here, while Movies holds it as a long, so callers convert it when they
     * store a bookmark.
     */
    private String mMovieId;
    private String name;
    private String thumb;
    private String year;
    private String info;
    private String cover;
    private int season_number;
    private int episode_number;
    /**
     * tmdb_type and trakt_type are stored separately and neither is derived from the other.
     */
    private int tmdb_type;
    private int trakt_type;

    public String getCover() {
        return cover;
    }

    public int getEpisode_number() {
        return episode_number;
    }

    public String getInfo() {
        return info;
    }

    public String getmMovieId() {
        return mMovieId;
    }

    public String getName() {
        return name;
    }

    public int getSeason_number() {
        return season_number;
    }

    /**
     * No image base is added, so this returns whatever form the caller stored.
     */
    public String getThumb() {
        return thumb;
    }

    public int getTmdb_type() {
        return tmdb_type;
    }

    public int getTrakt_type() {
        return trakt_type;
    }

    public String getYear() {
        return year;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEpisode_number(int episode_number) {
        this.episode_number = episode_number;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setmMovieId(String mMovieId) {
        this.mMovieId = mMovieId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeason_number(int season_number) {
        this.season_number = season_number;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTmdb_type(int tmdb_type) {
        this.tmdb_type = tmdb_type;
    }

    public void setTrakt_type(int trakt_type) {
        this.trakt_type = trakt_type;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
