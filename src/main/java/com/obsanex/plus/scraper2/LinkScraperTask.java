/*
 * Runs in the background to scrape streaming links for one movie or one episode from a fixed site.
 * It builds a page address from the query's title, fetches it with Jsoup, and turns each server
 * block into a LinkItem holding that block's title and player address. Only addresses from a fixed
 * set of embed hosts are kept. Results reach the listener from onPostExecute on the main thread,
 * and a null result, meaning nothing was fetched or found, is never delivered.
 */
package com.obsanex.plus.scraper2;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obsanex.plus.callback.SourceListCallback;
import com.obsanex.plus.scrape.LinkItem;
import com.obsanex.plus.scraper.MediaQuery;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class LinkScraperTask extends AsyncTask<MediaQuery, Void, ArrayList<LinkItem>> {

    /**
     * Must be set before execute whenever a non-null result can arrive, because onPostExecute
     * calls it directly.
     */
    private SourceListCallback listener;

    public void setListener(SourceListCallback listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<LinkItem> doInBackground(MediaQuery... params) {
        // Only the first query is used; a null query or an empty title skips all work and returns
        // null.
        MediaQuery query = params[0];
        if (query != null && !TextUtils.isEmpty(query.getTitle())) {
            String name = query.getTitle();
            String host = "https://watchserieshd.co/film/";
            // Titles with any of these characters are turned into a slug: every character that is
            // neither a word character nor a space is removed, then each space becomes a hyphen,
            // so "Grey's Anatomy" becomes "Greys-Anatomy". Titles without them are used as they
            // are, and case is never changed.
            if (query.getTitle().contains(" ") || query.getTitle().contains(";") || query.getTitle().contains("&") || query.getTitle().contains("\\(") || query.getTitle().contains("\\)") || query.getTitle().contains(".") || query.getTitle().contains("'") || query.getTitle().contains("--")) {
                name = query.getTitle().replaceAll("[^ \\w]", "").replaceAll(" ", "-");
            }
            ArrayList<LinkItem> list = null;
            // Type 0 is a movie, whose page is requested with ep=0; any other type is treated as a
            // series season.
            if (query.getType() == 0) {
                String url = host.concat(name).concat("/watching.html?ep=0");
                try {
                    // Each element with this class is one server block that holds a title and
                    // player anchors.
                    ArrayList<Element> items = Jsoup.connect(url).get().getElementsByClass("le-server bk");
                    // With no server blocks, the method falls through to return null instead of an
                    // empty list.
                    if (items != null && items.size() > 0) {
                        list = new ArrayList<>();
                        for (Element item : items) {
                            Element titleElement = item.selectFirst(".les-title");
                            Element contentElement = item.selectFirst(".les-content");
                            Element titleLink, contentLink;
                            String title = "", content = "";
                            if (titleElement != null) {
                                titleLink = titleElement.selectFirst("strong");
                                if (titleLink != null) {
                                    title = titleLink.text();
                                }
                            }
                            if (contentElement != null) {
                                contentLink = contentElement.selectFirst("a");
                                if (contentLink != null) {
                                    // The player address sits in the player-data attribute; a
                                    // protocol-relative value such as //host/e/x is made absolute
                                    // by prefixing https:.
                                    content = contentLink.attr("player-data");
                                    if (!TextUtils.isEmpty(content) && content.startsWith("//")) {
                                        content = "https:".concat(content);
                                    }
                                }
                            }
                            // Blocks that lack either a title or an address are dropped, and so
                            // are addresses from any other host. The returned list may therefore
                            // be empty, but it still reaches the listener.
                            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(title)) {
                                if (content.contains("streamtape.com/e") || content.contains("mixdrop.co/e") || content.contains("vidnext.net/streaming") || content.contains("vidnode.net/load")) {
                                    LinkItem movie = new LinkItem();
                                    movie.setUrl(content);
                                    movie.setTitle(title);
                                    list.add(movie);
                                }
                            }
                        }
                        return list;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only the fetch can throw here, and it does so before list is assigned, so
                    // this returns null.
                    return list;
                }
            } else {
                // Season pages append -season-N to the slug and are requested with ep=1. For
                // example, "The Office" season 2 gives The-Office-season-2/watching.html?ep=1
                // under the host.
                String sn = "-season-".concat(String.valueOf(query.getSeason()));
                String url = host.concat(name).concat(sn).concat("/watching.html?ep=1");
                try {
                    ArrayList<Element> items = Jsoup.connect(url).get().getElementsByClass("le-server bk");
                    if (items != null && items.size() > 0) {
                        list = new ArrayList<>();
                        for (Element item : items) {
                            Element titleElement = item.selectFirst(".les-title");
                            Element contentElement = item.selectFirst(".les-content");
                            Element titleLink;
                            String title = "", content = "";
                            if (titleElement != null) {
                                titleLink = titleElement.selectFirst("strong");
                                if (titleLink != null) {
                                    title = titleLink.text();
                                }
                            }
                            if (contentElement != null) {
                                // Each anchor carries its episode number in episode-data. The
                                // first anchor whose trimmed number equals the requested episode
                                // supplies the player address, and the break stops the search
                                // there.
                                ArrayList<Element> attributes = contentElement.select("a");
                                if (attributes != null && attributes.size() > 0) {
                                    for (Element element : attributes) {
                                        String ep = element.attr("episode-data");
                                        if (!TextUtils.isEmpty(ep) && Integer.parseInt(ep.trim()) == query.getEpisode()) {
                                            content = element.attr("player-data");
                                            if (!TextUtils.isEmpty(content) && content.startsWith("//")) {
                                                content = "https:".concat(content);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(title)) {
                                // Series links accept one more embed host than the movie branch
                                // does.
                                if (content.contains("streamtape.com/e") || content.contains("streamsb.net/e") || content.contains("mixdrop.co/e") || content.contains("vidnext.net/streaming") || content.contains("vidnode.net/load")) {
                                    LinkItem movie = new LinkItem();
                                    movie.setUrl(content);
                                    movie.setTitle(title);
                                    list.add(movie);
                                }
                            }
                        }
                        return list;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // As in the movie branch, list is still null when the fetch throws.
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<LinkItem> result) {
        super.onPostExecute(result);
        // Null means the title was empty, the page had no server blocks or the fetch failed; in
        // those cases the listener is not called at all.
        if (result != null) {
            listener.onSourcesLoaded(result);
        }
    }
}
