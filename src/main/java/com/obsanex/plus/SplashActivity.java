package com.obsanex.plus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.model.Episode;
import com.obsanex.plus.model.Season;
import com.obsanex.plus.receiver.AlarmReceiver;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

/**
 * The launcher screen: fetches the server's config, then hands its extras on to the screen they name and closes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The daily notice of the day's new episodes, set once: from the first start on, until the device restarts.
        Intent alarm = new Intent(this, AlarmReceiver.class);
        // The check and the set use the same request code 0 and the same intent. Otherwise the
        // check would never find the alarm and would set another one each start.
        if (PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                    AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_IMMUTABLE));
        }
        // Not waited for: the next screen opens whether or not the token has arrived.
        signInToTvdb();
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            // All launch extras, "calendar" included, are passed on to the next screen.
            intent.putExtras(getIntent().getExtras());
        }
        // The SeriesGuide extension's action: play the title it names, from its resume point.
        if (getIntent().getBooleanExtra("isTVDB", false)) {
            // Only the target changes; the copied extras stay on the intent.
            intent.setClass(this, LinkActivity.class);
            if (getIntent().hasExtra("pos_season")) {
                Season season = new Season();
                season.setNumber(getIntent().getIntExtra("pos_season", 0));
                Episode episode = new Episode();
                episode.setSeason_number(season.getNumber());
                // A missing "pos_episode" gives episode 0.
                episode.setEpisode_number(getIntent().getIntExtra("pos_episode", 0));
                intent.putExtra(AppConfig.seasonNumberKey, season);
                intent.putExtra(AppConfig.episodeNumberKey, episode);
            }
        }
        fetchConfig(intent);
    }

    /**
     * Stores each value of the server's config under its name, as its reader asks for it (a boolean as a boolean,
     * an object or array as its JSON text), then opens the next screen; a failed fetch keeps what is stored.
     */
    private void fetchConfig(Intent next) {
        AppPreferences prefs = AppPreferences.getInstance(this);
        ApiRequests.fetchConfig().observeOn(AndroidSchedulers.mainThread()).subscribe(config -> {
            for (Map.Entry<String, JsonElement> entry : config.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                // Only JSON booleans are stored as booleans. A number 5 is stored as "5", and a
                // string "true" stays text.
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                    prefs.putBoolean(entry.getKey(), value.getAsBoolean());
                } else {
                    // A JSON null is not a primitive, so it is stored as the text "null". An array
                    // [1] is stored as "[1]".
                    prefs.putString(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
            // Opened only after every value is stored, so the next screen reads the new config.
            open(next);
        }, error -> open(next));
    }

    private void open(Intent next) {
        startActivity(next);
        finish();
    }

    /** The extension reads shows from TVDB with the token kept here. */
    private void signInToTvdb() {
        AppPreferences prefs = AppPreferences.getInstance(this);
        // Has no observeOn, so the token is stored on the thread the answer arrives on. A failed
        // login keeps the token already stored.
        ApiRequests.loginTvdb(this).subscribe(
                answer -> prefs.putString(AppConfig.tvdbTokenKey, answer.getAsJsonObject().get("token").getAsString()),
                error -> { });
    }
}
