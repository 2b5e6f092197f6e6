/*
 * Delivers a loaded list of LinkItem entries in one call.
 */
package com.obsanex.plus.callback;

import com.obsanex.plus.scrape.LinkItem;

import java.util.ArrayList;

public interface SourceListCallback {
    void onSourcesLoaded(ArrayList<LinkItem> items);
}
