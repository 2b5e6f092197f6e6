package com.obsanex.plus.scraper;

import android.os.AsyncTask;

import java.util.ArrayList;

import o.d.c_2;
import o.d.i.i_2;
import o.d.i.n_2;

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
            ArrayList<i_2>  listSeason = c_2.a(pageUrl).get().q("Season");
            if (listSeason != null && listSeason.size() > 0) {
                ArrayList<i_2> liList = listSeason.get(0).r("li");
                if (liList != null && liList.size() > 0) {
                    for (i_2 singleLi: liList) {
                        n_2 aLink = singleLi.D("a").first();
                        String linkHref = aLink.c("href");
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
        listener.onUrlFound(s);
    }
}
