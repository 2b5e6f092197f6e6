/*
 * Reports a chosen index, a chosen source with its details, or a chosen name and link.
 */
package com.obsanex.plus.callback;

public interface SelectionCallback {
    void onSelectIndex(int position);
    void onSelectSource(String video_url, int size, String referer, String play_keys);
    void onSelectName(String name, String link);
}
