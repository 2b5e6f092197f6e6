/*
 * Builds the HTTP calls for the app's remote services as static one-step helpers. Each method
 * gathers query or body values into a fresh map, adds any path segment or header, and passes them
 * to the matching service that ApiClient returns for that host, handing back the resulting
 * Observable unchanged. The TMDB helpers read the API key from AppPreferences on each call, with a
 * fixed default when none is stored. The Trakt helpers all pass the same base URL and build the
 * Authorization header as "Bearer " plus the raw token. No state is kept between calls.
 */
package com.obsanex.plus.api;

import android.content.Context;

import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.model.Cookie;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class ApiRequests {

    /**
     * Maps resType 0 to "movie" and every other value to "tv". The page number is sent unchanged
     * as "start" alongside a fixed limit of 20, so page 3 sends start=3, not 60.
     */
    public static Observable<JsonElement> loadPage(int page, int resType) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", resType == 0 ? "movie" : "tv");
        data.put("start", String.valueOf(page));
        data.put("limit", "20");
        return ApiClient.catalog().getPage(data);
    }

    /**
     * Same request as fetchTitle and fetchItem: the id goes unchanged to the items service.
     */
    public static Observable<JsonElement> loadItem(String id) {
        return ApiClient.items().getItem(id);
    }

    /**
     * Hands the url unchanged to the sources service.
     */
    public static Observable<JsonElement> loadSource(String url) {
        HashMap<String, String> data = new HashMap<>();
        return ApiClient.sources().getSource(url);
    }

    /**
     * Returns only the first page of matches; searchPaged takes a page number for later pages.
     */
    public static Observable<JsonElement> searchTitles(Context context, String query) {
        // The key is read on each call, so a key newly saved in preferences is used by the next
        // request.
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        data.put("page", "1");
        data.put("query", query);
        return ApiClient.tmdb(context).search(data);
    }

    public static Observable<JsonElement> fetchConfig() {
        return ApiClient.config().getConfig();
    }

    /**
     * Sends the authorization code together with fixed client credentials in the request map.
     */
    public static Observable<JsonElement> exchangeTraktCode(String code) {
        String client_secret = "YOUR_TRAKT_CLIENT_SECRET";
        String client_id = "YOUR_TRAKT_CLIENT_ID";
        HashMap<String, String> data = new HashMap<>();
        data.put("client_id", client_id);
        data.put("client_secret", client_secret);
        data.put("code", code);
        return ApiClient.trakt("https://api.trakt.tv").exchangeCode(data);
    }

    /**
     * _auth must be the bare access token, because "Bearer " is prefixed here; a token that
     * already carries the prefix would produce "Bearer Bearer ...".
     */
    public static Observable<JsonElement> fetchTraktProfile(String _auth) {
        return ApiClient.trakt("https://api.trakt.tv").getProfile("Bearer " + _auth);
    }

    public static Observable<JsonElement> fetchTraktWithToken(String token, String path) {
        return ApiClient.trakt("https://api.trakt.tv").getWithToken(path, "Bearer " + token);
    }

    /**
     * Returns the whole Retrofit Response, so the caller can read the status code and headers as
     * well as the unparsed body.
     */
    public static Observable<Response<ResponseBody>> fetchRawStream(String url) {
        return ApiClient.rawStream().fetch(url);
    }

    public static Observable<JsonElement> fetchSeason(Context context, String id, String season) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        return ApiClient.tmdb(context).getSeason(id, season, data);
    }

    /**
     * Besides the usual key and language, include_image_language asks TMDB for images tagged "en".
     */
    public static Observable<JsonElement> fetchImages(Context context, String id, String mediaType) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        Map<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        data.put("include_image_language", "en");
        return ApiClient.tmdb(context).getImages(id, mediaType, data);
    }

    public static Observable<JsonElement> fetchByIdentifier(String url) {
        return ApiClient.debrid().getByIdentifier(url);
    }

    /**
     * resType 0 queries the "movie" path and filters on primary_release_year; resType 1 queries
     * "tv" and filters on first_air_date_year. Results are sorted by popularity.
     */
    public static Observable<JsonElement> discoverByGenre(Context context, String genre, int page, int resType, String year) {
        AppPreferences appPref = AppPreferences.getInstance(context);
        String key = appPref.getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        // The adult setting comes from preferences and is sent as the text "true" or "false".
        boolean adultContent = appPref.getBoolean(AppConfig.adultEnableKey);
        String type = resType == 0 ? "movie" : "tv";
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        data.put("sort_by", "popularity.desc");
        data.put("include_adult", Boolean.toString(adultContent));
        data.put("include_video", Boolean.toString(true));
        if (resType == 1) {
            data.put("first_air_date_year", year);
        } else {
            data.put("primary_release_year", year);
        }
        data.put("with_genres", genre);
        data.put("page", String.valueOf(page));
        return ApiClient.tmdb(context).discover(type, data);
    }


    /**
     * Sends the magnet to the debrid service's add-magnet call together with a combined text
     * argument.
     */
    public static Observable<JsonElement> addMagnetLink(String name, String magnet_url) {
        HashMap<String, String> data = new HashMap<>();
        // The request body carries the magnet_url argument, which is placed in the
        // map.
        data.put("magnet", magnet_url);
        // The second argument becomes the name, a space and the magnet URL, e.g. name "Film" and
        // magnet "magnet:?x" give "Film magnet:?x".
        name = name + " " + magnet_url;
        return ApiClient.debrid().addMagnet(data, name);
    }

    /**
     * Looks up a catalog entry, sending only the id in the parameter map.
     */
    public static Observable<JsonElement> fetchById(String src, String id) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", id);
        return ApiClient.catalog().getById(data);
    }

    /**
     * Prefixes each argument to form a path segment, e.g. source "tt123" and lang "eng" become
     * "imdbid-tt123" and "sublanguageid-eng". A fixed client label is sent as the third argument.
     */
    public static Observable<JsonElement> searchSubtitles(String source, String lang) {
        source = "imdbid-" + source;
        lang = "sublanguageid-" + lang;
        return ApiClient.subtitles().search(source, lang, "novaapp v1.0.0");
    }

    public static Observable<JsonElement> findByTitle(String title, String year) {
        HashMap<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("year", year);
        return ApiClient.titles().findByTitle(data);
    }

    public static Observable<JsonElement> fetchTitle(String source) {
        return ApiClient.items().getItem(source);
    }

    /**
     * Wraps the array in a one-entry map under jsonKey (for instance "movies" or "shows"), so one
     * call can post only one kind of entry.
     */
    public static Observable<JsonElement> postTraktEntries(JsonArray data, String jsonKey, String token) {
        HashMap<String, JsonArray> taskData = new HashMap<>();
        taskData.put(jsonKey, data);
        return ApiClient.trakt("https://api.trakt.tv").postEntries(taskData, "Bearer " + token);
    }

    /**
     * Same one-key wrapping as postTraktEntries, sent to the history call.
     */
    public static Observable<JsonElement> postTraktHistory(JsonArray data, String jsonKey, String token) {
        HashMap<String, JsonArray> taskData = new HashMap<>();
        taskData.put(jsonKey, data);
        return ApiClient.trakt("https://api.trakt.tv").postHistory(taskData, "Bearer " + token);
    }

    /**
     * Sends a request to the given url with the bearer header and no body built here.
     */
    public static Observable<JsonElement> postTraktResource(String url, String token) {
        return ApiClient.trakt("https://api.trakt.tv").postEntry(url, "Bearer " + token);
    }

    public static Observable<JsonElement> fetchStreamLinks(String url) {
        HashMap<String, String> data = new HashMap<>();
        data.put("r", "");
        data.put("d", "fcdn.stream");
        return ApiClient.stream().getStreamLinks(url, data);
    }

    /**
     * type must be non-null: only the exact string "tv" selects the first-air-date filters, and
     * any other value, "movie" included, uses the release-date filters. A null type would throw a
     * NullPointerException on equals.
     */
    public static Observable<JsonElement> discoverTitles(Context context, int page, String year, String type) {
        AppPreferences appPref = AppPreferences.getInstance(context);
        boolean adultContent = appPref.getBoolean(AppConfig.adultEnableKey);
        String key = appPref.getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        data.put("sort_by", "popularity.desc");
        data.put("include_adult", Boolean.toString(adultContent));
        data.put("include_video", Boolean.toString(true));
        if (type.equals("tv")) {
            data.put("first_air_date_year", year);
            // The lower bound is a fixed literal. The upper bound is the current time in
            // yyyy-MM-dd form, read when the request is built, as TMDB's date filters take it.
            data.put("first_air_date.gte", "2000-01-01");
            // Locale.US keeps the formatted digits ASCII when the device's default locale uses
            // other numerals.
            data.put("first_air_date.lte", String.format(Locale.US, "%tF", Calendar.getInstance()));
        } else {
            data.put("primary_release_year", year);
            data.put("primary_release_date.gte", "2000-01-01");
            data.put("primary_release_date.lte", String.format(Locale.US, "%tF", Calendar.getInstance()));
        }
        data.put("page", String.valueOf(page));
        return ApiClient.tmdb(context).discover(type, data);
    }

    /**
     * As in addMagnetLink, the second argument is q, a space and deviceId, e.g. q "abc" and
     * deviceId "d1" give "abc d1".
     */
    public static Observable<JsonElement> submitLink(String url, String q, String deviceId) {
        HashMap<String, String> data = new HashMap<>();
        data.put("link", url);
        q = q + " " + deviceId;
        return ApiClient.debrid().addLink(data, q);
    }

    /**
     * Lists titles of the given type with the newest release date first.
     */
    public static Observable<JsonElement> fetchSortedByRelease(Context context, String type, int page) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("sort_by", "release_date.desc");
        data.put("page", String.valueOf(page));
        data.put("language", "en-US");
        return ApiClient.tmdb(context).getSortedByRelease(type, data);
    }

    /**
     * Returns the response body as a String, so the caller parses it; the id travels as a query
     * parameter.
     */
    public static Observable<String> fetchTextById(String url, String id) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", id);
        return ApiClient.text().getById(url, data);
    }

    /**
     * Unlike fetchSeason, no language is sent, only the key. The long season is turned into its
     * decimal string, e.g. 2 becomes "2".
     */
    public static Observable<JsonElement> fetchEpisodes(Context context, String id, long season) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        return ApiClient.tmdb(context).getEpisodes(id, String.valueOf(season), data);
    }

    /**
     * Each call gets a client built for the given cookie, so the request carries that cookie.
     */
    public static Observable<String> fetchTextWithCookie(String url, Cookie cookie) {
        return ApiClient.withCookie(cookie).getText(url);
    }

    /**
     * Both form values are fixed; the response body is returned as a plain String.
     */
    public static Observable<String> fetchLoginToken() {
        HashMap<String, String> data = new HashMap<>();
        data.put("idepisode", "i9o8b");
        data.put("_token", "YOUR_TOKEN");
        return ApiClient.episodes().getEpisode(data);
    }

    public static Observable<String> fetchTextDetails(String url) {
        return ApiClient.text().getDetails(url);
    }

    public static Observable<JsonElement> fetchTraktPage(String startDate, String type) {
        // Trakt's calendar of the type ("shows" or "movies") for the one day from startDate; no token is sent.
        return ApiClient.trakt("https://api.trakt.tv").getCalendar(type, startDate, "1");
    }

    /**
     * This service takes the key under "apikey", not TMDB's "api_key".
     */
    public static Observable<JsonElement> fetchWithApiKey(String key) {
        HashMap<String, String> data = new HashMap<>();
        data.put("apikey", key);
        data.put("language", "en-US");
        return ApiClient.keyed().getWithApiKey(data);
    }

    /**
     * Season and episode become "season-N" and "episode-N" segments, e.g. season 2 and episode 5
     * give "season-2" and "episode-5". The episode segment goes first, then season, source and
     * language.
     */
    public static Observable<JsonElement> searchEpisodeSubtitles(int season, int episode, String source, String lang) {
        String k1 = "episode-" + episode;
        String k2 = "season-" + season;
        source = "imdbid-" + source;
        lang = "sublanguageid-" + lang;
        return ApiClient.subtitles().searchEpisode(k1, k2, source, lang, "novaapp v1.0.0");
    }

    public static Observable<JsonElement> requestDeviceToken(String client_id, String client_secret, String code) {
        HashMap<String, String> data = new HashMap<>();
        data.put("client_id", client_id);
        data.put("client_secret", client_secret);
        data.put("code", code);
        // Marks the request as the OAuth device-code grant, so the code must come from an earlier
        // device-code step.
        data.put("grant_type", "http://oauth.net/grant_type/device/1.0");
        return ApiClient.debrid().requestToken(data);
    }

    /**
     * Uses the same 0 to "movie", else "tv" mapping and asks for up to 100 matches in a single
     * request.
     */
    public static Observable<JsonElement> discoverItems(int type, String query) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", type == 0 ? "movie" : "tv");
        data.put("keyword", query);
        data.put("limit", "100");
        return ApiClient.catalog().searchByKeyword(data);
    }

    /**
     * The caller builds every multipart part; they are forwarded in this order without change.
     */
    public static Observable<JsonElement> uploadMultipart(RequestBody description, RequestBody token, RequestBody tmdb_id, RequestBody type, MultipartBody.Part torrent) {
        return ApiClient.upload().send(description, token, tmdb_id, type, torrent);
    }

    /**
     * tmdb_id is sent as its decimal string in the path; type 0 gives "movie" and any other value
     * "tv".
     */
    public static Observable<JsonElement> fetchSimilar(Context context, int type, long tmdb_id) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        String _type = type == 0 ? "movie" : "tv";
        return ApiClient.tmdb(context).getSimilar(_type, String.valueOf(tmdb_id), data);
    }

    /**
     * Logs in with a fixed apikey value; nothing is stored here.
     */
    public static Observable<JsonElement> loginTvdb(Context context) {
        HashMap<String, String> data = new HashMap<>();
        data.put("apikey", "YOUR_API_KEY");
        return ApiClient.account(context).loginTvdb(data);
    }

    /**
     * token must be bare, as "Bearer " is prefixed here.
     */
    public static Observable<JsonElement> fetchWithToken(Context context, String path, String token) {
        String auth = "Bearer " + token;
        return ApiClient.account(context).getWithToken(path, auth);
    }

    /**
     * Only the first page of recommendations is requested.
     */
    public static Observable<JsonElement> fetchRecommendations(Context context, int type, long tmdb_id) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        data.put("page", "1");
        String _type = type == 0 ? "movie" : "tv";
        return ApiClient.tmdb(context).getRecommendations(_type, String.valueOf(tmdb_id), data);
    }

    /**
     * Sends bidCurrency as "bid" and referral as "dil" to the address given by source.
     */
    public static Observable<JsonElement> fetchBids(String source, String bidCurrency, String referral) {
        HashMap<String, String> data = new HashMap<>();
        data.put("bid", bidCurrency);
        data.put("dil", referral);
        return ApiClient.bids().getBids(source, data);
    }

    /**
     * getTitle takes the id before the type, the reverse order of getExternalIds and getCredits.
     */
    public static Observable<JsonElement> fetchTitleById(Context context, String type, long tmdb_id) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        return ApiClient.tmdb(context).getTitle(String.valueOf(tmdb_id), type, data);
    }

    public static Observable<JsonElement> postTraktRatings(JsonArray data, String jsonKey, String token) {
        HashMap<String, JsonArray> taskData = new HashMap<>();
        taskData.put(jsonKey, data);
        return ApiClient.trakt("https://api.trakt.tv").postRatings(taskData, "Bearer " + token);
    }

    /**
     * Sends the id as a decimal string after the type segment.
     */
    public static Observable<JsonElement> fetchExternalIds(Context context, String type, long tmdb_id) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        return ApiClient.tmdb(context).getExternalIds(type, String.valueOf(tmdb_id), data);
    }

    /**
     * Sends key, id and language as given, with no Authorization header.
     */
    public static Observable<JsonElement> fetchTraktResource(String key, String tmdb_id, String lang) {
        return ApiClient.trakt("https://api.trakt.tv").getResource(key, tmdb_id, lang);
    }

    /**
     * Like fetchTextWithCookie, but goes through the cookie client's getData call.
     */
    public static Observable<String> fetchDataWithCookie(String url, Cookie cookie) {
        return ApiClient.withCookie(cookie).getData(url);
    }

    /**
     * type is used as the list path segment; page is sent as a decimal string.
     */
    public static Observable<JsonElement> fetchPagedQuery(String type, Context context, int page) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("page", String.valueOf(page));
        data.put("language", "en-US");
        return ApiClient.tmdb(context).getPagedList(type, data);
    }

    /**
     * The query travels under the "name" parameter with a bearer header; token must not already
     * hold the prefix.
     */
    public static Observable<JsonElement> searchWithToken(Context context, String query, String token) {
        String name = "name";
        HashMap<String, String> data = new HashMap<>();
        data.put(name, query);
        return ApiClient.account(context).searchByName(data, "Bearer " + token);
    }

    /**
     * Passes the id unchanged to the debrid service.
     */
    public static Observable<JsonElement> fetchExternal(String id) {
        return ApiClient.debrid().getExternal(id);
    }

    /**
     * Identical to loadItem.
     */
    public static Observable<JsonElement> fetchItem(String id) {
        return ApiClient.items().getItem(id);
    }

    /**
     * Returns the raw text body of url.
     */
    public static Observable<String> fetchTextPayload(String url) {
        return ApiClient.text().getPayload(url);
    }

    /**
     * Sends the query under "query" plus an "l" entry and returns the raw text result.
     */
    public static Observable<String> searchTextByQuery(String url, String query) {
        HashMap<String, String> data = new HashMap<>();
        data.put("query", query);
        data.put("l", "");
        return ApiClient.text().search(url, data);
    }

    /**
     * Returns the text body of url without extra parameters.
     */
    public static Observable<String> fetchText(String url) {
        return ApiClient.text().getText(url);
    }

    /**
     * Both id and tmdb_id fill path segments, the long turned into its decimal string.
     */
    public static Observable<JsonElement> fetchSeasons(Context context, String id, long tmdb_id) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        return ApiClient.tmdb(context).getSeasons(id, String.valueOf(tmdb_id), data);
    }

    /**
     * Same one-key wrapping as the other Trakt post helpers, sent to the collection call.
     */
    public static Observable<JsonElement> postTraktCollection(JsonArray data, String jsonKey, String token) {
        HashMap<String, JsonArray> taskData = new HashMap<>();
        taskData.put(jsonKey, data);
        return ApiClient.trakt("https://api.trakt.tv").postCollection(taskData, "Bearer " + token);
    }

    /**
     * Sends _type as the "src" parameter to the keyed service at url.
     */
    public static Observable<JsonElement> fetchBySource(String url, String _type) {
        HashMap<String, String> data = new HashMap<>();
        data.put("src", _type);
        return ApiClient.keyed().getBySource(url, data);
    }

    /**
     * Same one-key wrapping, sent to the watchlist call.
     */
    public static Observable<JsonElement> postTraktWatchlist(JsonArray data, String jsonKey, String token) {
        HashMap<String, JsonArray> taskData = new HashMap<>();
        taskData.put(jsonKey, data);
        return ApiClient.trakt("https://api.trakt.tv").postWatchlist(taskData, "Bearer " + token);
    }

    /**
     * Paged counterpart of searchTitles, with type choosing the search path.
     */
    public static Observable<JsonElement> searchPaged(Context context, String query, int page, String type) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        data.put("page", String.valueOf(page));
        data.put("query", query);
        return ApiClient.tmdb(context).searchPaged(type, data);
    }

    /**
     * Requests the Trakt list at url with the bearer header.
     */
    public static Observable<JsonElement> fetchTraktList(String url, String token) {
        return ApiClient.trakt("https://api.trakt.tv").getList(url, "Bearer " + token);
    }

    /**
     * Sends key to the debrid service's getByKey call.
     */
    public static Observable<JsonElement> fetchByPath(String basePath, String key) {
        return ApiClient.debrid().getByKey(key);
    }

    /**
     * Requests 20 entries per page with extended=full and sends no Authorization header.
     */
    public static Observable<JsonElement> fetchWithoutToken(int page) {
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("limit", "20");
        data.put("extended", "full");
        return ApiClient.trakt("https://api.trakt.tv").getPagedList(data);
    }

    /**
     * The query fills a path segment rather than a query parameter.
     */
    public static Observable<JsonElement> fetchByName(Context context, String query) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        return ApiClient.tmdb(context).getByName(query, data);
    }

    /**
     * Same one-key wrapping as the other Trakt post helpers, sent with the bearer header.
     */
    public static Observable<JsonElement> sendTraktAuthorized(JsonArray data, String jsonKey, String token) {
        HashMap<String, JsonArray> taskData = new HashMap<>();
        taskData.put(jsonKey, data);
        return ApiClient.trakt("https://api.trakt.tv").postAuthorized(taskData, "Bearer " + token);
    }

    /**
     * type selects the trending path; page is sent as its decimal string.
     */
    public static Observable<JsonElement> fetchTrending(Context context, int page, String type) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        data.put("page", String.valueOf(page));
        return ApiClient.tmdb(context).getTrending(type, data);
    }

    /**
     * type 0 gives "movie"; any other value gives "tv".
     */
    public static Observable<JsonElement> fetchByType(Context context, int type) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        String _type = type == 0 ? "movie" : "tv";
        return ApiClient.tmdb(context).getByType(_type, data);
    }

    /**
     * Sends only the fixed client id, with no token.
     */
    public static Observable<JsonElement> fetchTraktDeviceCode() {
        HashMap<String, String> data = new HashMap<>();
        data.put("client_id", "YOUR_TRAKT_CLIENT_ID");
        return ApiClient.trakt("https://api.trakt.tv").getTraktDeviceCode(data);
    }

    /**
     * Pages through results for id under mediaType, sending page as its decimal string.
     */
    public static Observable<JsonElement> fetchPagedResults(Context context, int page, String id, String mediaType) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        data.put("page", String.valueOf(page));
        return ApiClient.tmdb(context).getPagedResults(id, mediaType, data);
    }

    /**
     * season is turned into its decimal string and follows url in the path.
     */
    public static Observable<JsonElement> fetchByIdAndNumber(Context context, String url, long season) {
        String key = AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY");
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", key);
        data.put("language", "en-US");
        return ApiClient.tmdb(context).getByIdAndNumber(url, String.valueOf(season), data);
    }

    /**
     * Like fetchRawStream, returns the whole Response so status and headers stay readable.
     */
    public static Observable<Response<ResponseBody>> fetchRawResponse(String url) {
        return ApiClient.rawResponse().fetch(url);
    }

    /**
     * Uses tmdbParams for the key and language instead of building the map inline.
     */
    public static Observable<JsonElement> getCredits(Context context, String type, long tmdb_id) {
        return ApiClient.tmdb(context).getCast(type, String.valueOf(tmdb_id), tmdbParams(context));
    }

    /**
     * Uses the same shared parameters as getCredits and differs only in the service call.
     */
    public static Observable<JsonElement> getVideos(Context context, String type, long tmdb_id) {
        return ApiClient.tmdb(context).getVideos(type, String.valueOf(tmdb_id), tmdbParams(context));
    }

    /**
     * Returns a new map on each call, so a caller that adds entries does not change the parameters
     * of any other request.
     */
    private static HashMap<String, String> tmdbParams(Context context) {
        HashMap<String, String> data = new HashMap<>();
        data.put("api_key", AppPreferences.getInstance(context).getString(AppConfig.tmdbKeyKey, "YOUR_TMDB_API_KEY"));
        data.put("language", "en-US");
        return data;
    }
}
