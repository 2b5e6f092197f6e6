/*
 * Writes a list of Watched entries through FilmDatabaseHelper in the background, one call per
 * entry in list order. A null list or a collected Context makes the task do nothing.
 */
package com.obsanex.plus.task;

import android.content.Context;
import android.os.AsyncTask;

import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.model.Watched;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WatchedSyncTask extends AsyncTask<Void, Void, Void> {

    private ArrayList<Watched> watchedList;
    private FilmDatabaseHelper database;
    /**
     * 0 records each film as a watched show by film id; any other value records the specific
     * season and episode.
     */
    private int action;
    private WeakReference<Context> contextWeakReference;

    public WatchedSyncTask(ArrayList<Watched> watchedList, WeakReference<Context> contextWeakReference, int action) {
        super();
        this.watchedList = watchedList;
        this.contextWeakReference = contextWeakReference;
        this.action = action;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (watchedList != null) {
            Context context = contextWeakReference.get();
            if (context != null) {
                // A new helper is built on each run, from the Context still held at that moment.
                database = new FilmDatabaseHelper(context);
                for (int i = 0; i < watchedList.size(); i++) {
                    if (action == 0) {
                        Watched watched = watchedList.get(i);
                        database.addWatchedShow(watched.getmFilmId());
                    } else {
                        Watched watched = watchedList.get(i);
                        database.addWatched(watched.getmFilmId(), watched.getSeasonNumber(), watched.getEpisodeNumber());
                    }
                }
            }
        }
        return null;
    }
}
