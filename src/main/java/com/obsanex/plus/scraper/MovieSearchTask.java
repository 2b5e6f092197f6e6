/*
 * Picks the matching title link from a search results page in the background and hands its URL to
 * a MovieUrlListener on the main thread. The page URL comes from the constructor, and the
 * MediaQuery only supplies the title and release year to match against. An empty string is
 * delivered when no title matches or the fetch fails.
 */
package com.obsanex.plus.scraper;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class MovieSearchTask extends AsyncTask<MediaQuery, Void, String> {

    private MovieUrlListener listener;
    private String url;

    public MovieSearchTask(String url) {
        this.url = url;
    }

    public void setListener(MovieUrlListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(MediaQuery... mediaQueries) {
        String result = "";
        MediaQuery query = mediaQueries[0];
        try {
            ArrayList<Element> searchList = Jsoup.connect(url).get().getElementsByClass("movie-list");
            if (searchList != null && searchList.size() > 0) {
                for (Element singleList : searchList) {
                    Element aLink = singleList.select("a").first();
                    if (aLink != null) {
                        String linkTitle = aLink.attr("title");
                        if (linkTitle.contains(query.getTitle().concat(" (" + query.getReleaseYear() + ")"))) {
                            String href = aLink.attr("href");
                            if (!TextUtils.isEmpty(href)) {
                                result = "https:"+href;
                            }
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
        listener.onUrlFound(s);
    }
}
