package com.retrofit2.services;

public class AdSlots {
    /**
     * Placeholder identifiers: the ad app key and the banner slots for TV (728x90) and phones
     * (320x50); ads using these fields cannot load real units until they are replaced.
     */
    public static String imageUp = "YOUR_AMAZON_APP_KEY";
    /**
     * These fields are static and non-final, so they can be reassigned at runtime before ads load.
     */
    public static String imageUpTV = "YOUR_AMAZON_TV_BANNER_SLOT_ID";
    public static String imageUpBM = "YOUR_AMAZON_BANNER_SLOT_ID";
}
