/*
 * Finds the page URL for one episode on a show page in the background and hands it to an
 * EpisodeUrlListener on the main thread. execute takes three strings in order: the page URL, the
 * season and the episode. From these it builds a tag such as s2e7, then returns the first link in
 * the first Season block whose href contains that tag, prefixed with https:. An empty string is
 * delivered when nothing matches or the fetch fails.
 */
package com.obsanex.plus.scraper;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class EpisodeSearchTask extends AsyncTask<String, Void, String> {

    private EpisodeUrlListener listener;
    private String result = "";
    private String episodeTag = "";

    public void setListener(EpisodeUrlListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {

        String pageUrl = strings[0];
        String season = strings[1];
        String episode = strings[2];
        episodeTag = "s".concat(season).concat("e").concat(episode);
        try {
            ArrayList<Element>  listSeason = Jsoup.connect(pageUrl).get().getElementsByClass("Season");
            if (listSeason != null && listSeason.size() > 0) {
                ArrayList<Element> liList = listSeason.get(0).getElementsByTag("li");
                if (liList != null && liList.size() > 0) {
                    // The loop stops at the first hit, so if several hrefs contain the tag, the
                    // one listed earliest wins.
                    for (Element singleLi: liList) {
                        Element aLink = singleLi.select("a").first();
                        String linkHref = aLink.attr("href");
                        if (linkHref.contains(episodeTag)) {
                            result = "https:".concat(linkHref);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A listener must be set before execute, since the result is passed on without a null
        // check.
        listener.onUrlFound(s);
    }
}
