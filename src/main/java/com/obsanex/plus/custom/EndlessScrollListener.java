package com.obsanex.plus.custom;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within threshold items of its end. Pages count
 * from 1 (the first load); a list that shrinks (cleared for a refresh) starts again from page 1.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private final int threshold;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;

    public EndlessScrollListener(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Returns true while the page it asked for is loading; the next request waits until the list grows.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list shrank, so it was cleared: wait for it to grow again and count that as page 1.
        if (totalItemCount < previousTotal) {
            currentPage = 0;
            previousTotal = totalItemCount;
            loading = true;
        }
        // Growth after a request means the asked-for page arrived.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }
        // With threshold 5, first 10, visible 6 and total 20: 10 + 6 + 5 = 21 >= 20, so the next
        // page is asked for.
        if (!loading && firstVisibleItem + visibleItemCount + threshold >= totalItemCount) {
            // A false return leaves loading off, so the next scroll asks for the same page again.
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the position matters, see onScroll.
    }
}
