/*
 * A show's season, passed to the episode screen as a Parcelable intent extra along with the full
 * season list. thumb stores the raw TMDB poster path, and getThumb adds the w342 image base only
 * when it is read. Because writeToParcel writes the raw field rather than getThumb(), a season
 * that passes through a parcel still gets the prefix exactly once.
 */
package com.obsanex.plus.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A season of a show; thumb holds the TMDB poster path.
 */
public class Season implements Parcelable {
    private long id;
    private String name;
    /**
     * This is the raw poster path, not a URL. Callers that need a URL go through getThumb.
     */
    private String thumb;
    private String year;
    /**
     * This is the season's own number, not its place in a list. The detail test taps the second
     * grid cell and expects number 2.
     */
    private int number;

    public Season() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    /**
     * An unset path gives "" so that image loaders receive no half-built URL.
     */
    public String getThumb() {

        if (!TextUtils.isEmpty(thumb)) {
            return "http://image.tmdb.org/t/p/w342/"+thumb;
        }

        return "";
    }

    public String getYear() {
        return year;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        // The raw path is written here, not getThumb(). The receiving side then prefixes it once,
        // not twice.
        dest.writeString(this.thumb);
        dest.writeString(this.year);
        dest.writeInt(this.number);
    }

    /**
     * The read order must match writeToParcel: id, name, thumb, year, number.
     */
    protected Season(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.thumb = in.readString();
        this.year = in.readString();
        this.number = in.readInt();
    }

    /**
     * EpisodeActivity's extras are rebuilt through this CREATOR, both the single season and the
     * season list.
     */
    public static final Parcelable.Creator<Season> CREATOR = new Parcelable.Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel source) {
            return new Season(source);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };
}
