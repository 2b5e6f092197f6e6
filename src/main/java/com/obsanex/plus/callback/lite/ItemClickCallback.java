/*
 * Reports the index of a tapped list item; EpisodeAdapter passes the position the row had when it
 * was bound.
 */
package com.obsanex.plus.callback.lite;

public interface ItemClickCallback {
    void onItemClick(int index);

}
