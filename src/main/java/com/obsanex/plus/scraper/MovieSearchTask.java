package com.obsanex.plus.scraper;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

import o.d.c_2;
import o.d.i.i_2;
import o.d.i.n_2;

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
            ArrayList<i_2> searchList = c_2.a(url).get().q("movie-list");
            if (searchList != null && searchList.size() > 0) {
                for (i_2 singleList : searchList) {
                    n_2 aLink = singleList.D("a").first();
                    if (aLink != null) {
                        String linkTitle = aLink.c("title");
                        if (linkTitle.contains(query.getTitle().concat(" (" + query.getShortTitle() + ")"))) {
                            String href = aLink.c("href");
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
