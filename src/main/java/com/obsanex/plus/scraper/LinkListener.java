package com.obsanex.plus.scraper;

import com.obsanex.plus.model.Link;

/**
 * Receives each Link from LinkFetchTask as it is found, on the background thread.
 */
public interface LinkListener {
    void onLinkFound(Link link);
}
