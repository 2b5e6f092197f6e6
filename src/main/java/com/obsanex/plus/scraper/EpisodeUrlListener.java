package com.obsanex.plus.scraper;

/**
 * Receives the episode page URL from EpisodeSearchTask, or an empty string when none was found.
 */
public interface EpisodeUrlListener {
    void onUrlFound(String url);
}
