/*
 * Opens a local subtitle file as a stream in the background and passes it, with its encoding and a
 * new StreamTarget, to the StreamCallback set through setParser. No result comes back through the
 * task itself.
 */
package com.obsanex.plus.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.obsanex.plus.callback.StreamCallback;
import com.obsanex.plus.core.StreamTarget;
import com.obsanex.plus.common.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class SubtitleFileLoadTask extends AsyncTask<Void, Void, Void> {

    private String filePath;
    private String encoding;
    private StreamCallback parser;

    public SubtitleFileLoadTask(String filePath, String encoding) {
        this.filePath = filePath;
        this.encoding = encoding;
    }

    public void setParser(StreamCallback parser) {
        this.parser = parser;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!TextUtils.isEmpty(this.filePath)) {
            try {
                URL url = new File(this.filePath).toURI().toURL();
                if (TextUtils.isEmpty(this.encoding)) {
                    // With no encoding given, the charset is detected from the file and kept in
                    // the field.
                    this.encoding = AppUtils.detectCharset(url);
                }
                StreamTarget target = new StreamTarget();
                InputStream inputStream = url.openStream();
                // The stream is handed over open, and this method never closes it; a parser left
                // unset throws here and is logged below.
                this.parser.onStreamReady(inputStream, this.encoding, target);
            } catch (Exception exception) {
                Log.e(SubtitleFileLoadTask.class.getName(), exception.getMessage(), exception);
            }
        }
        return null;
    }

}
