/*
 * Plays the Link of a MixdropAltCallback on the cast device through Casty; it runs on the UI
 * thread when the action code is 6.
 */
package com.obsanex.plus;

import pl.droidsonroids.casty.CastyPlayer;

class MixdropAltCastRunnable implements Runnable {
    final MixdropAltCallback callback;

    MixdropAltCastRunnable(MixdropAltCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Skipped when the activity holds no casty instance.
        if (this.callback.activity.casty != null) {
            CastyPlayer player = this.callback.activity.casty.getPlayer();
            MixdropAltCallback outer = this.callback;
            player.loadMediaAndPlay(LinkActivity.access$8000(outer.activity, outer.link.getUrl()));
        }
    }
}
