/*
 * Finds the stream links for one movie or episode and hands the chosen one to a player, a cast
 * session, a download or the clipboard. setupData reads the title's extras into a MediaQuery and
 * starts six search chains at once. Each chain adds rows to the shared links list as they arrive
 * and finishes through chainEnded, whose counter hides the spinner after the last one. A tap or a
 * menu action goes to resolveLink, which copies the link and picks a per-host callback; those
 * callbacks then call back into the play methods and static helpers here. The subtitle button runs
 * a separate flow: language choice, two searches counted the same way, then download, unzip and a
 * UTF-8 rewrite whose file path joins subtitleFiles for the next play intent.
 */
package com.obsanex.plus;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsanex.plus.adapter.LangAdapter;
import com.obsanex.plus.adapter.LinkAdapter;
import com.obsanex.plus.adapter.SubtitlesAdapter;
import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.callback.SelectionCallback;
import com.obsanex.plus.callback.SourceListCallback;
import com.obsanex.plus.callback.StreamCallback;
import com.obsanex.plus.callback.SubtitleCallback;
import com.obsanex.plus.callback.SubtitleListCallback;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.core.StreamTarget;
import com.obsanex.plus.model.Episode;
import com.obsanex.plus.model.Lang;
import com.obsanex.plus.model.Link;
import com.obsanex.plus.model.Recent;
import com.obsanex.plus.model.Subtitles;
import com.obsanex.plus.model.source_model.MovieResultFind;
import com.obsanex.plus.moviesjoy.MovieLinkListener;
import com.obsanex.plus.moviesjoy.MoviesJoyScraper;
import com.obsanex.plus.parse.ContentSelectLogger;
import com.obsanex.plus.primewire.PrimewireSearchTask;
import com.obsanex.plus.primewire.PrimewireVersionTask;
import com.obsanex.plus.primewire.SearchResultListener;
import com.obsanex.plus.scrape.EpisodeUrlTask;
import com.obsanex.plus.scrape.LinkItem;
import com.obsanex.plus.scrape.ListTask;
import com.obsanex.plus.scrape.PageUrlTask;
import com.obsanex.plus.scraper.EpisodeSearchTask;
import com.obsanex.plus.scraper.EpisodeUrlListener;
import com.obsanex.plus.scraper.LinkFetchTask;
import com.obsanex.plus.scraper.LinkListener;
import com.obsanex.plus.scraper.MediaQuery;
import com.obsanex.plus.scraper.MovieSearchTask;
import com.obsanex.plus.scraper.MovieUrlListener;
import com.obsanex.plus.scraper.PagesListener;
import com.obsanex.plus.scraper.SearchPagesTask;
import com.obsanex.plus.scraper2.LinkScraperTask;
import com.obsanex.plus.search.MovieCallback;
import com.obsanex.plus.search.MovieDetailTask;
import com.obsanex.plus.search.MovieListCallback;
import com.obsanex.plus.seriesnine.SeriesNineScraper;
import com.obsanex.plus.service.SaveRecentService;
import com.obsanex.plus.task.HostSourceTask;
import com.obsanex.plus.task.OpenSubtitlesSearchTask;
import com.obsanex.plus.task.SubsceneSearchTask;
import com.obsanex.plus.task.SubtitleFileLoadTask;
import com.obsanex.plus.task.VidozaSourceTask;

import org.jsoup.Jsoup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import pl.droidsonroids.casty.Casty;
import pl.droidsonroids.casty.MediaData;

/**
 * Lists the links the link sites give for a movie or an episode. A tap resolves a link with the default action,
 * a long press offers the actions; the host's callback (MixdropCallback and the like) then runs the action.
 */
public class LinkActivity extends BaseActivity {

    /**
     * Created once in initViews and reused by every resolveLink call, which shows it before any
     * host is asked.
     */
    ProgressDialog checkDialog;

    /**
     * Stays null on a TV device, where initViews creates no cast session.
     */
    Casty casty;

    private TextView titleView;

    private ProgressBar loadingView;

    private TextView emptyView;

    private ListView linkList;

    /**
     * The rows behind linkAdapter, in arrival order from all chains. Tap and long press read it by
     * list position, so every add is followed by notifyDataSetChanged to keep the two in step.
     */
    private ArrayList<Link> links = new ArrayList<>();

    private LinkAdapter linkAdapter;

    private AppPreferences prefs;

    /**
     * Built once in setupData and shared by every link site's task; a type of 1 marks a show and
     * selects the show-only chains.
     */
    private MediaQuery mediaQuery;

    // The link sites' chains still running; "none found" waits for the last
    private int chains;

    private SeriesNineScraper seriesNineScraper;

    private MoviesJoyScraper moviesJoyScraper;

    private long movieId;

    private String title;

    private String year;

    private String thumb;

    private String cover;

    /**
     * Taken from the extras with 0 as the default and written to the history entry; searchLinks
     * reads the same value back through mediaQuery.
     */
    private int mediaType;

    /**
     * The resume point from the extras, 0 when absent, recorded by saveRecent unchanged.
     */
    private long durationCurrent;

    /**
     * Null for a movie. When set, it supplies the season and episode for the link searches, the
     * title line, both subtitle searches and the history entry.
     */
    private Episode episode;

    /**
     * Filled by both subtitle searches of one round and cleared when the next round starts; the
     * result dialog reads from it by position.
     */
    private ArrayList<Subtitles> foundSubtitles = new ArrayList<>();

    /**
     * Set to 2 for each round and counted down by subtitleSearchDone, so the result dialog waits
     * for both searches.
     */
    private int subtitleSearches;

    /** The subtitle files loaded here, the last one chosen last; the next play intent names them. */
    private ArrayList<String> subtitleFiles = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_link;
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.tvTitle);
        loadingView = findViewById(R.id.loading);
        emptyView = findViewById(R.id.tvEmpty);
        linkList = findViewById(R.id.listview);
        prefs = AppPreferences.getInstance(getApplicationContext());
        checkDialog = new ProgressDialog(this);
        checkDialog.setMessage(getString(R.string.link_checking));
        findViewById(R.id.tvSubtitles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguages();
            }
        });
        // As on the episode screen, casting is offered outside TV mode only
        if (!AppUtils.isTvDevice(this)) {
            casty = Casty.create(this);
        }
    }

    @Override
    public void setupData() {
        // The numeric extras fall back to 0 and the text extras to null when absent; the Episode
        // is read as a Parcelable under the episode number key.
        movieId = getIntent().getLongExtra(AppConfig.movieIdKey, 0);
        title = getIntent().getStringExtra(AppConfig.movieTitleKey);
        year = getIntent().getStringExtra(AppConfig.movieYearKey);
        thumb = getIntent().getStringExtra(AppConfig.movieThumbKey);
        cover = getIntent().getStringExtra(AppConfig.movieCoverKey);
        mediaType = getIntent().getIntExtra(AppConfig.movieTypeKey, 0);
        durationCurrent = getIntent().getLongExtra(AppConfig.durationCurrentKey, 0);
        episode = getIntent().getParcelableExtra(AppConfig.episodeNumberKey);

        mediaQuery = new MediaQuery();
        mediaQuery.setTitle(title);
        // The link site names its titles "Title (year)", which MovieSearchTask matches with the release year
        mediaQuery.setReleaseDate(year);
        mediaQuery.setType(mediaType);
        titleView.setText(title);
        if (episode != null) {
            // The episode's own season: the season extra can be another one after the season list was reversed
            mediaQuery.setSeason(episode.getSeason_number());
            mediaQuery.setEpisode(episode.getEpisode_number());
            // For season 2, episode 5, the title line is link_episode_title filled with the title,
            // 2 and 5.
            titleView.setText(getString(R.string.link_episode_title, title, episode.getSeason_number(), episode.getEpisode_number()));
        }

        linkAdapter = new LinkAdapter(links, this);
        linkList.setAdapter(linkAdapter);
        linkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The default action is an int preference, 0 when never set, and goes to the same
                // resolveLink that the long-press menu uses.
                resolveLink(links.get(position), prefs.getInt(AppConfig.action_default_click_link, 0));
            }
        });
        linkList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                showActions(links.get(position));
                return true;
            }
        });
        // Runs last, once the adapter is attached, because the chains add rows through
        // linkAdapter.
        searchLinks();
    }

    /**
     * Every link site that serves the title's kind, at once; each chain ends with chainEnded(). 5movies' chain: its
     * search pages, the title's page among them, for a show the episode's page, then the links of that page.
     */
    private void searchLinks() {
        // One per chain started below: the server lists, the two scrapers, the version search, the
        // show or film chain (only one of that pair runs), and the search-pages chain. The film
        // chain can raise it further while it runs.
        chains = 6;
        searchServerLists();
        searchSeriesNine();
        searchMoviesJoy();
        searchPrimewire();
        if (mediaQuery.getType() == 1) {
            searchShowPage();
        } else {
            searchSolarMovie();
        }
        SearchPagesTask pagesTask = new SearchPagesTask();
        pagesTask.setListener(new PagesListener() {
            @Override
            public void onNoResults() {
                chainEnded();
            }

            @Override
            public void onPagesFound(ArrayList<String> pages) {
                // The pages are tried one by one from index 0.
                searchPage(pages, 0);
            }
        });
        pagesTask.execute(mediaQuery);
    }

    /**
     * Tries the pages in order and stops at the first one that yields the title's URL. For three
     * pages where page 0 gives nothing, index 1 is tried next; if all three give nothing, index 3
     * equals the size and the chain ends. An empty list ends the chain at once.
     */
    private void searchPage(final ArrayList<String> pages, final int index) {
        if (index == pages.size()) {
            chainEnded();
            return;
        }
        MovieSearchTask searchTask = new MovieSearchTask(pages.get(index));
        searchTask.setListener(new MovieUrlListener() {
            @Override
            public void onUrlFound(String url) {
                if (TextUtils.isEmpty(url)) {
                    searchPage(pages, index + 1);
                } else if (mediaQuery.getType() == 1) {
                    // For a show, the title's page is only a step; the episode's page is looked up
                    // from it.
                    searchEpisode(url);
                } else {
                    fetchLinks(url);
                }
            }
        });
        searchTask.execute(mediaQuery);
    }

    private void searchEpisode(String pageUrl) {
        EpisodeSearchTask episodeTask = new EpisodeSearchTask();
        episodeTask.setListener(new EpisodeUrlListener() {
            @Override
            public void onUrlFound(String url) {
                if (TextUtils.isEmpty(url)) {
                    // A page without the wanted episode ends the chain with no rows from it.
                    chainEnded();
                } else {
                    fetchLinks(url);
                }
            }
        });
        episodeTask.execute(pageUrl, String.valueOf(mediaQuery.getSeason()), String.valueOf(mediaQuery.getEpisode()));
    }

    private void fetchLinks(String url) {
        LinkFetchTask fetchTask = new LinkFetchTask() {
            @Override
            protected void onPostExecute(Void result) {
                // Ends the chain when the task finishes, whether or not any link was found.
                chainEnded();
            }
        };
        fetchTask.setListener(new LinkListener() {
            @Override
            public void onLinkFound(final Link link) {
                // Called on the task's thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addLink(link);
                    }
                });
            }
        });
        fetchTask.execute(url);
    }

    /**
     * watchserieshd.co: the title's (or the season's) page of servers.
     */
    private void searchServerLists() {
        LinkScraperTask scraperTask = new LinkScraperTask() {
            @Override
            protected void onPostExecute(ArrayList<LinkItem> items) {
                super.onPostExecute(items);
                chainEnded();
            }
        };
        scraperTask.setListener(new SourceListCallback() {
            @Override
            public void onSourcesLoaded(ArrayList<LinkItem> items) {
                // Each item becomes a row named with this prefix followed by the item's title.
                addLinks("WatchSeries - ", items);
            }
        });
        scraperTask.execute(mediaQuery);
    }

    private void searchSeriesNine() {
        seriesNineScraper = new SeriesNineScraper();
        seriesNineScraper.setListener(new com.obsanex.plus.seriesnine.LinkListener() {
            @Override
            public void onLink(Link link) {
                addLink(link);
            }

            @Override
            public void onFinished() {
                chainEnded();
            }
        });
        // Takes this activity as its context; releaseViews cancels the scraper through the field.
        seriesNineScraper.loadEpisode(mediaQuery, this);
    }

    private void searchMoviesJoy() {
        moviesJoyScraper = new MoviesJoyScraper();
        moviesJoyScraper.setListener(new MovieLinkListener() {
            @Override
            public void onLink(String url, String host, int type) {
                addLink("MoviesJoy - " + host, url);
            }

            @Override
            public void onFinished() {
                chainEnded();
            }
        });
        moviesJoyScraper.search(mediaQuery);
    }

    /**
     * primewire.ag: the title's page and its versions, which PrimewireVersionTask reads but keeps none of.
     */
    private void searchPrimewire() {
        new PrimewireSearchTask(new SearchResultListener() {
            @Override
            public void onResult(MovieResultFind result) {
                // When no title is found, the chain ends without a version lookup.
                if (result == null) {
                    chainEnded();
                    return;
                }
                // The versions add no rows; this task only marks the end of the chain.
                new PrimewireVersionTask() {
                    @Override
                    protected void onPostExecute(ArrayList<String> versions) {
                        chainEnded();
                    }
                }.execute(result);
            }
        }).execute(mediaQuery);
    }

    /**
     * watchepisodeseries1.com (shows only): the show's page, the episode's page on it, then its links.
     */
    private void searchShowPage() {
        PageUrlTask pageTask = new PageUrlTask(prefs);
        pageTask.setListener(new PageUrlTask.PageUrlListener() {
            @Override
            public void onResult(String url) {
                if (TextUtils.isEmpty(url)) {
                    chainEnded();
                } else {
                    searchShowEpisode(url);
                }
            }
        });
        pageTask.execute(mediaQuery);
    }

    private void searchShowEpisode(String pageUrl) {
        EpisodeUrlTask episodeTask = new EpisodeUrlTask(pageUrl);
        episodeTask.setListener(new EpisodeUrlTask.EpisodeUrlListener() {
            @Override
            public void onResult(String url) {
                // ListTask gives no links, without a request, for no page
                ListTask listTask = new ListTask();
                listTask.setMode(1);
                listTask.setListener(new ListTask.ListListener() {
                    @Override
                    public void onResults(ArrayList<LinkItem> items) {
                        // addLinks ignores a null list, so the chain still ends when nothing came
                        // back.
                        addLinks("WatchEpisode - ", items);
                        chainEnded();
                    }
                });
                listTask.execute(url);
            }
        });
        episodeTask.execute(mediaQuery);
    }

    /**
     * solarmovie.mom (films only): its search, then each found title's info, whose watch button is the link.
     */
    private void searchSolarMovie() {
        com.obsanex.plus.search.MovieSearchTask searchTask = new com.obsanex.plus.search.MovieSearchTask(mediaQuery);
        searchTask.setListener(new MovieListCallback() {
            @Override
            public void onResults(ArrayList<MovieResultFind> movies) {
                if (movies != null) {
                    for (MovieResultFind movie : movies) {
                        // Each result adds a chain before this search's own chainEnded below, so
                        // the count cannot reach zero while a detail lookup is pending. With two
                        // results and no other chain ended yet, 6 becomes 8, then 7 here, and 5
                        // after both details.
                        chains++;
                        MovieDetailTask detailTask = new MovieDetailTask(mediaQuery, movie);
                        detailTask.setListener(new MovieCallback() {
                            @Override
                            public void onResult(MovieResultFind found) {
                                // Each found title becomes one row under a fixed name, holding its
                                // detail URL.
                                addLink("SolarMovie", found.getUrlDetail());
                                chainEnded();
                            }
                        });
                        detailTask.execute(movie.getUrlDataRequest());
                    }
                }
                chainEnded();
            }
        });
        // The search text from mediaQuery is appended to the site's search path as is.
        searchTask.execute("https://solarmovie.mom/search/" + mediaQuery.getSearchQuery());
    }

    private void addLinks(String site, ArrayList<LinkItem> items) {
        // A null list adds nothing.
        if (items != null) {
            for (LinkItem item : items) {
                addLink(site + item.getTitle(), item.getUrl());
            }
        }
    }

    /**
     * Wraps a bare host name and URL in a Link; every row made this way gets the fixed quality
     * "HQ".
     */
    private void addLink(String host, String url) {
        Link link = new Link();
        link.setQuality("HQ");
        link.setHost(host);
        link.setUrl(url);
        addLink(link);
    }

    private void addLink(Link link) {
        links.add(link);
        linkAdapter.notifyDataSetChanged();
    }

    private void chainEnded() {
        // Pre-decrement: only the call that brings the count to exactly 0 hides the spinner, and
        // it shows the empty text only if no row came in by then.
        if (--chains == 0) {
            loadingView.setVisibility(View.GONE);
            if (links.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void releaseViews() {
        // Only the two scrapers held in fields are cancelled here.
        seriesNineScraper.cancel();
        moviesJoyScraper.cancel();
    }

    private void showActions(final Link link) {
        new AlertDialog.Builder(this)
                .setTitle(link.toString())
                .setItems(R.array.link_actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The chosen item's position picks the code from a parallel int array, so
                        // link_actions and link_action_codes must keep the same length and order.
                        resolveLink(link, getResources().getIntArray(R.array.link_action_codes)[which]);
                    }
                })
                .show();
    }

    /**
     * The link's host decides its callback. Vidoza pages have their own resolver; the other hosts' embed pages
     * share one; a link that is already a video file needs none.
     */
    void resolveLink(Link link, int action) {
        // Shown before the host lookup starts, also for the direct .mp4 case below.
        checkDialog.show();
        String url = link.getUrl();
        // The callbacks set the stream's address on the link they are given: a copy, so the listed one stays a page
        Parcel parcel = Parcel.obtain();
        // Writing the link to a Parcel and reading it back through CREATOR gives a separate Link.
        // The data position must be reset to 0 first, or the read would start after the written
        // bytes; the parcel is recycled afterwards.
        link.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        link = Link.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Checked first, and it returns, so a matching URL never reaches the .mp4 shortcut or
        // HostSourceTask.
        if (url.contains("vidoza")) {
            VidozaSourceTask vidozaTask = new VidozaSourceTask("vidoza");
            vidozaTask.setListener(new VidozaCallback(this, link, action));
            vidozaTask.execute(url);
            return;
        }
        SelectionCallback callback;
        // The first matching substring wins: a URL containing both "mixdrop" and "soap" gets
        // MixdropCallback. Any other URL gets the generic callback, named by the URL's host.
        if (url.contains("abcvideo")) {
            callback = new AbcvideoCallback(this, link, action);
        } else if (url.contains("mixdrop")) {
            callback = new MixdropCallback(this, link, action);
        } else if (url.contains("streamtape")) {
            callback = new StreamtapeCallback(this, link, action);
        } else if (url.contains("soap")) {
            callback = new SoapCallback(this, link, action);
        } else if (url.contains("videobin")) {
            callback = new VideobinCallback(this, link, action);
        } else {
            callback = new HostLinkCallback(this, link, action, Uri.parse(url).getHost());
        }
        // A direct .mp4 URL skips the page fetch. The chosen callback receives the URL as the
        // selected source, with an empty name, on this thread.
        if (url.endsWith(".mp4")) {
            callback.onSelectName(url, "");
            return;
        }
        HostSourceTask hostTask = new HostSourceTask();
        hostTask.setListener(callback);
        hostTask.execute(url);
    }

    /**
     * The player chosen in the settings, else the user picks one.
     */
    void playWithPreferredPlayer(Link link) {
        String player = prefs.getString(AppConfig.default_player);
        // An empty preference means no player has been chosen, so the chooser is shown instead.
        if (TextUtils.isEmpty(player)) {
            openInVideoApp(link);
        } else {
            // The history entry is written before the start attempt, so it is kept even when the
            // stored package cannot take the intent and the exception is dropped.
            saveRecent();
            try {
                startActivity(playIntent(link).setPackage(player));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    void openInVideoApp(Link link) {
        // Recorded in the history before the chooser opens, whichever app is then picked.
        saveRecent();
        startActivity(Intent.createChooser(playIntent(link), getString(R.string.link_open_with)));
    }

    /**
     * The stream with its title, and the subtitle loaded last with every one loaded here.
     */
    private Intent playIntent(Link link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(link.getUrl()), "video/*");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // With files a and b loaded in that order, the selected subtitle is b and the list carries
        // both; with none loaded, no subtitle extras are added.
        if (!subtitleFiles.isEmpty()) {
            intent.putExtra(AppConfig.I_SUB_LINK_SELECTED, subtitleFiles.get(subtitleFiles.size() - 1));
            // Matches the charset that subtitleParser rewrote each file in.
            intent.putExtra(AppConfig.I_SUB_ENCODE, "UTF-8");
            intent.putStringArrayListExtra(AppConfig.I_SUB_LIST_SELECT, subtitleFiles);
        }
        return intent;
    }

    /**
     * Records the title, or the episode, in the history with its resume point.
     */
    private void saveRecent() {
        Recent recent = new Recent();
        // The id is stored as text. For a movie only the title fields are set, and the started
        // service does the saving.
        recent.setMovieId(String.valueOf(movieId));
        recent.setName(title);
        recent.setYear(year);
        recent.setThumbnail(thumb);
        recent.setCover(cover);
        recent.setType(mediaType);
        recent.setCurrentDuration(durationCurrent);
        if (episode != null) {
            recent.setEpisode_id(String.valueOf(episode.getId()));
            recent.setCurrentSeason(episode.getSeason_number());
            recent.setCurrentEpisode(episode.getEpisode_number());
            // The episode's duration is stored as the full length beside the resume point.
            recent.setCountDuration(episode.getDuration());
        }
        Intent intent = new Intent(this, SaveRecentService.class);
        intent.putExtra(AppConfig.EXTRA_RECENT, recent);
        startService(intent);
    }

    /**
     * Action 1: the app's own player, which the helper's extra tells where the stream comes from.
     */
    static void access$7200(LinkActivity activity, Link link) {
        activity.saveRecent();
        // The player's package comes from the preferences, and the stream URL is passed with the
        // mp4 type.
        AppUtils.openMp4InPackage(activity, activity.prefs.getString(AppConfig.package_name_player), "video/mp4", link.getUrl());
    }

    /**
     * Action 3: download, with the downloader app when it is switched on, else with the system's download manager.
     */
    static void access$7400(LinkActivity activity, Link link) {
        if (activity.prefs.getBoolean(AppConfig.enable_download_adm)) {
            AppUtils.openVideoInPackage(activity, activity.prefs.getString(AppConfig.downloader_package_name), activity.title, link.getUrl(), "video/mp4");
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link.getUrl()));
            request.setTitle(activity.title);
            // The file is named after the title plus .mp4 in the public Downloads folder; a title
            // of Heat gives Downloads/Heat.mp4.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, activity.title + ".mp4");
            ((DownloadManager) activity.getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        }
    }

    /**
     * Action 4: copy the link.
     */
    static void access$7500(LinkActivity activity, Link link) {
        AppUtils.copyToClipboard(link.getUrl(), activity);
        Toast.makeText(activity, R.string.link_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the cast description of a stream: buffered, typed video/mp4, and titled with this
     * screen's title.
     */
    static MediaData access$8000(LinkActivity activity, String url) {
        return new MediaData.Builder(url)
                .setStreamType(MediaData.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setTitle(activity.title)
                .build();
    }

    static void access$8100(LinkActivity activity, String hostName) {
        // Logs a failed link as a "Link error" select-content event carrying the host's name.
        ContentSelectLogger.logSelectContent("Link error", activity, hostName);
    }

    /**
     * The subtitle languages, the chosen one marked; it is stored where both searches read it.
     */
    private void showLanguages() {
        final ArrayList<Lang> langs = AppUtils.getLanguages(this);
        // The stored index, 0 when unset, marks the current language, so it must stay within the
        // size of the list.
        langs.get(prefs.getInt(AppConfig.index_language, 0)).setActive(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.subtitle_language)
                .setAdapter(new LangAdapter(langs, this), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The index, the name and the three-letter code are stored together, and a
                        // new search starts at once with them.
                        prefs.putInt(AppConfig.index_language, which);
                        prefs.putString(AppConfig.countryNameKey, langs.get(which).getName());
                        prefs.putString(AppConfig.countryCodeAlpha3Key, langs.get(which).getCode3());
                        searchSubtitles();
                    }
                })
                .show();
    }

    /**
     * Both services in the first language slot, for the title or the episode; the results are listed when both
     * have ended.
     */
    private void searchSubtitles() {
        // Results from an earlier round are dropped before the count is reset.
        foundSubtitles.clear();
        subtitleSearches = 2;
        // 1 when an episode is set and 0 for a movie; both services take it.
        int seriesFlag = episode == null ? 0 : 1;
        OpenSubtitlesSearchTask openTask = new OpenSubtitlesSearchTask(year, title, seriesFlag, new SubtitleListCallback() {
            @Override
            public void onSubtitlesLoaded(ArrayList<Subtitles> items) {
                foundSubtitles.addAll(items);
            }
        }, new WeakReference<Context>(this)) {
            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                subtitleSearchDone();
            }
        };
        openTask.setLanguage(1);
        SubsceneSearchTask subsceneTask = new SubsceneSearchTask(new WeakReference<Context>(this), title, seriesFlag,
                prefs.getString(AppConfig.countryNameKey), new SubtitleCallback() {
            @Override
            public void onSubtitleSelected(final Subtitles subtitles) {
                // Called on the task's thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        foundSubtitles.add(subtitles);
                    }
                });
            }
        }) {
            @Override
            protected void onPostExecute(ArrayList<Subtitles> subtitles) {
                super.onPostExecute(subtitles);
                subtitleSearchDone();
            }
        };
        // Subscene's page of a title is named after it: lower case, words joined by '-'
        subsceneTask.setShowPath("https://subscene.com/subtitles/" + title.toLowerCase().replaceAll("[^a-z0-9]+", "-"));
        // Season and episode are set only for an episode, before either task runs.
        if (episode != null) {
            openTask.setSeason(episode.getSeason_number());
            openTask.setEpisode(episode.getEpisode_number());
            subsceneTask.setSeason(episode.getSeason_number());
            subsceneTask.setEpisode(episode.getEpisode_number());
        }
        openTask.execute();
        subsceneTask.execute();
    }

    private void subtitleSearchDone() {
        // Each finished search decrements the count, and the first of the two returns here. If
        // neither search found anything, a short message replaces the dialog.
        if (--subtitleSearches > 0) {
            return;
        }
        if (foundSubtitles.isEmpty()) {
            Toast.makeText(this, R.string.subtitle_none, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.subtitles)
                .setAdapter(new SubtitlesAdapter(foundSubtitles, this), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Loads only the chosen file; files loaded earlier stay in subtitleFiles.
                        loadSubtitle(foundSubtitles.get(which));
                    }
                })
                .show();
    }

    /**
     * Both services give a zip of the subtitle file (Subscene behind its page's download button); its file is
     * unpacked, then read in its charset, the one the service names or else the one detected.
     */
    private void loadSubtitle(final Subtitles subtitles) {
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                try {
                    String url = subtitles.getUrl();
                    // For a source equal to subsceneName, the stored URL is a page, and the
                    // absolute href of its #downloadButton is the zip.
                    if (AppConfig.subsceneName.equals(subtitles.getSource())) {
                        url = Jsoup.connect(url).get().selectFirst("#downloadButton").absUrl("href");
                    }
                    ZipInputStream zip = new ZipInputStream(new URL(url).openStream());
                    // Only the first zip entry is read. Its name is cut to the last path part, so
                    // subs/a.srt is saved as a.srt in the cache folder, replacing any file of that
                    // name.
                    File file = new File(getCacheDir(), new File(zip.getNextEntry().getName()).getName());
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    for (int read; (read = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    zip.close();
                    return file;
                } catch (Exception e) {
                    // Any failure, including a zip with no entry, returns null, which shows the
                    // error message.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) {
                    Toast.makeText(LinkActivity.this, R.string.subtitle_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The file's path and the service's encoding go to the load task, with a parser
                // that rewrites this same file.
                SubtitleFileLoadTask loadTask = new SubtitleFileLoadTask(file.getPath(), subtitles.getEncoding());
                loadTask.setParser(subtitleParser(file));
                loadTask.execute();
            }
        }.execute();
    }

    /**
     * Reads the subtitle in its charset and writes it back as UTF-8, the charset the play intent names.
     */
    private StreamCallback subtitleParser(final File file) {
        return new StreamCallback() {
            @Override
            public void onStreamReady(InputStream stream, String encoding, StreamTarget target) {
                try {
                    // The whole file is read into memory in 4096-char chunks before the text goes
                    // to the target.
                    Reader reader = new InputStreamReader(stream, encoding);
                    StringBuilder text = new StringBuilder();
                    char[] buffer = new char[4096];
                    for (int read; (read = reader.read(buffer)) != -1; ) {
                        text.append(buffer, 0, read);
                    }
                    reader.close();
                    target.setText(text.toString());
                    // The same file is overwritten with the target's text, so its path stays valid
                    // for the play intent.
                    Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                    writer.write(target.getText());
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed read or write returns before the file is listed, so that file is
                    // never named in a play intent.
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Added on the UI thread, where playIntent reads the list; the newest file
                        // becomes the selected subtitle.
                        subtitleFiles.add(Uri.fromFile(file).toString());
                        Toast.makeText(LinkActivity.this, R.string.subtitle_ready, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }
}
