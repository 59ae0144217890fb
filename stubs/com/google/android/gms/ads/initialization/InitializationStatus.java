/* Stand-in for the Google Mobile Ads SDK's InitializationStatus: the stand-in has no adapters.
   Used because that library is not served here. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
