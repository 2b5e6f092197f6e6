package com.obsanex.plus.scraper2;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obsanex.plus.callback.SourceListCallback;
import com.obsanex.plus.scrape.LinkItem;
import com.obsanex.plus.scraper.MediaQuery;

import java.io.IOException;
import java.util.ArrayList;

import o.d.c_2;
import o.d.i.i_2;
import o.d.i.n_2;

public class LinkScraperTask extends AsyncTask<MediaQuery, Void, ArrayList<LinkItem>> {

    private SourceListCallback listener;

    public void setListener(SourceListCallback listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<LinkItem> doInBackground(MediaQuery... params) {
        MediaQuery query = params[0];
        if (query != null && !TextUtils.isEmpty(query.getTitle())) {
            String name = query.getTitle();
            String host = "https://watchserieshd.co/film/";
            if (query.getTitle().contains(" ") || query.getTitle().contains(";") || query.getTitle().contains("&") || query.getTitle().contains("\\(") || query.getTitle().contains("\\)") || query.getTitle().contains(".") || query.getTitle().contains("'") || query.getTitle().contains("--")) {
                name = query.getTitle().replaceAll("[^ \\w]", "").replaceAll(" ", "-");
            }
            ArrayList<LinkItem> list = null;
            if (query.getYear() == 0) {
                String url = host.concat(name).concat("/watching.html?ep=0");
                try {
                    ArrayList<i_2> items = c_2.a(url).get().q("le-server bk");
                    if (items != null && items.size() > 0) {
                        list = new ArrayList<>();
                        for (i_2 item : items) {
                            i_2 titleElement = item.E(".les-title");
                            i_2 contentElement = item.E(".les-content");
                            i_2 titleLink, contentLink;
                            String title = "", content = "";
                            if (titleElement != null) {
                                titleLink = titleElement.E("strong");
                                if (titleLink != null) {
                                    title = titleLink.Z();
                                }
                            }
                            if (contentElement != null) {
                                contentLink = contentElement.E("a");
                                if (contentLink != null) {
                                    content = contentLink.c("player-data");
                                    if (!TextUtils.isEmpty(content) && content.startsWith("//")) {
                                        content = "https:".concat(content);
                                    }
                                }
                            }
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
                    return list;
                }
            } else {
                String sn = "-season-".concat(String.valueOf(query.getSeason()));
                String url = host.concat(name).concat(sn).concat("/watching.html?ep=1");
                try {
                    ArrayList<i_2> items = c_2.a(url).get().q("le-server bk");
                    if (items != null && items.size() > 0) {
                        list = new ArrayList<>();
                        for (i_2 item : items) {
                            i_2 titleElement = item.E(".les-title");
                            i_2 contentElement = item.E(".les-content");
                            i_2 titleLink;
                            String title = "", content = "";
                            if (titleElement != null) {
                                titleLink = titleElement.E("strong");
                                if (titleLink != null) {
                                    title = titleLink.Z();
                                }
                            }
                            if (contentElement != null) {
                                ArrayList<i_2> attributes = contentElement.D("a");
                                if (attributes != null && attributes.size() > 0) {
                                    for (n_2 element : attributes) {
                                        String ep = element.c("episode-data");
                                        if (!TextUtils.isEmpty(ep) && Integer.parseInt(ep.trim()) == query.getEpisode()) {
                                            content = element.c("player-data");
                                            if (!TextUtils.isEmpty(content) && content.startsWith("//")) {
                                                content = "https:".concat(content);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(title)) {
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
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<LinkItem> result) {
        super.onPostExecute(result);
        if (result != null) {
            listener.onSourcesLoaded(result);
        }
    }
}
