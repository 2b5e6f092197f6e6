package com.startapp.sdk.h.b;

import androidx.annotation.NonNull;

import com.startapp.sdk.adsbase.l.z;

/**
 * A filter for {@link com.startapp.sdk.adsbase.c_2} events whose flags are all contained in the given mask.
 */
public final class FlagMaskFilter
        extends f_2 {

    /**
     * The mask is final, so matching and equality are fixed at construction.
     */
    private final int a;

    /**
     * A filter for {@link com.startapp.sdk.adsbase.c_2} events whose flags are all contained in the given mask.
     * @param mask the flag mask to match
     */
    public FlagMaskFilter(int mask) {
        // A mask of -1 has every bit set and matches every c_2 event. A mask of 0 matches only
        // type 0.
        this.a = mask;
    }

    @Override
    public final boolean a(@NonNull Object event) {
        // Events that are not c_2 never match.
        if (event instanceof com.startapp.sdk.adsbase.c_2) {
            int type = ((com.startapp.sdk.adsbase.c_2) event).a();
            // Matches when every bit set in the event type is also set in the mask. With mask
            // 0b0110, type 0b0010 matches and type 0b0011 does not. A type of 0 always matches.
            if ((a & type) == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes rather than instanceof keeps equals symmetric, and only the mask
        // decides equality, matching hashCode.
        if (obj != null && FlagMaskFilter.class == obj.getClass()) {
            FlagMaskFilter other = (FlagMaskFilter) obj;
            return this.a == other.a;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The int is boxed for hashing. Only the mask counts, as in equals.
        return z.a(new Object[]{
                a
        });
    }

}
