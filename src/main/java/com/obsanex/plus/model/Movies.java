package com.obsanex.plus.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obsanex.plus.common.AppUtils;

/**
 * A film or TV show of a list; Gson fills it from a TMDB "results" item, the parsers through the setters.
 */
public class Movies {
    private long id;
    @SerializedName(value = "title", alternate = {"name"})
    private String title;
    private String overview;
    @SerializedName("poster_path")
    private String thumb;
    @SerializedName("backdrop_path")
    private String cover;
    @SerializedName(value = "release_date", alternate = {"first_air_date"})
    private String year;
    private int type;
    private String media_type;
    private int colorHistory;
    private int colorFavorite;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getOverview() {
        return overview;
    }

    public String getThumb() {

        if (!TextUtils.isEmpty(thumb)) {
            return "http://image.tmdb.org/t/p/w342/"+thumb;
        }

        return "";
    }

    public String getCover() {

        if (!TextUtils.isEmpty(cover)) {
            return "http://image.tmdb.org/t/p/w780/"+cover;
        }

        return "";
    }

    public String getYear() {
        return year;
    }

    public String getYearSplit() {
        return AppUtils.getBeforeDash(year);
    }

    public int getType() {
        return type;
    }

    public String getMedia_type() {
        return media_type;
    }

    public int getColorHistory() {
        return colorHistory;
    }

    public int getColorFavorite() {
        return colorFavorite;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setColorHistory(int colorHistory) {
        this.colorHistory = colorHistory;
    }

    public void setColorFavorite(int colorFavorite) {
        this.colorFavorite = colorFavorite;
    }
}
