package com.obsanex.plus.scraper;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

import o.d.c_2;
import o.d.i.i_2;

public class SearchPagesTask extends AsyncTask<MediaQuery, Void, ArrayList<String>> {

    private PagesListener listener;

    private String searchUrl = "https://5movies.to/search.php?q=";

    public void setListener(PagesListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<String> doInBackground(MediaQuery... mediaQueries) {

        MediaQuery query = mediaQueries[0];

        String pageUrl = searchUrl.concat(query.getTitle());
        ArrayList<String> searchUrls = null;

        try {
            ArrayList<i_2> linkPages = c_2.a(pageUrl).get().q("pagination");
            if (linkPages != null && linkPages.size() > 0) {
                ArrayList<i_2> aLinks = linkPages.get(0).D("a");
                searchUrls = new ArrayList<>();
                searchUrls.add(pageUrl);
                if (aLinks != null && aLinks.size() > 0) {
                    for (i_2 aL: aLinks) {
                        String linkText = aL.Z();
                        if (!TextUtils.isEmpty(linkText) && !linkText.contains("First") && !linkText.contains("Next") && !linkText.contains("Last")) {
                            searchUrls.add("https://5movies.to/"+aL.c("href"));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return searchUrls;
    }

    @Override
    protected void onPostExecute(ArrayList<String> strings) {
        super.onPostExecute(strings);
        if (strings != null) {
            listener.onPagesFound(strings);
        } else {
            listener.onNoResults();
        }
    }
}
