/*
 * Signs the user in to Trakt by the device flow: initData asks for a device code, waitForCode
 * shows the user code and URL and polls for the token, signIn reads the profile and stores the
 * token, username and slug, and syncWatched starts importing the watched films and shows before
 * the screen finishes. The subscriptions of initData, waitForCode and signIn go into one
 * CompositeDisposable, which release disposes on destroy, and a failure in any of them finishes
 * the screen.
 */
package com.obsanex.plus;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.api.RetryWithDelay;
import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.parse.ResponseMapper;
import com.obsanex.plus.task.WatchedSyncTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

/**
 * Trakt sign-in by device code: shows the code to enter at trakt.tv, waits until it is entered, stores the token
 * and the profile, copies the user's watched titles into the local database and closes.
 */
public class LoginTraktActivity extends BaseActivity {

    private TextView codeView;
    private TextView urlView;
    /**
     * Created in initData, which BaseActivity calls after initViews, so waitForCode and signIn can
     * add to it. Disposing it in release drops a poll still pending when the screen closes.
     */
    private CompositeDisposable disposables;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_trakt;
    }

    @Override
    public void initViews() {
        codeView = findViewById(R.id.tvCode);
        urlView = findViewById(R.id.tvUrl);
    }

    @Override
    public void initData() {
        disposables = new CompositeDisposable();
        disposables.add(ApiRequests.fetchTraktDeviceCode()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::waitForCode, throwable -> finish()));
    }

    private void waitForCode(JsonElement answer) {
        JsonObject device = answer.getAsJsonObject();
        codeView.setText(device.get("user_code").getAsString());
        urlView.setText(device.get("verification_url").getAsString());
        // The poll gap in seconds sets the delay between tries and also divides expires_in into
        // the number of tries. For example, expires_in 600 and interval 5 give 600 / 5 = 120
        // tries, 5 * 1000 = 5000 ms apart.
        int interval = device.get("interval").getAsInt();
        // Trakt refuses the token until the code is entered, so it is asked for again each interval until the
        // code expires.
        disposables.add(ApiRequests.exchangeTraktCode(device.get("device_code").getAsString())
                .retryWhen(new RetryWithDelay(device.get("expires_in").getAsInt() / interval, interval * 1000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> signIn(token.getAsJsonObject().get("access_token").getAsString()),
                        throwable -> finish()));
    }

    private void signIn(String token) {
        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
        disposables.add(ApiRequests.fetchTraktProfile(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    // The token is stored only once the profile fetch succeeds, so a token whose
                    // profile cannot be read leaves the stored sign-in as it was.
                    prefs.putString(AppConfig.traktTokenKey, token);
                    prefs.putString(AppConfig.traktUsername, profile.getAsJsonObject().get("username").getAsString());
                    prefs.putString(AppConfig.traktSlugId,
                            profile.getAsJsonObject().get("ids").getAsJsonObject().get("slug").getAsString());
                    // Action 0 has the answer parsed as movies and 1 as shows for WatchedSyncTask.
                    // Both requests start here, and finish() on the next line does not wait for
                    // them.
                    syncWatched(token, "movies", 0);
                    syncWatched(token, "shows", 1);
                    finish();
                }, throwable -> finish()));
    }

    /**
     * Not tied to this screen, which closes before the answer comes.
     */
    private void syncWatched(String token, String type, int action) {
        // WatchedSyncTask is handed the application context, held weakly, rather than this screen,
        // which is already finishing.
        WeakReference<Context> context = new WeakReference<>(getApplicationContext());
        ApiRequests.fetchTraktWithToken(token, "sync/watched/" + type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(watched -> new WatchedSyncTask(action == 0 ? ResponseMapper.parseWatchedMovies(watched)
                        : ResponseMapper.parseWatchedShows(watched), context, action).execute(), throwable -> {
                });
    }

    @Override
    public void release() {
        disposables.dispose();
    }
}
