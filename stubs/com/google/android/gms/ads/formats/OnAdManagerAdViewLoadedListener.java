/* Stand-in for the Google Mobile Ads SDK's OnAdManagerAdViewLoadedListener: receives a loaded banner view.
   Used because that library is not served here. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.admanager.AdManagerAdView;

public interface OnAdManagerAdViewLoadedListener {
    void onAdManagerAdViewLoaded(AdManagerAdView view);
}
