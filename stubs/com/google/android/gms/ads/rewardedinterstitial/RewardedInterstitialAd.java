/* Stand-in for the Google Mobile Ads SDK's RewardedInterstitialAd: loads and shows a rewarded interstitial ad.
   Used because that library is not served here. */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd {
    private final String adUnitId;
    private final AdRequest request;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    private RewardedInterstitialAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        this.request = request;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        chain(new Runnable[] {() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                callback.onAdFailedToLoad(
                        new LoadAdError(3, "No fill: blank ad unit id", "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(new RewardedInterstitialAd(adUnitId, request));
            }
        }}, 0);
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            chain(new Runnable[] {() -> {
                if (contentCallback != null) {
                    contentCallback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown", "com.google.android.gms.ads"));
                }
            }}, 0);
            return;
        }
        shown = true;
        chain(new Runnable[] {
            () -> {
                if (contentCallback != null) {
                    contentCallback.onAdShowedFullScreenContent();
                }
            },
            () -> {
                if (contentCallback != null) {
                    contentCallback.onAdImpression();
                }
            },
            () -> {
                if (paidListener != null) {
                    paidListener.onPaidEvent(new AdValue(1, "USD", 1500L));
                }
            },
            () -> {
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(new RewardItem("coins", 10));
                }
            },
            () -> {
                if (contentCallback != null) {
                    contentCallback.onAdDismissedFullScreenContent();
                }
            }
        }, 0);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return contentCallback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return paidListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    // Stand-in only: the request the ad was loaded with.
    public AdRequest getRequest() {
        return request;
    }

    // Stand-in only: the ad unit id the ad was loaded for.
    public String getAdUnitId() {
        return adUnitId;
    }

    // Posts each step on the main looper, the next one only after the previous has run.
    private static void chain(Runnable[] steps, int index) {
        if (index >= steps.length) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            steps[index].run();
            chain(steps, index + 1);
        });
    }
}
