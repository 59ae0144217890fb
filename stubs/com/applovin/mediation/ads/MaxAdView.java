/* Stand-in for the AppLovin MAX SDK's MaxAdView: a banner/leader/MREC view whose loads answer later on the main looper. */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    /**
     * Takes no context, unlike MAX, whose constructors are given one, so the view is built on
     * AppLovinSdk.applicationContext().
     */
    public MaxAdView(String adUnitId, MaxAdFormat format) {
        super(AppLovinSdk.applicationContext());
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /* Stand-in only: reads back a value given to setExtraParameter. */
    public String getExtraParameter(String key) {
        return extraParameters.get(key);
    }

    public void stopAutoRefresh() {
        // The stand-in never refreshes on its own.
    }

    public void loadAd() {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !destroyed) {
                        listener.onAdLoadFailed(adUnitId == null ? "" : adUnitId,
                                new MaxError(-5001, "No fill: blank ad unit id"));
                    }
                }
            });
            return;
        }
        // A non-blank id always loads here, unlike MAX, where a load can fail for lack of fill or
        // a network error.
        final MaxAd ad = new MaxAd(adUnitId, format, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (listener != null) listener.onAdLoaded(ad);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (revenueListener != null && !destroyed) revenueListener.onAdRevenuePaid(ad);
                    }
                });
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        revenueListener = null;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }
}
