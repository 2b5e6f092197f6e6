// Stand-in for Unity Ads (not served here): the error a banner that did not load reports; the app reads none of it.
package com.unity3d.services.banners;

public class BannerErrorInfo {
}
