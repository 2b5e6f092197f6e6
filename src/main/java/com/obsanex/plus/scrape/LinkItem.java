/*
 * Holds one scraped link: the anchor's href as url and its visible text as title, filled by
 * ListTask.
 */
package com.obsanex.plus.scrape;

public class LinkItem {
    private String url;
    private String title;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
