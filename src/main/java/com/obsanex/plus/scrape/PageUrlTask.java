/*
 * Checks whether a show page exists on a site by building a slug from the show title, fetching it,
 * and returning that URL, or an empty string if not found. doInBackground looks up a stored cookie
 * for the base URL through AppPreferences and attaches it when present. It treats the page as
 * found unless the HTML contains the site's not-found text. onPostExecute passes the result to the
 * listener. Call setBaseUrl before execute to use another site.
 */
package com.obsanex.plus.scrape;

import android.os.AsyncTask;

import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.model.Cookie;
import com.obsanex.plus.scraper.MediaQuery;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class PageUrlTask extends AsyncTask<MediaQuery, Void, String> {

    private String baseUrl = "https://www.watchepisodeseries1.com";
    /**
     * An empty string, not null, signals that no page was found.
     */
    private String result = "";

    private AppPreferences session;

    public interface PageUrlListener {
        void onResult(String url);
    }

    private PageUrlListener listener;

    private MediaQuery show;

    public PageUrlTask(AppPreferences session) {
        this.session = session;
    }

    public void setListener(PageUrlListener listener) {
        this.listener = listener;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    protected String doInBackground(MediaQuery... medias) {
        this.show = medias[0];
        Cookie cookie = AppUtils.getCookieForDomain(session, baseUrl);
        // Spaces become hyphens and apostrophes are dropped, so "Grey's Anatomy" becomes
        // "Greys-Anatomy"; letter case is kept.
        String title = show.getTitle().replaceAll(" ", "-").replaceAll("'", "");
        String url = baseUrl.concat("/").concat(title);
        try {
            Connection conn = Jsoup.connect(url);
            if (cookie != null) {
                conn.cookie("set-cookie", cookie.getCookie());
            }
            Element doc = conn.get();
            // A non-2xx status makes Jsoup throw, which leaves result empty. A successful response
            // counts as missing only if it contains that message.
            if (doc != null && !doc.toString().contains("Requested page not found!")) {
                result = url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (listener != null) {
            listener.onResult(s);
        }
    }
}
