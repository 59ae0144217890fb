/* Stand-in only, no class of the Google Mobile Ads SDK: what its four full-screen ads
   (interstitial, app open, rewarded, rewarded interstitial) share here - the load answer, the
   callbacks and the order in which a shown ad reports. Used because that library is not served here. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.Supplier;

public abstract class FullScreenAdStandIn {
    private final String adUnitId;
    private final AdRequest request;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    protected FullScreenAdStandIn(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        this.request = request;
    }

    /**
     * Answers later: the new ad, or a no-fill error for a blank ad unit id.
     */
    protected static <T> void answerLoad(String adUnitId, AdLoadCallback<T> callback, Supplier<T> newAd) {
        BaseAdView.chain(new Runnable[] {() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                callback.onAdFailedToLoad(BaseAdView.noFill());
            } else {
                callback.onAdLoaded(newAd.get());
            }
        }}, 0);
    }

    /**
     * Reports showed, impression, paid, the reward (when a listener is given) and dismissed; an ad
     * shown before fails to show.
     */
    protected void present(OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            BaseAdView.chain(new Runnable[] {() -> {
                if (contentCallback != null) {
                    contentCallback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown", "com.google.android.gms.ads"));
                }
            }}, 0);
            return;
        }
        shown = true;
        BaseAdView.chain(new Runnable[] {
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
}
