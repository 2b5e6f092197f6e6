/*
 * Scraper callback: onLink once per accepted stream URL, and onFinished once no requests remain
 * outstanding.
 */
package com.obsanex.plus.moviesjoy;

public interface MovieLinkListener {
    void onLink(String url, String host, int type);

    void onFinished();
}
