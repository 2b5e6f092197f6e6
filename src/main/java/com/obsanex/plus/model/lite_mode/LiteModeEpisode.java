/*
 * Mutable holder for one episode record; every field is a String that starts null and is returned
 * exactly as stored through its getter and setter.
 */
package com.obsanex.plus.model.lite_mode;

public class LiteModeEpisode {
    private String id;
    private String movie_id;
    /**
     * Season and episode numbers stay as text here, so callers must parse them and handle null or
     * non-numeric values before any arithmetic or comparison.
     */
    private String season_number;
    private String episode_number;
    private String episode_name;

    public String getEpisode_name() {
        return episode_name;
    }

    public String getEpisode_number() {
        return episode_number;
    }

    public String getId() {
        return id;
    }

    public String getMovie_id() {
        return movie_id;
    }

    public String getSeason_number() {
        return season_number;
    }

    public void setEpisode_name(String episode_name) {
        this.episode_name = episode_name;
    }

    public void setEpisode_number(String episode_number) {
        this.episode_number = episode_number;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMovie_id(String movie_id) {
        this.movie_id = movie_id;
    }

    public void setSeason_number(String season_number) {
        this.season_number = season_number;
    }
}
