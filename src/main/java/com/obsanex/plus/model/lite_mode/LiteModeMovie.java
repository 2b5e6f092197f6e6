/*
 * Mutable holder for one movie entry, with a getter and setter per field and no parsing, trimming
 * or checks.
 */
package com.obsanex.plus.model.lite_mode;

public class LiteModeMovie {

    private String id;
    private String themoviedb_id;
    private String thumb;
    private String title;
    /**
     * type is the only primitive field, so it reads 0 until set; every other field reads null
     * until set, and year is kept as text.
     */
    private int type;
    private String year;

    public String getId() {
        return id;
    }

    public String getThemoviedb_id() {
        return themoviedb_id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getYear() {
        return year;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setThemoviedb_id(String themoviedb_id) {
        this.themoviedb_id = themoviedb_id;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
