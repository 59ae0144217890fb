/* Stand-in for the AppLovin MAX SDK's MaxNativeAdImage: wraps one drawable. */
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;

public class MaxNativeAdImage {
    private final Drawable drawable;

    public MaxNativeAdImage(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
