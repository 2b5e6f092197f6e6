// Stand-in for Casty (not served here): casting to a device, which a run cannot have; its player keeps what it is handed.
package pl.droidsonroids.casty;

import android.app.Activity;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;

public class Casty {

    public interface OnConnectChangeListener {

        void onConnected();

        void onDisconnected();
    }

    private final CastyPlayer player = new CastyPlayer();

    private OnConnectChangeListener onConnectChangeListener;

    private Casty() {
    }

    public static Casty create(Activity activity) {
        return new Casty();
    }

    /**
     * The mini controller shows what is playing on a device; with none connected it shows nothing.
     */
    public Casty withMiniController() {
        // Adds nothing, unlike Casty.
        return this;
    }

    public void setOnConnectChangeListener(OnConnectChangeListener listener) {
        // Never called here, unlike Casty.
        onConnectChangeListener = listener;
    }

    /**
     * The button looks for remote playback devices; none answers here.
     */
    public void setUpMediaRouteButton(MediaRouteButton button) {
        button.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .build());
    }

    public CastyPlayer getPlayer() {
        return player;
    }
}
