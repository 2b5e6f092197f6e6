/*
 * Searches a streaming site by title, opens the first matching result page, requests every player
 * link listed there, and reports each final URL that passes the host and page-text filters to a
 * MovieLinkListener. Each request runs on the io scheduler and is observed on the Android main
 * thread, and doFinally comes after observeOn, so finished runs on the main thread. Each method
 * raises the shared pending counter just before subscribing and lowers it in doFinally, and the
 * listener hears onFinished when the counter falls to zero. setListener must be called before
 * search, because the callbacks call the listener without a null check.
 */
package com.obsanex.plus.moviesjoy;

import android.text.TextUtils;

import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.scraper.MediaQuery;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import retrofit2.Response;

public class MoviesJoyScraper {

    /**
     * Created lazily by the first loadPlayerPage. Once cancel disposes it, any later add is
     * disposed at once, so player requests cannot run again on this instance after cancel.
     */
    private CompositeDisposable compositeDisposable;
    private MovieLinkListener listener;
    // Requests not yet answered; the listener hears onFinished after the last
    private int pending;
    /**
     * Only the most recent search and page requests are held; a new request replaces the
     * reference, so cancel reaches only the latest of each.
     */
    private Disposable pageDisposable;
    private Disposable searchDisposable;

    public void setListener(MovieLinkListener listener) {
        this.listener = listener;
    }

    /**
     * Disposing a chain still runs its doFinally, so pending keeps falling and onFinished can
     * still reach the listener after cancel.
     */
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
        // Raised before subscribing, so the counter cannot reach zero while this request is still
        // open.
        pending++;
        searchDisposable = ApiRequests.fetchText("https://moviesjoy.cam/?s=" + mediaQuery.getTitle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(this::finished).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String response) {
                Element parsed = Jsoup.parse(response);
                if (parsed != null) {
                    ArrayList<Element> results = parsed.select(".index_item");
                    if (results != null && results.size() > 0) {
                        for (Element content : results) {
                            Element anchor = content.selectFirst("a");
                            if (anchor != null) {
                                String url = anchor.attr("href");
                                String title = anchor.attr("title");
                                // For type 0 the first result whose title attribute contains both
                                // the query title and the release year is opened. Any other type
                                // also needs "season-S-episode-E" in the URL; for example, season
                                // 2 episode 5 needs "season-2-episode-5". In both cases the loop
                                // stops at the first match, and all checks are case-sensitive.
                                if (mediaQuery.getType() == 0) {
                                    if (!TextUtils.isEmpty(url)  && title.contains(mediaQuery.getTitle()) && title.contains(mediaQuery.getReleaseYear())) {
                                        // loadSearchResults raises pending before this callback's
                                        // doFinally lowers it, so the counter never touches zero
                                        // between the search and the page request.
                                        loadSearchResults(url);
                                        break;
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(url) && title.contains(mediaQuery.getTitle()) && title.contains(mediaQuery.getReleaseYear())) {
                                        if (url.contains("season-" + mediaQuery.getSeason() + "-episode-" + mediaQuery.getEpisode())) {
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
        }, new Consumer<Throwable>() {
            // Errors are dropped here; doFinally still runs, so a failed search ends with
            // onFinished and no links.
            @Override
            public void accept(@NonNull Throwable e) {}
        });
    }

    private void loadSearchResults(String url) {
        pending++;
        pageDisposable = ApiRequests.fetchText(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(this::finished).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String response) {
                Element parsed = Jsoup.parse(response);
                if (parsed != null) {
                    // Every matching anchor is opened, not only the first. Each href is
                    // site-relative and gets the site root prefixed to make it absolute.
                    ArrayList<Element> results = parsed.select(".propper-link");
                    if (results != null && results.size() > 0) {
                        for (Element content : results) {
                            if (content != null) {
                                String nextUrl = "https://moviesjoy.cam" + content.attr("href");
                                loadPlayerPage(nextUrl);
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

    private void loadPlayerPage(String url) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        pending++;
        // The raw response is used so the URL reached after redirects can be read; that URL, not
        // the one passed in, is what gets reported.
        compositeDisposable.add(ApiRequests.fetchRawResponse(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(this::finished).subscribe(new Consumer<Response<ResponseBody>>() {
            @Override
            public void accept(@NonNull Response<ResponseBody> response) {
                // URL after redirects; unsupported hosts are skipped
                String url = response.raw().request().url().toString();
                // These are plain substring tests, so a fragment anywhere in the URL, including
                // the path, excludes it.
                if (!TextUtils.isEmpty(url) && !url.contains("cloudvideo.tv")
                        && !url.contains("dood") && !url.contains("vidtodo.com")
                        && !url.contains("vidup.io") && !url.contains("clipwatching")
                        && !url.contains("highstream.tv") && !url.contains("voe.sx")
                        && !url.contains("ninjastream.to") && !url.contains("userload.co") && !url.contains("vshare.eu")) {
                    try {
                        // Reading the body consumes it. An IOException drops only this link, and
                        // doFinally still counts the request as done.
                        String page = response.body().string();
                        // Skip pages that report a missing or removed video
                        if (!TextUtils.isEmpty(page) && !page.contains("Error. The video was deleted")
                                && !page.contains("File was deleted") && !page.contains("Not Found")
                                && !page.contains("file was deleted") && !page.contains("Oops!")
                                && !page.contains("404 Video not found") && !page.contains("Oopps. The page")
                                && !page.contains("Error 404") && !page.contains("Forbidden") && !page.contains("Video Was Deleted")
                                && !page.contains("has been deleted") && !page.contains("WE ARE SORRY") && !page.contains("We're Sorry")
                                && !page.contains("has been removed") && !page.contains("Has Been Removed")
                        ) {
                            // The listener receives the full final URL, the host taken from it,
                            // and the fixed value 2 as type.
                            String domain = extractHost(url);
                            listener.onLink(url, domain, 2);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) {}
        }));
    }

    /**
     * Every pending increment is followed by a chain whose doFinally calls this method, so
     * onFinished fires only after the search, the page and all player requests have ended.
     */
    private void finished() {
        if (--pending == 0) {
            listener.onFinished();
        }
    }

    // Returns the host part of the URL without slashes, or an empty string
    private String extractHost(String url) {
        Pattern pattern = Pattern.compile("(\\/\\/.*?[\\/$])");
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
