/*
 * On any broadcast, reads a JSON Recent record from a fixed file on shared storage, saves it to
 * FilmDatabaseHelper and records it as watched. The file is read only if it exists. Exceptions are
 * caught and printed, so a failure partway leaves only the earlier database steps applied.
 */
package com.obsanex.plus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.model.Recent;

import java.io.File;

public class ReceiverUpdateRecent extends BroadcastReceiver {

    private void restoreRecent(Context context) {
        FilmDatabaseHelper db = new FilmDatabaseHelper(context);
        File filePath = new File("/storage/emulated/0/PlayBoxTV/OnePlayer/play_recent.txt");
        if (filePath.exists()) {
            try {
                String recentsJson = AppUtils.readFileToString(filePath.getAbsolutePath());
                Gson gson = new Gson();
                Recent recent = gson.fromJson(recentsJson, Recent.class);
                // Gson returns null for an empty file, so in that case nothing is saved.
                if (recent != null) {
                    db.saveRecent(recent);
                    // Type 0 marks the movie watched; any other type records the season and
                    // episode.
                    if (recent.getType() == 0) {
                        db.addWatchedShow(recent.getMovieId());
                    } else {
                        db.addWatched(recent.getMovieId(), recent.getCurrentSeason(), recent.getCurrentEpisode());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        restoreRecent(context);
    }
}
