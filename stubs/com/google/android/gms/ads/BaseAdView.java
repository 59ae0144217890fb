/* Stand-in for the Google Mobile Ads SDK's BaseAdView: a banner view that loads an ad.
   Used because that library is not served here. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {
    protected AdSize[] adSizes = new AdSize[0];
    protected AdSize adSize;
    protected ResponseInfo responseInfo;
    protected AdRequest request;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private boolean destroyed;

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return paidListener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            chain(new Runnable[] {() -> {
                if (!destroyed && adListener != null) {
                    adListener.onAdFailedToLoad(noFill());
                }
            }}, 0);
            return;
        }
        chain(new Runnable[] {
            () -> {
                if (destroyed) {
                    return;
                }
                // Always takes the first requested size rather than the size actually served.
                adSize = adSizes.length > 0 ? adSizes[0] : null;
                responseInfo = new ResponseInfo();
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            },
            () -> {
                if (!destroyed && adListener != null) {
                    adListener.onAdImpression();
                }
            },
            this::reportPaid
        }, 0);
    }

    void reportPaid() {
        if (!destroyed && paidListener != null) {
            // A fixed value is reported after every impression, where the SDK reports what the ad
            // actually earned, if anything.
            paidListener.onPaidEvent(new AdValue(1, "USD", 1500L));
        }
    }

    public void destroy() {
        // Only sets a flag that silences later callbacks; the SDK's destroy also frees the ad's
        // resources.
        destroyed = true;
    }

    // Stand-in only: the last request given to loadAd.
    public AdRequest getRequest() {
        return request;
    }

    // Stand-in only: whether destroy() was called.
    public boolean isDestroyed() {
        return destroyed;
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill: blank ad unit id", "com.google.android.gms.ads");
    }

    // Posts each step on the main looper, the next one only after the previous has run.
    public static void chain(Runnable[] steps, int index) {
        if (index >= steps.length) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            steps[index].run();
            chain(steps, index + 1);
        });
    }
}
