package com.obsanex.plus.scraper;

import android.text.TextUtils;

import javax.inject.Singleton;

@Singleton
public class MediaQuery {
    private String title;
    private int year;
    private String slug;

    private int season = -1;
    private int episode = -1;
    private String pageUrl;

    private String shortTitle = "";
    // 0 a movie, 1 an episode of a show
    private int type;



    public String getSlug() {
        return slug;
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

    // Part of the slug before the first '-'
    public String getShortTitle() {

        if (!TextUtils.isEmpty(slug)) {
            if (slug.contains("-")) {
                shortTitle = slug.split("-")[0];
            } else {
                shortTitle = slug;
            }
        }
        return shortTitle;
    }

    public int getYear() {

        return year;
    }

    public void setSlug(String slug) {
        this.slug = slug;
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
        return title.replace(" ", "+");
    }
}
