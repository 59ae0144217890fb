/* Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: a full-screen ad whose loads and shows answer later on the main looper. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdLoadFailed(adUnitId == null ? "" : adUnitId,
                                new MaxError(-5001, "No fill: blank ad unit id"));
                    }
                }
            });
            return;
        }
        final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadedAd = ad;
                if (listener != null) listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd(Activity activity) {
        final MaxAd ad = loadedAd;
        if (ad == null) {
            final MaxAd failedAd = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL, null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onAdDisplayFailed(failedAd, new MaxError(-23, "Ad not ready"));
                }
            });
            return;
        }
        // A shown ad is used up.
        loadedAd = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdDisplayed(ad);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                        if (listener != null) listener.onAdHidden(ad);
                            }
                        });
                    }
                });
            }
        });
    }

    public void destroy() {
        loadedAd = null;
        listener = null;
        revenueListener = null;
    }
}
