/*
 * Scrapes the streaming links listed on a title page in the background and reports each one as a
 * Link through a LinkListener. It fetches the page and walks each list inside the first links
 * block. For every button it resolves the id to a direct URL with a second request, normalises
 * that URL, and calls onLinkFound once per resolved link. Results are pushed one at a time from
 * the worker thread instead of being returned, so the listener runs off the main thread and must
 * move any UI work back itself.
 */
package com.obsanex.plus.scraper;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obsanex.plus.model.Link;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class LinkFetchTask extends AsyncTask<String, Void, Void> {
    private LinkListener listener;

    public void setListener(LinkListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Void doInBackground(String... args) {
        String url = args[0];
        try {
            ArrayList<Element> listLinks = Jsoup.connect(url).get().getElementsByClass("links");
            if (listLinks == null || listLinks.size() <= 0) {
                return null;
            }
            ArrayList<Element> ulLinks = listLinks.get(0).getElementsByTag("ul");
            if (ulLinks == null || ulLinks.size() <= 0) {
                return null;
            }
            // The try sits inside the loop, so an entry that throws, for example a button with no
            // anchor or a failed lookup request, is logged and skipped while the remaining entries
            // are still processed.
            for (Element ulLink : ulLinks) try {
                String name = "";
                ArrayList<Element> linkBtn = ulLink.getElementsByClass("link-button");
                if (linkBtn != null && linkBtn.size() > 0) {
                    ArrayList<Element> linkName = ulLink.getElementsByClass("link-name");
                    if (linkName != null && linkName.size() > 0) {
                        name = linkName.get(0).text();
                    }
                    // The href holds the lookup id behind a one-character prefix, which
                    // substring(1) drops: a value like #abc becomes abc, and a one-character href
                    // becomes empty and is skipped.
                    String detailsId = linkBtn.get(0).select("a").first().attr("href");
                    detailsId = detailsId.substring(1);
                    if (!TextUtils.isEmpty(detailsId)) {
                        String responseUrl = "https://5movies.to/getlink.php?Action=get&";
                        // The body text of the lookup response is taken as the direct URL itself,
                        // in a form starting with //, which is why https: is prefixed below.
                        String directUrl = Jsoup.connect(responseUrl+detailsId).get().select("body").text();

                        if (!TextUtils.isEmpty(directUrl)) {

                            // URLs from these two hosts produce no Link at all; every other
                            // non-empty URL is made absolute and reported.
                            if (!directUrl.startsWith("//userload.co") && !directUrl.startsWith("//vshare.eu")) {
                                directUrl = "https:".concat(directUrl);
                                // Turn share links into their embeddable form
                                if (directUrl.startsWith("https://vidoza.net")) {
                                    if (!directUrl.contains("embed")) {
                                        // Turns a share link into its embed form, so …net/abc
                                        // becomes …net/embed-abc; replace changes every "net/" in
                                        // the string, and URLs that already contain "embed" are
                                        // left alone.
                                        directUrl = directUrl.replace("net/", "net/embed-");
                                    }
                                }
                                if (directUrl.startsWith("https://abcvideo.cc/")) {
                                    if (!directUrl.contains("embed")) {
                                        directUrl = directUrl.replace("cc/", "cc/embed-");
                                    }
                                }

                                if (directUrl.startsWith("https://streamtape.com")) {
                                    if (directUrl.contains("/v/")) {
                                        // Swaps the /v/ path segment for /e/, so …/v/abc becomes
                                        // …/e/abc.
                                        directUrl = directUrl.replace("/v/", "/e/");
                                    }
                                }

                                Link link = new Link();
                                link.setQuality("HQ");
                                link.setUrl(directUrl);
                                link.setHost("Native - " + name);
                                link.setInfoTwo("[ speed: high, quality: normal ]");
                                link.setColorCode(Color.WHITE);
                                link.setColorTwo(Color.WHITE);
                                // Called on the worker thread once per link, as soon as that link
                                // is resolved.
                                listener.onLinkFound(link);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
