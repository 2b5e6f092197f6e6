/*
 * Background thread that posts one colour change per step to the UI thread, where
 * OverviewFragment.animateTextColor fades the label to it.
 */
package com.obsanex.plus.overview;

import android.widget.TextView;

// Alternates the label between two colours, one step every 300 ms.
class ColorBlinkThread extends Thread {
    final int firstColor, secondColor;
    final TextView label;
    final OverviewFragment overview;

    ColorBlinkThread(OverviewFragment overview, int firstColor, int secondColor, TextView label) {
        this.overview = overview;
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        this.label = label;
    }

    @Override
    public void run() {
        // Fifty steps at 300 ms last about 15 s; even steps use firstColor, so step 49 leaves the
        // label on secondColor.
        for (int i = 0; i < 50; i++) {
            int color = i % 2 == 0 ? firstColor : secondColor;
            if (overview.getActivity() != null && !overview.getActivity().isFinishing()) {
                overview.getActivity().runOnUiThread(new ColorUpdateTask(this, color));
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
