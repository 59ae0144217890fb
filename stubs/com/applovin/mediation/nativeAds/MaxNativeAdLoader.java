/* Stand-in for the AppLovin MAX SDK's MaxNativeAdLoader: loads stand-in native ads and renders them into bound views. */
package com.applovin.mediation.nativeAds;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxNativeAdListener nativeAdListener;
    private MaxAdRevenueListener revenueListener;

    /**
     * Takes no context, unlike the MAX loader's constructors, which are given one.
     */
    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.nativeAdListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeAdListener != null) {
                        nativeAdListener.onNativeAdLoadFailed(adUnitId == null ? "" : adUnitId,
                                new MaxError(-5001, "No fill: blank ad unit id"));
                    }
                }
            });
            return;
        }
        // A non-blank id always loads here, unlike MAX, where a load can fail for lack of fill or
        // a network error.
        final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE,
                new MaxNativeAd(AppLovinSdk.applicationContext()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (nativeAdListener != null) nativeAdListener.onNativeAdLoaded(null, ad);
            }
        });
    }

    public void render(MaxNativeAdView view, final MaxAd ad) {
        MaxNativeAd nativeAd = ad.getNativeAd();
        MaxNativeAdViewBinder binder = view.getBinder();
        if (nativeAd != null && binder != null) {
            setText(view, binder.getTitleTextViewId(), nativeAd.getTitle());
            setText(view, binder.getBodyTextViewId(), nativeAd.getBody());
            setText(view, binder.getAdvertiserTextViewId(), nativeAd.getAdvertiser());
            setText(view, binder.getCallToActionButtonId(), nativeAd.getCallToAction());

            View icon = find(view, binder.getIconImageViewId());
            if (icon instanceof ImageView && nativeAd.getIcon() != null) {
                ((ImageView) icon).setImageDrawable(nativeAd.getIcon().getDrawable());
            }

            View media = find(view, binder.getMediaContentViewGroupId());
            View mediaView = nativeAd.getMediaView();
            if (media instanceof ViewGroup && mediaView != null && mediaView.getParent() != media) {
                if (mediaView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                }
                ((ViewGroup) media).addView(mediaView);
            }
        }
        // The impression (and its revenue) is reported once the ad is rendered.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    /**
     * Does nothing here, unlike MAX, which frees the given ad's resources.
     */
    public void destroy(MaxAd ad) {
    }

    // Destroys the loader itself: it drops its listeners, so nothing reaches them afterwards.
    public void destroy() {
        nativeAdListener = null;
        revenueListener = null;
    }

    private static View find(View root, int id) {
        return id == 0 ? null : root.findViewById(id);
    }

    private static void setText(View root, int id, String text) {
        View view = find(root, id);
        if (view instanceof TextView && text != null) {
            ((TextView) view).setText(text);
        }
    }
}
