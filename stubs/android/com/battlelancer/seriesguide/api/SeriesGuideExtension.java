// Stand-in for the SeriesGuide extension API (the host app's, not served here): the service that answers the host's
// requests. A request is an intent with the entity identifier and an "episode" or "movie" bundle; an answer is
// published as a broadcast of ACTION_PUBLISH_ACTION, as the host would receive it.
package com.battlelancer.seriesguide.api;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class SeriesGuideExtension extends IntentService {

    public static final String ACTION_PUBLISH_ACTION = "com.battlelancer.seriesguide.api.action.PUBLISH_ACTION";

    public static final String EXTRA_ENTITY_IDENTIFIER = "entityIdentifier";

    public static final String EXTRA_EPISODE = "episode";

    public static final String EXTRA_MOVIE = "movie";

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_VIEW_INTENT = "viewIntent";

    public SeriesGuideExtension(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int entityIdentifier = intent.getIntExtra(EXTRA_ENTITY_IDENTIFIER, 0);
        Bundle episode = intent.getBundleExtra(EXTRA_EPISODE);
        if (episode != null) {
            onRequest(entityIdentifier, new Episode(episode));
        }
        Bundle movie = intent.getBundleExtra(EXTRA_MOVIE);
        if (movie != null) {
            onRequest(entityIdentifier, new Movie(movie));
        }
    }

    protected abstract void onRequest(int episodeIdentifier, Episode episode);

    protected abstract void onRequest(int movieIdentifier, Movie movie);

    protected final void publishAction(Action action) {
        sendBroadcast(new Intent(ACTION_PUBLISH_ACTION)
                .putExtra(EXTRA_ENTITY_IDENTIFIER, action.entityIdentifier)
                .putExtra(EXTRA_TITLE, action.title)
                .putExtra(EXTRA_VIEW_INTENT, action.viewIntent));
    }
}
