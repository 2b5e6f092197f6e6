package com.obsanex.plus;

import android.content.Context;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

/**
 * Glide requests for screens without a RequestManager at hand; BaseActivity gives it the app context.
 */
public class ImageLoader {

    /**
     * Holds the application context, never an activity, so no screen is kept alive.
     */
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * init must run before this, or context is still null.
     */
    public static DrawableTypeRequest<String> load(String url) {
        return Glide.with(context).load(url);
    }
}
