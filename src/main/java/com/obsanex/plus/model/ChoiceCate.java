package com.obsanex.plus.model;

/**
 * A curated list row of the stored collection config: a TMDB list ("themoviedb") by list_id, else a Trakt
 * list by user id and list id.
 */
public class ChoiceCate {
    /**
     * No setters: only Gson fills these fields.
     */
    private String id;
    private long list_id;
    private String name;
    private String type;

    public String getId() {
        return id;
    }

    public long getList_id() {
        return list_id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
