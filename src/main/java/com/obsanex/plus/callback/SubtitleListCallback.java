/*
 * Delivers a loaded list of Subtitles in one call.
 */
package com.obsanex.plus.callback;

import com.obsanex.plus.model.Subtitles;

import java.util.ArrayList;

public interface SubtitleListCallback {
    void onSubtitlesLoaded(ArrayList<Subtitles> items);
}
