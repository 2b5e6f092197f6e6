// Stand-in for the SeriesGuide extension API (the host app's, not served here): receives the host's request and
// hands it to the extension's service.
package com.battlelancer.seriesguide.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SeriesGuideExtensionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, getExtensionClass()));
    }

    /**
     * The id the host's job scheduler runs the service under; this stand-in starts the service directly.
     */
    protected abstract int getJobId();

    protected abstract Class<? extends SeriesGuideExtension> getExtensionClass();
}
