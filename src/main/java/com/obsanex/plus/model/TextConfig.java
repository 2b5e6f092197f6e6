package com.obsanex.plus.model;

/**
 * The server's text notice over the home lists; text_type is "movie" or "" (a title to open by text_id),
 * "link" (text_link to open) or "hide".
 */
public class TextConfig {
    /**
     * Only Gson fills these fields from the stored JSON. There are no setters, so the names must
     * match the server's keys.
     */
    private String text_id;
    private String text_title;
    private String text_type;
    private String text_link;
    private String text_content;

    public String getText_content() {
        return text_content;
    }

    public String getText_id() {
        return text_id;
    }

    public String getText_link() {
        return text_link;
    }

    public String getText_title() {
        return text_title;
    }

    public String getText_type() {
        return text_type;
    }
}
