/* Stand-in for the AppLovin MAX SDK's MaxNativeAdView: a frame holding the binder's main view. */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        View main = binder.getMainView();
        if (main != null) {
            if (main.getParent() instanceof ViewGroup) {
                ((ViewGroup) main.getParent()).removeView(main);
            }
            // Unlike the SDK, asset views are never looked up by the binder's ids.
            addView(main);
        }
    }

    public MaxNativeAdViewBinder getBinder() {
        return binder;
    }
}
