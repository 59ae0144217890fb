/* Stand-in for the Google Mobile Ads SDK's OnPaidEventListener: told the value an ad earned.
   Used because that library is not served here. */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
