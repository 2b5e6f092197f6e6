/*
 * Builds event filters from a loosely typed configuration map that has a numeric "type" and a
 * "params" entry. Type 1 yields a FlagMaskFilter from a number, type 2 a CategoryListFilter from a
 * list of category names, type 3 a BroadcastFilter from an action with optional extras, and type 4
 * a CategoryFilter from a category name with an optional subtype. A config that is not a Map, has
 * an unknown type or has params of the wrong shape yields a plain f_2, which matches nothing.
 * Callers therefore always get a non-null filter.
 */
package com.startapp.sdk.h.b;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A factory for {@link f_2} instances
 */
public final class FilterFactory {

    public int a;

    public int b;

    public int c;

    public int d;

    public int e;

    public int f;

    public int g;

    public int h;

    /**
     * Stores the eight values exactly as given, with no checks.
     */
    public FilterFactory(int a, int b, int c, int d, int e, int f, int g, int h) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
    }

    /**
     * Create a subclass of {@link f_2} based on the given configuration
     * @param config the configuration to use
     * @return an instance of {@link f_2} if the given configuration is valid
     * and its type is recognized, or an empty filter otherwise
     */
    @androidx.annotation.AnyThread
    @NonNull
    public static f_2 a(@Nullable Object config) {
        if (config instanceof Map) {
            Map map = (Map) config;
            Object oType = map.get("type");
            Object oParams = map.get("params");
            if (oType instanceof Number) {
                // intValue truncates, so a type of 2.9 is treated as 2 and a type of 0.5 as 0,
                // which falls to the default filter.
                int type = ((Number) oType).intValue();
                switch (type) {
                    case 1:
                        // Example: params 6 gives a mask that matches events whose flag type is 2,
                        // 4 or 6, and also 0, because every bit of those types lies inside the
                        // mask; type 1 does not match.
                        if (oParams instanceof Number) {
                            int params = ((Number) oParams).intValue();
                            return new FlagMaskFilter(params);
                        }
                        break;
                    case 2:
                        if (oParams instanceof List) {
                            List paramsList = (List) oParams;
                            List<com.startapp.sdk.adsbase.f.b_2> categoryList = new LinkedList<>();
                            // Skips entries that are not strings and names for which the lookup
                            // returns null. If no entry survives, the case breaks to the default
                            // filter instead of building a filter over an empty list.
                            for (Object probableCategory : paramsList) {
                                if (probableCategory instanceof String) {
                                    com.startapp.sdk.adsbase.f.b_2 category = com.startapp.sdk.adsbase.f.b_2.a((String) probableCategory);
                                    if (category != null) {
                                        categoryList.add(category);
                                    }
                                }
                            }
                            if (categoryList.size() > 0) {
                                return new CategoryListFilter(categoryList);
                            }
                        }
                        break;
                    case 3:
                        if (oParams instanceof Map) {
                            Map params = (Map) oParams;
                            Object oAction = params.get("action");
                            // Only the action is required. A missing or non-string action breaks
                            // to the default filter.
                            if (oAction instanceof String) {
                                String action = (String) oAction;
                                Object oExtras = params.get("extras");
                                // Extras default to an empty map when absent or not a map.
                                // Non-string keys are skipped, and values go through
                                // String.valueOf, so a number 5 becomes "5" and a null value
                                // becomes "null".
                                Map<String, String> extras = new HashMap<>();
                                if (oExtras instanceof Map) {
                                    Map eMap = (Map) oExtras;
                                    for (Object o : eMap.entrySet()) {
                                        Map.Entry e = (Map.Entry) o;
                                        Object key = e.getKey();
                                        if (key instanceof String) {
                                            extras.put((String) key, String.valueOf(e.getValue()));
                                        }
                                    }
                                }
                                return new BroadcastFilter(action, extras);
                            }
                        }
                        break;
                    case 4:
                        if (oParams instanceof List) {
                            List paramsList = (List) oParams;
                            if (paramsList.size() > 0) {
                                // Both elements are read with String.valueOf, so a non-string
                                // first entry still works if its text names a category. A null
                                // second entry becomes the text "null" rather than no subtype.
                                // Example: ["X"] gives a null subtype, which matches any subtype
                                // of category X.
                                com.startapp.sdk.adsbase.f.b_2 category = com.startapp.sdk.adsbase.f.b_2.a(String.valueOf(paramsList.get(0)));
                                if (category != null) {
                                    String subtype = paramsList.size() > 1 ? String.valueOf(paramsList.get(1)) : null;
                                    return new CategoryFilter(category, subtype);
                                }
                            }
                        }
                        break;
                }
            }
        }
        // This is the fallback for every case that breaks out of the switch and for any config
        // that is not a usable map.
        return new f_2();
    }

}
