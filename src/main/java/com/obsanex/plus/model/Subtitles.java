package com.obsanex.plus.model;

/**
 * A subtitle found by a search: its file or page url, the source site and the language slot it was
 * searched in (index).
 */
public class Subtitles {
    private String url;
    private String name;
    /**
     * The search sets the slot number, but toString leaves it out.
     */
    private int index;
    private String encoding;
    private String source;
    private String countryName;

    public String getEncoding() {
        return encoding;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Gives a label such as "[source - country] name". Any field that was never set prints as
        // "null".
        return "[" + source + " - " + countryName + "] " + name;
    }
}
