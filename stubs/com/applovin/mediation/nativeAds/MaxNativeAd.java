/* Stand-in for the AppLovin MAX SDK's MaxNativeAd: fixed assets of a stand-in native ad (no advertiser, no main image). */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

public class MaxNativeAd {
    private final MaxNativeAdImage icon = new MaxNativeAdImage(new ColorDrawable(Color.BLUE));
    private final View mediaView;

    public MaxNativeAd(Context context) {
        this.mediaView = new FrameLayout(context);
    }

    public String getTitle() {
        return "Stand-in title";
    }

    public String getBody() {
        return "Stand-in body";
    }

    public String getAdvertiser() {
        return null;
    }

    public String getCallToAction() {
        return "Install";
    }

    public MaxNativeAdImage getIcon() {
        return icon;
    }

    public MaxNativeAdImage getMainImage() {
        return null;
    }

    public View getMediaView() {
        return mediaView;
    }

    public Double getStarRating() {
        return 4.0;
    }

    /**
     * Always about 16:9 here, unlike MAX, which reports the ratio of the served media.
     */
    public float getMediaContentAspectRatio() {
        return 1.7777f;
    }
}
