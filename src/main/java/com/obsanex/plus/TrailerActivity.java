package com.obsanex.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands the trailer's YouTube key to the installed YouTube app (phone or TV) and closes; the callers
 * open this screen only when one of them is installed.
 */
public class TrailerActivity extends Activity {

    public static String youtubeIdKey = "youtube_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra(youtubeIdKey);
        // A missing extra gives "vnd.youtube:null". With no app for the scheme, startActivity
        // throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + key)));
        // Finished at once so no empty screen is left to return to.
        finish();
    }
}
