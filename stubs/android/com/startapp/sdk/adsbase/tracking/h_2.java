// Stand-in for the StartApp SDK's tracking event h_2 (not served here): an event with a category and a subtype.
package com.startapp.sdk.adsbase.tracking;

import com.startapp.sdk.adsbase.f.b_2;

public class h_2 {

    private final Kind kind;

    public h_2(b_2 category, String subtype) {
        this.kind = new Kind(category, subtype);
    }

    public Kind h() {
        return kind;
    }

    public static final class Kind {

        private final b_2 category;

        private final String subtype;

        Kind(b_2 category, String subtype) {
            this.category = category;
            this.subtype = subtype;
        }

        public b_2 a() {
            return category;
        }

        public String b() {
            return subtype;
        }
    }
}
