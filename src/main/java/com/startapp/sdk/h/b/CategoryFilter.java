package com.startapp.sdk.h.b;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.startapp.sdk.adsbase.tracking.h_2;
import com.startapp.sdk.adsbase.l.z;

/**
 * A filter for {@link h_2} events which match the given category (must be exact), and
 * optionally the given subtype (must be equal).
 */
public final class CategoryFilter extends f_2 {

    /**
     * Both fields are final and never reassigned, so the category and subtype used for matching
     * and equality stay fixed.
     */
    @NonNull
    private final com.startapp.sdk.adsbase.f.b_2 a;

    @Nullable
    private final String b;

    /**
     * A filter for {@link h_2} events which match the given category (must be exact), and
     * optionally the given subtype (must be equal).
     * @param category the event category to match
     * @param subtype the subtype to match, or null to ignore
     */
    public CategoryFilter(@NonNull com.startapp.sdk.adsbase.f.b_2 category, @Nullable String subtype) {
        this.a = category;
        this.b = subtype;
    }

    @Override
    public final boolean a(@NonNull Object event) {
        if (event instanceof h_2) {
            // h() must not be null for an h_2 event, or matching throws NullPointerException.
            h_2 request = (h_2) event;
            // Categories are compared by reference, so they must be shared instances such as enum
            // constants.
            if (this.a == request.h().a()) {
                // A null subtype matches any subtype of the right category; otherwise equals is
                // used, so a null event subtype never matches a non-null filter subtype.
                return this.b == null || this.b.equals(request.h().b());
            }
        }
        // Events that are not h_2 never match.
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && CategoryFilter.class == obj.getClass()) {
            CategoryFilter other = (CategoryFilter) obj;
            // Both category and subtype take part in equality, consistent with the hashCode below.
            return z.b(this.a, other.a) && z.b(this.b, other.b);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares.
        return z.a(new Object[]{
                this.a,
                this.b
        });
    }

}
