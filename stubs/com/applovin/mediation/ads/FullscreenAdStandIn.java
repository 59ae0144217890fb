/* Stand-in only, no class of the AppLovin MAX SDK: what its full-screen ads (interstitial, app
   open, rewarded) share here - loads and shows that answer later on the main looper, each step
   posted after the previous one has run. Used because that SDK is not available here. */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public abstract class FullscreenAdStandIn {
    protected final String adUnitId;
    private final MaxAdFormat format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    protected FullscreenAdStandIn(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    protected void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId == null ? "" : adUnitId, new MaxError(-5001, "No fill: blank ad unit id"));
                }
            });
            return;
        }
        final MaxAd ad = new MaxAd(adUnitId, format, null);
        handler.post(() -> {
            loadedAd = ad;
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Reports displayed, revenue, the reward (to a rewarded listener) and hidden; an ad not ready
     * fails to display. A shown ad is used up.
     */
    protected void present() {
        final MaxAd ad = loadedAd;
        if (ad == null) {
            final MaxAd failedAd = new MaxAd(adUnitId, format, null);
            handler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(failedAd, new MaxError(-23, "Ad not ready"));
            });
            return;
        }
        loadedAd = null;
        chain(new Runnable[] {
            () -> { if (listener != null) listener.onAdDisplayed(ad); },
            () -> { if (revenueListener != null) revenueListener.onAdRevenuePaid(ad); },
            () -> {
                if (listener instanceof MaxRewardedAdListener) {
                    ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward("coins", 10));
                }
            },
            () -> { if (listener != null) listener.onAdHidden(ad); }
        }, 0);
    }

    private void chain(Runnable[] steps, int index) {
        if (index >= steps.length) return;
        handler.post(() -> {
            steps[index].run();
            chain(steps, index + 1);
        });
    }

    public void destroy() {
        loadedAd = null;
        listener = null;
        revenueListener = null;
    }
}
