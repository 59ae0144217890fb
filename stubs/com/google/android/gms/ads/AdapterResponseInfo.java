/* Stand-in for the Google Mobile Ads SDK's AdapterResponseInfo: names the ad source that served an ad.
   Used because that library is not served here. */
package com.google.android.gms.ads;

public class AdapterResponseInfo {

    public String getAdSourceName() {
        return "Stand-in ad source";
    }
}
