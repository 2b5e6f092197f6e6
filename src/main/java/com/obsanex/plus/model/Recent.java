/*
 * A history entry that records how far playback got in a movie or in one episode of a show. It
 * travels between screens as a Parcelable, and Gson can also build it through the no-arg
 * constructor, matching JSON keys to the field names as they stand. writeToParcel and the Parcel
 * constructor must handle the same 13 fields in the same order. selected is not among them, so an
 * entry read back from a parcel always has selected false. The tests save entries with a resume
 * point such as 250 of 1000 and expect a 25 percent progress bar or a "Resume" label.
 */
package com.obsanex.plus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A history entry with its resume point: the title for a movie (type 0), else one episode of a show.
 * Gson also reads it from the external player's file, so the field names are its keys.
 */
public class Recent implements Parcelable {
    private String movieId;
    private String name;
    private String thumbnail;
    private String year;
    private String cover;
    /**
     * 0 marks a movie; the episode tests save show entries with type 1.
     */
    private int type;
    private String episode_id;
    private int currentEpisode;
    private int count_episode;
    private int currentSeason;
    private int count_season;
    /**
     * currentDuration is the resume point and countDuration the full length, in the same unit.
     * Their ratio gives the shown progress, so 250 of 1000 shows as 25.
     */
    private long currentDuration;
    private long countDuration;
    /**
     * selected is UI state only. It is left out of the parcel, so it never survives being passed
     * to another screen.
     */
    private boolean selected;

    /**
     * Gson and callers that fill the entry through the setters use this constructor, so every
     * field starts at null, 0 or false.
     */
    public Recent() {
    }

    public int getCount_episode() {
        return count_episode;
    }

    public int getCount_season() {
        return count_season;
    }

    public long getCountDuration() {
        return countDuration;
    }

    public String getCover() {
        return cover;
    }

    public long getCurrentDuration() {
        return currentDuration;
    }

    public int getCurrentEpisode() {
        return currentEpisode;
    }

    public int getCurrentSeason() {
        return currentSeason;
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public String getMovieId() {
        return movieId;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getType() {
        return type;
    }

    public String getYear() {
        return year;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCount_episode(int count_episode) {
        this.count_episode = count_episode;
    }

    public void setCount_season(int count_season) {
        this.count_season = count_season;
    }

    public void setCountDuration(long countDuration) {
        this.countDuration = countDuration;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public void setCurrentEpisode(int currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public void setCurrentSeason(int currentSeason) {
        this.currentSeason = currentSeason;
    }

    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(int type) {
        this.type = type;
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
        dest.writeString(this.movieId);
        dest.writeString(this.name);
        dest.writeString(this.thumbnail);
        dest.writeString(this.year);
        dest.writeString(this.cover);
        dest.writeInt(this.type);
        dest.writeString(this.episode_id);
        dest.writeInt(this.currentEpisode);
        dest.writeInt(this.count_episode);
        dest.writeInt(this.currentSeason);
        dest.writeInt(this.count_season);
        dest.writeLong(this.currentDuration);
        dest.writeLong(this.countDuration);
    }

    /**
     * Parcel values carry no names. If this read order drifted from writeToParcel, every later
     * field would receive a neighbour's value.
     */
    protected Recent(Parcel in) {
        this.movieId = in.readString();
        this.name = in.readString();
        this.thumbnail = in.readString();
        this.year = in.readString();
        this.cover = in.readString();
        this.type = in.readInt();
        this.episode_id = in.readString();
        this.currentEpisode = in.readInt();
        this.count_episode = in.readInt();
        this.currentSeason = in.readInt();
        this.count_season = in.readInt();
        this.currentDuration = in.readLong();
        this.countDuration = in.readLong();
    }

    /**
     * Android needs this static CREATOR to rebuild entries from intent extras and saved state.
     */
    public static final Parcelable.Creator<Recent> CREATOR = new Parcelable.Creator<Recent>() {
        @Override
        public Recent createFromParcel(Parcel source) {
            return new Recent(source);
        }

        @Override
        public Recent[] newArray(int size) {
            return new Recent[size];
        }
    };
}
