/*
 * Builds a page URL from a query's title, loads it with the cookie stored for the site, and turns
 * the player entries it finds into Link objects for a LinkListener. Movie and episode pages share
 * the same handling: each player URL is normalised, then either reported directly for two embed
 * hosts or, for a third, rewritten to a JSON source endpoint whose entries each become a Link. All
 * requests run on the io scheduler and are observed on the main thread. A shared pending counter,
 * raised before each subscribe and lowered in doFinally, decides when onFinished is sent.
 * setListener must be called first, because the callbacks use the listener without a null check.
 */
package com.obsanex.plus.seriesnine;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.scraper.MediaQuery;
import com.obsanex.plus.model.Link;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class SeriesNineScraper {

    /**
     * Used only to look up the cookie domain; loadEpisode writes its own site root into the page
     * URL.
     */
    private String baseUrl = "https://ww3.series9.ac";
    private Disposable pageDisposable;
    /**
     * Each loadJsonSources call replaces this reference, so when several run at once, cancel
     * disposes only the last.
     */
    private Disposable sourceDisposable;
    private LinkListener listener;
    // Requests not yet answered; the listener hears onFinished after the last
    private int pending;

    public void setListener(LinkListener listener) {
        this.listener = listener;
    }

    public void loadEpisode(MediaQuery mediaQuery, Context context) {
        // Slug example: "Bob's Show & Co." becomes "Bob-s-Show-and-Co". Spaces and apostrophes
        // turn into hyphens, dots are removed, and "&" becomes "and".
        String url = "https://ww3.series9.ac/film/" + mediaQuery.getTitle().replaceAll(" ", "-")
                .replaceAll("'", "-").replaceAll("\\.", "").replaceAll("&", "and");
        // Type 1 opens the season page (season 3 gives "-season-3/watching.html?ep=1") and filters
        // by episode; every other type is loaded as a movie page.
        if (mediaQuery.getType() == 1) {
            url += "-season-";
            url += mediaQuery.getSeason() + "/watching.html?ep=1";
            loadEpisodeLinks(context, url, mediaQuery.getEpisode());
        } else {
            url += "/watching.html?ep=0";
            loadMovieLinks(context, url);
        }
    }

    /**
     * episodeNumber is compared with each button's episode-data attribute, and every server is
     * scanned, so one episode can produce one Link per server.
     */
    public void loadEpisodeLinks(Context context, String url, final int episodeNumber) {
        pending++;
        pageDisposable = ApiRequests.fetchTextWithCookie(url, AppUtils.getCookieForDomain(AppPreferences.getInstance(context), baseUrl)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(this::finished).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String response) {
                // Any runtime failure in this block lands in the empty catch below and stops
                // parsing. Examples are a server without a title element or episode-data that is
                // not numeric. Links already reported stay reported, and doFinally still lowers
                // pending.
                try {
                    Element document = Jsoup.parse(response);
                    if (document != null) {
                        ArrayList<Element> servers = document.select(".le-server");
                        if (servers != null && servers.size() > 0) {
                            for (Element server : servers) {
                                if (server != null) {
                                    ArrayList<Element> episodes = server.select(".btn-eps");
                                    String serverName = server.selectFirst(".les-title").text();
                                    for (Element episode : episodes) {
                                        String episodeId = episode.attr("episode-data");
                                        if (!TextUtils.isEmpty(episodeId)) {
                                            int episodeData = Integer.parseInt(episodeId);
                                            if (episodeData == episodeNumber) {
                                                String vidnextUrl = episode.attr("player-data");
                                                if (!TextUtils.isEmpty(vidnextUrl)) {
                                                    // Protocol-relative player URLs are given an https
                                                    // scheme.
                                                    if (vidnextUrl.startsWith("//")){
                                                        vidnextUrl = "https:" + vidnextUrl;
                                                    }
                                                    // File-page links of this host are rewritten to the
                                                    // embed path by swapping /f/ for /e/, so they pass
                                                    // the check below.
                                                    if (vidnextUrl.contains("mixdrop.co/f")) {
                                                        vidnextUrl = vidnextUrl.replace("/f/", "/e/");
                                                    }
                                                    // Quality 720p and size 1.3 are fixed values, not
                                                    // read from the stream; the host label carries the
                                                    // server title.
                                                    if (vidnextUrl.contains("vidnext.net") || vidnextUrl.contains("mixdrop.co/e")) {
                                                        Link l = new Link();
                                                        l.setQuality("720p");
                                                        l.setUrl(vidnextUrl);
                                                        l.setRealSize(1.3);
                                                        l.setInfoTwo("[ speed: high, quality: high ]");
                                                        l.setColorCode(Color.WHITE);
                                                        l.setColorTwo(Color.WHITE);
                                                        l.setHost("SeriesNine - "+serverName);
                                                        listener.onLink(l);
                                                    }
                                                    // Example: ".../v/abc#x" becomes
                                                    // ".../api/source/abc"; the fragment is dropped and
                                                    // the result is fetched as JSON.
                                                    if (vidnextUrl.contains("fcdn.stream")) {
                                                        String fcdnUrl = vidnextUrl.replace("/v/", "/api/source/");
                                                        String url = fcdnUrl.split("#")[0];
                                                        loadJsonSources(url);
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }, new Consumer<Throwable>() {
            // Errors are dropped; doFinally still lowers pending.
            @Override
            public void accept(@NonNull Throwable e) {}
        });
    }

    public void loadMovieLinks(Context context, String url) {
        pending++;
        pageDisposable = ApiRequests.fetchTextWithCookie(url, AppUtils.getCookieForDomain(AppPreferences.getInstance(context), baseUrl)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(this::finished).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String response) {
                try {
                    Element document = Jsoup.parse(response);
                    if (document != null) {
                        ArrayList<Element> servers = document.select(".le-server");
                        if (servers != null && servers.size() > 0) {
                            for (Element server : servers) {
                                if (server != null) {
                                    // Only the first .btn-eps of each server is used. A server
                                    // without one makes selectFirst return null, and the catch
                                    // below then ends the parse for all servers.
                                    String vidnextUrl = server.selectFirst(".btn-eps").attr("player-data");
                                    String serverName = server.selectFirst(".les-title").text();
                                    // Same normalisation, host rules and fixed Link values as
                                    // loadEpisodeLinks.
                                    if (!TextUtils.isEmpty(vidnextUrl)) {
                                        if (vidnextUrl.startsWith("//")){
                                            vidnextUrl = "https:" + vidnextUrl;
                                        }
                                        if (vidnextUrl.contains("mixdrop.co/f")) {
                                            vidnextUrl = vidnextUrl.replace("/f/", "/e/");
                                        }
                                        if (vidnextUrl.contains("vidnext.net") || vidnextUrl.contains("mixdrop.co/e")) {
                                            Link l = new Link();
                                            l.setQuality("720p");
                                            l.setUrl(vidnextUrl);
                                            l.setRealSize(1.3);
                                            l.setInfoTwo("[ speed: high, quality: high ]");
                                            l.setColorCode(Color.WHITE);
                                            l.setColorTwo(Color.WHITE);
                                            l.setHost("SeriesNine - "+serverName);
                                            listener.onLink(l);
                                        }
                                        if (vidnextUrl.contains("fcdn.stream")) {
                                            String fcdnUrl = vidnextUrl.replace("/v/", "/api/source/");
                                            String url = fcdnUrl.split("#")[0];
                                            loadJsonSources(url);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) {}
        });
    }

    /**
     * Disposing runs each chain's doFinally, so pending still falls and onFinished may still be
     * delivered. The class holds no CompositeDisposable, so JSON requests that were replaced in
     * sourceDisposable keep running.
     */
    public void cancel() {
        if (pageDisposable != null) {
            pageDisposable.dispose();
        }
        if (sourceDisposable != null) {
            sourceDisposable.dispose();
        }
    }

    /**
     * loadJsonSources raises pending inside a page callback, before that callback's doFinally
     * runs, so onFinished waits for every JSON request that the page started.
     */
    private void finished() {
        if (--pending == 0) {
            listener.onFinished();
        }
    }

    private void loadJsonSources(String url) {
        pending++;
        sourceDisposable = ApiRequests.fetchStreamLinks(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(this::finished).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(@NonNull JsonElement jsonElement) {
                if (jsonElement != null) {
                    // Expects an object whose "data" array holds entries with "file" and "label"
                    // strings.
                    JsonArray jsonArray = jsonElement.getAsJsonObject().get("data").getAsJsonArray();
                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (JsonElement element : jsonArray) {
                            if (element != null) {
                                JsonObject object = element.getAsJsonObject();
                                String file = object.get("file").getAsString();
                                if (!TextUtils.isEmpty(file)) {
                                    String label = object.get("label").getAsString();
                                    Link link = new Link();
                                    // Size is chosen from the label in this order: containing 1080
                                    // gives 2.0, 720 gives 1.3, 480 gives 0.9, anything else 0.6.
                                    // For example, "720p" gives 1.3, and a label containing both
                                    // 1080 and 720 gets 2.0.
                                    if (label.contains("1080")) {
                                        link.setRealSize(2.0);
                                    } else if (label.contains("720")) {
                                        link.setRealSize(1.3);
                                    } else if (label.contains("480")) {
                                        link.setRealSize(0.9);
                                    } else {
                                        link.setRealSize(0.6);
                                    }
                                    // The label text is kept verbatim as the quality.
                                    link.setQuality(label);
                                    link.setUrl(file);
                                    link.setInfoTwo("[ speed: high, quality: high ]");
                                    link.setColorCode(Color.WHITE);
                                    link.setColorTwo(Color.WHITE);
                                    link.setHost("SeriesNine - GG");
                                    listener.onLink(link);
                                }
                            }
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) {}
        });
    }
}
