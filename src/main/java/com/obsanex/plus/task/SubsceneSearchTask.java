/*
 * Scrapes one subtitle listing page in the background and reports each link it finds straight to a
 * SubtitleCallback. doInBackground builds episode tags when seriesFlag is 1 and, only if showPath
 * is set, fetches showPath plus the lowercased language name. scrapeSearchPage takes the first
 * anchor in each ".a1" element and filters titles by episode tag for series, then addSubtitle
 * reports each hit from the background thread. The task's own result is always null, and
 * onPostExecute does nothing.
 */
package com.obsanex.plus.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obsanex.plus.callback.SubtitleCallback;
import com.obsanex.plus.model.Subtitles;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class SubsceneSearchTask extends AsyncTask<Void, Void, ArrayList<Subtitles>> {

    private WeakReference<Context> context;
    private String title;
    private SubtitleCallback listener;
    private String showPath, countryName;
    /**
     * seriesFlag 1 enables episode filtering; season and episode must be set before execute.
     */
    private int seriesFlag, season, episode;

    public SubsceneSearchTask(WeakReference<Context> context,
                              String title, int seriesFlag,
                              String countryName, SubtitleCallback listener) {
        this.listener = listener;
        this.title = title;
        this.seriesFlag = seriesFlag;
        this.countryName = countryName;
        this.context = context;
    }

    public void setShowPath(String showPath) {
        this.showPath = showPath;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    @Override
    protected ArrayList<Subtitles> doInBackground(Void... params) {
        Context c = this.context.get();
        if (c != null) {
            AppPreferences pref = AppPreferences.getInstance(c);
            String seriesCode = "";
            String seriesCode2 = "";
            if (seriesFlag == 1) {
                // Episode tags are matched both as "S01E02" and as "S1E02"
                seriesCode = this.season < 10 ? "S0" + this.season : "S" + this.season;
                seriesCode2 = "S" + this.season;
                // Example: season 3, episode 7 gives "S03E07" and "S3E07"; season 12, episode 4
                // gives "S12E04" twice.
                String code = episode < 10 ? ("E0" + episode) : ("E" + episode);
                seriesCode = seriesCode + code;
                seriesCode2 = seriesCode2 + code;
            }
            try {
                if (!TextUtils.isEmpty(showPath)) {
                    // Falls back to the stored country name, default "English", which makes the
                    // URL showPath + "/english".
                    String countryNameTwo = TextUtils.isEmpty(countryName) ? pref.getString(AppConfig.countryNameKey, "English") : countryName;
                    // Index is always 1 for results from this source.
                    scrapeSearchPage(showPath + "/" + countryNameTwo.toLowerCase(), 1, countryNameTwo, seriesCode, seriesCode2);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException ex) {
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Subtitles> subtitles) {
        super.onPostExecute(subtitles);
    }

    private void scrapeSearchPage(String url, int index,
                                  String countryName, String seriesCode, String seriesCode2) {
        try {
            // Jsoup's Elements extends ArrayList<Element>, which allows this assignment.
            ArrayList<Element> nodes = Jsoup.connect(url)
                    .method(Connection.Method.GET)
                    .execute().parse().select(".a1");
            if (nodes != null && nodes.size() > 0) {
                for (Element node : nodes) {
                    Element anchor = node.selectFirst("a");
                    if (anchor != null) {
                        String href = anchor.attr("href");
                        if (!TextUtils.isEmpty(href)) {
                            String nodeTitle = anchor.text();
                            if (seriesFlag == 1) {
                                if (nodeTitle.contains(seriesCode) || nodeTitle.contains(seriesCode2)) {
                                    // href is appended to the site root, so only site-relative
                                    // paths form valid links.
                                    addSubtitle("https://subscene.com" + href, nodeTitle, index, countryName);
                                }
                            } else {
                                addSubtitle("https://subscene.com" + href, nodeTitle, index, countryName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addSubtitle(String url, String nodeTitle, int index, String countryName) {
        if (!TextUtils.isEmpty(url)) {
            Subtitles subtitles = new Subtitles();
            subtitles.setName(nodeTitle);
            subtitles.setUrl(url);
            subtitles.setSource(AppConfig.subsceneName);
            subtitles.setIndex(index);
            subtitles.setCountryName(countryName);
            // Runs on the background thread, once per matching link.
            listener.onSubtitleSelected(subtitles);
        }
    }

}
