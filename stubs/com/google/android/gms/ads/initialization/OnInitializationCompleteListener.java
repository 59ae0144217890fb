/* Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener.
   Used because that library is not served here. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
