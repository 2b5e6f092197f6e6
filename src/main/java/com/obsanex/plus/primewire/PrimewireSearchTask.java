/*
 * Runs one search on an AsyncTask background thread, keeps only the first result on the page, and
 * passes a MovieResultFind to the listener on the main thread. The listener gets null when no
 * result or anchor is found or the request fails. The detail and data URLs are the same resolved
 * link, and the type is copied from the query.
 */
package com.obsanex.plus.primewire;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obsanex.plus.scraper.MediaQuery;
import com.obsanex.plus.model.source_model.MovieResultFind;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class PrimewireSearchTask extends AsyncTask<MediaQuery, Void, MovieResultFind> {

    private String baseUrl = "https://www.primewire.ag";
    /**
     * Built from baseUrl when the object is created.
     */
    private String searchUrl = baseUrl + "/?s=";
    private SearchResultListener listener;

    public PrimewireSearchTask(SearchResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected MovieResultFind doInBackground(final MediaQuery... mediaQueries) {
        // Only the first query is read; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        MediaQuery query = mediaQueries[0];
        String search = searchUrl + query.getSearchQuery();
        MovieResultFind result = null;
        try {
            Element document = Jsoup.connect(search).get();
            if (document != null) {
                ArrayList<Element> results = document.getElementsByClass("index_item index_item_ie");
                if (results != null && results.size() > 0) {
                    Element first = results.get(0);
                    if (first != null) {
                        Element anchor = first.selectFirst("a");
                        if (anchor != null) {
                            String link = anchor.attr("href");
                            // A relative href is made absolute by prefixing baseUrl.
                            if (!link.startsWith("http")) {
                                link = baseUrl + link;
                            }
                            if (!TextUtils.isEmpty(link)) {
                                result = new MovieResultFind();
                                result.setUrlDetail(link);
                                result.setUrlDataRequest(link);
                                result.setSite(baseUrl);
                                result.setmType(query.getType());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // After an IOException result is still null, so the listener receives null.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(MovieResultFind result) {
        super.onPostExecute(result);
        // With no listener the result is dropped without notice.
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
