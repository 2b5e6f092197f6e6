/*
 * Fetches an http(s) page and turns the first anchor of each item element into a LinkItem, handing
 * the list to a listener on the UI thread. mode chooses the class scanned: 0 selects ll-item, any
 * other value ldr-item. Set mode and the listener before execute. The result is null for an empty
 * or non-http URL, a failed request or a page with no items. It is an empty list when items exist
 * but none has a non-empty href.
 */
package com.obsanex.plus.scrape;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class ListTask extends AsyncTask<String, Void, ArrayList<LinkItem>> {

    public interface ListListener {
        void onResults(ArrayList<LinkItem> results);
    }

    /**
     * Stays null unless matching items are found; an AsyncTask instance runs only once, so this is
     * filled at most once.
     */
    private ArrayList<LinkItem> results = null;

    private ListListener listener;

    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(ListListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<LinkItem> doInBackground(String... input) {
        String url = input[0];
        try {
            // startsWith("http") accepts both http and https; empty or relative input returns null
            // before any request.
            if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                return null;
            }
            Element doc = Jsoup.connect(url).get();
            if (doc != null) {
                ArrayList<Element> list;
                if (mode == 0) {
                    list = doc.getElementsByClass("ll-item");
                } else {
                    list = doc.getElementsByClass("ldr-item");
                }
                if (list != null && list.size() > 0) {
                    results = new ArrayList<>();
                    for (Element element : list) {
                        if (element == null) continue;
                        Element link = element.select("a").first();
                        if (link != null) {
                            String href = link.attr("href");
                            // text() gives the anchor's combined visible text, which may be empty;
                            // only the href must be non-empty for an item to be kept.
                            String title = link.text();
                            if (!TextUtils.isEmpty(href)) {
                                LinkItem item = new LinkItem();
                                item.setUrl(href);
                                item.setTitle(title);
                                results.add(item);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    protected void onPostExecute(ArrayList<LinkItem> linkItems) {
        super.onPostExecute(linkItems);
        if (listener != null) {
            listener.onResults(linkItems);
        }
    }
}
