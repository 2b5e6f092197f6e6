package com.obsanex.plus.scraper;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obsanex.plus.model.Link;

import java.util.ArrayList;

import o.d.c_2;
import o.d.i.i_2;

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
            ArrayList<i_2> listLinks = c_2.a(url).get().q("links");
            if (listLinks == null || listLinks.size() <= 0) {
                return null;
            }
            ArrayList<i_2> ulLinks = listLinks.get(0).r("ul");
            if (ulLinks == null || ulLinks.size() <= 0) {
                return null;
            }
            for (i_2 ulLink : ulLinks) {
                String name = "";
                ArrayList<i_2> linkBtn = ulLink.q("link-button");
                if (linkBtn != null && linkBtn.size() > 0) {
                    ArrayList<i_2> linkName = ulLink.q("link-name");
                    if (linkName != null && linkName.size() > 0) {
                        name = linkName.get(0).Z();
                    }
                    String detailsId = linkBtn.get(0).D("a").first().c("href");
                    detailsId = detailsId.substring(1, detailsId.length());
                    if (!TextUtils.isEmpty(detailsId)) {
                        String responseUrl = "https://5movies.to/getlink.php?Action=get&";
                        String directUrl = c_2.a(responseUrl+detailsId).get().D("body").r();

                        if (!TextUtils.isEmpty(directUrl)) {

                            if (!directUrl.startsWith("//userload.co") && !directUrl.startsWith("//vshare.eu")) {
                                directUrl = "https:".concat(directUrl);
                                // Turn share links into their embeddable form
                                if (directUrl.startsWith("https://vidoza.net")) {
                                    if (!directUrl.contains("embed")) {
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
                                listener.onLinkFound(link);
                            }

                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
