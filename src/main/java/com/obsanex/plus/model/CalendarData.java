/*
 * Plain holder pairing a Movies value with a season number, an episode number and a time string;
 * it has no logic, and each getter returns what its setter last stored, with the ints at 0 and the
 * references null until set.
 */
package com.obsanex.plus.model;

public class CalendarData {
    private int episode;
    private Movies movies;
    private int season;
    private String time;

    public int getEpisode() {
        return episode;
    }

    public Movies getMovies() {
        return movies;
    }

    public int getSeason() {
        return season;
    }

    public String getTime() {
        return time;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public void setMovies(Movies movies) {
        this.movies = movies;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
