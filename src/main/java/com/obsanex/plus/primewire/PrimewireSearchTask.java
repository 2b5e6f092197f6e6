package com.obsanex.plus.primewire;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obsanex.plus.scraper.MediaQuery;
import com.obsanex.plus.model.source_model.MovieResultFind;

import java.io.IOException;
import java.util.ArrayList;

import o.d.i.i_2;
import o.d.i.n_2;

public class PrimewireSearchTask extends AsyncTask<MediaQuery, Void, MovieResultFind> {

    private String baseUrl = "https://www.primewire.ag";
    private String searchUrl = baseUrl + "/?s=";
    private SearchResultListener listener;

    public PrimewireSearchTask(SearchResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected MovieResultFind doInBackground(final MediaQuery... mediaQueries) {
        MediaQuery query = mediaQueries[0];
        String search = searchUrl + query.getSearchQuery();
        MovieResultFind result = null;
        try {
            i_2 document = o.d.c_2.a(search).get();
            if (document != null) {
                ArrayList<i_2> results = document.q("index_item index_item_ie");
                if (results != null && results.size() > 0) {
                    i_2 first = results.get(0);
                    if (first != null) {
                        n_2 anchor = first.E("a");
                        if (anchor != null) {
                            String link = anchor.c("href");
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
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(MovieResultFind result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
