/*
 * Shows the episode list for one season of a show and lets the user either start playback or
 * toggle each episode's watched state. setupData reads the title, ids and season from the launch
 * intent, wires the list and buttons, then loads the season's episodes and merges in local watched
 * and resume data from FilmDatabaseHelper. A check toggle decides what tapping an episode does:
 * open LinkActivity, or flip the watched flag both locally and on a remote history service. Banner
 * ads, a back-press counter that triggers a video ad, Cast setup and D-pad focus handling surround
 * this flow.
 */
package com.obsanex.plus;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdSize;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.retrofit2.services.AdSlots;
import com.obsanex.plus.adapter.EpisodeAdapter;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.model.Episode;
import com.obsanex.plus.model.Recent;
import com.obsanex.plus.model.Season;
import com.obsanex.plus.parse.ContentSelectLogger;
import com.obsanex.plus.parse.ResponseMapper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import pl.droidsonroids.casty.Casty;

import java.util.ArrayList;

public class EpisodeActivity extends BaseActivity {
    private ListView episodeList;

    private String showTitle;

    private String originalTitle;

    private String posterUrl;

    /**
     * Gets 0 when the intent lacks the extra; 0 is logged as a movie, and only 1 causes
     * loadEpisodes to fetch a season.
     */
    private int mediaType;

    private String imdbId;

    /**
     * Gets 0 when absent; it is turned into a string as the database and API key and sent as a
     * number in the history payload.
     */
    private long tmdbId;

    private AppPreferences prefs;

    private TextView seasonNameView;

    private FilmDatabaseHelper watchDb;

    private ArrayList<Episode> episodes;

    private ArrayList<Season> seasons;

    /**
     * May be null if the intent has no season extra; the logging and season-name paths check for
     * this, but the watched toggle and season fetch call getNumber on it directly.
     */
    private Season season;

    private Disposable episodesRequest;

    private LinearLayout bannerContainer;

    /**
     * Its activated state is the mode switch: inactive means a tapped episode is played, active
     * means a tapped episode has its watched state flipped.
     */
    private ImageView watchCheck;

    private ImageView backButton;

    private ImageView imgThumb;

    private ProgressBar loadingView;

    private EpisodeAdapter episodeAdapter;

    private String shareUrl;

    private ImageView playButton;

    private IUnityAdsListener unityAdsListener;

    private DTBAdRequest amazonAdRequest;

    /**
     * Holds at most one fallback banner; loadFallbackAd destroys the previous one before creating
     * another, and releaseViews destroys the last one.
     */
    private IronSourceBannerLayout bannerAd;

    private Disposable watchedRequest;

    private Disposable unwatchedRequest;

    /**
     * Stays null on television UI mode or when Cast setup throws, so setupMediaRouteButton runs
     * only after it has been assigned.
     */
    private Casty castContext;

    @Override
    public int getLayoutId() {
        return R.layout.activity_episode;
    }

    /**
     * setupData relies on the views and preferences assigned here, so this must run before it.
     */
    @Override
    public void initViews() {
        // The list is created only once and later handed to the adapter; loadEpisodes fills it in
        // place rather than replacing it.
        if (episodes == null) {
            episodes = new ArrayList<>();
        }
        watchDb = new FilmDatabaseHelper(getApplicationContext());
        seasonNameView = findViewById(R.id.tvNameSeason);
        bannerContainer = findViewById(R.id.bannerContainer);
        watchCheck = findViewById(R.id.imgCheck);
        backButton = findViewById(R.id.imgBack);
        episodeList = findViewById(R.id.listview);
        imgThumb = findViewById(R.id.imgThumb);
        loadingView = findViewById(R.id.loading);
        playButton = findViewById(R.id.imgPlay);
        prefs = AppPreferences.getInstance(getApplicationContext());
    }

    @Override
    public void setupData() {
        // Each value read here is forwarded to LinkActivity under the same key it was read from,
        // so the pairing of field and key must stay in step with the click handlers below.
        season = getIntent().getParcelableExtra(AppConfig.seasonNumberKey);
        mediaType = getIntent().getIntExtra(AppConfig.movieTypeKey, 0);
        tmdbId = getIntent().getLongExtra(AppConfig.movieIdKey, 0);
        posterUrl = getIntent().getStringExtra(AppConfig.movieThumbKey);
        showTitle = getIntent().getStringExtra(AppConfig.movieTitleKey);
        originalTitle = getIntent().getStringExtra(AppConfig.movieYearKey);
        imdbId = getIntent().getStringExtra(AppConfig.movieCoverKey);
        seasons = getIntent().getParcelableArrayListExtra(AppConfig.seasonsKey);
        shareUrl = getIntent().getStringExtra(AppConfig.movieImdbIdKey);

        episodeAdapter = new EpisodeAdapter(episodes, getApplicationContext(), requestManager);
        episodeList.setAdapter(episodeAdapter);
        episodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (mediaType == 0) {
                    ContentSelectLogger.logSelectContent("Movie", EpisodeActivity.this, "Click play", showTitle);
                } else {
                    // Falls back to 0 for a missing season or an out-of-range position, so the log
                    // label is still built, e.g. "Title-S0E0".
                    int seasonNumber = season != null ? season.getNumber() : 0;
                    int episodeNumber = (episodes != null && episodes.size() > position) ? episodes.get(position).getEpisode_number() : 0;
                    ContentSelectLogger.logSelectContent("TVShow", EpisodeActivity.this, "Click play", showTitle + "-S" + seasonNumber + "E" + episodeNumber);
                }
                // Play mode: everything needed for playback goes along, including the whole
                // episode list so that the next screen can move between episodes.
                if (!watchCheck.isActivated()) {
                    Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
                    intent.putExtra(AppConfig.nextEpisodeKey, false);
                    intent.putExtra(AppConfig.movieImdbIdKey, shareUrl);
                    intent.putExtra(AppConfig.movieIdKey, tmdbId);
                    intent.putExtra(AppConfig.movieTitleKey, showTitle);
                    intent.putExtra(AppConfig.movieYearKey, originalTitle);
                    intent.putExtra(AppConfig.movieThumbKey, posterUrl);
                    intent.putExtra(AppConfig.movieCoverKey, imdbId);
                    intent.putExtra(AppConfig.movieTypeKey, mediaType);
                    intent.putExtra(AppConfig.seasonNumberKey, season);
                    intent.putExtra(AppConfig.seasonsKey, seasons);
                    // Passes the resume position that loadEpisodes copied from the recent-history
                    // record, or the episode's default when there was none.
                    intent.putExtra(AppConfig.durationCurrentKey, episodes.get(position).getCurrentDuration());
                    intent.putExtra(AppConfig.episodeNumberKey, (Parcelable) episodes.get(position));
                    intent.putExtra(AppConfig.episodesKey, episodes);
                    startActivity(intent);
                } else {
                    Episode episode = episodes.get(position);
                    // The local database is the source of truth for the toggle: an unwatched
                    // episode becomes watched and vice versa, and the remote call mirrors that
                    // change. Example: S2E5 not yet stored, so it is added and sendWatched(5)
                    // runs.
                    if (!watchDb.hasWatched(String.valueOf(tmdbId), season.getNumber(), episode.getEpisode_number())) {
                        watchDb.addWatched(String.valueOf(tmdbId), season.getNumber(), episode.getEpisode_number());
                        sendWatched(episode.getEpisode_number());
                        episodes.get(position).setWatched(true);
                    } else {
                        watchDb.removeWatchedEpisode(String.valueOf(tmdbId), season.getNumber(), episode.getEpisode_number());
                        sendUnwatched(episode.getEpisode_number());
                        episodes.get(position).setWatched(false);
                    }
                    // Refreshes the rows so the changed watched flag is drawn without reloading
                    // the season.
                    if (episodeAdapter != null) {
                        episodeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        AdRegistration.getInstance(AdSlots.imageUp, this);
        AdRegistration.useGeoLocation(true);

        // The counter reaches 3 just before the back press that shows a video ad, so the ad SDKs
        // are prepared ahead only in that case.
        int countEp = prefs.getInt(AppConfig.showAdsEpisodeCountKey, 0);
        if (countEp == 3) {
            initUnityAds();
            loadInterstitialAd();
        }
        loadAmazonAd();
        // Glide keeps the poster in the disk cache, both the source and the resized result.
        requestManager.load(posterUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgThumb);
        if (season != null && !TextUtils.isEmpty(season.getName())) {
            seasonNameView.setText(season.getName());
        }

        backButton.setOnClickListener(backPlayClickListener);
        playButton.setOnClickListener(backPlayClickListener);
        // Starting focus on the play button gives D-pad navigation a known position for
        // dispatchKeyEvent to move from.
        playButton.requestFocus();
        initCasty();
        watchCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchCheck.setActivated(!watchCheck.isActivated());
            }
        });
        loadEpisodes();
    }

    @Override
    public void releaseViews() {
        if (amazonAdRequest != null) {
            amazonAdRequest.stop();
        }
        if (bannerAd != null) {
            IronSource.destroyBanner(bannerAd);
        }
        IronSource.removeInterstitialListener();
        if (this.episodesRequest != null) {
            this.episodesRequest.dispose();
        }
        if (this.watchedRequest != null) {
            this.watchedRequest.dispose();
        }
        if (this.unwatchedRequest != null) {
            this.unwatchedRequest.dispose();
        }
        if (unityAdsListener != null) {
            UnityAds.removeListener(unityAdsListener);
        }
    }

    /**
     * Read fresh on each load and passed to the parser, so a changed preference applies to the
     * next fetch.
     */
    boolean hideEpisode = false;

    private void loadEpisodes() {
        hideEpisode = prefs.getBoolean(AppConfig.hideEpisodeKey);
        // Only type 1 fetches episodes; for any other type the list stays empty and the play
        // button does nothing.
        if (mediaType == 1) {
            episodesRequest = ApiRequests.fetchSeason(getApplicationContext(), String.valueOf(tmdbId), String.valueOf(season.getNumber()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) throws Exception {
                            ArrayList<Episode> parsedEpisodes = ResponseMapper.parseEpisodes(jsonElement, hideEpisode);
                            if (parsedEpisodes != null) {
                                if (parsedEpisodes.size() > 0) {
                                    for (Episode episode : parsedEpisodes) {
                                        // Each parsed episode is enriched before it is shown:
                                        // watched state comes from the watched table keyed by show
                                        // id, season and episode number.
                                        if (watchDb.hasWatched(String.valueOf(tmdbId), season.getNumber(), episode.getEpisode_number())) {
                                            episode.setWatched(true);
                                        }

                                        // A recent-history record, matched by episode id, supplies
                                        // the total and current durations that the play path
                                        // passes on as the resume position.
                                        Recent recent = watchDb.getRecentByEpisodeId(String.valueOf(episode.getId()));
                                        if (recent != null) {
                                            episode.setDuration(recent.getCountDuration());
                                            episode.setCurrentDuration(recent.getCurrentDuration());
                                            episode.setRecent(true);
                                        } else {
                                            episode.setRecent(false);
                                        }
                                    }
                                }
                                // Appends to the existing list, so the adapter must be notified to
                                // redraw.
                                episodes.addAll(parsedEpisodes);
                                episodeAdapter.notifyDataSetChanged();
                                episodeList.invalidateViews();

                                if (loadingView != null) {
                                    loadingView.setVisibility(View.GONE);
                                }
                            } else {
                                // A null parse result shows a toast and leaves the list unchanged.
                                Toast.makeText(getApplicationContext(), "Season not available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        // An error consumer keeps RxJava from sending the failure to its global
                        // error handler. On failure the list stays empty; the spinner is no longer
                        // visible.
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    private void loadAmazonAd() {
        // Requests an Amazon banner first; both the request failure and the render failure below
        // fall back to an IronSource banner.
        amazonAdRequest = new DTBAdRequest();

        if (AppUtils.isTvDevice(getApplicationContext())) {
            // Television devices get a 728x90 slot and other devices a 320x50 slot, each with its
            // own slot id.
            amazonAdRequest.setSizes(new DTBAdSize(728, 90, AdSlots.imageUpTV));
        } else {
            amazonAdRequest.setSizes(new DTBAdSize(320, 50, AdSlots.imageUpBM));
        }

        amazonAdRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // Clears whatever the container held before the fallback banner is added.
                resetBannerLayout();
                loadFallbackAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // Generate ad bundle and continue
                Bundle adRenderingBundle = dtbAdResponse.getRenderingBundle();

                // Create DTB Ad View
                DTBAdView adDtbView = new DTBAdView(EpisodeActivity.this, new DTBAdBannerListener() {
                    @Override
                    public void onAdFailed(View view) {
                        resetBannerLayout();
                        loadFallbackAd();
                    }

                    @Override
                    public void onAdClicked(View view) {

                    }

                    @Override
                    public void onAdClosed(View view) {

                    }

                    @Override
                    public void onAdLeftApplication(View view) {

                    }

                    @Override
                    public void onAdLoaded(View view) {

                    }

                    @Override
                    public void onAdOpen(View view) {

                    }

                    @Override
                    public void onImpressionFired(View view) {

                    }
                });
                // The rendering bundle from the response is what lets the ad view draw the won ad.
                adDtbView.fetchAd(adRenderingBundle);

                // Add to appropriate layout view
                if (bannerContainer != null) {
                    // Replacing the container's children keeps only this banner on screen.
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adDtbView);
                }
            }
        });
    }

    private void loadFallbackAd() {
        // The fallback banner is used only off television; on TV the chain ends here.
        if (!AppUtils.isTvDevice(getApplicationContext())) {
            if (bannerAd != null) {
                IronSource.destroyBanner(bannerAd);
            }
            // Destroying the old banner first keeps a second failure from leaving two banners
            // alive.
            bannerAd = IronSource.createBanner(this, ISBannerSize.BANNER);
            if (bannerAd != null) {
                bannerContainer.addView(bannerAd);
            }
            if (bannerAd != null) {
                bannerAd.setBannerListener(new com.ironsource.mediationsdk.sdk.BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {

                    }

                    @Override
                    public void onBannerAdClicked() {

                    }

                    @Override
                    public void onBannerAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {
                        onAdsDone();
                    }

                    @Override
                    public void onBannerAdLeftApplication() {

                    }

                    @Override
                    public void onBannerAdScreenPresented() {

                    }

                    @Override
                    public void onBannerAdScreenDismissed() {

                    }
                });
                // The listener is set before loading so a quick load failure is still reported.
                IronSource.loadBanner(bannerAd);
            }
        } else {
            onAdsDone();
        }
    }

    /**
     * Only off TV. onInterstitialAdClosed finishes the activity; the other callbacks are ignored.
     */
    private void loadInterstitialAd() {
        if (!AppUtils.isTvDevice(this)) {
            IronSource.setInterstitialListener(new com.ironsource.mediationsdk.sdk.InterstitialListener() {
                @Override
                public void onInterstitialAdClosed() {
                    finish();
                }

                @Override
                public void onInterstitialAdLoadFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {

                }

                @Override
                public void onInterstitialAdReady() {

                }

                @Override
                public void onInterstitialAdShowFailed(com.ironsource.mediationsdk.logger.IronSourceError error) {

                }

                @Override
                public void onInterstitialAdOpened() {

                }

                @Override
                public void onInterstitialAdShowSucceeded() {

                }

                @Override
                public void onInterstitialAdClicked() {

                }
            });
            // Loading now means the interstitial can be ready by the fourth back press, when
            // showVideoAd checks it.
            IronSource.loadInterstitial();
        }
    }

    /**
     * The listener finishes the activity whatever the finish state is, so a skipped or completed
     * Unity video both end this screen.
     */
    private void initUnityAds() {
        String unityGameID = AppUtils.getUnityGameId(prefs);
        unityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                finish();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsReady(String s) {

            }
        };
        // The listener is added before initialize so no early event is missed; releaseViews
        // removes it again.
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID);
    }

    private void onAdsDone() {

    }

    /**
     * The cast to RelativeLayout.LayoutParams requires the banner container to sit directly inside
     * a RelativeLayout, or it throws ClassCastException.
     */
    private void resetBannerLayout() {
        if (bannerContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }

    private void initCasty() {
        try {
            // Cast is skipped in television UI mode; any RuntimeException during setup is
            // swallowed and castContext then stays null.
            UiModeManager uiManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (uiManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
                castContext = Casty.create(this).withMiniController();
                setupMediaRouteButton();
                castContext.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
                    @Override
                    public void onConnected() {

                    }

                    @Override
                    public void onDisconnected() {

                    }
                });
            }
        } catch (RuntimeException e) {
            // ignored
        }
    }

    private void setupMediaRouteButton() {
        MediaRouteButton mMediaRouteButton = findViewById(R.id.media_route_button);
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_MediaRouter);
        TypedArray a = wrapper.obtainStyledAttributes(null, androidx.mediarouter.R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        // The drawable is taken out of the TypedArray before recycle, since the array must not be
        // read after it is recycled.
        Drawable mRemoteIndicatorDrawable = a.getDrawable(2);
        a.recycle();

        // Tints the cast icon white before it is set on the button, and
        // jumpDrawablesToCurrentState makes it appear without an animated state change.
        DrawableCompat.setTint(mRemoteIndicatorDrawable, getResources().getColor(R.color.white));
        mMediaRouteButton.setRemoteIndicatorDrawable(mRemoteIndicatorDrawable);
        mMediaRouteButton.jumpDrawablesToCurrentState();

        // Links the button to the Cast session so it shows devices and connection state.
        castContext.setUpMediaRouteButton(mMediaRouteButton);
    }

    private View.OnClickListener backPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons by view id; back goes through the same ad counter
            // as the system back key.
            if (v.getId() == R.id.imgBack) {
                onBackPressed();
            } else if (v.getId() == R.id.imgPlay && episodes != null && episodes.size() > 0) {
                Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
                intent.putExtra(AppConfig.nextEpisodeKey, false);
                intent.putExtra(AppConfig.movieImdbIdKey, shareUrl);
                intent.putExtra(AppConfig.movieIdKey, tmdbId);
                intent.putExtra(AppConfig.movieTitleKey, showTitle);
                intent.putExtra(AppConfig.movieYearKey, originalTitle);
                intent.putExtra(AppConfig.movieThumbKey, posterUrl);
                intent.putExtra(AppConfig.movieCoverKey, imdbId);
                intent.putExtra(AppConfig.movieTypeKey, mediaType);
                // The season extras are sent only when the seasons list came with the intent.
                if (seasons != null) {
                    intent.putExtra(AppConfig.seasonNumberKey, season);
                    intent.putExtra(AppConfig.seasonsKey, seasons);
                }

                if (episodes != null) {
                    intent.putExtra(AppConfig.episodeNumberKey, (Parcelable) episodes.get(0));
                    intent.putExtra(AppConfig.episodesKey, episodes);
                }
                startActivity(intent);
            }
        }
    };

    private void showVideoAd() {
        // Unity Ads is tried first, then the IronSource interstitial; if neither is ready the
        // screen simply finishes. When an ad does show, its close or finish callback ends the
        // activity.
        if (UnityAds.isReady(AppConfig.videoAdsType)) {
            UnityAds.show(this, AppConfig.videoAdsType);
        } else {
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial("video");
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    // Every fourth back press shows a video ad instead of closing right away
    private void handleBack() {
        // The counter lives in preferences, so it persists across screens and launches. Example:
        // stored 2, becomes 3 and the activity finishes; on the next visit 3 resets to 0 and a
        // video ad is shown.
        int countEp = prefs.getInt(AppConfig.showAdsEpisodeCountKey, 0);
        if (countEp == 3) {
            prefs.putInt(AppConfig.showAdsEpisodeCountKey, 0);
            showVideoAd();
        } else {
            countEp = countEp + 1;
            prefs.putInt(AppConfig.showAdsEpisodeCountKey, countEp);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here, to move focus across the back, check and play row
        // with left and right, and between that row and the list with down and up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (backButton.isFocused()) {
                    watchCheck.requestFocus();
                    return true;
                } else if (watchCheck.isFocused()) {
                    playButton.requestFocus();
                    return true;
                } else if (playButton.isFocused()) {
                    // Right on the last button and left on the first are consumed, so focus stays
                    // in the row.
                    return true;
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (playButton.isFocused()) {
                    watchCheck.requestFocus();
                    return true;
                } else if (watchCheck.isFocused()) {
                    backButton.requestFocus();
                    return true;
                } else if (backButton.isFocused()) {
                    return true;
                }
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && (playButton.isFocused() || watchCheck.isFocused() || backButton.isFocused())) {
                episodeList.requestFocus();
                return true;
            }

            // Up from the first list row returns focus to the back button; other rows keep the
            // list's own up handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && episodeList.isFocused() && episodeList.getSelectedItemPosition() == 0) {
                backButton.requestFocus();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any pending banner request when the screen is no longer visible, not only at
        // release.
        if (amazonAdRequest != null) {
            amazonAdRequest.stop();
        }
    }

    private void sendWatched(int episodeNumber) {
        // Without a stored token nothing is sent and the change stays only in the local database.
        String token = prefs.getString(AppConfig.tokenKey);
        if (!TextUtils.isEmpty(token)) {
            JsonObject parent = new JsonObject();
            JsonObject ids = new JsonObject();
            ids.addProperty("tmdb", tmdbId);
            parent.add("ids", ids);
            JsonArray arrShow = new JsonArray();
            // This local array shadows the seasons field; it is the payload's seasons list, not
            // the intent data.
            JsonArray seasons = new JsonArray();
            JsonObject seasonNumber = new JsonObject();
            seasonNumber.addProperty("number", season.getNumber());
            JsonArray arrEpisodes = new JsonArray();
            JsonObject episode = new JsonObject();
            episode.addProperty("number", episodeNumber);
            arrEpisodes.add(episode);
            seasonNumber.add("episodes", arrEpisodes);
            seasons.add(seasonNumber);
            parent.add("seasons", seasons);
            arrShow.add(parent);
            // Sends, for example with season 2 and episode 5,
            // [{"ids":{"tmdb":id},"seasons":[{"number":2,"episodes":[{"number":5}]}]}]; the result
            // and any error are ignored, and the disposable is kept for releaseViews.
            watchedRequest = ApiRequests.postTraktEntries(arrShow, "shows", token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) throws Exception {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                        }
                    });
        }
    }

    /**
     * Builds the same single-episode payload as sendWatched and posts it through postTraktHistory,
     * again only when a token is stored.
     */
    private void sendUnwatched(int episodeNumber) {
        String token = prefs.getString(AppConfig.tokenKey);
        if (!TextUtils.isEmpty(token)) {
            JsonObject parent = new JsonObject();
            JsonObject ids = new JsonObject();
            ids.addProperty("tmdb", tmdbId);
            parent.add("ids", ids);
            JsonArray arrShow = new JsonArray();
            JsonArray seasons = new JsonArray();
            JsonObject seasonNumber = new JsonObject();
            seasonNumber.addProperty("number", season.getNumber());
            JsonArray arrEpisodes = new JsonArray();
            JsonObject episode = new JsonObject();
            episode.addProperty("number", episodeNumber);
            arrEpisodes.add(episode);
            seasonNumber.add("episodes", arrEpisodes);
            seasons.add(seasonNumber);
            parent.add("seasons", seasons);
            arrShow.add(parent);
            unwatchedRequest = ApiRequests.postTraktHistory(arrShow, "shows", token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) throws Exception {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                        }
                    });
        }
    }
}
