/*
 * Fetches a search results page off the main thread. SiteScraper.searchMovies turns that page and
 * the stored MediaQuery into a list of MovieResultFind, which is delivered to the callback on the
 * UI thread. An IOException leaves the list null, and that null is passed on as it is. Call
 * setListener before execute, because onPostExecute calls the listener without checking it.
 */
package com.obsanex.plus.search;

import android.os.AsyncTask;

import com.obsanex.plus.parse.SiteScraper;
import com.obsanex.plus.model.source_model.MovieResultFind;
import com.obsanex.plus.scraper.MediaQuery;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MovieSearchTask extends AsyncTask<String, Void, ArrayList<MovieResultFind>> {

    /**
     * Your film query object
     */
    private MediaQuery query;

    /**
     * Result listener
     */
    private MovieListCallback listener;

    public void setListener(MovieListCallback listener) {
        this.listener = listener;
    }

    public MovieSearchTask(MediaQuery query) {
        this.query = query;
    }

    @Override
    protected ArrayList<MovieResultFind> doInBackground(String... strings) {
        String input = strings[0];
        ArrayList<MovieResultFind> list = null;
        try {
            Document doc = Jsoup.connect(input).get();
            if (doc != null) {
                list = SiteScraper.searchMovies(doc, query);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<MovieResultFind> movieResults) {
        super.onPostExecute(movieResults);
        listener.onResults(movieResults);
    }
}
