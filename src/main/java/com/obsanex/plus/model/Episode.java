/*
 * Describes one episode of a show plus its viewing state: playback position, total duration, and
 * recent and watched flags. getPercent derives progress from the two durations and getThumb
 * expands the stored thumbnail path into a URL, while every other field is returned as set. The
 * object is Parcelable and is written and read field by field in one fixed order, with the two
 * booleans packed as single bytes.
 */
package com.obsanex.plus.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Episode implements Parcelable {
    private long id;
    private int episode_number;
    private String name;
    private String overview;
    private int season_number;
    private String thumb;
    private String date;
    private long duration;
    private long currentDuration;
    private boolean isRecent;
    private boolean isWatched = false;

    public Episode() {
    }

    public long getCurrentDuration() {
        return currentDuration;
    }

    public String getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public int getEpisode_number() {
        return episode_number;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOverview() {
        return overview;
    }

    /**
     * Progress as a whole percentage: a position of 1200 out of 4800 gives 0.25 * 100 = 25. If
     * either value is zero or below, it returns 0, which also avoids dividing by zero. The float
     * result is truncated, not rounded, and it is not capped, so a position past the duration
     * gives more than 100.
     */
    public int getPercent() {
        if (currentDuration > 0 && duration > 0) {
            return (int)(((float)currentDuration / (float) duration) * 100);
        }
        return 0;
    }

    public int getSeason_number() {
        return season_number;
    }

    /**
     * Same rule as the cast image: a null or empty path gives an empty string, otherwise a fixed
     * base URL followed by the path.
     */
    public String getThumb() {

        if (!TextUtils.isEmpty(thumb)) {
            return "http://image.tmdb.org/t/p/w342/"+thumb;
        }

        return "";
    }

    public boolean isRecent() {
        return isRecent;
    }

    public boolean isWatched() {
        return isWatched;
    }

    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEpisode_number(int episode_number) {
        this.episode_number = episode_number;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setRecent(boolean recent) {
        isRecent = recent;
    }

    public void setSeason_number(int season_number) {
        this.season_number = season_number;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setWatched(boolean watched) {
        isWatched = watched;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.episode_number);
        dest.writeString(this.name);
        dest.writeString(this.overview);
        dest.writeInt(this.season_number);
        dest.writeString(this.thumb);
        dest.writeString(this.date);
        dest.writeLong(this.duration);
        dest.writeLong(this.currentDuration);
        // Each boolean goes in as one byte, 1 or 0; the constructor reads any nonzero byte back as
        // true.
        dest.writeByte(this.isRecent ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isWatched ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the raw thumb path back, so getThumb still adds the prefix only once after a round
     * trip.
     */
    protected Episode(Parcel in) {
        this.id = in.readLong();
        this.episode_number = in.readInt();
        this.name = in.readString();
        this.overview = in.readString();
        this.season_number = in.readInt();
        this.thumb = in.readString();
        this.date = in.readString();
        this.duration = in.readLong();
        this.currentDuration = in.readLong();
        this.isRecent = in.readByte() != 0;
        this.isWatched = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel source) {
            return new Episode(source);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
