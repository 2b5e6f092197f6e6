package com.obsanex.plus.moviesjoy;

import android.text.TextUtils;

import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.scraper.MediaQuery;

import i.a.t0.f_2;
import i.a.u0.b_2;
import i.a.u0.c_2;
import i.a.x0.g_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import m.o0;

import o.d.i.i_2;
import o.d.i.n_2;

import p.t;

public class MoviesJoyScraper {

    private b_2 compositeDisposable;
    private MovieLinkListener listener;
    private c_2 pageDisposable;
    private c_2 searchDisposable;

    public void setListener(MovieLinkListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        if (pageDisposable != null) {
            pageDisposable.dispose();
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    public void search(MediaQuery mediaQuery) {
        searchDisposable = ApiRequests.fetchText("https://moviesjoy.cam/?s=" + mediaQuery.getTitle()).c(i.a.e1.b_2.b()).a(i.a.s0.d.a_2.a()).b(new g_2<String>() {
            @Override
            public void a(@f_2 String response) {
                i_2 parsed = o.d.c_2.b(response);
                if (parsed != null) {
                    ArrayList<i_2> results = parsed.D(".index_item");
                    if (results != null && results.size() > 0) {
                        for (i_2 content : results) {
                            n_2 anchor = content.E("a");
                            if (anchor != null) {
                                String url = anchor.c("href");
                                String title = anchor.c("title");
                                if (mediaQuery.getType() == 0) {
                                    if (!TextUtils.isEmpty(url)  && title.contains(mediaQuery.getTitle()) && title.contains(mediaQuery.getYear())) {
                                        loadSearchResults(url);
                                        break;
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(url) && title.contains(mediaQuery.getTitle()) && title.contains(mediaQuery.getYear())) {
                                        if (url.contains("season-" + String.valueOf(mediaQuery.getSeason()) + "-episode-" + String.valueOf(mediaQuery.getEpisode()))) {
                                            loadSearchResults(url);
                                            break;
                                        }
                                    }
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

    private void loadSearchResults(String url) {
        pageDisposable = ApiRequests.fetchText(url).c(i.a.e1.b_2.b()).a(i.a.s0.d.a_2.a()).b(new g_2<String>() {
            @Override
            public void a(@f_2 String response) {
                i_2 parsed = o.d.c_2.b(response);
                if (parsed != null) {
                    ArrayList<i_2> results = parsed.D(".propper-link");
                    if (results != null && results.size() > 0) {
                        for (i_2 content : results) {
                            if (content != null) {
                                String nextUrl = "https://moviesjoy.cam" + content.c("href");
                                loadPlayerPage(nextUrl);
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

    private void loadPlayerPage(String url) {
        if (compositeDisposable == null) {
            compositeDisposable = new b_2();
        }
        compositeDisposable.b(ApiRequests.fetchRawResponse(url).c(i.a.e1.b_2.b()).a(i.a.s0.d.a_2.a()).b(new g_2<t<o0>>() {
            @Override
            public void a(@f_2 t<o0> response) {
                // URL after redirects; unsupported hosts are skipped
                String url = response.g().R().h().toString();
                if (!TextUtils.isEmpty(url) && !url.contains("cloudvideo.tv")
                        && !url.contains("dood") && !url.contains("vidtodo.com")
                        && !url.contains("vidup.io") && !url.contains("clipwatching")
                        && !url.contains("highstream.tv") && !url.contains("voe.sx")
                        && !url.contains("ninjastream.to") && !url.contains("userload.co") && !url.contains("vshare.eu")) {
                    try {
                        String response2 = response.a().string();
                        // Skip pages that report a missing or removed video
                        if (!TextUtils.isEmpty(response2) && !response2.contains("Error. The video was deleted")
                                && !response2.contains("File was deleted") && !response2.contains("Not Found")
                                && !response2.contains("file was deleted") && !response2.contains("Oops!")
                                && !response2.contains("404 Video not found") && !response2.contains("Oopps. The page")
                                && !response2.contains("Error 404") && !response2.contains("Forbidden") && !response2.contains("Video Was Deleted")
                                && !response2.contains("has been deleted") && !response2.contains("WE ARE SORRY") && !response2.contains("We're Sorry")
                                && !response2.contains("has been removed") && !response2.contains("Has Been Removed")
                        ) {
                            String domain = extractPath(url);
                            listener.onLink(url, domain, 2);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new g_2<Throwable>() {
            @Override
            public void a(@f_2 Throwable e) {}
        }));
    }

    // Returns the host part of the URL without slashes, or an empty string
    private String extractPath(String url) {
        Pattern pattern = Pattern.compile("(\\/\\/.*[\\/$])");
        Matcher matcher = pattern.matcher(url);
        while (matcher.find()){
            String result = matcher.group();
            if (!TextUtils.isEmpty(result) && result.startsWith("//") && result.endsWith("/")) {
                return result.replaceAll("/", "");
            }
        }
        return "";
    }
}
