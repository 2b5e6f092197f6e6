/*
 * Runnable posted on the UI thread that fades the blink thread's label toward one stored colour.
 */
package com.obsanex.plus.overview;

class ColorUpdateTask implements Runnable {
    final ColorBlinkThread blinkThread;
    final int color;

    ColorUpdateTask(ColorBlinkThread blinkThread, int color) {
        this.blinkThread = blinkThread;
        this.color = color;
    }

    @Override
    public void run() {
        blinkThread.overview.animateTextColor(blinkThread.label, color);
    }
}
