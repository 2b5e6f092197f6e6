/*
 * Shows the detail screen for one movie or TV show, with media type 0 treated as a movie and 1 as
 * a show. setupData reads the id, title, year, overview and image URLs from the arguments and then
 * starts several network requests; their callbacks, delivered on the main thread, fill the views
 * that initViews looked up. The external-id request always chains into the details request. The
 * details callback fills text, images, genres and the season row and, for shows, fetches the first
 * season's episodes, while separate requests fill recommendations, trailer, status and cast, and a
 * bid-based banner falls back to a second ad network. Collection and watched toggles call Trakt
 * when a token is stored, watched also writes a local database, and unbindViews disposes every
 * stored subscription; initViews must run before setupData because setupData and the callbacks
 * write straight into those views.
 */
package com.obsanex.plus.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.google.android.gms.ads.AdSize;
import com.retrofit2.services.AdSlots;
import com.obsanex.plus.EpisodeActivity;
import com.obsanex.plus.LinkActivity;
import com.obsanex.plus.LoginTraktActivity;
import com.obsanex.plus.LoginTraktLand;
import com.obsanex.plus.R;
import com.obsanex.plus.TrailerActivity;
import com.obsanex.plus.adapter.CastRecyclerAdapter;
import com.obsanex.plus.adapter.MovieGridAdapter;
import com.obsanex.plus.adapter.SeasonGridAdapter;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.custom.DividerDecoration;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.model.Cast;
import com.obsanex.plus.model.Episode;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.model.Season;
import com.obsanex.plus.parse.ContentSelectLogger;
import com.obsanex.plus.parse.ResponseMapper;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;

public class MovieDetailFragment extends BaseFragment {
    private ImageView backdropImage, posterImage, wrapSeasonButton, addCollectionButton, durationIcon, watchedButton, watchListButton;
    private RecyclerView similarList, seasonList, castRecycler;
    private MovieGridAdapter movieAdapter;
    private SeasonGridAdapter seasonAdapter;
    private ArrayList<Season> seasons;
    private ArrayList<Movies> similarMovies;
    private TextView playButton, nameText, yearText, rateText, durationText, overviewText, trailerButton, statusText, genreText;
    private View playView;
    /**
     * Key for every remote request and, as String.valueOf(tmdbId), for the local database helpers;
     * read from the arguments, so it is 0 when the caller set none.
     */
    private long tmdbId;
    private String title, overview;
    /**
     * posterUrl and backdropUrl come from the arguments; detailsListener fills each from the
     * response only while it is still empty, so values passed in take precedence.
     */
    private String year, posterUrl, backdropUrl;
    /**
     * Null until loadTrailer succeeds; playTrailer passes whatever is here at click time.
     */
    private String trailerKey;
    /**
     * Selects "movie" or "tv" for the remote paths, "movies" or "shows" for Trakt collection
     * calls, and which views are shown (seasons for 1, watched button and play label for 0).
     */
    private int mediaType;
    private LinearLayout seasonContainer, bannerContainer;
    private ProgressBar loadingBar;
    private AppPreferences prefs;
    /**
     * Each Disposable field holds the latest subscription of one request so unbindViews can
     * dispose it; calling the same loader again overwrites the field, so only the newest
     * subscription is kept.
     */
    private Disposable mainDisposable;
    private Disposable detailsDisposable;
    private Disposable listCheckDisposable;
    private Disposable statusDisposable;
    private Disposable creditsDisposable;
    private Disposable videosDisposable;
    private Disposable addCollectionDisposable;
    private Disposable removeCollectionDisposable;
    private Disposable ratingDisposable;
    private Disposable seasonsDisposable;
    private Disposable imdbDisposable;
    private Disposable watchedDisposable;
    /**
     * Starts empty, so intents carry "" when the external-id request fails or returns no imdb_id.
     */
    private String imdbId = "";
    private ArrayList<Cast> castList;
    /**
     * First season's episodes, filled asynchronously by loadEpisodes; while null or empty
     * playVideo leaves the episode extras out.
     */
    private ArrayList<Episode> episodes;
    private CastRecyclerAdapter castAdapter;
    private DTBAdRequest bidRequest;
    private IronSourceBannerLayout ironBanner;
    /**
     * The Bundle is empty, so unless the caller adds entries before setupData runs, getInt and
     * getLong there yield 0 and the string lookups yield null.
     */
    public static MovieDetailFragment newInstance() {
        Bundle args = new Bundle();
        MovieDetailFragment fragment = new MovieDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Fills the screen from the details response; a null response is ignored. For shows it parses
     * seasons honouring the hide-season preference, drops a leading season 0 so index 0 is the
     * first regular season, then asks loadEpisodes for that season's episodes.
     */
    private Consumer<JsonElement> detailsListener = response -> {
        if (response != null){
            if (loadingBar != null) loadingBar.setVisibility(View.GONE);
            if (mediaType == 1) {
                boolean hideSeason = prefs.getBoolean(AppConfig.hideSeasonKey);
                seasons = ResponseMapper.parseSeasons(response, hideSeason);
                // Only the first element is checked: numbers [0, 1, 2] become [1, 2], while [1, 0]
                // stays unchanged.
                if (seasons != null && seasons.size() > 0 && seasons.get(0).getNumber() == 0){
                    seasons.remove(0);
                }
                loadEpisodes();
            }
            showGenres(response);
            // An overview passed in the arguments wins; the response's overview is read only when
            // that one is null or empty.
            if (TextUtils.isEmpty(overview)) overview = response.getAsJsonObject().get("overview").getAsString();
            if (TextUtils.isEmpty(backdropUrl)) {
                JsonElement pathBackdrop = response.getAsJsonObject().get("backdrop_path");
                // A JSON null leaves backdropUrl empty, and the image load below is then skipped.
                if (!pathBackdrop.isJsonNull()) {
                    // The w780 and w342 segments pick the image width on the image host; the path
                    // from the response is appended as-is.
                    backdropUrl = "http://image.tmdb.org/t/p/w780/" + pathBackdrop.getAsString();
                }
            }
            if (TextUtils.isEmpty(posterUrl)) {
                JsonElement pathPoster = response.getAsJsonObject().get("poster_path");
                if (!pathPoster.isJsonNull()) {
                    posterUrl = "http://image.tmdb.org/t/p/w342/" + pathPoster.getAsString();
                }
            }
            if (!TextUtils.isEmpty(posterUrl)) {
                // The poster URL is drawn into backdropImage; an OutOfMemoryError during the load
                // is swallowed so the image stays blank instead of the screen crashing.
                try {
                    delegate.load(posterUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().dontAnimate().into(backdropImage);
                } catch (OutOfMemoryError ignored) { }
            }
            // load backdrop url for poster thumb.
            if (!TextUtils.isEmpty(backdropUrl)) {
                // The backdrop URL is drawn into posterImage, showing the horizontal placeholder
                // until the image arrives.
                delegate.load(backdropUrl)
                        .placeholder(R.drawable.placeholder_horizontal)
                        .centerCrop().dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(posterImage);
            }
            // Only movies show a runtime; a runtime of 142 is shown as "142mins", and a JSON null
            // leaves the text as laid out.
            if (mediaType == 0){
                JsonElement runtime = response.getAsJsonObject().get("runtime");
                if (!runtime.isJsonNull()) {
                    int durationInt = response.getAsJsonObject().get("runtime").getAsInt();
                    durationText.setText(durationInt + "mins");
                }

            } else {
                // hide if type tvshow.
                durationText.setVisibility(View.GONE);
                durationIcon.setVisibility(View.GONE);
            }
            // get rate
            JsonElement vote = response.getAsJsonObject().get("vote_average");
            if (!vote.isJsonNull()){
                // The average is shown unformatted, so 7.3 displays as "7.3".
                double rate = response.getAsJsonObject().get("vote_average").getAsDouble();
                rateText.setText(rate + "");
            }

            nameText.setText(title);
            // The overview is rendered as HTML, so tags in it are interpreted rather than shown
            // literally.
            overviewText.setText(Html.fromHtml(overview));
            // A new adapter is built for each response; a tapped position indexes the current
            // seasons list, so after the reverse toggle it still matches the order shown.
            seasonAdapter = new SeasonGridAdapter(seasons, delegate, position -> {
                Intent intent1 = new Intent(getHostContext(), EpisodeActivity.class);
                // The tapped season plus the full season list, ids, title, year and both image
                // URLs are handed to EpisodeActivity.
                intent1.putExtra(AppConfig.seasonNumberKey, seasons.get(position));
                intent1.putExtra(AppConfig.movieTypeKey, 1);
                intent1.putExtra(AppConfig.movieImdbIdKey, imdbId);
                intent1.putExtra(AppConfig.movieTitleKey, title);
                intent1.putExtra(AppConfig.movieYearKey, year);
                intent1.putExtra(AppConfig.movieCoverKey, backdropUrl);
                intent1.putExtra(AppConfig.seasonsKey, seasons);
                intent1.putExtra(AppConfig.movieIdKey, tmdbId);
                intent1.putExtra(AppConfig.movieThumbKey, posterUrl);
                startActivity(intent1);
            });
            // calculate size of cards.
            int colum = prefs.getInt(AppConfig.mediaPosterSizeKey, 1);
            int columnsCount = getResources().getInteger(R.integer.colum_movie_normal);
            if (colum == 1) columnsCount = getResources().getInteger(R.integer.colum_movie_normal);
            if (colum == 0) columnsCount = getResources().getInteger(R.integer.colum_movie_small);
            if (colum == 2) columnsCount = getResources().getInteger(R.integer.colum_movie_large);

            // Uses the full display width in pixels from system resources, not the width of this
            // fragment's container.
            int screenWidth = getScreenWidth();
            int itemWidth = screenWidth / columnsCount;
            // Cards keep a 2:3 ratio with integer division: width 1080 and 3 columns give 360 wide
            // and 9 * 360 / 6 = 540 high.
            int itemHeight = 9 * itemWidth / 6;
            seasonAdapter.setItemSize(itemWidth, itemHeight);
            seasonList.setAdapter(seasonAdapter);
        }


    };

    // --------------------------- UI FUNCTIONS --------------------------------------------------------------------------------------

    private void removeFromHistory(){
        // Clears only the local watched mark; the remote history is handled by
        // removeFromTraktHistory.
        new FilmDatabaseHelper(getHostContext()).clearWatched(String.valueOf(tmdbId));
    }

    /**
     * Resets the container to full width and wrapped height and drops any ad views, ready for the
     * fallback banner; the cast requires the container's layout params to be
     * RelativeLayout.LayoutParams, otherwise a ClassCastException is thrown.
     */
    private void clearBanner(){
        if (bannerContainer!= null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }

    /**
     * Asks the user to log in to Trakt; on API 21 and above the dialog uses the app's ExitPlayer
     * theme.
     */
    private void showLoginDialog(){
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getHostContext(), R.style.ExitPlayer_theme);
        } else {
            builder = new AlertDialog.Builder(getHostContext());
        }
        builder.setMessage("Please login to trakt.tv account to use this feature?")
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        String token = prefs.getString(AppConfig.traktTokenKey);
                        // The token is read again at click time, so nothing opens if a token was
                        // stored meanwhile; TV devices get LoginTraktLand, other devices
                        // LoginTraktActivity.
                        if (TextUtils.isEmpty(token)) {
                            if (!AppUtils.isTvDevice(getHostContext())) {
                                Intent it1 = new Intent(getHostContext(), LoginTraktActivity.class);
                                startActivity(it1);
                            } else {
                                Intent it1 = new Intent(getHostContext(), LoginTraktLand.class);
                                startActivity(it1);
                            }

                        }

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // -------------------------- WEB SERVICE FUNCTIONS ------------------------------------------------------------------------------------
    private void addToCollection() {
        // Without a stored token nothing is sent; the click handler shows the login dialog in that
        // case instead.
        String token = prefs.getString(AppConfig.traktTokenKey);
        if (!TextUtils.isEmpty(token)) {
            JsonObject jsonMain = new JsonObject();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("tmdb", tmdbId);
            // Request body is a one-element array of the form [{"ids":{"tmdb":id}}]; the same
            // shape is built by the other Trakt calls here.
            jsonMain.add("ids", jsonObject);
            JsonArray jsonArray = new JsonArray();
            jsonArray.add(jsonMain);
            String type = mediaType == 1 ? "shows" : "movies";
            addCollectionDisposable = ApiRequests.postTraktCollection(jsonArray, type, token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Only success activates the button; errors are ignored and leave it as it
                        // was.
                        addCollectionButton.setActivated(true);
                        Toast.makeText(getHostContext(), "Add collection success!", Toast.LENGTH_SHORT).show();
                    }, throwable -> {

                    });

        }
    }
    private void addToTraktHistory() {
        String token = prefs.getString(AppConfig.traktTokenKey);
        if (!TextUtils.isEmpty(token)) {
            JsonObject jsonMain = new JsonObject();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("tmdb", tmdbId);
            jsonMain.add("ids", jsonObject);
            JsonArray jsonArray = new JsonArray();
            jsonArray.add(jsonMain);
            // Always sent as movies; the watched button that leads here is only visible when
            // mediaType is 0.
            String type = "movies";
            // The response and any error are discarded; the watched button was already toggled by
            // the click handler.
            watchedDisposable = ApiRequests.postTraktEntries(jsonArray, type, token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {

                    }, throwable -> {

                    });

        }
    }
    private void addToHistory(){
        // Marks the item as watched in the local database, keyed by the id as a string;
        // updateWatchedState reads this mark back.
        new FilmDatabaseHelper(getHostContext()).addWatchedShow(String.valueOf(tmdbId));
    }
    private void loadCollectionState() {
        // Starts inactive before the asynchronous check, so without a token, or when the item is
        // not found, it stays inactive.
        addCollectionButton.setActivated(false);
        if (mediaType == 0){
            checkCollection("movies", "movie");
        } else {
            checkCollection("shows", "show");
        }
    }
    private void updatePlayLabel(){

        // "Resume" when the local database has a recent entry for this id, otherwise "Watch now";
        // called only for movies.
        if (new FilmDatabaseHelper(getHostContext()).hasRecent(String.valueOf(tmdbId))){
            playButton.setText("Resume");
        } else {
            playButton.setText("Watch now");
        }
    }
    private void updateWatchedState(){

        // Reflects the local watched mark only; the Trakt history is not consulted.
        if (new FilmDatabaseHelper(getHostContext()).isWatched(String.valueOf(tmdbId))){
            watchedButton.setActivated(true);
        } else {
            watchedButton.setActivated(false);
        }
    }

    /**
     * Downloads the user's whole Trakt collection of this type and scans it for this id; each item
     * must hold resultType ("movie" or "show") with ids.tmdb inside. The parameter named mediaType
     * shadows the field.
     */
    private void checkCollection(String mediaType, String resultType){
        String token = prefs.getString(AppConfig.traktTokenKey);
        if (!TextUtils.isEmpty(token)){
            listCheckDisposable = ApiRequests.fetchTraktList("sync/collection/" + mediaType, token).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                try {
                    JsonArray jsonArray = response.getAsJsonArray();
                    if (jsonArray.size() > 0){
                        for (int i = 0; i < jsonArray.size(); i ++){
                            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject().get(resultType).getAsJsonObject();
                            JsonElement idJson = jsonObject.get("ids").getAsJsonObject().get("tmdb");
                            // Entries with a null tmdb id are skipped; missing keys throw
                            // NullPointerException, which the catch below swallows, ending the
                            // scan.
                            if (!idJson.isJsonNull()){
                                int id = jsonObject.get("ids").getAsJsonObject().get("tmdb").getAsInt();
                                // The int id widens to long for the comparison, and the first
                                // match activates the button and stops the loop.
                                if (tmdbId == id){
                                    addCollectionButton.setActivated(true);
                                    break;
                                }
                            }
                        }
                    }

                } catch (NullPointerException ignored){} catch (IndexOutOfBoundsException ignored){}

            }, throwable -> {

            });
        }
    }
    /**
     * Computes an adaptive banner size from the screen width in dp, e.g. 1080 px at density 2.625
     * gives 411 dp after truncation; without an activity it returns a fixed 320x50 size.
     */
    private AdSize getAdSize() {
        if (getActivity() != null) {
            // Determine the screen width to use for the ad width.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            // Get adaptive ad size and return for setting on the ad view.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    getHostContext(), (int) (adWidthPixels / density));
        } else {
            return new AdSize(320, 50);
        }
    }
    /**
     * Requests the credits for this item and hands the response to castListener; errors leave the
     * cast row empty.
     */
    private void loadRating(){
        String resultType = mediaType == 0 ? "movie" : "tv";
        creditsDisposable = ApiRequests.getCredits(getHostContext(), resultType, tmdbId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(castListener, throwable -> {

        });
    }
    private void loadEpisodes(){
        // nothing to load when no season is left
        if (seasons == null || seasons.isEmpty()) return;
        // Fetches only the season at index 0, the first regular season after season 0 was dropped.
        seasonsDisposable = ApiRequests.fetchSeason(getHostContext(), String.valueOf(tmdbId), String.valueOf(seasons.get(0).getNumber()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    boolean hideMediaCount = prefs.getBoolean(AppConfig.hideEpisodeKey);
                    // Only stores the parsed episodes for playVideo; no view is updated here.
                    episodes = ResponseMapper.parseEpisodes(response, hideMediaCount);
                }, throwable -> {

                });
    }
    /**
     * Static, so it reads the system display metrics rather than anything tied to this fragment.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
    /**
     * Looks the title up by name and year; a non-empty status string is shown and blinked,
     * anything else leaves the view as laid out.
     */
    private void loadStatus() {
        statusDisposable = ApiRequests.findByTitle(title, year)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A missing status key throws inside the callback; the error handler does
                    // nothing.
                    String status = response.getAsJsonObject().get("status").getAsString();
                    if (!TextUtils.isEmpty(status)){
                    statusText.setText(status);
                        statusText.setVisibility(View.VISIBLE);
                        blinkText(statusText);
                    }
                }, throwable -> {

                });
    }
    /**
     * Takes the key of the first entry in results and shows the trailer button; without a results
     * key the button stays as laid out.
     */
    private void loadTrailer(){
        String resultType = mediaType == 0 ? "movie" : "tv";
        videosDisposable = ApiRequests.getVideos(getHostContext(), resultType, tmdbId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                    if (response.getAsJsonObject().has("results")){
                        JsonObject videoObject = response.getAsJsonObject().get("results").getAsJsonArray().get(0).getAsJsonObject();
                        if (videoObject != null){
                            trailerButton.setVisibility(View.VISIBLE);
                            trailerKey = videoObject.get("key").getAsString();
                        } else {
                            trailerButton.setVisibility(View.GONE);
                        }
                    }

                }, throwable -> {

                });
    }

    /**
     * Starts playback in LinkActivity. Movies resume from the stored position, and shows start
     * from index 0 of the current season and episode lists.
     */
    private void playVideo(){
        if (mediaType == 0){
            ContentSelectLogger.logSelectContent("Movie", getActivity(), "Click play", title);
        } else {
            // The analytics label always ends in "-S1E1", whatever season and episode are passed
            // below.
            ContentSelectLogger.logSelectContent("TVShow", getActivity(), "Click play", title + "-S1E1");
        }
        long duration = 0;
        if (mediaType == 0){
            FilmDatabaseHelper databaseHelper = new FilmDatabaseHelper(getHostContext());
            // Reads the stored playback position for this id (the extra arguments are an empty
            // string and 0); shows always start at 0.
            duration = databaseHelper.getPlaybackPosition(String.valueOf(tmdbId), "", 0);
        }
        Intent intent = new Intent(getHostContext(), LinkActivity.class);
        intent.putExtra(AppConfig.nextEpisodeKey, false);
        intent.putExtra(AppConfig.movieIdKey, tmdbId);
        intent.putExtra(AppConfig.movieTitleKey, title);
        intent.putExtra(AppConfig.movieYearKey, year);
        intent.putExtra(AppConfig.movieImdbIdKey, imdbId);
        intent.putExtra(AppConfig.movieThumbKey, posterUrl);
        intent.putExtra(AppConfig.movieCoverKey, backdropUrl);
        intent.putExtra(AppConfig.movieTypeKey, mediaType);
        intent.putExtra(AppConfig.durationCurrentKey, duration);
        if (mediaType == 1){
            if (seasons != null && seasons.size() > 0){
                // seasons.get(0) is whatever is first now, so after the reverse toggle it is the
                // last season in the list.
                intent.putExtra(AppConfig.seasonNumberKey, seasons.get(0));
                intent.putExtra(AppConfig.seasonsKey, seasons);
            }
            if (episodes != null && episodes.size() > 0){
                intent.putExtra(AppConfig.episodeNumberKey, episodes.get(0));
                intent.putExtra(AppConfig.episodesKey, episodes);
            }
        }
        startActivity(intent);
    }

    // ----------------------------- LOAD BANNER ADS
    private void loadBannerAd(){
        // The bid asks for 728x90 on TV devices and 320x50 elsewhere, each with its own slot id.
        bidRequest = new DTBAdRequest();
        if (AppUtils.isTvDevice(getHostContext())) {
            bidRequest.setSizes(new DTBAdSize(728, 90, AdSlots.imageUpTV));
        } else {
            bidRequest.setSizes(new DTBAdSize(320, 50, AdSlots.imageUpBM));
        }
        bidRequest.loadAd(new DTBAdCallback() {

            // A failed bid clears the container and tries the fallback banner.
            @Override
            public void onFailure(AdError adError) {
                // remove banner
                clearBanner();
                // load backup.
                loadFallbackAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // The callback can arrive after the screen has closed; without an activity no ad
                // view is built.
                if (getActivity() == null || getActivity().isFinishing()) return;
                final Bundle adMetaData = dtbAdResponse.getRenderingBundle();
                DTBAdView adView = new DTBAdView(getActivity(), new DTBAdBannerListener() {
                    @Override
                    public void onAdLoaded(View view) {

                    }

                    // A render failure takes the same path as a failed bid: clear the container,
                    // then load the fallback.
                    @Override
                    public void onAdFailed(View view) {
                        // remove banner
                        clearBanner();
                        // load backup.
                        loadFallbackAd();
                    }

                    @Override
                    public void onAdClicked(View view) {

                    }

                    @Override
                    public void onAdLeftApplication(View view) {

                    }

                    @Override
                    public void onImpressionFired(View view) {

                    }

                    @Override
                    public void onAdOpen(View view) {

                    }

                    @Override
                    public void onAdClosed(View view) {

                    }
                });
                // The rendering bundle from the winning bid is passed to the view, which replaces
                // anything already in the container.
                adView.fetchAd(adMetaData);
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            }

        });
    }

    /**
     * Fallback banner from the second ad network, used on phones only; on TV devices, or when the
     * activity is gone, the chain ends in onAdFinished.
     */
    private void loadFallbackAd() {
        if (getActivity() == null || getActivity().isFinishing()) {
            onAdFinished();
            return;
        }
        if (!AppUtils.isTvDevice(getActivity())) {
            ISBannerSize bannerSize;
            bannerSize = ISBannerSize.BANNER;
            ironBanner = IronSource.createBanner(getActivity(), bannerSize);
            if (ironBanner != null) {
                // The banner is added to the container before loading, so it occupies the space
                // cleared by clearBanner.
                bannerContainer.addView(ironBanner);
            }
            if (ironBanner != null) {
                ironBanner.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {

                    }

                    @Override
                    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                        // A failed fallback ends the chain; no further ad is tried.
                        onAdFinished();
                    }

                    @Override
                    public void onBannerAdClicked() {

                    }

                    @Override
                    public void onBannerAdScreenPresented() {

                    }

                    @Override
                    public void onBannerAdScreenDismissed() {

                    }

                    @Override
                    public void onBannerAdLeftApplication() {

                    }
                });
                // Loading starts only after the listener is attached, so a failure is reported to
                // it.
                IronSource.loadBanner(ironBanner);
            }
        } else {
            onAdFinished();
        }

    }
    /**
     * Requests recommendations for this id and type and hands them to similarListener; errors
     * leave the row empty.
     */
    private void loadSimilar() {
        mainDisposable = ApiRequests.fetchRecommendations(getHostContext(), mediaType, tmdbId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(similarListener, throwable -> {

                });
    }
    /**
     * Requests the item's details through fetchSeasons and hands them to detailsListener; it runs
     * only after loadImdbId has finished.
     */
    private void loadCast() {
        String resultType = mediaType == 0 ? "movie" : "tv";
        detailsDisposable = ApiRequests.fetchSeasons(getHostContext(), resultType, tmdbId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailsListener, throwable -> {

                });
    }
    private void loadImdbId(){
        // The type is chosen with the test reversed from the other loaders, but both still map 1
        // to "tv" and other values to "movie".
        String resultType = mediaType == 1 ? "tv" : "movie";
        imdbDisposable = ApiRequests.fetchExternalIds(getHostContext(), resultType, tmdbId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getAsJsonObject() != null) {
                        if (response.getAsJsonObject().has("imdb_id")) {
                            imdbId = response.getAsJsonObject().get("imdb_id").getAsString();
                        }
                    }
                    // The details load is started on success and on error alike, so a failed id
                    // lookup never blocks the screen, and imdbId is settled before the season and
                    // play intents read it.
                    loadCast();
                }, throwable -> {
                    loadCast();
                });
    }
    private void removeFromCollection() {
        String token = prefs.getString(AppConfig.traktTokenKey);
        if (!TextUtils.isEmpty(token)) {
            JsonObject jsonMain = new JsonObject();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("tmdb", tmdbId);
            jsonMain.add("ids", jsonObject);
            JsonArray jsonArray = new JsonArray();
            jsonArray.add(jsonMain);
            String type = mediaType == 1 ? "shows" : "movies";
            // Removal uses the same body as adding; only success deactivates the button and shows
            // the toast.
            removeCollectionDisposable = ApiRequests.sendTraktAuthorized(jsonArray, type, token)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
                        addCollectionButton.setActivated(false);
                        Toast.makeText(getHostContext(), "Remove collection success", Toast.LENGTH_SHORT).show();
                    }, throwable -> {

                    });

        }
    }

    private void removeFromTraktHistory() {
        String token = prefs.getString(AppConfig.traktTokenKey);
        if (!TextUtils.isEmpty(token)) {
            JsonObject jsonMain = new JsonObject();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("tmdb", tmdbId);
            jsonMain.add("ids", jsonObject);
            JsonArray jsonArray = new JsonArray();
            jsonArray.add(jsonMain);
            String type = "movies";
            // Stored in ratingDisposable so unbindViews disposes it; the response and errors are
            // ignored.
            ratingDisposable = ApiRequests.postTraktHistory(jsonArray, type, token)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {

                    }, throwable -> {

                    });

        }
    }

    // --------------------------------- OVERRIDE FUNCTIONS -------------------

    @Override
    public void setupData() {
        // Missing keys give 0 for type and id and null for the strings.
        if (getArguments() != null) {
            mediaType = getArguments().getInt(AppConfig.movieTypeKey);
            tmdbId = getArguments().getLong(AppConfig.movieIdKey);
            title = getArguments().getString(AppConfig.movieTitleKey);
            overview = getArguments().getString(AppConfig.overviewKey);
            year = getArguments().getString(AppConfig.movieYearKey);
            posterUrl = getArguments().getString(AppConfig.movieThumbKey);
            backdropUrl = getArguments().getString(AppConfig.movieCoverKey);
        }
        // Reads addCollectionButton, so initViews must already have run.
        loadCollectionState();
        Context context = getHostContext();
        // The ad SDK is registered with its app key before loadBannerAd issues its bid.
        AdRegistration.getInstance(AdSlots.imageUp, context);
        AdRegistration.useGeoLocation(true);

         if (mediaType == 0) {
             seasonContainer.setVisibility(View.GONE);
         } else {
             seasonContainer.setVisibility(View.VISIBLE);
         }
         if (!TextUtils.isEmpty(year)) yearText.setText(year);

         // Starts the id, then details, chain; the other loaders below run independently of it.
         loadImdbId();

        seasonList.setLayoutManager(new LinearLayoutManager(getHostContext(), RecyclerView.HORIZONTAL, false));
        seasonList.setHasFixedSize(true);
        seasonList.addItemDecoration(new DividerDecoration(getResources().getDrawable(R.drawable.horizontal_divider), false, false));

        castRecycler.setLayoutManager(new LinearLayoutManager(getHostContext(), RecyclerView.HORIZONTAL, false));
        castRecycler.setHasFixedSize(true);
        castRecycler.addItemDecoration(new DividerDecoration(getResources().getDrawable(R.drawable.horizontal_divider), false, false));

        similarList.setLayoutManager(new LinearLayoutManager(getHostContext(), RecyclerView.HORIZONTAL, false));
        similarList.setHasFixedSize(true);
        similarList.addItemDecoration(new DividerDecoration(getResources().getDrawable(R.drawable.horizontal_divider), false, false));
        loadSimilar();
        loadTrailer();
        loadStatus();
        loadRating();
        loadBannerAd();
        // Watched state and the Resume label are movie-only; for shows the button and its label
        // view are hidden, which needs getView() to be non-null.
        if (mediaType == 0){
            watchedButton.setVisibility(View.VISIBLE);
            updateWatchedState();
            updatePlayLabel();
        } else {
            watchedButton.setVisibility(View.GONE);
            getView().findViewById(R.id.tvWatched).setVisibility(View.GONE);
        }
        showWatchListMark(watchListButton, tmdbId, mediaType);

        addCollectionButton.setOnClickListener(clickListener);
        wrapSeasonButton.setOnClickListener(clickListener);
        trailerButton.setOnClickListener(clickListener);
        watchedButton.setOnClickListener(clickListener);
        watchListButton.setOnClickListener(clickListener);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
    }
    /**
     * Dispatches taps by view id; each branch reads the current button state rather than a
     * separate flag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             if (v.getId() == R.id.imgAddCollection){
                String token = prefs.getString(AppConfig.traktTokenKey);
                if (!TextUtils.isEmpty(token)) {
                    // The button's activated state, set by checkCollection or the last add or
                    // remove, decides which request is sent.
                    if (addCollectionButton.isActivated()){
                        removeFromCollection();
                    } else {
                        addToCollection();
                    }
                } else {
                    showLoginDialog();
                }
            } else if (v.getId() == R.id.imgWrapSeason){
                if (mediaType == 1){
                    // reverse season list.
                    if (seasons != null){
                        // Reverses the shared list in place; the adapter holds the same list, so
                        // notifying is enough to redraw.
                        Collections.reverse(seasons);
                        if (seasonAdapter != null) seasonAdapter.notifyDataSetChanged();
                    }
                }
            } else if (v.getId() == R.id.tvTrailer){
                 playTrailer();
            } else if (v.getId() == R.id.imgWatched){
                 // The button flips before the requests, and Trakt errors are ignored, so the mark
                 // reflects the tap even if the remote call fails.
                 boolean isActivated = watchedButton.isActivated();
                if (isActivated){
                     watchedButton.setActivated(false);
                    removeFromHistory();
                    removeFromTraktHistory();
                } else {
                    watchedButton.setActivated(true);
                    addToHistory();
                    addToTraktHistory();
                }
             } else if (v.getId() == R.id.imgWatchList){
                toggleWatchList(watchListButton, tmdbId, mediaType, title, year, posterUrl, backdropUrl);
             }
        }
    };
    public void playTrailer(){
        // Opens the trailer only when either YouTube app is installed; otherwise the tap does
        // nothing.
        if (AppUtils.isPackageInstalled("com.google.android.youtube", getHostContext()) || AppUtils.isPackageInstalled("com.google.android.youtube.tv", getHostContext())){
            Intent intent = new Intent(getHostContext(), TrailerActivity.class);
            intent.putExtra(TrailerActivity.youtubeIdKey, trailerKey);
            intent.putExtra(AppConfig.movieTitleKey, title);
            intent.putExtra(AppConfig.movieTypeKey, mediaType);
            startActivity(intent);
        }
    }
    /**
     * Shows recommendations; the loading bar is hidden at the end even when parsing yields null.
     */
    private Consumer<JsonElement> similarListener = response -> {
        ArrayList<Movies> list = ResponseMapper.parseMoviesByType(response, mediaType);
        if (list != null) {
            boolean hideTitleAndYear = prefs.getBoolean(AppConfig.hideTitleAndYearKey);
            boolean hidePoster = prefs.getBoolean(AppConfig.hidePosterKey);
            // Refills the list created once in initViews, so a repeated response replaces the
            // items already there.
            similarMovies.clear();
            // Refills the list created once in initViews, so the adapter and the click lookup
            // below see the same items.
            similarMovies.addAll(list);
            movieAdapter = new MovieGridAdapter(hideTitleAndYear, hidePoster, similarMovies, delegate, position -> {
                // Each tap opens the detail screen for the movie at that position.
                openDetail(similarMovies.get(position));
            });
            // calculate size of cards.
            int colum = prefs.getInt(AppConfig.mediaPosterSizeKey, 1);
            int columnsCount = getResources().getInteger(R.integer.colum_movie_normal);
            if (colum == 1) columnsCount = getResources().getInteger(R.integer.colum_movie_normal);
            if (colum == 0) columnsCount = getResources().getInteger(R.integer.colum_movie_small);
            if (colum == 2) columnsCount = getResources().getInteger(R.integer.colum_movie_large);

            int screenWidth = getScreenWidth();
            int itemWidth = screenWidth / columnsCount;
            int itemHeight = 9 * itemWidth / 6;
            movieAdapter.setItemSize(itemWidth, itemHeight);
            similarList.setAdapter(movieAdapter);
        }
        if (loadingBar != null) loadingBar.setVisibility(View.GONE);
    };
    /**
     * Joins genre names with ", ": ["Drama", "Crime"] first builds "Drama, Crime, ", and cutting
     * at the last ", " leaves "Drama, Crime".
     */
    private void showGenres(JsonElement response){
        if (response.getAsJsonObject().has("genres") && !response.getAsJsonObject().get("genres").isJsonNull()) {
            JsonArray genresArr = response.getAsJsonObject().get("genres").getAsJsonArray();
            if (genresArr != null && genresArr.size() > 0){
                String genresString = "";
                for (JsonElement jsonElement : genresArr) {
                    String genreName = jsonElement.getAsJsonObject().get("name").getAsString();
                    genresString += (genreName + ", ");
                }
                genresString = genresString.substring(0, genresString.lastIndexOf(", "));
                genreText.setText(genresString);
            }
        }
    }

    /**
     * Builds one list with the cast first and the crew after; crew entries get an empty character,
     * and an image is set only for a non-null, non-empty profile path.
     */
    private Consumer<JsonElement> castListener = response -> {
        // A missing cast or crew key throws inside the callback, and the error handler in
        // loadRating ignores it.
        JsonArray castArray = response.getAsJsonObject().get("cast").getAsJsonArray();
        castList = new ArrayList<>();
        if (castArray != null && castArray.size() > 0) {
            for (int i = 0; i < castArray.size(); i++) {
                JsonObject jsonObject = castArray.get(i).getAsJsonObject();
                String character = jsonObject.get("character").getAsString();
                String creditId = jsonObject.get("credit_id").getAsString();
                String name = jsonObject.get("name").getAsString();
                // The person id and credit id are stored on each entry for the adapter's use.
                long personId = jsonObject.get("id").getAsLong();
                String profilePath = "";
                JsonElement profile = jsonObject.get("profile_path");
                if (!profile.isJsonNull()){
                    profilePath = jsonObject.get("profile_path").getAsString();
                }
                Cast cast = new Cast();
                cast.setCharacter(character);
                cast.setName(name);
                cast.setCredit_id(creditId);
                cast.setPerson_id(personId);
                if (!TextUtils.isEmpty(profilePath)) cast.setImage(profilePath);
                castList.add(cast);
            }
        }
        JsonArray crewArray = response.getAsJsonObject().get("crew").getAsJsonArray();
        if (crewArray != null && crewArray.size() > 0) {
            for (int i = 0; i < crewArray.size(); i++) {
                JsonObject jsonObject = crewArray.get(i).getAsJsonObject();
                String creditId = jsonObject.get("credit_id").getAsString();
                String name = jsonObject.get("name").getAsString();
                long personId = jsonObject.get("id").getAsLong();
                String profilePath = "";
                JsonElement profile = jsonObject.get("profile_path");
                if (!profile.isJsonNull()){
                    profilePath = jsonObject.get("profile_path").getAsString();
                }
                Cast cast = new Cast();
                cast.setCharacter("");
                cast.setName(name);
                cast.setCredit_id(creditId);
                cast.setPerson_id(personId);
                if (!TextUtils.isEmpty(profilePath)) cast.setImage(profilePath);
                castList.add(cast);
            }
        }
        castAdapter = new CastRecyclerAdapter(castList, getHostContext(), delegate);
        castRecycler.setAdapter(castAdapter);

    };
    /**
     * Animates a TextView's text color through a Property that reads getCurrentTextColor and
     * writes setTextColor; ArgbEvaluator blends each colour channel separately over 30 ms.
     */
    private void animateTextColor(TextView textView, Integer newValue) {
        ObjectAnimator animator = ObjectAnimator.ofInt(textView, new Property<TextView, Integer>(int.class, "textColor") {
            @Override
            public Integer get(TextView textView) {
                return textView.getCurrentTextColor();
            }

            @Override
            public void set(TextView textView, Integer newValue) {
                textView.setTextColor(newValue);
            }
        }, newValue);

        animator.setDuration(30);
        // setup evaluator for color transitions (so we can use custom (color) values)
        animator.setEvaluator(new ArgbEvaluator());
        // make it interpolate more interestingly than linear
        animator.setInterpolator(new DecelerateInterpolator(2));

        animator.start();
    }
    /**
     * Starts a background thread that alternates the text between red and white.
     */
    private void blinkText(TextView textView){

        int colorStart = getResources().getColor(R.color.white);
        int colorStart1 = getResources().getColor(R.color.red);
        BlinkThread thread = new BlinkThread(this, colorStart1, colorStart, textView);
        thread.start();
    }

    @Override
    public void initViews(View view) {
        // The lists are created only once, so similarListener can refill the same list across
        // responses; detailsListener replaces seasons with a new list.
        if (seasons == null) seasons = new ArrayList<>();
        if (similarMovies == null) similarMovies = new ArrayList<>();
        prefs = AppPreferences.getInstance(getHostContext());
        bannerContainer = view.findViewById(R.id.bannerContainer);
        loadingBar = view.findViewById(R.id.loading);
        wrapSeasonButton = view.findViewById(R.id.imgWrapSeason);
        backdropImage = view.findViewById(R.id.imgThumbAlphaDetail);
        posterImage = view.findViewById(R.id.imgThumb);
        overviewText = view.findViewById(R.id.tvOverview);
        playButton = view.findViewById(R.id.tvPlay);
        seasonList = view.findViewById(R.id.rcSeason);
        castRecycler = view.findViewById(R.id.rcCcast);
        nameText = view.findViewById(R.id.tvName);
        similarList = view.findViewById(R.id.rcSeeAlso);
        playView = view.findViewById(R.id.vPlay);
        yearText = view.findViewById(R.id.tvYear);
        rateText = view.findViewById(R.id.tvRate);
        durationText = view.findViewById(R.id.tvDuration);
        trailerButton = view.findViewById(R.id.tvTrailer);
        durationIcon = view.findViewById(R.id.imgDuration);
        addCollectionButton = view.findViewById(R.id.imgAddCollection);
        seasonContainer = view.findViewById(R.id.vSeason);
        watchedButton = view.findViewById(R.id.imgWatched);
        watchListButton = view.findViewById(R.id.imgWatchList);
        statusText = view.findViewById(R.id.tvStatus);
        genreText = view.findViewById(R.id.tvGenre);
    }
    /**
     * Disposes every stored subscription, stops the pending bid and destroys the fallback banner;
     * each field is null-checked because its loader may never have run.
     */
    @Override
    public void unbindViews() {
        if (mainDisposable != null) mainDisposable.dispose();
        if (detailsDisposable != null) detailsDisposable.dispose();
        if (bidRequest != null) bidRequest.stop();
        if (ironBanner != null) IronSource.destroyBanner(ironBanner);
        if (imdbDisposable != null) imdbDisposable.dispose();
        if (statusDisposable != null) statusDisposable.dispose();
        if (creditsDisposable != null) creditsDisposable.dispose();
        if (videosDisposable != null) videosDisposable.dispose();
        if (listCheckDisposable != null) listCheckDisposable.dispose();
        if (seasonsDisposable != null) seasonsDisposable.dispose();
        if (removeCollectionDisposable != null) removeCollectionDisposable.dispose();
        if (addCollectionDisposable != null)addCollectionDisposable.dispose();
        if (ratingDisposable != null) ratingDisposable.dispose();
        if (watchedDisposable != null) watchedDisposable.dispose();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_mobile;
    }

    /**
     * End point of the ad chain; it does nothing.
     */
    private void onAdFinished(){

    }

    /**
     * Opens a URL with ACTION_VIEW through the given fragment; an empty or null URL does nothing.
     */
    class OpenUrlListener implements View.OnClickListener{
        final MovieDetailFragment fragment;
        final String url;

        OpenUrlListener(MovieDetailFragment fragment, String url) {
            this.fragment = fragment;
            this.url = url;
        }
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * Runs 50 steps 300 ms apart, about 15 seconds, posting one colour change per step to the UI
     * thread.
     */
    class BlinkThread extends Thread{
        final MovieDetailFragment fragment;
        final int firstColor, secondColor;
        final TextView textView;
        BlinkThread(MovieDetailFragment fragment,int firstColor, int secondColor, TextView textView) {
            this.fragment = fragment;
            this.firstColor = firstColor;
            this.secondColor = secondColor;
            this.textView = textView;
        }

        @Override
        public void run() {
            int count = 0;
            while (count < 50){
                int color = firstColor;
                if (count % 2 == 0) color = firstColor;
                // Even steps use the first colour and odd steps the second: step 0 red, step 1
                // white, and so on.
                if (count % 2 != 0) color = secondColor;
                // animate
                if (fragment.getActivity() != null
                        && !fragment.getActivity().isFinishing()) {
                    fragment.getActivity().runOnUiThread(new BlinkRunnable(this, color));
                }
                try {
                    // An interruption only cuts the current pause short; the loop still runs to
                    // 50.
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {

                }
                count ++;
            }
        }
    }
    /**
     * Carries one colour from BlinkThread to the UI thread, where the fragment's animateTextColor
     * applies it.
     */
    class BlinkRunnable implements Runnable{
        final BlinkThread thread;
        final int color;

        BlinkRunnable(BlinkThread thread, int color) {
            this.thread = thread;
            this.color = color;
        }

        @Override
        public void run() {
            thread.fragment.animateTextColor(thread.textView, color);
        }
    }
}
