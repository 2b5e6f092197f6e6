// Stand-in for IronSource (not served here): the error an ad that did not load or show reports; the app reads none of it.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
