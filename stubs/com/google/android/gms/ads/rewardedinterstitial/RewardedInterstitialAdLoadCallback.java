/* Stand-in for the Google Mobile Ads SDK's RewardedInterstitialAdLoadCallback.
   Used because that library is not served here. */
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
