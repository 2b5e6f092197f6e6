/*
 * Scraper callback: onLink once per Link built, then onFinished when no requests remain.
 */
package com.obsanex.plus.seriesnine;

import com.obsanex.plus.model.Link;

public interface LinkListener {
    void onLink(Link link);

    void onFinished();
}
