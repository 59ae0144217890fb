/* Stand-in for the Google Mobile Ads SDK's AdLoader: loads a native ad or a banner view.
   Used because that library is not served here. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final OnAdManagerAdViewLoadedListener viewListener;
    private final AdSize[] viewSizes;
    private final AdListener adListener;
    private final NativeAdOptions nativeAdOptions;

    private AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        viewListener = builder.viewListener;
        viewSizes = builder.viewSizes;
        adListener = builder.adListener;
        nativeAdOptions = builder.nativeAdOptions;
    }

    public void loadAd(AdRequest request) {
        // Unlike the SDK, which requests ads over the network, a blank id here always fails with
        // no fill and any other id always fills.
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            BaseAdView.chain(new Runnable[] {() -> {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(BaseAdView.noFill());
                }
            }}, 0);
        } else if (nativeListener != null) {
            // When both native and view listeners are set, only a native ad is served here, while
            // the SDK may return either format.
            BaseAdView.chain(new Runnable[] {() ->
                nativeListener.onNativeAdLoaded(new NativeAd(request, adListener, nativeAdOptions))
            }, 0);
        } else if (viewListener != null) {
            AdManagerAdView[] view = new AdManagerAdView[1];
            BaseAdView.chain(new Runnable[] {
                () -> {
                    view[0] = new AdManagerAdView(context);
                    view[0].setAdUnitId(adUnitId);
                    view[0].setAdSizes(viewSizes);
                    // Always picks the first requested size instead of the size actually served.
                    view[0].adSize = viewSizes.length > 0 ? viewSizes[0] : null;
                    view[0].responseInfo = new ResponseInfo();
                    view[0].request = request;
                    viewListener.onAdManagerAdViewLoaded(view[0]);
                },
                () -> {
                    if (!view[0].isDestroyed() && adListener != null) {
                        adListener.onAdImpression();
                    }
                },
                () -> ((BaseAdView) view[0]).reportPaid()
            }, 0);
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private OnAdManagerAdViewLoadedListener viewListener;
        private AdSize[] viewSizes = new AdSize[0];
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... sizes) {
            viewListener = listener;
            viewSizes = sizes == null ? new AdSize[0] : sizes.clone();
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
