/*
 * Fetches the page at a search hit's data URL on a background thread and reads the href of the
 * second anchor in each movie_version_link element; it returns null on every path.
 */
package com.obsanex.plus.primewire;

import android.os.AsyncTask;

import com.obsanex.plus.model.source_model.MovieResultFind;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class PrimewireVersionTask extends AsyncTask<MovieResultFind, Void, ArrayList<String>> {

    @Override
    protected ArrayList<String> doInBackground(MovieResultFind... movieResultFinds) {
        String url = movieResultFinds[0].getUrlDataRequest();
        try {
            Element document = Jsoup.connect(url).get();
            if (document != null) {
                ArrayList<Element> elements = document.getElementsByClass("movie_version_link");
                if (elements != null && elements.size() > 0) {
                    for (Element element : elements) {
                        // get(1) needs at least two anchors. With fewer it throws
                        // IndexOutOfBoundsException, which the catch below handles, and that ends
                        // the loop for every remaining element.
                        element.getElementsByTag("a").get(1).attr("href");
                    }
                }
            }

        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }
}
