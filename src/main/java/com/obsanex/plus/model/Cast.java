/*
 * Holds one cast entry (name, credit id, person id, image path and character) and lets it travel
 * between Android components as a Parcelable. Values come in through the setters, and the image
 * path is turned into a full URL only when it is read. The Parcel constructor and CREATOR rebuild
 * an instance from the same field order that writeToParcel uses.
 */
package com.obsanex.plus.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Cast implements Parcelable {
    private String name;
    private String credit_id;
    private long person_id;
    private String image;
    private String character;

    public Cast() {
    }

    public String getCharacter() {
        return character;
    }

    public String getCredit_id() {
        return credit_id;
    }

    /**
     * Prefixes the stored path with a fixed image base URL; a null or empty path yields an empty
     * string rather than a bare base URL.
     */
    public String getImage() {

        if (!TextUtils.isEmpty(image)) {
            return "http://image.tmdb.org/t/p/w185/"+image;
        }

        return "";
    }

    public String getName() {
        return name;
    }

    public long getPerson_id() {
        return person_id;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setCredit_id(String credit_id) {
        this.credit_id = credit_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPerson_id(long person_id) {
        this.person_id = person_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.credit_id);
        dest.writeLong(this.person_id);
        dest.writeString(this.image);
        dest.writeString(this.character);
    }

    /**
     * Restores the raw image path, not the prefixed URL, so after a round trip getImage still adds
     * the prefix only once.
     */
    protected Cast(Parcel in) {
        this.name = in.readString();
        this.credit_id = in.readString();
        this.person_id = in.readLong();
        this.image = in.readString();
        this.character = in.readString();
    }

    public static final Parcelable.Creator<Cast> CREATOR = new Parcelable.Creator<Cast>() {
        @Override
        public Cast createFromParcel(Parcel source) {
            return new Cast(source);
        }

        @Override
        public Cast[] newArray(int size) {
            return new Cast[size];
        }
    };
}
