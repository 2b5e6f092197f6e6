/*
 * Reports a selected Subtitles object to the listener.
 */
package com.obsanex.plus.callback;

import com.obsanex.plus.model.Subtitles;

public interface SubtitleCallback {
    void onSubtitleSelected(Subtitles object);
}
