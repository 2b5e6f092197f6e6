/*
 * Maps each kind of request that ApiRequests makes onto a MediaApi service taken from
 * ApiClientFactory, so callers pick a service by its purpose rather than its host. Each method
 * only forwards to one factory getter. Several purposes share one getter, so changing that getter
 * moves all of them at once.
 */
package com.obsanex.plus.api;

import android.content.Context;

import com.obsanex.plus.model.Cookie;

/**
 * The services ApiRequests calls, by what they serve; each is the ApiClientFactory service of
 * that host.
 */
public class ApiClient {

    public static MediaApi tmdb(Context context) {
        return ApiClientFactory.getTmdbService(context);
    }

    /**
     * Unlike the others, the base URL comes from the caller and is passed straight on, so this
     * MediaApi can point at any host given.
     */
    public static MediaApi trakt(String baseUrl) {
        return ApiClientFactory.getDynamicService(baseUrl);
    }

    /**
     * Needs a Context, as tmdb does, and returns the factory's TVDB service.
     */
    public static MediaApi account(Context context) {
        return ApiClientFactory.getTvdbService(context);
    }

    public static MediaApi subtitles() {
        return ApiClientFactory.getOpenSubtitlesService();
    }

    public static MediaApi debrid() {
        return ApiClientFactory.getRealDebridService();
    }

    /**
     * The only service built from a caller's value: the Cookie goes to the factory on each call.
     */
    public static MediaApi withCookie(Cookie cookie) {
        return ApiClientFactory.getHdmoService(cookie);
    }

    public static MediaApi episodes() {
        return ApiClientFactory.getM4uhdService();
    }

    public static MediaApi bids() {
        return ApiClientFactory.getSezonlukdiziService();
    }

    public static MediaApi text() {
        return ApiClientFactory.getClipWatchingService();
    }

    public static MediaApi rawStream() {
        return ApiClientFactory.getFiveMoviesService();
    }

    public static MediaApi rawResponse() {
        return ApiClientFactory.getFiveMoviesLoggedService();
    }

    // The lite mode catalog server: its list, items, sources and the status of a title.
    public static MediaApi catalog() {
        return ApiClientFactory.getIpServerService();
    }

    public static MediaApi items() {
        return ApiClientFactory.getIpServerService();
    }

    public static MediaApi sources() {
        return ApiClientFactory.getIpServerService();
    }

    public static MediaApi titles() {
        return ApiClientFactory.getIpServerService();
    }

    /**
     * config, keyed and upload return one and the same factory service, just as the four catalog
     * methods above share theirs.
     */
    public static MediaApi config() {
        return ApiClientFactory.getTeaTvServiceInstance();
    }

    public static MediaApi keyed() {
        return ApiClientFactory.getTeaTvServiceInstance();
    }

    public static MediaApi upload() {
        return ApiClientFactory.getTeaTvServiceInstance();
    }

    public static MediaApi stream() {
        return ApiClientFactory.getCinebService();
    }
}
