/*
 * Holds the ad app and ad unit identifiers as public static strings.
 */
package com.obsanex.plus;

public class AdsObj {
    public static String unitID = "YOUR_ADMOB_APP_ID";
    public static String bannerID = "YOUR_BANNER_AD_UNIT_ID";
    public static String interstetialID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
}
