// Stand-in for the StartApp SDK's helper z (not served here): hashing, null-safe equals, and its hidden-string table.
package com.startapp.sdk.adsbase.l;

import java.util.Arrays;
import java.util.Objects;

public final class z {

    // The SDK's int tables hide strings; this stand-in decodes none and gives every table the same marker.
    private static final String HIDDEN = "<hidden>";

    private z() {
    }

    public static String a(int[] table) {
        return HIDDEN;
    }

    public static int a(Object[] values) {
        return Arrays.hashCode(values);
    }

    public static boolean b(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
