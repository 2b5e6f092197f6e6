/*
 * Reserves space for a divider drawable and paints it before each item of a horizontally laid-out
 * RecyclerView, and optionally after the last item. getItemOffsets and onDraw apply the same
 * before/after rules, so every gap opened for an item is exactly where the divider is drawn. The
 * divider is the drawable's intrinsic width and spans the list's height minus its vertical
 * padding.
 */
package com.obsanex.plus.custom;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider between the items of a horizontal list, and before the first / after the last item
 * when asked.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean showFirst;
    private final boolean showLast;

    public DividerDecoration(Drawable divider, boolean showFirst, boolean showLast) {
        this.divider = divider;
        this.showFirst = showFirst;
        this.showLast = showLast;
    }

    /**
     * Every item after the first gets a leading divider; the first gets one only when showFirst is
     * set.
     */
    private boolean before(int position) {
        return position > 0 || showFirst;
    }

    /**
     * Only the last adapter item, judged by the state's item count, gets a trailing divider: with
     * 5 items that is position 4.
     */
    private boolean after(int position, RecyclerView.State state) {
        return showLast && position == state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Children being removed or not yet bound have no adapter position, so they get no offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (before(position)) {
            outRect.left = divider.getIntrinsicWidth();
        }
        if (after(position, state)) {
            outRect.right = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int width = divider.getIntrinsicWidth();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (before(position)) {
                // The decorated left includes the offset set in getItemOffsets, so the divider
                // fills that gap exactly: with a decorated left of 100 and a width of 2 it covers
                // 100 to 102.
                int left = layoutManager.getDecoratedLeft(child);
                divider.setBounds(left, top, left + width, bottom);
                divider.draw(canvas);
            }
            if (after(position, state)) {
                int right = layoutManager.getDecoratedRight(child);
                // The decorated right also includes the trailing offset, so the divider ends flush
                // with the outer edge of that gap.
                divider.setBounds(right - width, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }
}
