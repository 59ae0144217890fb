/* Stand-in for the Google Mobile Ads SDK's NativeAd: fixed assets, and one impression once shown.
   Used because that library is not served here. */
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoOptions;

public class NativeAd {
    private final AdRequest request;
    private final AdListener adListener;
    private final MediaContent mediaContent;
    private final Image icon = new Image();
    private final ResponseInfo responseInfo = new ResponseInfo();
    private OnPaidEventListener paidListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    // Stand-in only: made by the stand-in AdLoader.
    public NativeAd(AdRequest request, AdListener adListener, NativeAdOptions options) {
        this.request = request;
        this.adListener = adListener;
        VideoOptions video = options == null ? null : options.getVideoOptions();
        this.mediaContent = new MediaContent(video == null || video.getStartMuted());
    }

    /**
     * Text assets are fixed here, and getAdvertiser and getPrice always give null, while the SDK
     * gives the loaded ad's own assets.
     */
    public String getHeadline() {
        return "Stand-in headline";
    }

    public String getBody() {
        return "Stand-in body";
    }

    public String getCallToAction() {
        return "Install";
    }

    public String getAdvertiser() {
        return null;
    }

    public Image getIcon() {
        return icon;
    }

    public Double getStarRating() {
        return 4.5;
    }

    public String getStore() {
        return "Stand-in store";
    }

    public String getPrice() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * Only sets a flag that cancels pending impression callbacks, while the SDK's destroy also
     * frees the ad.
     */
    public void destroy() {
        destroyed = true;
    }

    // Stand-in only: the request the ad was loaded with.
    public AdRequest getRequest() {
        return request;
    }

    // Stand-in only: whether destroy() was called.
    public boolean isDestroyed() {
        return destroyed;
    }

    // Called when a NativeAdView registers this ad: impression, then paid, once.
    void recordImpression() {
        if (impressionRecorded || destroyed) {
            return;
        }
        impressionRecorded = true;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (destroyed) {
                return;
            }
            if (adListener != null) {
                adListener.onAdImpression();
            }
            main.post(() -> {
                if (!destroyed && paidListener != null) {
                    // A fixed AdValue is reported here, whereas the SDK reports the value paid for
                    // this ad.
                    paidListener.onPaidEvent(new AdValue(1, "USD", 1500L));
                }
            });
        });
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static class Image {
        private final Drawable drawable = new ColorDrawable(Color.GRAY);

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
