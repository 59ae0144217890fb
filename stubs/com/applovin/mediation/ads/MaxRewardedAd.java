/* Stand-in for the AppLovin MAX SDK's MaxRewardedAd: a rewarded ad shared per ad unit id; shows report a reward. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /* One shared instance per ad unit id. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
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
        final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.REWARDED, null);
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
            final MaxAd failedAd = new MaxAd(adUnitId, MaxAdFormat.REWARDED, null);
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
                                if (listener != null) listener.onUserRewarded(ad, new MaxReward("coins", 10));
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
        });
    }

    public void destroy() {
        loadedAd = null;
        listener = null;
        revenueListener = null;
        synchronized (MaxRewardedAd.class) {
            if (INSTANCES.get(adUnitId) == this) INSTANCES.remove(adUnitId);
        }
    }
}
