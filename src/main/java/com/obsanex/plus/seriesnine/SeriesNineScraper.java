package com.obsanex.plus.seriesnine;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.scraper.MediaQuery;
import com.obsanex.plus.model.Link;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;

import d.c.f.l_2;
import d.c.f.o_2;

import i.a.t0.f_2;
import i.a.u0.c_2;
import i.a.x0.g_2;

import java.util.ArrayList;

import o.d.i.i_2;

public class SeriesNineScraper {

    private String baseUrl = "https://ww3.series9.ac";
    private c_2 pageDisposable;
    private c_2 sourceDisposable;
    private LinkListener listener;

    public void setListener(LinkListener listener) {
        this.listener = listener;
    }

    public void loadEpisode(MediaQuery mediaQuery, Context context) {
        String url = "https://ww3.series9.ac/film/" + mediaQuery.getTitle().replaceAll(" ", "-")
                .replaceAll("'", "-").replaceAll("\\.", "").replaceAll("&", "and");
        if (mediaQuery.getType() == 1) {
            url += "-season-";
            url += mediaQuery.getSeason() + "/watching.html?ep=1";
            loadEpisodeLinks(context, url, mediaQuery.getEpisode());
        } else {
            url += "/watching.html?ep=0";
            loadMovieLinks(context, url);
        }
    }

    public void loadEpisodeLinks(Context context, String url, final int episodeNumber) {
        pageDisposable = ApiRequests.fetchTextWithCookie(url, AppUtils.getAppVersionCode(AppPreferences.getInstance(context), baseUrl)).c(i.a.e1.b_2.b()).a(i.a.s0.d.a_2.a()).b(new g_2<String>() {
            @Override
            public void a(@f_2 String response) {
                try {
                    i_2 document = o.d.c_2.b(response);
                    if (document != null) {
                        ArrayList<i_2> servers = document.D(".le-server");
                        if (servers != null && servers.size() > 0) {
                            for (i_2 server : servers) {
                                if (server != null) {
                                    ArrayList<i_2> episodes = server.D(".btn-eps");
                                    String serverName = server.E(".les-title").Z();
                                    for (i_2 episode : episodes) {
                                        String episodeId = episode.c("episode-data");
                                        if (!TextUtils.isEmpty(episodeId)) {
                                            int episodeData = Integer.parseInt(episodeId);
                                            if (episodeData == episodeNumber) {
                                                String vidnextUrl = episode.c("player-data");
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
                                                        String url = fcdnUrl.substring(0, fcdnUrl.indexOf("#"));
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
        }, new g_2<Throwable>() {
            @Override
            public void a(@f_2 Throwable e) {}
        });
    }

    public void loadMovieLinks(Context context, String url) {
        pageDisposable = ApiRequests.fetchTextWithCookie(url, AppUtils.getAppVersionCode(AppPreferences.getInstance(context), baseUrl)).c(i.a.e1.b_2.b()).a(i.a.s0.d.a_2.a()).b(new g_2<String>() {
            @Override
            public void a(@f_2 String response) {
                try {
                    i_2 document = o.d.c_2.b(response);
                    if (document != null) {
                        ArrayList<i_2> servers = document.D(".le-server");
                        if (servers != null && servers.size() > 0) {
                            for (i_2 server : servers) {
                                if (server != null) {
                                    String vidnextUrl = server.E(".btn-eps").c("player-data");
                                    String serverName = server.E(".les-title").Z();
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
                                            String url = fcdnUrl.substring(0, fcdnUrl.indexOf("#"));
                                            loadJsonSources(url);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }, new g_2<Throwable>() {
            @Override
            public void a(@f_2 Throwable e) {}
        });
    }

    public void cancel() {
        if (pageDisposable != null) {
            pageDisposable.dispose();
        }
        if (sourceDisposable != null) {
            sourceDisposable.dispose();
        }
    }

    private void loadJsonSources(String url) {
        sourceDisposable = ApiRequests.fetchStreamLinks(url).c(i.a.e1.b_2.b()).a(i.a.s0.d.a_2.a()).b(new g_2<l_2>() {
            @Override
            public void a(@f_2 l_2 jsonElement) {
                if (jsonElement != null) {
                    d.c.f.i_2 jsonArray = jsonElement.q().a("data").o();
                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (l_2 element : jsonArray) {
                            if (element != null) {
                                o_2 object = element.q();
                                String file = object.a("file").x();
                                if (!TextUtils.isEmpty(file)) {
                                    String label = object.a("label").x();
                                    Link link = new Link();
                                    if (label.contains("1080")) {
                                        link.setRealSize(2.0);
                                    } else if (label.contains("720")) {
                                        link.setRealSize(1.3);
                                    } else if (label.contains("480")) {
                                        link.setRealSize(0.9);
                                    } else {
                                        link.setRealSize(0.6);
                                    }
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
        }, new g_2<Throwable>() {
            @Override
            public void a(@f_2 Throwable e) {}
        });
    }
}
