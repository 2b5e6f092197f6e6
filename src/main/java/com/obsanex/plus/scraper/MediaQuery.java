/*
 * Holds the search terms for one lookup: title, year, release date, season and episode, page URL,
 * and a flag for movie or episode. The search tasks read it: the title drives the search request
 * and the result matching, and getReleaseYear derives the year text used when matching a result
 * title.
 */
package com.obsanex.plus.scraper;

import android.text.TextUtils;

import javax.inject.Singleton;

@Singleton
public class MediaQuery {
    private String title;
    private int year;
    private String releaseDate;

    /**
     * Season and episode start at -1 rather than 0 until a caller sets them.
     */
    private int season = -1;
    private int episode = -1;
    private String pageUrl;

    private String releaseYear = "";
    // 0 a movie, 1 an episode of a show
    private int type;



    public String getReleaseDate() {
        return releaseDate;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getEpisode() {
        return episode;
    }

    public String getTitle() {
        return title;
    }

    // Part of the release date before the first '-'
    public String getReleaseYear() {

        // Recomputes and caches the year on each call: 2019-05-01 gives 2019, and a date without a
        // dash is returned whole. A null or empty date leaves the last cached value in place,
        // which is empty at first.
        if (!TextUtils.isEmpty(releaseDate)) {
            if (releaseDate.contains("-")) {
                releaseYear = releaseDate.split("-")[0];
            } else {
                releaseYear = releaseDate;
            }
        }
        return releaseYear;
    }

    public int getYear() {

        return year;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public int getSeason() {
        return season;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // The title as a search form sends it, words joined by '+'
    public String getSearchQuery() {
        // Spaces become '+', so "The Dark Knight" becomes "The+Dark+Knight"; no other characters
        // are encoded.
        return title.replace(" ", "+");
    }
}
