/*
 * Collects the URLs of the result pages for a title search in the background, then reports them to
 * a PagesListener on the main thread. When built, the list starts with the search URL itself, and
 * pagination links are appended after it. A null list, which happens only when the fetch throws,
 * turns into onNoResults.
 */
package com.obsanex.plus.scraper;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class SearchPagesTask extends AsyncTask<MediaQuery, Void, ArrayList<String>> {

    private PagesListener listener;

    private String searchUrl = "https://5movies.to/search.php?q=";

    public void setListener(PagesListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<String> doInBackground(MediaQuery... mediaQueries) {

        MediaQuery query = mediaQueries[0];

        String pageUrl = searchUrl.concat(query.getTitle());
        ArrayList<String> searchUrls = null;

        try {
            ArrayList<Element> linkPages = Jsoup.connect(pageUrl).get().getElementsByClass("pagination");
            if (linkPages != null && linkPages.size() > 0) {
                ArrayList<Element> aLinks = linkPages.get(0).select("a");
                searchUrls = new ArrayList<>();
                searchUrls.add(pageUrl);
                if (aLinks != null && aLinks.size() > 0) {
                    for (Element aL: aLinks) {
                        String linkText = aL.text();
                        // Links whose text is empty or contains First, Next or Last are skipped,
                        // which keeps navigation links out; each remaining href is joined onto the
                        // site root as a relative path.
                        if (!TextUtils.isEmpty(linkText) && !linkText.contains("First") && !linkText.contains("Next") && !linkText.contains("Last")) {
                            searchUrls.add("https://5movies.to/"+aL.attr("href"));
                        }
                    }
                }
            } else {
                // With no pagination block the search has a single page, which is still reported
                // as a one-item list rather than as no results.
                searchUrls = new ArrayList<>();
                searchUrls.add(pageUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return searchUrls;
    }

    @Override
    protected void onPostExecute(ArrayList<String> strings) {
        super.onPostExecute(strings);
        if (strings != null) {
            listener.onPagesFound(strings);
        } else {
            listener.onNoResults();
        }
    }
}
