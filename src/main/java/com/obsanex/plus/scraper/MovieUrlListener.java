package com.obsanex.plus.scraper;

/**
 * Receives the matched title page URL from MovieSearchTask, or an empty string when nothing
 * matched.
 */
public interface MovieUrlListener {
    void onUrlFound(String url);
}
