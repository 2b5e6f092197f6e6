package com.obsanex.plus.primewire;

import android.os.AsyncTask;

import com.obsanex.plus.model.source_model.MovieResultFind;

import java.io.IOException;
import java.util.ArrayList;

import o.d.i.i_2;

public class PrimewireVersionTask extends AsyncTask<MovieResultFind, Void, ArrayList<String>> {

    @Override
    protected ArrayList<String> doInBackground(MovieResultFind... movieResultFinds) {
        String url = movieResultFinds[0].getUrlDataRequest();
        try {
            i_2 document = o.d.c_2.a(url).get();
            if (document != null) {
                ArrayList<i_2> elements = document.q("movie_version_link");
                if (elements != null && elements.size() > 0) {
                    for (i_2 element : elements) {
                        element.r("a").get(1).c("href");
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
