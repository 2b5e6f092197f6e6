// Stand-in for the StartApp SDK's flag event c_2 (not served here): an event carrying a type made of flag bits.
package com.startapp.sdk.adsbase;

public class c_2 {

    private final int type;

    public c_2(int type) {
        this.type = type;
    }

    public int a() {
        return type;
    }
}
