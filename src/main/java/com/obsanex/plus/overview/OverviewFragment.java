/*
 * Shows the detail page for one movie or TV show and launches playback, trailer and cast screens
 * from it. setupData needs initViews to have bound the widgets; it then reads the arguments
 * Bundle, fills the widgets and starts the credit, status, trailer and banner requests. RxJava
 * delivers the network results on the main thread, where they write fields such as trailerKey and
 * castList that the click handlers read later. mediaType 0 is treated as a movie and 1 as a TV
 * show, which picks the API path segment, the visible widgets and how play works. Subscriptions
 * are released in two places, onDestroyView and unbindViews.
 */
package com.obsanex.plus.overview;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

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
import com.obsanex.plus.CastDetailActivity;
import com.obsanex.plus.LinkActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.TrailerActivity;
import com.obsanex.plus.adapter.CastAdapter;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.model.Cast;
import com.obsanex.plus.model.Episode;
import com.obsanex.plus.model.Season;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.parse.ContentSelectLogger;
import com.obsanex.plus.parse.ResponseMapper;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class OverviewFragment extends BaseFragment {
    private TextView overviewText;
    private LinearLayout bannerContainer;
    private TextView overviewTitle;
    private TextView nameText;
    private TextView yearText;
    private TextView rateText;
    private TextView durationText;
    private TextView playButton;
    private TextView trailerButton;
    private ImageView thumbImage;
    private ImageView durationIcon;
    private HListView creditList;
    private TextView playNewEpisodeButton;
    private NestedScrollView scrollView;
    private TextView statusText;

    /**
     * Kept so unbindViews can stop the banner request started by loadAdBanner.
     */
    private DTBAdRequest adRequest;


    LayoutInflater layoutInflater;
    private ArrayList<Cast> castList;
    /**
     * Routes clicks from the trailer, play and new-episode buttons by view id; setupData attaches
     * it to all three.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tvTrailer) {
                openTrailer();
            } else if (v.getId() == R.id.tvPlay) {
                // Logging treats every non-zero mediaType as a TV show tagged S1E1, while the play
                // branch below sends only mediaType 1 to playFirstEpisode and lets any other value
                // take the movie path.
                if (mediaType == 0)
                    ContentSelectLogger.logSelectContent("Movie",getActivity(), "Click play", name);
                else ContentSelectLogger.logSelectContent("TVShow",getActivity(), "Click play", name+"-S1E1");
                if (mediaType == 1) playFirstEpisode();
                else {
                    FilmDatabaseHelper filmDatabaseHelper = new FilmDatabaseHelper(getHostContext());
                    // Resume point for the movie, looked up with its id as a string, an empty
                    // string and 0, and forwarded to LinkActivity under durationCurrentKey.
                    long durationCurrent = filmDatabaseHelper.getPlaybackPosition(String.valueOf(mediaId), "", 0);
                    Intent linkIntent = new Intent(getHostContext(), LinkActivity.class);
                    // imdbId is sent under the IMDb-id key and genreName under the year key. These
                    // are the same keys setupData reads them from, so the values round-trip
                    // unchanged.
                    linkIntent.putExtra(AppConfig.movieImdbIdKey, imdbId);
                    linkIntent.putExtra(AppConfig.nextEpisodeKey, false);
                    linkIntent.putExtra(AppConfig.movieIdKey, mediaId);
                    linkIntent.putExtra(AppConfig.movieTitleKey, name);
                    linkIntent.putExtra(AppConfig.movieYearKey, genreName);
                    linkIntent.putExtra(AppConfig.movieThumbKey, thumbUrl);
                    linkIntent.putExtra(AppConfig.movieCoverKey, origin);
                    linkIntent.putExtra(AppConfig.movieTypeKey, mediaType);
                    linkIntent.putExtra(AppConfig.durationCurrentKey, durationCurrent);
                    startActivity(linkIntent);
                }
            } else if (v.getId() == R.id.tvPlayNewEpisode) {
                // Only TV shows react here; for a movie setupData hides this button.
                if (mediaType == 1) playLastEpisode();
            }
        }
    };
    /**
     * Season list from the arguments; the play methods read its first and last entries and do
     * nothing while it is null.
     */
    private ArrayList<Season> seasons;
    private long mediaId;
    private String overview;
    private String imdbId;
    private String name;
    private int runtime = 0;
    private AppPreferences settings;
    private double rating = 0;
    /**
     * Read from the year key, shown in yearText and passed as the second argument to findByTitle.
     */
    private String genreName;
    private String thumbUrl;
    private String origin;
    /**
     * 0 for a movie, 1 for a TV show; chooses the API path segment, the click behaviour and which
     * widgets setupData shows.
     */
    private int mediaType;
    /**
     * onDestroyView disposes the trailer, first and last subscriptions; unbindViews disposes the
     * cast and status ones.
     */
    private Disposable playFirstDisposable, playLastDisposable, castDisposable, trailerDisposable, statusDisposable;
    /**
     * Set by loadTrailer from the first video result and read by openTrailer when the trailer
     * button is clicked.
     */
    private String trailerKey;
    /**
     * Flag passed to ResponseMapper.parseEpisodes; playFirstEpisode takes it from the
     * hideEpisodeKey setting and playLastEpisode forces it true. The callback reads the field when
     * the response arrives, so a second tap before then changes the value the first response is
     * parsed with.
     */
    boolean userChecked = false;
    /**
     * Runs on the main thread after loadCast's request and rebuilds castList from the cast array
     * followed by the crew array, so 3 cast and 2 crew give positions 0-2 for actors and 3-4 for
     * crew.
     */
    private Consumer<JsonElement> castLoadedCallback = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement jsonElement) throws Exception {
            JsonArray credits = jsonElement.getAsJsonObject().get("cast").getAsJsonArray();
            castList = new ArrayList<Cast>();
            if (credits != null && credits.size() > 0) {
                for (int i = 0; i < credits.size(); i++) {
                    JsonObject jsonObject = credits.get(i).getAsJsonObject();
                    String character = jsonObject.get("character").getAsString();
                    String credit_id = jsonObject.get("credit_id").getAsString();
                    String name = jsonObject.get("name").getAsString();
                    long id = jsonObject.get("id").getAsLong();
                    String profileImg = "";
                    // A JSON null profile_path leaves profileImg empty, and the image is then not
                    // set on the Cast.
                    if (!jsonObject.get("profile_path").isJsonNull()) {
                        profileImg = jsonObject.get("profile_path").getAsString();
                    }
                    Cast cast = new Cast();
                    cast.setCharacter(character);
                    cast.setName(name);
                    cast.setCredit_id(credit_id);
                    cast.setPerson_id(id);
                    if (!TextUtils.isEmpty(profileImg)) {
                        cast.setImage(profileImg);
                    }
                    castList.add(cast);
                }
            }

            JsonArray crews = jsonElement.getAsJsonObject().get("crew").getAsJsonArray();
            if (crews != null && crews.size() > 0) {
                for (int i = 0; i < crews.size(); i++) {
                    JsonObject jsonObject = crews.get(i).getAsJsonObject();
                    String credit_id = jsonObject.get("credit_id").getAsString();
                    String name = jsonObject.get("name").getAsString();
                    long id = jsonObject.get("id").getAsLong();
                    String profileImg = "";
                    if (!jsonObject.get("profile_path").isJsonNull()) {
                        profileImg = jsonObject.get("profile_path").getAsString();
                    }
                    Cast cast = new Cast();
                    // Crew entries get an empty character so they share the Cast shape with
                    // actors.
                    cast.setCharacter("");
                    cast.setName(name);
                    cast.setCredit_id(credit_id);
                    cast.setPerson_id(id);
                    if (!TextUtils.isEmpty(profileImg)) {
                        cast.setImage(profileImg);
                    }
                    castList.add(cast);
                }
            }
            // Adapter and item listener are replaced on every response; the listener indexes
            // castList, the same list the adapter shows, so positions line up.
            castAdapter = new CastAdapter(castList, getHostContext(), delegate);
            creditList.setAdapter(castAdapter);
            creditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> hListView, View view, int position, long id) {
                    Intent castIntent = new Intent(getHostContext(), CastDetailActivity.class);
                    // The cast to Parcelable selects the Parcelable overload of putExtra.
                    castIntent.putExtra(CastDetailActivity.castKey, (Parcelable) castList.get(position));
                    startActivity(castIntent);
                }
            });
        }
    };
    private CastAdapter castAdapter;

    /**
     * setupData reads the AppConfig keys from this Bundle; while it stays empty, every read there
     * yields 0, 0.0 or null.
     */
    public static OverviewFragment newInstance() {
        Bundle args = new Bundle();

        OverviewFragment fragment = new OverviewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Empties the banner area after a failed ad load and sets its size to full width and content
     * height; the cast requires the container's layout params to be RelativeLayout params.
     */
    private void resetBannerContainer() {
        if (bannerContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bannerContainer.removeAllViews();
        }
    }

    /**
     * Disposes the subscriptions started by loadTrailer and the two play methods; the cast and
     * status subscriptions and the ad request are released in unbindViews instead.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (trailerDisposable != null) {
            trailerDisposable.dispose();
        }
        if (playFirstDisposable != null) {
            playFirstDisposable.dispose();
        }
        if (playLastDisposable != null) {
            playLastDisposable.dispose();
        }

    }

    /**
     * Width in dp is pixel width over density, truncated, so 1080 px at density 2.75 gives 392.
     * With no live activity the size is a fixed 320x50.
     */
    private AdSize getBannerAdSize() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);

            // Get adaptive banner for orientation and width
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
        } else {
            return new AdSize(320, 50);
        }
    }

    /**
     * The type segment is movie for mediaType 0 and tv for any other value. Errors are dropped,
     * leaving the credit list as it was.
     */
    private void loadCast() {
        String type = mediaType == 0 ? "movie" : "tv";
        castDisposable = ApiRequests
                .getCredits(getHostContext(), type, mediaId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(castLoadedCallback, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                });
    }


    /**
     * Fetches the last entry of seasons and starts LinkActivity at the last parsed episode;
     * seasons must be non-empty, since it indexes size() - 1.
     */
    private void playLastEpisode() {
        userChecked = true;
        if (seasons != null && mediaType == 1) {
            playLastDisposable = ApiRequests.fetchSeason(getHostContext(), String.valueOf(mediaId), String.valueOf(seasons.get(seasons.size() - 1).getNumber()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) {
                            // A null result shows the toast; an empty list makes the size() - 1
                            // index throw, and RxJava's lambda subscriber hands that to the error
                            // consumer, which shows the same toast.
                            ArrayList<Episode> episodes = ResponseMapper.parseEpisodes(jsonElement, userChecked);
                            if (episodes != null) {
                                Intent intent = new Intent(getHostContext(), LinkActivity.class);
                                intent.putExtra(AppConfig.nextEpisodeKey, false);
                                intent.putExtra(AppConfig.movieImdbIdKey, imdbId);
                                intent.putExtra(AppConfig.movieIdKey, mediaId);
                                intent.putExtra(AppConfig.movieTitleKey, name);
                                intent.putExtra(AppConfig.movieYearKey, genreName);
                                intent.putExtra(AppConfig.movieThumbKey, thumbUrl);
                                intent.putExtra(AppConfig.movieCoverKey, origin);
                                intent.putExtra(AppConfig.movieTypeKey, mediaType);
                                // The season and episode extras carry whole objects rather than
                                // numbers, along with the full season and episode lists.
                                intent.putExtra(AppConfig.seasonNumberKey, (Parcelable) seasons.get(seasons.size() - 1));
                                intent.putExtra(AppConfig.episodeNumberKey, episodes.get(episodes.size() - 1));
                                intent.putExtra(AppConfig.seasonsKey, seasons);
                                intent.putExtra(AppConfig.episodesKey, episodes);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getHostContext(), "Season not available", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            Toast.makeText(getHostContext(), "Season not available", Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }

    /**
     * Fetches the first entry of seasons and starts LinkActivity at the first parsed episode, with
     * the same extras as playLastEpisode; seasons must be non-empty.
     */
    private void playFirstEpisode() {
        // Needs initViews to have set settings, since the parse flag here follows the
        // hideEpisodeKey preference.
        userChecked = settings.getBoolean(AppConfig.hideEpisodeKey);
        if (seasons != null && mediaType == 1) {
            playFirstDisposable = ApiRequests.fetchSeason(getHostContext(), String.valueOf(mediaId), String.valueOf(seasons.get(0).getNumber()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) throws Exception {
                            ArrayList<Episode> episodes = ResponseMapper.parseEpisodes(jsonElement, userChecked);
                            if (episodes != null) {
                                Intent intent = new Intent(getHostContext(), LinkActivity.class);
                                intent.putExtra(AppConfig.movieImdbIdKey, imdbId);
                                intent.putExtra(AppConfig.nextEpisodeKey, false);
                                intent.putExtra(AppConfig.movieIdKey, mediaId);
                                intent.putExtra(AppConfig.movieTitleKey, name);
                                intent.putExtra(AppConfig.movieYearKey, genreName);
                                intent.putExtra(AppConfig.movieThumbKey, thumbUrl);
                                intent.putExtra(AppConfig.movieCoverKey, origin);
                                intent.putExtra(AppConfig.movieTypeKey, mediaType);
                                intent.putExtra(AppConfig.seasonNumberKey, (Parcelable) seasons.get(0));
                                intent.putExtra(AppConfig.episodeNumberKey, episodes.get(0));
                                intent.putExtra(AppConfig.seasonsKey, seasons);
                                intent.putExtra(AppConfig.episodesKey, episodes);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getHostContext(), "Season not available", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            Toast.makeText(getHostContext(), "Season not available", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Looks up a status by name and genreName; a non-empty status is shown and starts the roughly
     * 15 s blink. An empty status or a failed call leaves statusText as the layout set it.
     */
    private void loadStatus() {
        statusDisposable = ApiRequests.findByTitle(name, genreName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement jsonElement) throws Exception {
                        String status = jsonElement.getAsJsonObject().get("status").getAsString();
                        if (!TextUtils.isEmpty(status)) {
                            statusText.setText(status);
                            statusText.setVisibility(View.VISIBLE);
                            blinkText(statusText);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }


    /**
     * Keeps only the first video result's key in trailerKey, and hides the trailer button when
     * that key is present but empty.
     */
    private void loadTrailer() {
        String type = mediaType == 0 ? "movie" : "tv";
        trailerDisposable = ApiRequests.getVideos(getHostContext(), type, mediaId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) {
                        // If results is absent or empty, trailerButton keeps whatever visibility the layout
                        // gave it.
                        if (jsonElement.getAsJsonObject().has("results") && jsonElement.getAsJsonObject().get("results").getAsJsonArray().size() > 0) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject().get("results").getAsJsonArray().get(0).getAsJsonObject();

                            if (jsonObject != null) {
                                trailerKey = jsonObject.get("key").getAsString();
                                if (!TextUtils.isEmpty(trailerKey)) {
                                    trailerButton.setVisibility(View.VISIBLE);
                                } else {
                                    trailerButton.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });
    }


    /**
     * When AppUtils reports a browser preference, or when neither the phone nor the TV YouTube
     * package is installed, the watch URL for trailerKey opens with ACTION_VIEW; otherwise
     * TrailerActivity plays it in-app with the title and type.
     */
    private void openTrailer() {
        if (AppUtils.prefersExternalBrowser(getHostContext())) {
            String url = "https://www.youtube.com/watch?v=" + trailerKey;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            if (AppUtils.isPackageInstalled("com.google.android.youtube", getHostContext()) || AppUtils.isPackageInstalled("com.google.android.youtube.tv", getHostContext())) {
                Intent intent = new Intent(getHostContext(), TrailerActivity.class);
                intent.putExtra(TrailerActivity.youtubeIdKey, trailerKey);
                intent.putExtra(AppConfig.movieTitleKey, name);
                intent.putExtra(AppConfig.movieTypeKey, mediaType);
                startActivity(intent);
            } else {
                String url = "https://www.youtube.com/watch?v=" + trailerKey;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
    }


    /**
     * Requests one 728x90 banner for the AdSlots.imageUpTV slot. A failed request or a failed
     * render both empty the container through resetBannerContainer; on success the view is built
     * only while the activity is alive.
     */
    private void loadAdBanner() {
        adRequest = new DTBAdRequest();
        adRequest.setSizes(new DTBAdSize(728, 90, AdSlots.imageUpTV));
        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                resetBannerContainer();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Bundle renderingBundle = dtbAdResponse.getRenderingBundle();
                    DTBAdView view = new DTBAdView(getActivity(), new DTBAdBannerListener() {
                        @Override
                        public void onAdLoaded(View view) {

                        }

                        @Override
                        public void onAdFailed(View view) {
                            resetBannerContainer();
                        }

                        @Override
                        public void onAdClicked(View view) {

                        }

                        @Override
                        public void onAdLeftApplication(View view) {

                        }

                        @Override
                        public void onAdOpen(View view) {

                        }

                        @Override
                        public void onAdClosed(View view) {

                        }

                        @Override
                        public void onImpressionFired(View view) {

                        }
                    });
                    // The view renders from the response's rendering bundle and then replaces
                    // whatever the container held; the null check covers a container that
                    // initViews did not find.
                    view.fetchAd(renderingBundle);
                    if (bannerContainer != null) {
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(view);
                    }
                }
            }

        });
    }


    /**
     * Shows a 320x50 banner for the banner placement, attaching the view before load so it is
     * already in the hierarchy when content arrives.
     */
    private void loadFallbackBanner() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            BannerListener listener = new BannerListener();
            BannerView bannerView = new BannerView(getActivity(), "banner", new UnityBannerSize(320, 50));
            bannerView.setListener(listener);
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerView);
            }
            bannerView.load();
        }

    }

    /**
     * Needs initViews to have run and getView() to be non-null for the watch-list button. Fills
     * the page from the arguments, then starts the credit, status and trailer requests and finally
     * the banner request.
     */
    @Override
    public void setupData() {
        layoutInflater = (LayoutInflater) getHostContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (getArguments() != null) {
            mediaId = getArguments().getLong(AppConfig.movieIdKey);
            overview = getArguments().getString(AppConfig.overviewKey);
            imdbId = getArguments().getString(AppConfig.movieImdbIdKey);
            thumbUrl = getArguments().getString(AppConfig.movieThumbKey);
            origin = getArguments().getString(AppConfig.movieCoverKey);
            name = getArguments().getString(AppConfig.movieTitleKey);
            seasons = getArguments().getParcelableArrayList(AppConfig.seasonsKey);
            genreName = getArguments().getString(AppConfig.movieYearKey);
            mediaType = getArguments().getInt(AppConfig.movieTypeKey);
            runtime = getArguments().getInt(AppConfig.movieRuntimeKey);
            rating = getArguments().getDouble(AppConfig.movieRateKey);
        }
        Context context = getHostContext();
        // The ad SDK is registered with the AdSlots.imageUp id before loadAdBanner issues its
        // request at the end of this method.
        AdRegistration.getInstance(AdSlots.imageUp, context);
        AdRegistration.useGeoLocation(true);
        if (!TextUtils.isEmpty(overview)) {
            // The overview is parsed as HTML, so tags in it are rendered rather than shown as
            // text.
            overviewText.setText(Html.fromHtml(overview));
            overviewTitle.setVisibility(View.VISIBLE);
        } else {
            overviewTitle.setVisibility(View.GONE);
        }
        nameText.setText(name);
        // Loads the thumbnail through delegate with Glide, caching the source image on disk and
        // cropping to fill thumbImage.
        delegate.load(thumbUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .dontAnimate()
                .into(thumbImage);

        // A movie shows its runtime, e.g. 125 as 125 mins, and hides the new-episode button; a TV
        // show hides the duration and its icon and shows the button.
        if (mediaType == 0) {
            durationText.setText(runtime + " mins");
            playNewEpisodeButton.setVisibility(View.GONE);
        } else {
            durationText.setVisibility(View.GONE);
            durationIcon.setVisibility(View.GONE);
            playNewEpisodeButton.setVisibility(View.VISIBLE);
        }
        yearText.setText(genreName);
        // Rating is printed as a double, so 7.5 shows 7.5 and a missing value shows 0.0.
        rateText.setText(rating + "");
        // The three requests run concurrently, and each updates only its own widgets.
        loadCast();
        loadStatus();
        loadTrailer();
        trailerButton.setOnClickListener(clickListener);
        playNewEpisodeButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        View watchListButton = getView().findViewById(R.id.imgWatchList);
        // Mark and toggle are keyed by mediaId and mediaType; the toggle also passes the display
        // fields.
        showWatchListMark(watchListButton, mediaId, mediaType);
        watchListButton.setOnClickListener(v -> toggleWatchList(v, mediaId, mediaType, name, genreName, thumbUrl, origin));
        loadAdBanner();
    }

    /**
     * This and the other button focus queries return false while their view is unbound.
     */
    public boolean isPlayFocused() {
        if (playButton != null) {
            return playButton.isFocused();
        }
        return false;
    }

    public boolean isNewEpisodeFocused() {
        if (playNewEpisodeButton != null) {
            return playNewEpisodeButton.isFocused();
        }
        return false;
    }


    /**
     * hasFocus is true when any item inside the list holds focus; there is no null check, so
     * initViews must have run.
     */
    public boolean isCastListFocused() {
        if (creditList.hasFocus()) {
            return true;
        }
        return false;
    }

    public boolean isTrailerFocused() {
        if (trailerButton != null) {
            return trailerButton.isFocused();
        }
        return false;
    }

    public void requestCastFocus() {
        if (creditList != null) {
            creditList.requestFocus();
        }
    }

    /**
     * Also scrolls to the top so the focused play button is on screen.
     */
    public void requestPlayFocus() {
        if (playButton != null) {
            playButton.requestFocus();
        }
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Called on the UI thread by ColorUpdateTask. With a single target value, ObjectAnimator reads
     * the start colour through the property's get and fades to targetColor over 30 ms;
     * ArgbEvaluator blends each channel instead of interpolating the packed int.
     */
    final void animateTextColor(TextView textView, Integer targetColor) {
        ObjectAnimator animation = ObjectAnimator.ofInt(textView, new Property<TextView, Integer>(int.class, "textColor") {
            @Override
            public Integer get(TextView object) {
                return object.getCurrentTextColor();
            }

            @Override
            public void set(TextView object, Integer value) {
                object.setTextColor(value);
            }
        }, new int[]{targetColor});
        animation.setDuration(30);
        animation.setEvaluator(new ArgbEvaluator());
        animation.setInterpolator(new DecelerateInterpolator(2));
        animation.start();
    }

    /**
     * Red is passed first, so the text turns red on step 0 and ends on white after the 50 steps.
     */
    private void blinkText(TextView textView) {
        int whiteColor = getResources().getColor(R.color.white);
        int redColor = getResources().getColor(R.color.red);
        ColorBlinkThread blinkThread = new ColorBlinkThread(this, redColor, whiteColor, textView);
        blinkThread.start();
    }

    /**
     * Listener for the banner from loadFallbackBanner; every callback is empty.
     */
    private class BannerListener implements BannerView.IListener {

        @Override
        public void onBannerLoaded(BannerView bannerView) {

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {

        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }
    }

    /**
     * Binds the widgets and the preferences; setupData, the click handlers and isCastListFocused
     * use several of these fields without null checks.
     */
    @Override
    public void initViews(View view) {
        settings = AppPreferences.getInstance(getHostContext());
        bannerContainer = (LinearLayout) view.findViewById(R.id.bannerContainer);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        overviewText = (TextView) view.findViewById(R.id.tvOverview);
        nameText = (TextView) view.findViewById(R.id.tvName);
        thumbImage = (ImageView) view.findViewById(R.id.imgThumb);
        overviewTitle = (TextView) view.findViewById(R.id.tvTitleOverView);
        yearText = (TextView) view.findViewById(R.id.tvYear);
        rateText = (TextView) view.findViewById(R.id.tvRate);
        durationText = (TextView) view.findViewById(R.id.tvDuration);
        durationIcon = (ImageView) view.findViewById(R.id.imgDuration);
        playButton = (TextView) view.findViewById(R.id.tvPlay);
        playNewEpisodeButton = (TextView) view.findViewById(R.id.tvPlayNewEpisode);
        trailerButton = (TextView) view.findViewById(R.id.tvTrailer);
        creditList = (HListView) view.findViewById(R.id.grCredit);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
    }

    /**
     * Releases the cast and status subscriptions and stops the ad request; the other subscriptions
     * are disposed in onDestroyView.
     */
    @Override
    public void unbindViews() {
        if (castDisposable != null) {
            castDisposable.dispose();
        }
        if (adRequest != null) {
            adRequest.stop();
        }
        if (statusDisposable != null) {
            statusDisposable.dispose();
        }
    }

    /**
     * Layout whose ids initViews looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_overview;
    }

}
