/* Stand-in for the AppLovin MAX SDK's MaxAd: a loaded ad from the stand-in network. */
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxAdFormat format, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.nativeAd = nativeAd;
    }

    /**
     * The name and revenue below are fixed here, unlike MAX, which reports those of the served ad.
     */
    public String getNetworkName() {
        return "Stand-in network";
    }

    public double getRevenue() {
        return 0.0015;
    }

    public AppLovinSdkUtils.Size getSize() {
        return format.getSize();
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }
}
