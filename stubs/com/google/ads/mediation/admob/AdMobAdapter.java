/* Stand-in for the Google Mobile Ads SDK's AdMobAdapter: only used as the key class of an extras bundle.
   Used because that library is not served here. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
