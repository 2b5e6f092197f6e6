package com.obsanex.plus.core;

/**
 * What a StreamCallback fills from the stream it is handed; the loader creates it empty.
 */
public class StreamTarget {

    /**
     * Stays null until a callback sets it.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
