/*
 * Tells the SeriesGuide extension framework which service handles requests and which job id its
 * work uses.
 */
package com.obsanex.plus.seriesguide;

import com.battlelancer.seriesguide.api.SeriesGuideExtension;
import com.battlelancer.seriesguide.api.SeriesGuideExtensionReceiver;

/**
 * Receiver that points the extension host at {@link ExampleExtensionService}.
 */
public class ExampleExtensionReceiver extends SeriesGuideExtensionReceiver {

    @Override
    protected int getJobId() {
        // Fixed job id handed to the framework for this extension's work.
        return 1;
    }

    @Override
    protected Class<? extends SeriesGuideExtension> getExtensionClass() {
        return ExampleExtensionService.class;
    }
}
