/*
 * A genre's id and name, which can travel in a Bundle or an Intent as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, id first and then
 * name.
 */
package com.obsanex.plus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TMDB genre: its id and name.
 */
public class Category implements Parcelable {
    private int id;
    private String name;

    public Category() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; changing one side alone
     * corrupts every value after it.
     */
    protected Category(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
