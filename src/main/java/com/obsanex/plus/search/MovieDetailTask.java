/*
 * Loads a page and copies the href of its first bwac-btn element into the MovieResultFind given to
 * the constructor. It then hands that same object to the callback. On an IOException, or when
 * there is no button, the object is returned unchanged. Set the listener before execute, because
 * onPostExecute calls it without a null check.
 */
package com.obsanex.plus.search;

import android.os.AsyncTask;

import com.obsanex.plus.model.source_model.MovieResultFind;
import com.obsanex.plus.scraper.MediaQuery;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class MovieDetailTask extends AsyncTask<String, Void, MovieResultFind> {

    /**
     * Your film query object
     */
    private MediaQuery query;

    /**
     * Result listener
     */
    private MovieCallback listener;

    /**
     * Movie object
     */
    private MovieResultFind movie;

    public void setListener(MovieCallback listener) {
        this.listener = listener;
    }

    public MovieDetailTask(MediaQuery query, MovieResultFind find) {
        this.query = query;
        this.movie = find;
    }

    @Override
    protected MovieResultFind doInBackground(String... strings) {
        String input = strings[0];
        try {
            Element doc = Jsoup.connect(input).get();
            if (doc != null) {
                ArrayList<Element> list = doc.getElementsByClass("bwac-btn");
                if (list != null && list.size() > 0) {
                    // Only the first button is used; an empty href is still stored.
                    String detail_url = list.get(0).attr("href");
                    movie.setUrlDetail(detail_url);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return movie;
    }

    @Override
    protected void onPostExecute(MovieResultFind movie) {
        super.onPostExecute(movie);
        listener.onResult(movie);
    }
}
