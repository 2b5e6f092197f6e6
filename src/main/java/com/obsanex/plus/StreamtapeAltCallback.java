/*
 * Handles the result of an alternate streamtape resolve. Non-empty addresses, with // given an
 * https prefix, become the Link's URL and are routed by the action code. Failures go to
 * access$8100 as streamtape with an error toast. Any showing checkDialog is closed on both paths.
 */
package com.obsanex.plus;

import android.text.TextUtils;
import android.widget.Toast;

import com.obsanex.plus.callback.SelectionCallback;
import com.obsanex.plus.model.Link;

class StreamtapeAltCallback implements SelectionCallback {
    final LinkActivity activity;
    final Link link;
    /**
     * Chooses the follow-up in onSelectName: 0 preferred player, 2 openInVideoApp, 6 cast, and 1,
     * 3, 4 the matching access methods; other values do nothing more.
     */
    final int action;

    StreamtapeAltCallback(LinkActivity linkActivity, Link link, int action) {
        this.activity = linkActivity;
        this.link = link;
        this.action = action;
    }

    @Override
    public void onSelectName(String url, String info) {
        if (this.activity.checkDialog != null && this.activity.checkDialog.isShowing()) {
            this.activity.checkDialog.dismiss();
        }
        // Empty or null input skips setUrl, leaving the Link unchanged.
        if (!TextUtils.isEmpty(url)) {
            // protocol-relative links get an https scheme
            if (url.startsWith("//")) {
                url = "https:" + url;
            }
            this.link.setUrl(url);
            int i = this.action;
            if (i == 0) {
                this.activity.playWithPreferredPlayer(this.link);
            } else if (i == 1) {
                LinkActivity.access$7200(this.activity, this.link);
            } else if (i == 2) {
                this.activity.openInVideoApp(this.link);
            } else if (i == 3) {
                LinkActivity.access$7400(this.activity, this.link);
            } else if (i == 4) {
                LinkActivity.access$7500(this.activity, this.link);
            } else if (i == 6) {
                this.activity.runOnUiThread(new StreamtapeAltCastRunnable(this));
            }
        }
    }

    @Override
    public void onSelectIndex(int i) {
        LinkActivity.access$8100(this.activity, "streamtape");
        // Toast duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.activity.getApplicationContext(), R.string.link_error, 0).show();
        if (this.activity.checkDialog != null && this.activity.checkDialog.isShowing()) {
            this.activity.checkDialog.dismiss();
        }
    }

    @Override
    public void onSelectSource(String source, int index, String name, String label) {
    }
}
