package com.startapp.sdk.h.b;

import androidx.annotation.NonNull;

import com.startapp.sdk.adsbase.tracking.h_2;
import com.startapp.sdk.adsbase.l.z;

import java.util.List;

/**
 * A filter for {@link h_2} events which match the given category list (must be exact)
 */
public final class CategoryListFilter
        extends f_2 {

    /**
     * Equality and hashing go through this list, which the caller may still change.
     */
    @NonNull
    private final List<com.startapp.sdk.adsbase.f.b_2> a;

    /**
     * A filter for {@link h_2} events which match the given categories list (must be exact)
     * @param categories the event category list to match
     */
    public CategoryListFilter(@NonNull List<com.startapp.sdk.adsbase.f.b_2> categories) {
        // The list is kept as given, not copied, so later changes by the caller change what this
        // filter matches.
        this.a = categories;
    }

    @Override
    public final boolean a(@NonNull Object event) {
        if (event instanceof h_2) {
            // contains uses equals, unlike CategoryFilter's reference check. With shared instances
            // such as enum constants, both give the same result.
            h_2 request = (h_2) event;
            // Matching is list membership. An empty list matches nothing, although the factory
            // never builds one.
            return a.contains(request.h().a());
        }
        // Events that are not h_2 never match.
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && CategoryListFilter.class == obj.getClass()) {
            CategoryListFilter other = (CategoryListFilter) obj;
            return z.b(this.a, other.a);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return z.a(new Object[]{
                this.a
        });
    }

}
