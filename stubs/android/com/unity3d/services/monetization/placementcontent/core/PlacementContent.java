// Stand-in for Unity Ads (not served here): the content of a placement; the stand-in never has any.
package com.unity3d.services.monetization.placementcontent.core;

/**
 * Has no members, unlike Unity Ads' class.
 */
public class PlacementContent {
}
