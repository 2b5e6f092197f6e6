package com.obsanex.plus.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obsanex.plus.callback.SelectionCallback;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Resolves a video host's embed page to the source of its video element. A page without one, or one that fails
 * to load, reaches the callback's failure path.
 */
public class HostSourceTask extends AsyncTask<String, Void, String> {

    private SelectionCallback callback;

    public void setListener(SelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            // Only the first source inside a video element is used. A missing args[0] or a load
            // error is caught and ends in "".
            Element source = Jsoup.connect(args[0]).get().selectFirst("video source");
            if (source != null) {
                // Jsoup gives "" for a missing src, and the callback treats that as failure too.
                return source.attr("src");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String videoUrl) {
        super.onPostExecute(videoUrl);
        if (TextUtils.isEmpty(videoUrl)) {
            // This runs on the main thread. setListener must be called before execute, because a
            // null callback throws here.
            callback.onSelectIndex(-1);
        } else {
            callback.onSelectName(videoUrl, "");
        }
    }
}
