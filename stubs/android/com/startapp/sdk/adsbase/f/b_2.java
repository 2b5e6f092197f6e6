// Stand-in for the StartApp SDK's event categories f.b_2 (not served here): shared constants looked up by name.
package com.startapp.sdk.adsbase.f;

public enum b_2 {
    IMPRESSION,
    CLICK;

    /**
     * @return the category of that name, or null when none has it
     */
    public static b_2 a(String name) {
        for (b_2 category : values()) {
            if (category.name().equals(name)) {
                return category;
            }
        }
        return null;
    }
}
