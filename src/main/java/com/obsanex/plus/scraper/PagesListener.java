package com.obsanex.plus.scraper;

import java.util.ArrayList;

/**
 * Gets the result page URLs from SearchPagesTask, or onNoResults when the search request failed.
 */
public interface PagesListener {
    void onNoResults();
    void onPagesFound(ArrayList<String> pages);
}
