/* Stand-in for the Google Mobile Ads SDK's AdLoadCallback: the outcome of a full-screen ad load.
   Used because that library is not served here. */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
