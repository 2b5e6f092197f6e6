// Stand-in for the SeriesGuide extension API (the host app's, not served here): an action the host shows for a title.
package com.battlelancer.seriesguide.api;

import android.content.Intent;

public class Action {

    final String title;

    final int entityIdentifier;

    final Intent viewIntent;

    private Action(Builder builder) {
        title = builder.title;
        entityIdentifier = builder.entityIdentifier;
        viewIntent = builder.viewIntent;
    }

    public static class Builder {

        private final String title;

        private final int entityIdentifier;

        private Intent viewIntent;

        public Builder(String title, int entityIdentifier) {
            this.title = title;
            this.entityIdentifier = entityIdentifier;
        }

        public Builder viewIntent(Intent intent) {
            viewIntent = intent;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
