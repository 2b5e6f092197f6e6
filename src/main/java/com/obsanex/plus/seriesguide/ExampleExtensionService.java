/*
 * Answers SeriesGuide requests for an episode or a movie by fetching extra details from a web API.
 * It then publishes an action whose view intent opens SplashActivity with the title, year and
 * other extras. Each request starts an asynchronous call whose result is handled on the main
 * thread. The action is published only from the success callback, so a failed call leaves
 * SeriesGuide with no action. Episode requests look up the show by its TVDB id with a stored
 * token, while movie requests look up the movie by its TMDB id and also read a saved playback
 * position.
 */
package com.obsanex.plus.seriesguide;

import android.content.Intent;

import com.obsanex.plus.SplashActivity;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.database.FilmDatabaseHelper;

import com.battlelancer.seriesguide.api.Action;
import com.battlelancer.seriesguide.api.Episode;
import com.battlelancer.seriesguide.api.Movie;
import com.battlelancer.seriesguide.api.SeriesGuideExtension;
import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Basic service implementation for extensions. Handles the API calls from
 * SeriesGuide.
 */
public class ExampleExtensionService extends SeriesGuideExtension {

    public ExampleExtensionService() {
        super(EXTENSION_NAME);
    }

    public static final String EXTENSION_NAME = "ExampleExtension";

    /**
     * Hold the latest subscription of each kind; each new request overwrites the previous
     * reference.
     */
    private Disposable episodeDisposable, movieDisposable;

    /**
     * Shared between movie responses: both are reset to null at the start of each success
     * callback, then set only when the response has the matching path.
     */
    private String backdropUrl, posterUrl;

    @Override
    protected void onRequest(int episodeTvdbId, Episode episode) {

        // The show's TVDB id selects the series record. Season and number pass through unchanged
        // as extras, and the episode's TVDB id identifies the published action.
        int season = episode.getSeason();
        int number = episode.getNumber();
        int episode_id = episode.getTvdbId();
        int show_id = episode.getShowTvdbId();
        String show_title = episode.getShowTitle();

        launchEpisode(episode_id, show_id, season, number, show_title);

    }

    @Override
    protected void onRequest(int movieTvdbId, Movie movie) {

        // The movie's TMDB id drives the lookup, while the movieTvdbId argument identifies the
        // published action.
        launchMovie(movie, movieTvdbId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void launchEpisode(final int episode_id, int show_id, final int season, final int episode, final String show_title) {
        String id = String.valueOf(show_id);
        // The value stored under the TVDB token key is passed as the token for the series request.
        String tmdb_id = AppPreferences.getInstance(getApplicationContext())
                .getString(AppConfig.tvdbTokenKey);

        episodeDisposable = ApiRequests.fetchWithToken(getApplicationContext(), "series/" + id, tmdb_id)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement)
                            throws Exception {

                        // Reads data.firstAired from the series response; if this throws, the code
                        // below never runs and no action is published.
                        String date = jsonElement
                                .getAsJsonObject()
                                .get("data")
                                .getAsJsonObject()
                                .get("firstAired").getAsString();


                        final String year = AppUtils.getYear(date);

                        Intent detailsIntent = new Intent(getApplicationContext(),
                                SplashActivity.class);

                        detailsIntent.putExtra("isTVDB", true);
                        detailsIntent.putExtra("pos_season", season);
                        detailsIntent.putExtra("pos_episode", episode);
                        detailsIntent.putExtra(AppConfig.EXTRA_FLAG, false);
                        // Episodes have no movie id, so -1 is sent. Type 1 marks a series, and the
                        // position here is the int 0, where movies send a long.
                        detailsIntent.putExtra(AppConfig.EXTRA_MOVIE_ID, -1L);
                        detailsIntent.putExtra(AppConfig.EXTRA_TITLE,
                                show_title);
                        detailsIntent.putExtra(AppConfig.EXTRA_YEAR,
                                year);
                        detailsIntent.putExtra(AppConfig.EXTRA_TYPE, 1);
                        detailsIntent.putExtra(AppConfig.EXTRA_POSITION, 0);
                        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                        // The action label is fixed, and the episode's TVDB id binds the action to
                        // that episode.
                        publishAction(new Action.Builder("Watch on Play Box TV", episode_id).viewIntent(detailsIntent).build());

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable)
                            throws Exception {
                        // errors are ignored, no action is published
                    }
                });

    }

    private void launchMovie(final Movie movie, final int movie_id) {

        movieDisposable = ApiRequests.fetchSeasons(getApplicationContext(), "movie", movie.getTmdbId())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement)
                            throws Exception {

                        backdropUrl = null;
                        posterUrl = null;
                        // Either image path may be JSON null, in which case its URL stays null and
                        // the extra carries null. Backdrops use the w780 size and posters use
                        // w342.
                        if (!jsonElement.getAsJsonObject().get("backdrop_path").isJsonNull()) {
                            backdropUrl = "http://image.tmdb.org/t/p/w780/" + jsonElement
                                    .getAsJsonObject().get("backdrop_path").getAsString();
                        }
                        if (!jsonElement.getAsJsonObject().get("poster_path").isJsonNull()) {
                            posterUrl = "http://image.tmdb.org/t/p/w342/" + jsonElement
                                    .getAsJsonObject().get("poster_path").getAsString();
                        }
                        // release_date is read without a null check, and the year extra is derived
                        // from it by AppUtils.getYear.
                        String date = jsonElement.getAsJsonObject().get("release_date").getAsString();

                        // Looks up the stored playback position using the TMDB id as a string; the
                        // result is sent as the position extra.
                        long position = new FilmDatabaseHelper(getApplicationContext()).getPlaybackPosition(String.valueOf(movie.getTmdbId()),"",0);

                        Intent detailsIntent = new Intent(getApplicationContext(),
                                SplashActivity.class);

                        detailsIntent.putExtra("isTVDB", true);
                        detailsIntent.putExtra(AppConfig.EXTRA_FLAG, false);
                        // The movie id extra is the TMDB id as a long, and type 0 below marks a
                        // movie.
                        detailsIntent.putExtra(AppConfig.EXTRA_MOVIE_ID, Long.valueOf(movie.getTmdbId()));
                        detailsIntent.putExtra(AppConfig.EXTRA_TITLE,
                                movie.getTitle());
                        detailsIntent.putExtra(AppConfig.EXTRA_YEAR,
                                AppUtils.getYear(date));
                        detailsIntent.putExtra(AppConfig.EXTRA_BACKDROP,
                                backdropUrl);
                        detailsIntent.putExtra(AppConfig.EXTRA_POSTER,
                                posterUrl);
                        detailsIntent.putExtra(AppConfig.EXTRA_TYPE, 0);
                        detailsIntent.putExtra(AppConfig.EXTRA_POSITION, position);
                        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                        // The movieTvdbId received in onRequest, not the TMDB id, identifies this
                        // action.
                        publishAction(new Action.Builder("Watch on Play Box TV", movie_id).viewIntent(detailsIntent).build());

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable)
                            throws Exception {
                        // errors are ignored, no action is published
                    }
                });
    }
}
