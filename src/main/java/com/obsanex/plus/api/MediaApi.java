/*
 * Declares every HTTP call the app makes as one Retrofit interface, grouped by the host each call
 * is meant for. Which host a call reaches depends only on which ApiClient service object invokes
 * it, since this single interface backs them all. Each call returns an RxJava Observable: parsed
 * Gson JSON for the APIs, a String for pages read as text, and the raw Response for fetch. @Url
 * calls go to the address given, resolved against the service's base URL. @QueryMap and @FieldMap
 * calls send whatever map the caller builds.
 */
package com.obsanex.plus.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface MediaApi {

    String TRAKT_VERSION = "trakt-api-version: 2";
    String TRAKT_KEY = "trakt-api-key: YOUR_TRAKT_CLIENT_ID";

    // ----- TMDB (api.themoviedb.org)

    @GET("3/search/multi")
    Observable<JsonElement> search(@QueryMap HashMap<String, String> data);

    /**
     * The caller's type fills the path segment, so type "movie" asks for 3/search/movie, and the
     * map becomes the query string as given.
     */
    @GET("3/search/{type}")
    Observable<JsonElement> searchPaged(@Path("type") String type, @QueryMap HashMap<String, String> data);

    @GET("3/discover/{type}")
    Observable<JsonElement> discover(@Path("type") String type, @QueryMap HashMap<String, String> data);

    @GET("3/genre/{type}/list")
    Observable<JsonElement> getByType(@Path("type") String type, @QueryMap HashMap<String, String> data);

    @GET("3/trending/{type}/week")
    Observable<JsonElement> getTrending(@Path("type") String type, @QueryMap HashMap<String, String> data);

    /**
     * Both segments come from the caller, so type "tv" and list "popular" request 3/tv/popular.
     */
    @GET("3/{type}/{list}")
    Observable<JsonElement> getPagedResults(@Path("type") String type, @Path("list") String list, @QueryMap HashMap<String, String> data);

    @GET("4/list/{id}")
    Observable<JsonElement> getPagedList(@Path("id") String id, @QueryMap HashMap<String, String> data);

    /**
     * Declares the same 4/list/{id} request as getPagedList above; the two differ only in name.
     */
    @GET("4/list/{id}")
    Observable<JsonElement> getSortedByRelease(@Path("id") String id, @QueryMap HashMap<String, String> data);

    @GET("3/{type}/{id}")
    Observable<JsonElement> getSeasons(@Path("type") String type, @Path("id") String id, @QueryMap HashMap<String, String> data);

    /**
     * Takes the id before the type, the reverse of getSeasons. Retrofit binds path values by name,
     * so each caller must pass them in this method's own order.
     */
    @GET("3/{type}/{id}")
    Observable<JsonElement> getTitle(@Path("id") String id, @Path("type") String type, @QueryMap HashMap<String, String> data);

    @GET("3/{type}/{id}/external_ids")
    Observable<JsonElement> getExternalIds(@Path("type") String type, @Path("id") String id, @QueryMap HashMap<String, String> data);

    @GET("3/{type}/{id}/credits")
    Observable<JsonElement> getCast(@Path("type") String type, @Path("id") String id, @QueryMap HashMap<String, String> data);

    @GET("3/{type}/{id}/videos")
    Observable<JsonElement> getVideos(@Path("type") String type, @Path("id") String id, @QueryMap HashMap<String, String> data);

    /**
     * Takes a plain Map rather than a HashMap, unlike its neighbours, so any Map can be passed.
     */
    @GET("3/{type}/{id}/images")
    Observable<JsonElement> getImages(@Path("id") String id, @Path("type") String type, @QueryMap Map<String, String> data);

    @GET("3/{type}/{id}/recommendations")
    Observable<JsonElement> getRecommendations(@Path("type") String type, @Path("id") String id, @QueryMap HashMap<String, String> data);

    @GET("3/{type}/{id}/similar")
    Observable<JsonElement> getSimilar(@Path("type") String type, @Path("id") String id, @QueryMap HashMap<String, String> data);

    /**
     * getSeason, getEpisodes and getByIdAndNumber send the same request under three names. The
     * season number goes in as a String path segment.
     */
    @GET("3/tv/{id}/season/{season}")
    Observable<JsonElement> getSeason(@Path("id") String id, @Path("season") String season, @QueryMap HashMap<String, String> data);

    @GET("3/tv/{id}/season/{season}")
    Observable<JsonElement> getEpisodes(@Path("id") String id, @Path("season") String season, @QueryMap HashMap<String, String> data);

    @GET("3/tv/{id}/season/{season}")
    Observable<JsonElement> getByIdAndNumber(@Path("id") String id, @Path("season") String season, @QueryMap HashMap<String, String> data);

    /**
     * The id fills a person path, so the answer is that person's combined film and TV credits.
     */
    @GET("3/person/{id}/combined_credits")
    Observable<JsonElement> getByName(@Path("id") String id, @QueryMap HashMap<String, String> data);

    // ----- Trakt (api.trakt.tv)

    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @POST("oauth/device/code")
    Observable<JsonElement> getTraktDeviceCode(@Body HashMap<String, String> data);

    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @POST("oauth/device/token")
    Observable<JsonElement> exchangeCode(@Body HashMap<String, String> data);

    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @GET("users/me")
    Observable<JsonElement> getProfile(@Header("Authorization") String auth);

    // Trakt's sync lists and TVDB's series share this: the caller gives the path.
    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @GET("{path}")
    Observable<JsonElement> getWithToken(@Path(value = "path", encoded = true) String path, @Header("Authorization") String auth);

    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @GET
    Observable<JsonElement> getList(@Url String url, @Header("Authorization") String auth);

    /**
     * All three segments are text, so the day count also goes in as a string such as "7".
     */
    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @GET("calendars/all/{type}/{start}/{days}")
    Observable<JsonElement> getCalendar(@Path("type") String type, @Path("start") String start, @Path("days") String days);

    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @GET("users/{user}/lists/{list}/items/{type}")
    Observable<JsonElement> getResource(@Path("user") String user, @Path("list") String list, @Path("type") String type);

    /**
     * An overload of getPagedList that takes only a query map and hits movies/trending. It reaches
     * Trakt only when called on a service whose base URL is Trakt's.
     */
    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @GET("movies/trending")
    Observable<JsonElement> getPagedList(@QueryMap Map<String, String> data);

    /**
     * Gson writes the map as the JSON body, so a "movies" key mapped to [{"ids":{"tmdb":603}}] is
     * sent as {"movies":[{"ids":{"tmdb":603}}]}. The other sync posts below build their bodies the
     * same way.
     */
    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @POST("sync/history")
    Observable<JsonElement> postEntries(@Body HashMap<String, JsonArray> data, @Header("Authorization") String auth);

    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @POST("sync/history/remove")
    Observable<JsonElement> postHistory(@Body HashMap<String, JsonArray> data, @Header("Authorization") String auth);

    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @POST("sync/collection")
    Observable<JsonElement> postCollection(@Body HashMap<String, JsonArray> data, @Header("Authorization") String auth);

    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @POST("sync/collection/remove")
    Observable<JsonElement> postAuthorized(@Body HashMap<String, JsonArray> data, @Header("Authorization") String auth);

    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @POST("sync/watchlist")
    Observable<JsonElement> postWatchlist(@Body HashMap<String, JsonArray> data, @Header("Authorization") String auth);

    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @POST("sync/ratings")
    Observable<JsonElement> postRatings(@Body HashMap<String, JsonArray> data, @Header("Authorization") String auth);

    /**
     * A POST with no body: the whole target, including any id, is in url.
     */
    @Headers({TRAKT_VERSION, TRAKT_KEY})
    @POST
    Observable<JsonElement> postEntry(@Url String url, @Header("Authorization") String auth);

    // ----- TVDB (api.thetvdb.com)

    @POST("login")
    Observable<JsonElement> loginTvdb(@Body HashMap<String, String> data);

    /**
     * Carries no fixed headers, unlike the Trakt calls; the Authorization header is whatever
     * string the caller passes.
     */
    @GET("search/series")
    Observable<JsonElement> searchByName(@QueryMap HashMap<String, String> data, @Header("Authorization") String auth);

    // ----- OpenSubtitles REST

    @GET("search/{imdb}/{lang}")
    Observable<JsonElement> search(@Path("imdb") String imdb, @Path("lang") String lang, @Header("User-Agent") String agent);

    /**
     * Path values are bound by name, so the parameter order here (episode, season, imdb, lang)
     * does not follow the URL's order (episode, imdb, season, lang). Callers must follow the
     * parameter order.
     */
    @GET("search/{episode}/{imdb}/{season}/{lang}")
    Observable<JsonElement> searchEpisode(@Path("episode") String episode, @Path("season") String season, @Path("imdb") String imdb,
                                          @Path("lang") String lang, @Header("User-Agent") String agent);

    // ----- Real-Debrid

    @GET
    Observable<JsonElement> getByIdentifier(@Url String url);

    @FormUrlEncoded
    @POST("rest/1.0/torrents/addMagnet")
    Observable<JsonElement> addMagnet(@FieldMap HashMap<String, String> data, @Header("Authorization") String auth);

    @FormUrlEncoded
    @POST("rest/1.0/unrestrict/link")
    Observable<JsonElement> addLink(@FieldMap HashMap<String, String> data, @Header("Authorization") String auth);

    @FormUrlEncoded
    @POST("oauth/v2/token")
    Observable<JsonElement> requestToken(@FieldMap HashMap<String, String> data);

    @GET("rest/1.0/torrents/info/{id}")
    Observable<JsonElement> getExternal(@Path("id") String id);

    /**
     * The fixed query new_credentials=yes is written into the path, and client_id is appended
     * after it.
     */
    @GET("oauth/v2/device/code?new_credentials=yes")
    Observable<JsonElement> getByKey(@Query("client_id") String clientId);

    // ----- Pages read as text, raw bodies and form posts of the link sites

    @GET
    Observable<String> getText(@Url String url);

    /**
     * getText, getData, getDetails and getPayload are each one plain GET, with the response body
     * returned as a String.
     */
    @GET
    Observable<String> getData(@Url String url);

    @GET
    Observable<String> getDetails(@Url String url);

    @GET
    Observable<String> getPayload(@Url String url);

    /**
     * Overloads search: this one returns text from any URL, while the two search methods above
     * return JSON.
     */
    @GET
    Observable<String> search(@Url String url, @QueryMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST
    Observable<String> getById(@Url String url, @FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST("ajaxtv")
    Observable<String> getEpisode(@FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST
    Observable<JsonElement> getBids(@Url String url, @FieldMap HashMap<String, String> data);

    @FormUrlEncoded
    @POST
    Observable<JsonElement> getStreamLinks(@Url String url, @FieldMap HashMap<String, String> data);

    /**
     * Returns the whole Response, so callers see the status code and headers, and the body stays
     * unread until they consume it.
     */
    @GET
    Observable<Response<ResponseBody>> fetch(@Url String url);

    // ----- Catalog server (lite mode) and the app's own services

    @GET("list")
    Observable<JsonElement> getPage(@QueryMap HashMap<String, String> data);

    /**
     * This getById is a GET on detail with a query map, while the getById above is a form POST to
     * a URL. Java picks between them by the argument types.
     */
    @GET("detail")
    Observable<JsonElement> getById(@QueryMap HashMap<String, String> data);

    @GET("search")
    Observable<JsonElement> searchByKeyword(@QueryMap HashMap<String, String> data);

    @GET("item/{id}")
    Observable<JsonElement> getItem(@Path("id") String id);

    @GET
    Observable<JsonElement> getSource(@Url String url);

    @GET("status")
    Observable<JsonElement> findByTitle(@QueryMap HashMap<String, String> data);

    @GET("config")
    Observable<JsonElement> getConfig();

    /**
     * Sends the same config request as getConfig, with the map added as query parameters.
     */
    @GET("config")
    Observable<JsonElement> getWithApiKey(@QueryMap HashMap<String, String> data);

    @GET
    Observable<JsonElement> getBySource(@Url String url, @QueryMap HashMap<String, String> data);

    @Multipart
    @POST("upload")
    Observable<JsonElement> send(@Part("description") RequestBody description, @Part("token") RequestBody token,
                                 @Part("tmdb_id") RequestBody tmdbId, @Part("type") RequestBody type,
                                 @Part MultipartBody.Part torrent);
}
