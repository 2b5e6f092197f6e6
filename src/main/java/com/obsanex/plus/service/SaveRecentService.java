/*
 * Started service that records a viewed item passed in the intent: it saves the item as a recent
 * entry, marks it watched, then stops itself.
 */
package com.obsanex.plus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.model.Recent;

public class SaveRecentService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which this check
        // skips.
        if (intent != null) {
            Recent recent = intent.getParcelableExtra(AppConfig.EXTRA_RECENT);
            if (recent != null) {
                FilmDatabaseHelper helper = new FilmDatabaseHelper(getApplicationContext());
                helper.saveRecent(recent);
                // Type 0 marks the item watched by its id alone; any other type records the
                // specific season and episode.
                if (recent.getType() == 0) {
                    helper.addWatchedShow(recent.getMovieId());
                } else {
                    helper.addWatched(recent.getMovieId(), recent.getCurrentSeason(), recent.getCurrentEpisode());
                }
                helper.close();
                stopSelf();
            }
        }
        return START_STICKY;
    }
}
