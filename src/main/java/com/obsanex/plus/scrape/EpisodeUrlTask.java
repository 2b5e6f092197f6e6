/*
 * Scrapes a show page for the link to one episode and hands it to a listener on the UI thread.
 * doInBackground builds an sNNeNN key from the MediaQuery and returns the href of the first
 * anchor, inside an el-item element, whose href contains that key. onPostExecute forwards that
 * result, which is null when nothing matches or the request fails. Set the listener before
 * execute.
 */
package com.obsanex.plus.scrape;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obsanex.plus.scraper.MediaQuery;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class EpisodeUrlTask extends AsyncTask<MediaQuery, Void, String> {

    private String pageUrl;
    private String result;

    public interface EpisodeUrlListener {
        void onResult(String url);
    }

    private EpisodeUrlListener listener;

    public EpisodeUrlTask(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setListener(EpisodeUrlListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(MediaQuery... medias) {
        MediaQuery query = medias[0];
        // Pads each number to two digits: season 3, episode 12 gives the key "s03e12". Values of
        // 10 or more are used as they are.
        String season = query.getSeason() < 10 ? "0" + query.getSeason() : String.valueOf(query.getSeason());
        String ep = query.getEpisode() < 10 ? "0" + query.getEpisode() : String.valueOf(query.getEpisode());
        String key = "s".concat(season).concat("e").concat(ep);
        try {
            Element doc = Jsoup.connect(pageUrl).get();
            if (doc != null) {
                // Jsoup's Elements extends ArrayList, which is why it can be assigned here.
                ArrayList<Element> list = doc.getElementsByClass("el-item");
                if (list != null && list.size() > 0) {
                    for (Element element : list) {
                        if (element == null) continue;
                        Element link = element.select("a").first();
                        if (link != null) {
                            String href = link.attr("href");
                            // A plain substring test on the href; the first matching element in
                            // document order wins.
                            if (!TextUtils.isEmpty(href) && href.contains(key)) {
                                result = href;
                                return result;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (listener != null) {
            listener.onResult(s);
        }
    }
}
