/* Stand-in for the Google Mobile Ads SDK's AdManagerInterstitialAd: loads and shows an interstitial ad.
   Used because that library is not served here. */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;

public class AdManagerInterstitialAd extends FullScreenAdStandIn {
    private AdManagerInterstitialAd(String adUnitId, AdRequest request) {
        super(adUnitId, request);
    }

    public static void load(Context context, String adUnitId, AdRequest request, AdManagerInterstitialAdLoadCallback callback) {
        answerLoad(adUnitId, callback, () -> new AdManagerInterstitialAd(adUnitId, request));
    }

    public void show(Activity activity) {
        present(null);
    }
}
