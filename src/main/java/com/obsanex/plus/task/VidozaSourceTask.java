/*
 * Fetches the page given as the first argument and, for host "vidoza", takes the src of the first
 * source tag inside the element with id vplayer. That value then goes to the SelectionCallback on
 * the UI thread.
 */
package com.obsanex.plus.task;

import android.os.AsyncTask;

import com.obsanex.plus.callback.SelectionCallback;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class VidozaSourceTask extends AsyncTask<String, Void, String> {

    /**
     * Stays empty when the host differs, the element or source tag is missing, or the fetch fails;
     * the callback then gets an empty string.
     */
    private String videoUrl = "";
    private String host = "vidoza";

    private SelectionCallback callback;

    public VidozaSourceTask(String host) {
        this.host = host;
    }

    public void setListener(SelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... args) {
        String url = args[0];
        try {
            Element document = Jsoup.connect(url).get();
            if (host.equals("vidoza")) {
                Element vidozaElement = document.getElementById("vplayer");
                if (vidozaElement != null) {
                    Element sourceElement = vidozaElement.select("source").first();
                    if (sourceElement != null) {
                        videoUrl = sourceElement.attr("src");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoUrl;
    }

    @Override
    protected void onPostExecute(String episodeUrl) {
        super.onPostExecute(episodeUrl);
        // setListener must be called before execute, since the callback is used unchecked.
        callback.onSelectName(episodeUrl, "");
    }


}
