// Stand-in for Amazon's ad SDK (not served here): a banner size and the slot it is asked for.
package com.amazon.device.ads;

public class DTBAdSize {

    private final int width;

    private final int height;

    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    @Override
    public String toString() {
        return width + "x" + height + " " + slotUUID;
    }
}
